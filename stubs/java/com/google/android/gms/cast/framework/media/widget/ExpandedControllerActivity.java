// Stand-in for the Cast framework's ExpandedControllerActivity: a plain screen for the media that
// plays on the receiver; volume keys go to the Cast session first.
package com.google.android.gms.cast.framework.media.widget;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return CastContext.getSharedInstance(this).onDispatchVolumeKeyEventBeforeJellyBean(event)
                || super.dispatchKeyEvent(event);
    }
}
