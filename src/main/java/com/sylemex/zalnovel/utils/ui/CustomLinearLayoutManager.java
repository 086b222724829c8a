/*
 * Linear list layout in which scrolling in each direction can be switched off by a flag that is
 * ANDed with LinearLayoutManager's own answer.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Always true, so horizontal scrolling follows the base class; only vertical scrolling can be
     * switched off.
     */
    public final boolean scrollHorizontallyEnabled;
    public boolean scrollVerticallyEnabled;

    public CustomLinearLayoutManager(Context context) {
        super(context);
        this.scrollHorizontallyEnabled = true;
        this.scrollVerticallyEnabled = true;
    }

    @Override
    public final boolean canScrollHorizontally() {
        return scrollHorizontallyEnabled && super.canScrollHorizontally();
    }

    @Override
    public final boolean canScrollVertically() {
        return scrollVerticallyEnabled && super.canScrollVertically();
    }
}
