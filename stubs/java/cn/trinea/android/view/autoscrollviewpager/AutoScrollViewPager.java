/*
 * Stand-in for Trinea's cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager, which
 * can't be had here: a ViewPager that, between startAutoScroll and stopAutoScroll, moves to the
 * next page every interval (ms), wrapping to the first page at the end.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 1500;
	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		startAutoScroll((int) interval);
	}

	/** Starts scrolling, the first move after delayTimeInMills. */
	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		sendScrollMessage(delayTimeInMills);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** Moves to the next page, or back to the first after the last. */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) return;
		int next = getCurrentItem() + 1;
		setCurrentItem(next >= count ? 0 : next, true);
	}

}
