/*
 * Supplies a ScrollView as the refreshable view, so XML children go into the ScrollView and a pull
 * opens the header only while it is scrolled to its top.
 */
package com.alviria.nynn.weather.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that can be pulled down to refresh (see PullToRefreshBase). */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Stretches content shorter than the screen to fill the viewport, so the whole area can
        // still be pulled.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        // A scroll offset of 0 means the top is showing.
        return getRefreshableView().getScrollY() == 0;
    }
}
