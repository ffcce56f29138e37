/*
 * Expanded Cast controller screen that adds the app's expanded_controller menu on top of the
 * library's controls and turns its media route item into a Cast button.
 */
package com.velnelor.live.activity;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.velnelor.live.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity  {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu,
                R.id.media_route_menu_item);
        return true;
    }
}
