/*
 * Draws page-position dots as child views of a horizontal LinearLayout. setItems rebuilds every
 * child and clears the selection; fullIndicate then marks one child selected, and its
 * StateListDrawable switches it to the bright circle. The dot count and the auto-hide flag both
 * feed updateVisibility, which runs whenever either of them changes. mCurrent only records the
 * last index passed to fullIndicate, and setItems resets it to -1.
 */
package com.alviria.nynn.weather.widget.pi;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per city; the dot of the city shown is selected (drawn brighter). With
 * auto-hide on, the row hides itself when it has one dot or none.
 */
public class PagerIndicator extends LinearLayout {

    /**
     * Sizes are in dp and become pixels through dp(), so dots keep their physical size across
     * screen densities.
     */
    private static final int DOT_DP = 6;
    private static final int GAP_DP = 4;
    /**
     * ARGB values: both dots are white, and the unselected one has partial alpha (0x66 of 0xFF),
     * so it looks dimmer.
     */
    private static final int COLOR_DOT = 0x66FFFFFF;
    private static final int COLOR_DOT_SELECTED = 0xFFFFFFFF;

    private boolean mAutoHide = true;
    private int mItems = 0;
    /**
     * -1 means no dot is selected.
     */
    private int mCurrent = -1;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
        updateVisibility();
    }

    /** Shows count dots, none selected; 0 shows nothing. */
    public void setItems(int count) {
        // A negative count is clamped to 0, so the loop adds nothing and, with auto-hide on, the
        // row is hidden.
        mItems = Math.max(0, count);
        mCurrent = -1;
        removeAllViews();
        int size = dp(DOT_DP);
        int gap = dp(GAP_DP);
        for (int i = 0; i < mItems; i++) {
            View dot = new View(getContext());
            // Each dot gets its own new drawable, so one dot's selected state does not change how
            // another is drawn.
            dot.setBackgroundDrawable(dotDrawable());
            LayoutParams lp = new LayoutParams(size, size);
            // Half a gap on each side of each dot puts a full gap between neighbours: at density
            // 2, gap is 8 px, so 4 + 4 = 8 px between dots and 4 px at each end of the row.
            lp.leftMargin = gap / 2;
            lp.rightMargin = gap / 2;
            addView(dot, lp);
        }
        updateVisibility();
    }

    /** Selects dot index; an index outside the dots selects none. */
    public void fullIndicate(int index) {
        // An out-of-range index still becomes mCurrent, even though no child matches it and every
        // dot ends up unselected.
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getItems() {
        return mItems;
    }

    public int getCurrent() {
        return mCurrent;
    }

    private void updateVisibility() {
        // GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
        setVisibility(mAutoHide && mItems <= 1 ? GONE : VISIBLE);
    }

    private StateListDrawable dotDrawable() {
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the selected entry must be added before it.
        states.addState(new int[] {android.R.attr.state_selected}, circle(COLOR_DOT_SELECTED));
        states.addState(new int[0], circle(COLOR_DOT));
        return states;
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    private int dp(int value) {
        // Example: at density 1.5, DOT_DP 6 gives 9 px and GAP_DP 4 gives 6 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
