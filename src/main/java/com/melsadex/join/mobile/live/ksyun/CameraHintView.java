/*
 * Draws the camera's focus rectangle and zoom ratio as an overlay for the streaming library's
 * camera code, which calls the ICameraHintView methods. Each call sets a visibility flag and the
 * value to show, then calls invalidate so onDraw paints the current state. A Handler posts delayed
 * tasks that clear the flags again. Each call first removes the pending hide task, so only the
 * latest delay counts.
 */
package com.melsadex.join.mobile.live.ksyun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

import java.util.Locale;

public class CameraHintView extends View implements ICameraHintView {
	private Paint ringPaint;
	private Paint textPaint;

	/**
	 * Created during construction, so it posts to the looper of the thread that built the view,
	 * which is normally the main thread.
	 */
	private Handler mHandler;

	private Rect mFocusRect;
	private boolean mZoomVisible;
	private float mZoomRatio;
	private boolean mFocusVisible;
	private Runnable mHideFocusTask;
	private Runnable mHideZoomTask;

	public CameraHintView(Context context) {
		super(context);
		initPaints();
	}

	public CameraHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		// The hide tasks only clear a flag and redraw. Posting them through this handler keeps
		// that change on the view's thread.
		mHandler = new Handler();
		mHideFocusTask = new Runnable() {
			@Override
			public void run() {
				mFocusVisible = false;
				invalidate();
			}
		};

		mHideZoomTask = new Runnable() {
			@Override
			public void run() {
				mZoomVisible = false;
				invalidate();
			}
		};

		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE); // 设置非填充
		ringPaint.setStrokeWidth(dipToPx(1)); // 笔宽1dp

		textPaint = new Paint();
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1.0F);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(dipToPx(16));
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
	}

	@Override
	public void updateZoomRatio(final float ratio) {
		mZoomVisible = true;
		mZoomRatio = ratio;
		mHandler.removeCallbacks(mHideZoomTask);
		// The zoom label hides 1 s after the ratio comes back to exactly 1.0. Any other ratio
		// keeps it shown until a later call with 1.0.
		if (ratio == 1.0f) {
			mHandler.postDelayed(mHideZoomTask, 1000);
		}
		invalidate();
	}

	@Override
	public void startFocus(Rect rect) {
		mFocusVisible = true;
		mFocusRect = rect;
		// A grey ring means focusing is in progress. It hides after 3 s unless setFocused shortens
		// that.
		ringPaint.setColor(0xEED7D7D7);
		mHandler.removeCallbacks(mHideFocusTask);
		mHandler.postDelayed(mHideFocusTask, 3000);
		invalidate();
	}

	@Override
	public void setFocused(boolean focused) {
		mFocusVisible = true;
		// Green for success and red for failure, hidden 400 ms later. It reuses mFocusRect, so
		// startFocus must have run first, or onDraw meets a null rectangle.
		ringPaint.setColor(focused ? 0xEE00FF00 : 0xEEFF0000);
		mHandler.removeCallbacks(mHideFocusTask);
		mHandler.postDelayed(mHideFocusTask, 400);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mFocusVisible) {
			// This 3 px raw stroke overrides the 1 dp set in initPaints on every draw.
			ringPaint.setStrokeWidth(3);
			ringPaint.setStyle(Paint.Style.STROKE); // 设置非填充
			canvas.drawRect(mFocusRect.left, mFocusRect.top, mFocusRect.right, mFocusRect.bottom, ringPaint);
		}

		if (mZoomVisible) {
			// A ratio of 1.5f gives "1.5x". The default locale may write "1,5x" instead.
			String zoom_text = String.format(Locale.getDefault(), "%.1f", mZoomRatio) + "x";
			// Align.CENTER centres the text on half the width. The baseline sits 48 dp from the
			// top.
			canvas.drawText(zoom_text, (int) (getWidth() * 0.5f), (int) dipToPx(48), textPaint);
		}
	}

	private float dipToPx(float dipValue) {
		// Converts dp to pixels with the screen density. For example, 16 dp at density 2.0 gives
		// 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
	}
}
