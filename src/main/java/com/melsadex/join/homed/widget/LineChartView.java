/*
 * Draws a horizontally scrollable area chart of integer values, with one text label under each
 * value. The constructor reads colours, fill alpha, base-height ratio, point radius and the number
 * of points across the width from XML attributes; setItems, setValues and setVariables supply the
 * parallel value and label lists. Each onDraw rescales the values to their min–max range and
 * places them from right to left, newest value first at scrollOffset. It then fills the area under
 * them with a vertical gradient and draws dots, value text and labels. Horizontal drags in
 * onTouchEvent move scrollOffset between bounds fixed on the first drawn frame, then redraw.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.lib.R;

import java.util.ArrayList;

public class LineChartView extends View {
    /**
     * Rebuilt on every draw; index 0 holds the last value, so the points run from right to left.
     */
    private ArrayList<Point> points;
    /**
     * Parallel to labels: label i names value i. onDraw draws nothing unless both lists are
     * non-empty and the same size.
     */
    private ArrayList<Integer> values = new ArrayList();
    private ArrayList<String> labels = new ArrayList();
    private Paint pointPaint;
    private TextPaint valuePaint;
    private TextPaint labelPaint;
    private int startColor;
    private int midGradientColor;
    private int endGradientColor;
    private int pointColor;
    private int valueColor;
    private int variableColor;
    /**
     * How many points fit across the drawing width; onDraw replaces any value outside 3..7 with 5.
     */
    private int visibleCount;
    private Paint fillPaint;
    private float alphaRatio;
    /**
     * Share of the plot height left empty below the lowest point.
     */
    private float baseHeightRatio;
    private float labelTextHeight;
    private float valueTextHeight;
    private float stepWidth;
    private Context context;
    private int pointSize;
    private boolean needMidColor;
    private boolean needLine;
    /**
     * Scroll bounds and the start offset are set only on the first frame that has data.
     */
    private boolean firstDraw = true;
    private int maxScrollX;
    private int minScrollX;
    /**
     * x of the newest point. Drags keep it between minScrollX and maxScrollX.
     */
    private int scrollOffset;
    private float touchSlop;
    /**
     * x of the last down or accepted move, so each move scrolls by the change since then.
     */
    float lastTouchX;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChar);
        this.visibleCount = typedArray.getLayoutDimension(R.styleable.LineChar_item, 5);
        this.pointColor = typedArray.getColor(R.styleable.LineChar_pointColor, Color.RED);
        this.midGradientColor = typedArray.getColor(R.styleable.LineChar_midgradientColor, Color.WHITE);
        this.endGradientColor = typedArray.getColor(R.styleable.LineChar_endgradientColor, Color.WHITE);
        this.startColor = typedArray.getColor(R.styleable.LineChar_gradientColor, Color.RED);
        this.valueColor = typedArray.getColor(R.styleable.LineChar_valueColor, Color.BLUE);
        this.variableColor = typedArray.getColor(R.styleable.LineChar_variableColor, Color.BLUE);
        this.alphaRatio = typedArray.getFloat(R.styleable.LineChar_alpha, 1.0F);
        this.baseHeightRatio = typedArray.getFloat(R.styleable.LineChar_baseHeightRatio, 0.5F);
        this.pointSize = (int)typedArray.getDimension(R.styleable.LineChar_pointSize, AppConfig.dpToPx(4.0F));
        this.needMidColor = typedArray.getBoolean(R.styleable.LineChar_needMidColor, true);
        this.needLine = typedArray.getBoolean(R.styleable.LineChar_needLine, false);
        // Ratios outside 0.1..1 fall back to 1.0 rather than to their attribute defaults; for
        // example, a baseHeightRatio of 0.05 becomes 1.0.
        this.alphaRatio = this.alphaRatio <= 1.0F && this.alphaRatio >= 0.1D ? this.alphaRatio : 1.0F;
        this.baseHeightRatio = this.baseHeightRatio <= 1.0F && this.baseHeightRatio >= 0.1D ? this.baseHeightRatio : 1.0F;
        // initPaints reads the colours and alphaRatio, so it must run after they are loaded.
        this.initPaints();
        this.touchSlop = (float)ViewConfiguration.get(context).getScaledTouchSlop();
        typedArray.recycle();
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setColor(this.startColor);
        this.fillPaint.setAntiAlias(true);

        // Maps the 0..1 ratio to a paint alpha: 0.5 gives (int)128 - 1 = 127, and 1.0 gives 255.
        // The result is then kept within 5..255.
        int alpha = (int)(this.alphaRatio * 256.0F) - 1;
        if(alpha > 255) {
            alpha = 255;
        } else if(alpha < 5) {
            alpha = 5;
        }

        this.fillPaint.setAlpha(alpha);
        this.pointPaint = new Paint();
        this.pointPaint.setColor(this.pointColor);
        this.pointPaint.setAntiAlias(true);
        this.pointPaint.setTextSize((float)this.pointSize);
        this.valuePaint = new TextPaint();
        this.valuePaint.setDither(true);
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setColor(this.valueColor);
        this.valuePaint.setTextSize(AppConfig.dpToPx(12.0F));
        this.labelPaint = new TextPaint();
        this.labelPaint.setDither(true);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setColor(this.variableColor);
        this.labelPaint.setTextSize(AppConfig.dpToPx(14.0F));
        // The height of one line of a fixed sample string reserves a row for value text above the
        // plot and a row for labels below it.
        this.valueTextHeight = this.measureTextHeight("你好", this.valuePaint);
        this.labelTextHeight = this.measureTextHeight("你好", this.labelPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // -2147483648 is MeasureSpec.AT_MOST. With a bounded wrap-style width, the view takes
        // 120dp and keeps the height measured by super.
        if(MeasureSpec.getMode(widthMeasureSpec) == -2147483648) {
            this.setMeasuredDimension((int)AppConfig.dpToPx(120.0F), this.getMeasuredHeight());
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {
            // Text heights are remeasured whenever the layout bounds change.
            this.valueTextHeight = this.measureTextHeight("你好", this.valuePaint);
            this.labelTextHeight = this.measureTextHeight("你好", this.labelPaint);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        if(this.values != null && this.labels != null && this.values.size() != 0 && this.labels.size() != 0 && this.values.size() == this.labels.size()) {
            Point whiteSpace = this.getUnUsedSpace();
            // Width left after padding and the side margins that getUnUsedSpace reserves for the
            // first and last texts.
            int maxWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - whiteSpace.x - whiteSpace.y;
            // Height left after padding, the value-text row, the label row and 1px.
            int maxHeight = (int)((float)this.getHeight() - (float)this.getPaddingTop() - (float)this.getPaddingBottom() - this.valueTextHeight - this.labelTextHeight - 1.0F);
            int leftBase = this.getPaddingLeft() + whiteSpace.x;
            int rightBase = this.getPaddingRight() + whiteSpace.y;
            int topBase = this.getPaddingTop() + (int)(0.0F + this.valueTextHeight);
            int bottomBase = this.getPaddingBottom() + (int)(0.0F + this.labelTextHeight);
            // Example: maxHeight 200 and a ratio of 0.5 give a baseHeight of 100 and a
            // canUseHeight of 100. The max value then lands at topBase and the min value at
            // topBase + 100.
            int baseHeight = (int)((float)maxHeight * this.baseHeightRatio);
            int canUseHeight = maxHeight - baseHeight;
            if(this.visibleCount < 3 || this.visibleCount > 7) {
                this.stepWidth = (float)(maxWidth / 4);
                this.visibleCount = 5;
            } else {
                this.stepWidth = (float)(maxWidth / (this.visibleCount - 1));
            }

            if(this.firstDraw) {
                // Example: stepWidth 100, 10 values and rightBase 20 give maxScrollX = 920.
                // Dragging right can then move the oldest point into view.
                this.maxScrollX = (int)(this.stepWidth * (float)(this.values.size() - 1)) + rightBase;
                // The newest point starts at the right edge of the drawing area.
                this.minScrollX = this.getWidth() - this.getPaddingRight() - whiteSpace.y;
                this.scrollOffset = this.minScrollX;
                this.firstDraw = false;
            }

            // Both start at the first value, so the else-if still finds the minimum.
            int maxValue = this.values.get(0).intValue();
            int minValue = this.values.get(0).intValue();

            int index;
            int i;
            for(index = 0; index < this.values.size(); ++index) {
                if(maxValue < this.values.get(index).intValue()) {
                    maxValue = this.values.get(index).intValue();
                } else if(minValue > this.values.get(index).intValue()) {
                    minValue = this.values.get(index).intValue();
                }
            }

            i = maxValue - minValue;
            // all values equal: avoid dividing by zero
            if(i == 0) {
                i = 1;
            }
            this.points = new ArrayList();
            Path curve = new Path();
            // The fill path starts on the chart bottom, directly under the newest point.
            curve.moveTo((float)this.scrollOffset, (float)(this.getHeight() - bottomBase));

            for(index = 0; index < this.values.size(); ++index) {
                Point point;
                if(index < this.visibleCount) {
                    // Point i shows value n-1-i. Its y is topBase + maxHeight -
                    // canUseHeight*(v-min)/range - baseHeight, using integer division.
                    point = new Point(this.scrollOffset - maxWidth * index / (this.visibleCount - 1), topBase + maxHeight - canUseHeight * (this.values.get(this.values.size() - 1 - index).intValue() - minValue) / i - baseHeight);
                } else {
                    // Past the first visibleCount points, x advances by the stored stepWidth.
                    point = new Point(this.scrollOffset - (int)(this.stepWidth * (float)index), topBase + maxHeight - canUseHeight * (this.values.get(this.values.size() - 1 - index).intValue() - minValue) / i - baseHeight);
                }

                this.points.add(point);
                curve.lineTo((float)point.x, (float)point.y);
            }

            // Drops to the bottom under the oldest point, so that close() seals the filled area.
            curve.lineTo((float)this.points.get(this.points.size() - 1).x, (float)(this.getHeight() - bottomBase));
            curve.close();
            // The vertical gradient runs from the view top to getHeight() with evenly spaced
            // colours. With needMidColor it fades out to transparent.
            LinearGradient gradient = this.needMidColor?new LinearGradient(0.0F, 0.0F, 0.0F, (float)this.getHeight(), new int[]{this.startColor, this.midGradientColor, this.endGradientColor, Color.parseColor("#00000000")}, (float[])null, Shader.TileMode.REPEAT):new LinearGradient(0.0F, 0.0F, 0.0F, (float)this.getHeight(), new int[]{this.startColor, this.endGradientColor}, (float[])null, Shader.TileMode.REPEAT);
            this.fillPaint.setShader(gradient);
            canvas.drawPath(curve, this.fillPaint);
            // Optional grey segments join consecutive points on top of the fill.
            if(this.needLine) {
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#5B5C61"));
                Path path = new Path();

                for(i = 1; i < this.points.size(); ++i) {
                    canvas.drawLine((float)this.points.get(i - 1).x, (float)this.points.get(i - 1).y, (float)this.points.get(i).x, (float)this.points.get(i).y, paint);
                }
            }

            // Maps point i back to value and label index offsetIndex - i - 1.
            int offsetIndex = this.values.size();

            for(i = 0; i < this.points.size(); ++i) {
                canvas.drawCircle((float)this.points.get(i).x, (float)this.points.get(i).y, (float)this.pointSize, this.pointPaint);
                // Value text is centred on the dot's x. Its baseline sits half a label height
                // above the dot, moved 3dp down.
                canvas.drawText("" + this.values.get(offsetIndex - i - 1), (float)this.points.get(i).x - this.measureTextWidth("" + this.values.get(offsetIndex - i - 1), this.valuePaint) / 2.0F, (float)this.points.get(i).y - this.labelTextHeight / 2.0F + AppConfig.dpToPx(3.0F), this.valuePaint);
                float offset = this.measureTextWidth(this.labels.get(offsetIndex - i - 1), this.labelPaint);
                // The newest, rightmost label is shifted left by width/1.2 and the oldest by
                // width/4; the others are centred. All labels sit half a label height plus 3dp
                // below the chart bottom.
                if(i == 0) {
                    canvas.drawText(this.labels.get(offsetIndex - i - 1), (float)this.points.get(i).x - offset / 1.2F, (float)(this.getHeight() - bottomBase) + this.labelTextHeight / 2.0F + AppConfig.dpToPx(3.0F), this.labelPaint);
                } else if(i == this.points.size() - 1) {
                    canvas.drawText(this.labels.get(offsetIndex - i - 1), (float)this.points.get(i).x - offset / 4.0F, (float)(this.getHeight() - bottomBase) + this.labelTextHeight / 2.0F + AppConfig.dpToPx(3.0F), this.labelPaint);
                } else {
                    canvas.drawText(this.labels.get(offsetIndex - i - 1), (float)this.points.get(i).x - offset / 2.0F, (float)(this.getHeight() - bottomBase) + this.labelTextHeight / 2.0F + AppConfig.dpToPx(3.0F), this.labelPaint);
                }
            }

        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With no more values than fit on screen there is nothing to scroll, so the event is not
        // consumed.
        if(this.values.size() <= this.visibleCount) {
            return false;
        } else {
            switch(event.getAction()) {
                // Action 0 is ACTION_DOWN.
                case 0:
                    this.lastTouchX = event.getX();
                    return true;
                case 2:
                    // Action 2 is ACTION_MOVE. Moves within the touch slop are ignored and leave
                    // lastTouchX unchanged, so small moves add up until they pass the slop.
                    if(Math.abs(event.getX() - this.lastTouchX) <= this.touchSlop) {
                        return true;
                    }

                    float distance = event.getX() - this.lastTouchX;
                    // Example: offset 500, a drag of +30 and maxScrollX 520 clamp the offset to
                    // 520.
                    if((float)this.scrollOffset + distance > (float)this.maxScrollX) {
                        this.scrollOffset = this.maxScrollX;
                    } else if((float)this.scrollOffset + distance < (float)this.minScrollX) {
                        this.scrollOffset = this.minScrollX;
                    } else {
                        this.scrollOffset = (int)(distance + (float)this.scrollOffset);
                    }

                    this.invalidate();
                    // Falls through to default, which consumes the event.
                    this.lastTouchX = event.getX();
                default:
                    return true;
            }
        }
    }

    /**
     * Reserves side margins: x is the wider of the first value and label texts divided by 1.2, and
     * y is the wider of the last ones divided by 4. Example: widths of 24 and 30 give x = 25.
     */
    private Point getUnUsedSpace() {
        Point unUsedSpace = new Point();
        float valueWidthStart = this.measureTextWidth("" + this.values.get(0), this.valuePaint);
        float labelWidthStart = this.measureTextWidth(this.labels.get(0), this.labelPaint);
        float valueWidthEnd = this.measureTextWidth("" + this.values.get(this.values.size() - 1), this.valuePaint);
        float labelWidthEnd = this.measureTextWidth(this.labels.get(this.labels.size() - 1), this.labelPaint);
        valueWidthStart = valueWidthStart > labelWidthStart?valueWidthStart:labelWidthStart;
        valueWidthEnd = valueWidthEnd > labelWidthEnd?valueWidthEnd:labelWidthEnd;
        unUsedSpace.x = (int)(valueWidthStart / 1.2F);
        unUsedSpace.y = (int)(valueWidthEnd / 4.0F);
        return unUsedSpace;
    }

    private float measureTextWidth(String str, TextPaint textPaint) {
        return textPaint.measureText(str, 0, str.length());
    }

    private float measureTextHeight(String str, TextPaint textPaint) {
        // Lays the string out with zero width and 3dp extra line spacing, and returns the height
        // of its first line.
        StaticLayout staticLayout = new StaticLayout(str, textPaint, 0, Layout.Alignment.ALIGN_NORMAL, 1.0F, AppConfig.dpToPx(3.0F), false);
        return (float)(staticLayout.getLineBottom(0) - staticLayout.getLineTop(0));
    }

    /**
     * Throws IllegalStateException on a null list or a size mismatch. The lists are kept by
     * reference, so later changes by the caller show up on the next draw.
     */
    public void setItems(ArrayList<Integer> values, ArrayList<String> items) {
        if(values == null || items == null) {
            throw new IllegalStateException("values and items is not allowed null");
        } else if(values.size() != items.size()) {
            throw new IllegalStateException("values and items\'s size must be the same");
        } else {
            this.values = values;
            this.labels = items;
            this.invalidate();
        }
    }

    /**
     * Changes only the fill paint's alpha, not the view's own alpha; values outside 0.05..1 are
     * ignored. Example: 0.05 gives (int)12.8 - 1 = 11.
     */
    public void setAlpha(float alpha) {
        if((double)alpha <= 1.0D && (double)alpha >= 0.05D) {
            this.alphaRatio = alpha;
            if(this.fillPaint != null) {
                int fillAlpha = (int)(this.alphaRatio * 256.0F) - 1;
                this.fillPaint.setAlpha(fillAlpha > 255 ? 255 : (fillAlpha < 5 ? 5 : fillAlpha));
            }
            this.invalidate();
        }
    }

    /**
     * Does nothing for the same list, a null or empty list, or while labels are empty. It throws
     * when the sizes differ.
     */
    public void setValues(ArrayList<Integer> values) {
        if(this.values != values && values != null && values.size() != 0 && this.labels != null && this.labels.size() != 0) {
            if(this.labels.size() != values.size()) {
                throw new IllegalStateException("values and items\'s size must be the same");
            } else {
                this.values = values;
                this.invalidate();
            }
        }
    }

    /**
     * Does nothing for the same list or a null or empty list. It throws when the size differs from
     * values.
     */
    public void setVariables(ArrayList<String> items) {
        if(this.labels != items && items != null && items.size() != 0 && items != null && items.size() != 0) {
            if(this.values.size() != items.size()) {
                throw new IllegalStateException("values and items\'s size must be the same");
            } else {
                this.labels = items;
                this.invalidate();
            }
        }
    }

    /**
     * The shader built in onDraw reads startColor, so the new colour appears on the next draw.
     */
    public void setStartColor(int color) {
        this.startColor = color;
        this.invalidate();
    }
}
