/*
 * Puts itself in place of a SurfaceView's private holder field and calls surfaceCreated, so the
 * view's render thread draws every frame into one fixed 320x470 ARGB bitmap. On each posted frame
 * it counts the drawn and strongly opaque pixels and hashes the whole frame. It compares that hash
 * with the first frame's. awaitFrames waits on this object's monitor, and unlockCanvasAndPost
 * signals it. The public counters are written under that lock for tests to read.
 */
package com.alviria.nynn.weather.effect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * A surface for an effect view under Robolectric, whose own holder gives no canvas: it hands the
 * view's render thread a canvas backed by a bitmap and looks at each frame the view posts.
 */
class PostedFrames implements SurfaceHolder {
	/**
	 * The bitmap is never cleared, so each frame starts from whatever the last frame left.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
	private final int[] pixels = new int[320 * 470];
	private final SurfaceView view;
	int frames;
	int firstHash;
	/**
	 * Counts frames whose hash differs from the first frame's hash, not from the one before.
	 */
	int changedFrames;
	int mostDrawn;
	/**
	 * Stays -1 until the first frame is posted.
	 */
	int firstOpaque = -1;

	/** Puts this surface in place of the view's holder, then creates it as the system would. */
	PostedFrames(SurfaceView view) throws Exception {
		this.view = view;
		// getDeclaredField looks only at the exact runtime class, so a subclass of the view would
		// throw NoSuchFieldException.
		Field holder = view.getClass().getDeclaredField("holder");
		holder.setAccessible(true);
		holder.set(view, this);
		((SurfaceHolder.Callback) view).surfaceCreated(this);
		// Runs the main-looper work posted by surfaceCreated, so the render thread is started
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	synchronized void awaitFrames(int changed, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		// wait releases the lock that unlockCanvasAndPost needs. The 50 ms cap rechecks the
		// deadline and whether the thread is still alive. A timeout returns quietly.
		while (changedFrames < changed && System.currentTimeMillis() < end && renderThread().isAlive()) {
			wait(50);
		}
	}

	Thread renderThread() {
		try {
			Field f = view.getClass().getDeclaredField("thread");
			f.setAccessible(true);
			return (Thread) f.get(view);
		} catch (ReflectiveOperationException e) {
			// A failed lookup fails the test.
			throw new AssertionError(e);
		}
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		bitmap.getPixels(pixels, 0, 320, 0, 0, 320, 470);
		int drawn = 0;
		int opaque = 0;
		for (int p : pixels) {
			// The unsigned shift keeps alpha in 0..255.
			int alpha = p >>> 24;
			if (alpha > 0) {
				drawn++;
			}
			if (alpha > 180) {
				opaque++;
			}
		}
		int hash = Arrays.hashCode(pixels);
		if (frames == 0) {
			firstHash = hash;
			firstOpaque = opaque;
		} else if (hash != firstHash) {
			changedFrames++;
		}
		mostDrawn = Math.max(mostDrawn, drawn);
		frames++;
		notifyAll();
	}

	@Override public void addCallback(Callback callback) { }
	@Override public void removeCallback(Callback callback) { }
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) { }
	@Override public void setFixedSize(int width, int height) { }
	@Override public void setSizeFromLayout() { }
	@Override public void setFormat(int format) { }
	@Override public void setKeepScreenOn(boolean screenOn) { }
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 470); }
	@Override public Surface getSurface() { return null; }
}
