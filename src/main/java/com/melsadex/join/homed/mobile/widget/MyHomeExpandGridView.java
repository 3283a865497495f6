/*
 * Extends GridView so it measures to its full content height and draws light grey divider lines
 * between its cells.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyHomeExpandGridView extends GridView {

	private static int defaultColumns=5;

	public MyHomeExpandGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public MyHomeExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public MyHomeExpandGridView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public void init(Context context, AttributeSet attrs, int defStyle) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		 // The AT_MOST spec with Integer.MAX_VALUE >> 2 lets the grid take all the height its rows
		 // need. The shift keeps the size clear of the two top bits MeasureSpec uses for the mode.
		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		 MeasureSpec.AT_MOST);
		 super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View v = getChildAt(0);
		if (v == null)
			return;
		int columns = getNumColumns();
		int childCount = getChildCount();
		// Equals columns when the last row is full. With 5 columns, 10 children give 5 and skip
		// the final loop, while 12 children give 3.
		int remainder = columns - childCount % columns;
		int viewWidth = v.getWidth();
		int viewHeight = v.getHeight();
		int y = 0, tempX[] = new int[columns];
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.parseColor("#D6D6D6"));
		for (int i = 0; i < childCount; i++) {
			v = getChildAt(i);
			int lineIndex = i % columns;
			if(lineIndex!=columns-1){
			canvas.drawLine(v.getRight(), v.getTop(), v.getRight(),getHeight(),p);
			tempX[lineIndex]=v.getRight();
			v.getRight();
			}
			if(lineIndex==0){
			canvas.drawLine(0, v.getTop(),getWidth(), v.getTop(),p);
			tempX[0]=v.getRight();
			y=v.getTop();
			}
		}
		// For a partial last row, draws each column divider from that row's top to the bottom,
		// using the last right edge recorded for each column, so empty cells still show dividers.
		if(remainder!=getNumColumns()){
			for(int r=0;r<columns-1;r++){
				canvas.drawLine(tempX[r], y,tempX[r], getHeight(),p);
			}
		}
	}
	
	
}
