/*
 * A row-wrapping tag cloud for the search screen, built as a RelativeLayout. setTags stores the
 * history items and a click callback. layoutTags then inflates one view per item and places it
 * either to the right of the previous one or, when the row is full, below it. Placement waits
 * until the first global layout pass has run, so that the width from onSizeChanged is known. A
 * click turns the view's id back into the item's list index and passes that item's text to the
 * callback.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;

import java.util.ArrayList;

/**
 * 搜索界面自动换行标签
 */
public class AutoTagView extends RelativeLayout {
    String logTag = this.getClass().getSimpleName();

    /**
     * Items in display order; the item at index k gets view id k+1, and the click listener relies
     * on that mapping.
     */
    ArrayList<SearchActivity_2.HistoryItem> tags;
    /**
     * Gap in pixels, used both between tags on a row and between rows.
     */
    private int tagMargin = 15;

    /**
     * Measured width from onSizeChanged; layoutTags compares it with the horizontal space a row
     * has used.
     */
    private int width;
    private int height;

    private int tagColor;
    private int tagPadding;
    /**
     * Rows beyond this count are not created; read from styled attribute index 0, default 3.
     */
    private int maxLines;
    /**
     * Set by the first global layout callback; until then layoutTags does nothing, because width
     * would still be 0.
     */
    boolean layoutDone = false;
    private final int textColor = Color.parseColor("#111111");
    private final int defaultPadding = 16;
    private final int defaultSpacing = 3;

    /**
     * Reads the styled attributes, then registers a one-shot global layout listener that triggers
     * the first layoutTags call.
     */
    public void init(Context context, AttributeSet defStyleAttr, int def) {
        TypedArray a = context.obtainStyledAttributes(
                defStyleAttr, R.styleable.TAG, def, 0);

        tagColor = a.getColor(1, textColor);
        tagPadding = (int) a.getDimension(2, (float) defaultPadding);

        maxLines = (int) a.getDimension(0, defaultSpacing);
        a.recycle();
        treeObserver = getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                if(!layoutDone) {
                    layoutDone = true;
                    layoutTags();
                }

            }
        });
    }

    public AutoTagView(Context context) {
        super(context);
        tags = new ArrayList<>();
        init(context, null, 0);
    }

    public AutoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tags = new ArrayList<>();
        init(context, attrs, 0);
    }

    public AutoTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tags = new ArrayList<>();
        init(context, attrs, defStyle);
    }


    /**
     * Recovers the list index from the view id (id minus 1), so ids must stay 1-based and in the
     * same order as tags.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int position = v.getId();
            position--;
            SearchActivity_2.HistoryItem tag = tags.get(position);
            tagClickListener.onTagClick(tag.getText());
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

    }

    private ViewTreeObserver treeObserver;
    /**
     * 开始布局，将每个Tag放置到相应的位置
     */
    public void layoutTags(){
        // Skips placement before the first layout pass; after that, each call inflates and adds a
        // view for every item in tags.
        if(!layoutDone)
            return;

        LayoutParams params;

        //当前使用的水平空间
        int spaceWidth = getPaddingLeft() + getPaddingRight();
        System.err.println("-------------padding left:" + getPaddingLeft() + "   " + getPaddingRight());


        //当前行首个标签的Id
        int lastLineId = 1, id = 1;

        //行
        int line = 1;

        //Tags
        for (int i = 1; i <= tags.size(); i++) {
            //将标签文字赋值给TextView的文字
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_view, null);

            // Ids start at 1 so that id - 1 always names the view placed just before this one.
            layout.setId(id);
            TextView tag = (TextView) layout.findViewById(R.id.textView);


            tag.setText(tags.get(i-1).getText());

            // The fixed 30px left and right padding is why 60 is added to the measured text width
            // below.
            tag.setPadding(30,18,30,22);
            tag.setTextSize(16);
            tag.setTextColor(textColor);
            Paint paint = tag.getPaint();
            float textWidth = paint.measureText((String) tag.getText());


            //加上左右Padding
            textWidth += 60;

            params = new LayoutParams(wrapSize, wrapSize);
            params.setMargins(0, 0, 0, 0);

            //水平空间不足的时候，移动到下一行，保证每行从左到右排列
            if (width <= spaceWidth + textWidth  + tagMargin) {
                // Worked example: width 600, no padding, tag widths 160, 260 and 210. Tag 1 ends
                // at 160. Tag 2 fits because 160+260+15 = 435 < 600, and the row then reaches 435.
                // Tag 3 needs 435+210+15 = 660 >= 600, so it starts row 2.
                spaceWidth = getPaddingLeft() + getPaddingRight();
                line++;
                //如果超过最大行号
                if (line > maxLines) {
                    // Once the row count passes maxLines, this tag and every later one are left
                    // unplaced.
                    return;
                }
                // A new row hangs below the previous tag, and this tag becomes the row anchor that
                // later tags on the row align their tops to.
                params.addRule(RelativeLayout.BELOW, id - 1);
                lastLineId = id;
                params.topMargin = tagMargin;

                System.err.println("----------line:" + i+ " " +maxLines + " " +line);
                System.err.println("-----------line:" + tags.get(i-1).getText());
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, lastLineId);
                params.addRule(RelativeLayout.RIGHT_OF, id - 1);

                // The first tag gets no left margin; every later tag on the same row gets
                // tagMargin.
                if (i > 1) {
                    spaceWidth += tagMargin;
                    params.leftMargin = tagMargin;
                }
            }

            layout.setOnClickListener(itemClickListener);

            spaceWidth += textWidth;
            addView(layout, params);
            id++;

        }
    }


    /**
     * 标签单击事件
     */
    SearchActivity_2.OnTagClickListener tagClickListener;

    private int wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 设置标签
     */
    public void setTags(ArrayList<SearchActivity_2.HistoryItem> tags, boolean replace, SearchActivity_2.OnTagClickListener tagClickListener) {
        // With replace, both the stored items and the existing tag views are dropped. Without it,
        // the new items are appended.
        if(replace)
        {
            this.tags.clear();
            clearViews();
        }

        // No views are created here; they only appear when layoutTags runs.
        this.tags.addAll(tags);
        this.tagClickListener = tagClickListener;
    }

    public void clearViews()
    {
        Log.i(logTag,"---------------clearViews");

        this.removeAllViews();
    }


}
