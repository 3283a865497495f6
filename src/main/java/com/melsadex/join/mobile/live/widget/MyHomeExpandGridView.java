/*
 * A GridView that measures itself tall enough to show every row without scrolling, and draws light
 * grey grid lines between its cells after the children are painted.
 */
package com.melsadex.join.mobile.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不能滚动的GridView
 * 
 */
public class MyHomeExpandGridView extends GridView {

	private static int defaultColumns = 5;

	public MyHomeExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public MyHomeExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public MyHomeExpandGridView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	/**
	 * Passing a huge AT_MOST height makes GridView measure all rows and size itself to them. The
	 * shift by 2 keeps the value clear of the two top bits that MeasureSpec uses for the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/** 让GridView展开全部内容，去掉滚动条 **/
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

	}

	public void initView(Context context, AttributeSet attrs, int defStyle) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// An empty grid draws no lines.
		View spView = getChildAt(0);
		if (spView == null) {
			return;
		}
		int childs = getNumColumns();// 一行有多少个cell
		int i;

		int chidCount = getChildCount();// 有多少个cell
		// Equals the column count only when the last row is full. For example, 5 columns with 12
		// cells give 5 - 2 = 3, and 10 cells give 5 - 0 = 5.
		int isLastColumnFillEmpty = getNumColumns() - chidCount % getNumColumns();// 最后一行是否填满了

		// Only the first cell is measured, so every cell is assumed to share its size.
		int w = spView.getWidth();// 计算每一个cell 的宽度,一行中每一个cell的宽度是相等的
		int h = spView.getHeight();// 计算每一个cell的高度,每一行中的cell高度是相等的

		Paint rectPaint;
		rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.STROKE);// 将画笔设置为空心
		rectPaint.setColor(Color.parseColor("#D6D6D6"));

		// Holds each column's right edge, taken from the latest row that has a cell in that
		// column. In a partial last row, the missing columns keep the edges from earlier rows.
		int[] lastBottomColumnRight = new int[childs];// 记录最后一行每一个的右起始位置
		int lastBottomRectTop = 0;
		for (i = 0; i < chidCount; i++) {
			View child = getChildAt(i);
			// The first cell of each row draws a full-width line at the row's top and records that
			// top. After the loop it holds the last row's top.
			if ((i % childs) == 0) {// 每一行第一个cell,画横线
				// 画顶部横线
				canvas.drawLine(0, child.getTop(), getWidth(), child.getTop(), rectPaint);

				lastBottomColumnRight[0] = child.getRight();
				lastBottomRectTop = child.getTop();
			}

			// Every column except the last draws its right border from the cell top to the bottom
			// of the grid, so the lines also run through lower rows.
			if ((i % childs) != childs - 1) {
				// 画内部竖线
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), getHeight(), rectPaint);
				lastBottomColumnRight[i % childs] = child.getRight();
			}
		}

		// When the last row is not full, vertical lines are drawn at every column edge from that
		// row down. This keeps the grid drawn over the empty cells.
		if (isLastColumnFillEmpty != getNumColumns()) {// 最后一行没有填充满
			for (i = 0; i < childs - 1; i++) {

				canvas.drawLine(lastBottomColumnRight[i], lastBottomRectTop, lastBottomColumnRight[i], getHeight(), rectPaint);

			}
		}

	}

}
