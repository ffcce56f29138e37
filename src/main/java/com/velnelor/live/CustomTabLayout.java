package com.velnelor.live;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout for the date tabs: up to three tabs share the width, more tabs scroll.
 */
public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabNumbers(int count) {
        setTabMode(count > 3 ? MODE_SCROLLABLE : MODE_FIXED);
    }
}
