/*
 * Draws a short-lived touch marker over a gesture overlay. A caller records a point and a marker
 * type, the next draw paints one of three circle styles once, and a delayed handler message
 * triggers the redraw that removes it. A touch listener also records points and marks a draw as
 * pending when the finger lifts.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyGestureOverlayView extends GestureOverlayView implements View.OnTouchListener{
	public static int alpha = 255;

	private int touchX = 0, touchY = 0;
	private boolean drawPending = false;
	private int gestureType=-1;

	int radius=80;
	
	private Handler handler;

	public MyGestureOverlayView(Context context) {
		super(context);
		// Each constructor builds the same handler; message 0 only requests a redraw, which wipes
		// the marker after the delay.
		handler=new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0)
					invalidate();
				super.handleMessage(msg);
			}
		};
	}

	public MyGestureOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler=new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0)
					invalidate();
				super.handleMessage(msg);
			}
		};
	}

	public MyGestureOverlayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handler=new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0)
					invalidate();
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Clears the overlay's current gesture, whose redraw then paints the marker. Clearing it in
	 * onDraw would ask for one more draw, which erases the marker at once.
	 */
	public void setType(MotionEvent event, int type) {
		clear(true);
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		gestureType=type;
		drawPending=true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		alpha -= 3;
		canvas.drawColor(0x00000000);
		
		Paint p=new Paint();
		p.setAntiAlias(true);
		// drawPending is cleared as the marker is drawn, so the later redraw from the handler
		// paints nothing and the marker disappears.
		if (drawPending) {
			drawPending = false;
			// Type 0 draws one thick ring and clears after 3 s. Type 1 draws two thinner rings of
			// radii 80 and 55, and type 2 a translucent filled circle of radius 160; both clear
			// after 6 s.
			if (gestureType == 0) {
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(180);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(25);
				canvas.drawCircle(touchX, touchY, 80, p);
				if(handler!=null)
					handler.sendEmptyMessageDelayed(0, 3000);
			} else if (gestureType == 1) {
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(180);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(14);
				canvas.drawCircle(touchX, touchY, 80, p);
				canvas.drawCircle(touchX, touchY, 55, p);
				if(handler!=null)
					handler.sendEmptyMessageDelayed(0, 6000);
			} else if (gestureType == 2) {
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(100);
				p.setStyle(Paint.Style.FILL);
				canvas.drawCircle(touchX, touchY, 160, p);
				if(handler!=null)
					handler.sendEmptyMessageDelayed(0, 6000);
			}
			// Reset so that a later pending draw set only by onTouch matches no type and draws
			// nothing.
			gestureType=-1;
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP)
			drawPending=true;
		invalidate();
		// Returning true consumes every touch event delivered to this listener.
		return true;
	}
}
