/*
 * Implements pull-to-refresh as a header TextView whose layout height follows the pull.
 * onInterceptTouchEvent watches a gesture that began on a child and takes it over once it goes
 * down past the touch slop, more down than sideways, while isReadyForPull holds. onTouchEvent then
 * turns the pull into a header height and a state, and on release either opens to the full header
 * height and calls the listener, or closes. Every state change goes through setState, which
 * resizes the header and relabels it through showLabel. A refresh stays open until
 * onRefreshComplete.
 */
package com.alviria.nynn.weather.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alviria.nynn.R;

/**
 * A vertical layout holding a header and a refreshable view T. Pulled down while T is at its top,
 * the header opens and shows the pull label, then the release label once it is open far enough;
 * released there, it shows the refreshing label and calls the refresh listener until
 * onRefreshComplete. Children declared in XML go inside T. Touch events seen here are also handed
 * to the gesture detector given with setGestureDetector.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The state picks the header label; only STATE_REFRESHING blocks a new pull.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * The header grows at half the finger's distance: a 240 px drag gives a 120 px header.
     */
    private static final float FRICTION = 2.0f;
    /**
     * The pulled height at which the state turns to release, and the height held open while
     * refreshing.
     */
    private static final int HEADER_DP = 60;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private GestureDetector mGestureDetector;
    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private int mState = STATE_RESET;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so whichever sees the drag start first
     * decides for both.
     */
    private boolean mBeingDragged;
    private float mInitX;
    private float mInitY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Example: at density 3 this is 180 px.
        mHeaderHeight = Math.round(HEADER_DP * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setId(R.id.ptr_label);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xFFFFFFFF);
        // The header starts at height 0, so it is hidden until a pull.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        // super.addView is used because the overridden addView would put T inside itself. A height
        // of 0 with weight 1 gives T all the space below the header.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Loads the default labels; since mState starts at STATE_RESET, the header shows the pull
        // label.
        setPullLabel(null);
        setReleaseLabel(null);
        setRefreshingLabel(null);
    }

    /** The view that is pulled: it receives the children declared in XML. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Layout inflation adds XML children through this overload, so they land inside T when T
        // is a ViewGroup.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setGestureDetector(GestureDetector detector) {
        mGestureDetector = detector;
    }

    /** Null restores the default text. */
    public void setPullLabel(CharSequence label) {
        // The default comes from the string resource each time null is passed.
        mPullLabel = label != null ? label : getContext().getString(R.string.ptr_pull_label);
        showLabel();
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label != null ? label : getContext().getString(R.string.ptr_release_label);
        showLabel();
    }

    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label != null ? label
                : getContext().getString(R.string.ptr_refreshing_label);
        showLabel();
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Closes the header after a refresh. */
    public void onRefreshComplete() {
        // The header returns to height 0 and shows the pull label again.
        setState(STATE_RESET, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // The detector sees every event before normal dispatch, including events that children
            // go on to consume; its return value is ignored.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitX = ev.getX();
                mInitY = ev.getY();
                // Each new gesture starts undecided.
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_REFRESHING && !mBeingDragged) {
                    float dy = ev.getY() - mInitY;
                    float dx = Math.abs(ev.getX() - mInitX);
                    // Example with a slop of 16: dy 30 and dx 10 takes over the gesture, while dy
                    // 30 and dx 40 leaves a sideways swipe to the child.
                    if (dy > mTouchSlop && dy > dx && isReadyForPull()) {
                        mBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitX = ev.getX();
                mInitY = ev.getY();
                // Claiming the down, when no child took it, is what lets the moves that follow
                // arrive here.
                return mState != STATE_REFRESHING && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && mState != STATE_REFRESHING && isReadyForPull()
                        && ev.getY() - mInitY > mTouchSlop) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    // A finger above its start clamps to 0. Example with a 180 px header: 400 px
                    // down gives 200, which is release; 300 px down gives 150, which is pull.
                    int pulled = Math.max(0, Math.round((ev.getY() - mInitY) / FRICTION));
                    // Moving back above the threshold returns the state to pull.
                    setState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL, pulled);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Without a listener, a release in the release state just closes the header.
                    if (mState == STATE_RELEASE && mOnRefreshListener != null) {
                        // Held open at exactly the header height, however far the pull went.
                        setState(STATE_REFRESHING, mHeaderHeight);
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        setState(STATE_RESET, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // False leaves events not handled here to the parent.
        return false;
    }

    private void setState(int state, int headerHeight) {
        mState = state;
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // The new height takes effect through setLayoutParams, which lays the header out again.
        lp.height = headerHeight;
        mHeader.setLayoutParams(lp);
        showLabel();
    }

    private void showLabel() {
        if (mHeader == null) {
            return;
        }
        // STATE_RESET and STATE_PULL share the pull label.
        switch (mState) {
            case STATE_RELEASE:
                mHeader.setText(mReleaseLabel);
                break;
            case STATE_REFRESHING:
                mHeader.setText(mRefreshingLabel);
                break;
            default:
                mHeader.setText(mPullLabel);
                break;
        }
    }
}
