/*
 * Turns a long press on a GridView cell into a drag that the grid draws itself. onTouchEvent posts
 * a long-press Runnable on the down and cancels it if the finger moves past the touch slop or
 * lifts. When the Runnable fires, startDrag copies the cell into a bitmap. After that, each move
 * goes to moveTo, dispatchDraw paints the bitmap under the finger, and showCells keeps the cell at
 * mDragPosition invisible. On release the start and drop positions are reported,
 * clearWindowGridview resets the state, and GridView's own touch handling is sent a cancel.
 */
package com.alviria.nynn.weather.widget.ptr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells, long-pressed, can be dragged to another place. While a cell is dragged
 * its image follows the finger; each time it passes over another cell the listener's onChange
 * tells where it moved (the owner moves its data so the grid shows the new order), and on release
 * onUp gives the start and drop positions. The first setHeadNum cells stay in place: they can be
 * neither dragged nor dropped on.
 */
public class DragGrid extends GridView {

    public interface OnDragListener {
        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);

        void onUp(int oldPosition, int dropPosition);

        void onChange(int oldPosition, int dropPosition);
    }

    private final int mTouchSlop;
    private final Paint mDragPaint = new Paint();
    private OnDragListener mOnDragListener;
    private int mHeadNum;
    private Runnable mLongPress;
    private float mDownX;
    private float mDownY;
    private float mTouchX;
    private float mTouchY;
    private boolean mDragging;
    /**
     * Both hold INVALID_POSITION outside a drag. mStartPosition stays where the drag began;
     * mDragPosition follows the cell currently under the image.
     */
    private int mStartPosition = INVALID_POSITION;
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragImage;
    /**
     * The finger's offset inside the cell at the down, so the image stays at the point where it
     * was grabbed.
     */
    private float mOffsetX;
    private float mOffsetY;

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An alpha of 180 out of 255 makes the dragged image partly see-through.
        mDragPaint.setAlpha(180);
    }

    /** The first n cells are fixed. */
    public void setHeadNum(int n) {
        // A negative count is treated as 0, so no cell is fixed.
        mHeadNum = Math.max(0, n);
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /** Ends any drag and removes the floating image. */
    public void clearWindowGridview() {
        cancelLongPress();
        mDragging = false;
        mStartPosition = INVALID_POSITION;
        mDragPosition = INVALID_POSITION;
        // After recycling, the field is set to null, so dispatchDraw has nothing to draw.
        if (mDragImage != null) {
            mDragImage.recycle();
            mDragImage = null;
        }
        showCells();
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // A layout can bind children to other adapter positions, so the hidden cell is worked out
        // again after each layout.
        showCells();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has started, the grid keeps every following event for itself instead of
        // passing it to a child.
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The current point is stored for every event, because dispatchDraw places the image from
        // it.
        mTouchX = ev.getX();
        mTouchY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mTouchX;
                mDownY = mTouchY;
                // pointToPosition gives INVALID_POSITION over a gap, and scheduleLongPress then
                // posts nothing.
                scheduleLongPress(pointToPosition((int) mTouchX, (int) mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveTo(pointToPosition((int) mTouchX, (int) mTouchY));
                    invalidate();
                    return true;
                }
                // The slop check runs only before a drag: moving too far before the timeout ends
                // means scrolling, not dragging.
                if (Math.abs(mTouchX - mDownX) > mTouchSlop || Math.abs(mTouchY - mDownY) > mTouchSlop) {
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                if (mDragging) {
                    // The positions are copied first because clearWindowGridview resets them.
                    // Example: dragging from 3 over 5 and then 4 reports onUp(3, 4).
                    int start = mStartPosition;
                    int drop = mDragPosition;
                    clearWindowGridview();
                    // GridView's own handling saw the down through super, so it is told the
                    // gesture is cancelled rather than left to treat the release as its own.
                    cancelSuperTouch(ev);
                    if (mOnDragListener != null) {
                        mOnDragListener.onUp(start, drop);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Events not consumed above reach GridView, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragImage != null) {
            // Example: a cell grabbed 20 px and 30 px in from its corner, with the finger at (200,
            // 400), is drawn at (180, 370).
            canvas.drawBitmap(mDragImage, mTouchX - mOffsetX, mTouchY - mOffsetY, mDragPaint);
        }
    }

    private void scheduleLongPress(final int position) {
        cancelLongPress();
        // Gaps and the fixed head cells never start a drag.
        if (position == INVALID_POSITION || position < mHeadNum) {
            return;
        }
        mLongPress = new Runnable() {
            @Override
            public void run() {
                // Cleared before starting so a later cancelLongPress does not try to remove a
                // callback that has already run.
                mLongPress = null;
                startDrag(position);
            }
        };
        postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        if (mLongPress != null) {
            removeCallbacks(mLongPress);
            mLongPress = null;
        }
    }

    private void startDrag(int position) {
        // The child index is the adapter position minus the first visible one; a cell scrolled
        // away gives null and no drag starts.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        mDragging = true;
        mStartPosition = position;
        mDragPosition = position;
        // A cell with zero width or height leaves mDragImage null, so the drag goes on with
        // nothing drawn under the finger.
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            mDragImage = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(mDragImage));
        }
        // Measured from the down point, where the finger was when the press began.
        mOffsetX = mDownX - cell.getLeft();
        mOffsetY = mDownY - cell.getTop();
        // Keeps parent views, such as an enclosing scroller, from taking the gesture during the
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mOnDragListener != null) {
            mOnDragListener.onItemLongClick(this, cell, position, getItemIdAtPosition(position));
        }
        showCells();
        invalidate();
    }

    /** Moves the dragged cell over position, when that is a cell that can take it. */
    private void moveTo(int position) {
        // Skips gaps, fixed cells and the position already held, so onChange fires once for each
        // new cell entered.
        if (position == INVALID_POSITION || position < mHeadNum || position == mDragPosition) {
            return;
        }
        int old = mDragPosition;
        mDragPosition = position;
        if (mOnDragListener != null) {
            mOnDragListener.onChange(old, position);
        }
        showCells();
    }

    /** Every cell is shown but the one at the drag position, whose image is carried. */
    private void showCells() {
        for (int i = 0; i < getChildCount(); i++) {
            // Compares each child's adapter position, not its child index, with the drag position.
            boolean carried = mDragging && getFirstVisiblePosition() + i == mDragPosition;
            getChildAt(i).setVisibility(carried ? INVISIBLE : VISIBLE);
        }
    }

    private void cancelSuperTouch(MotionEvent ev) {
        // A copy is changed so the caller's event is left as it was, and the copy is recycled
        // afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
