package cn.melsadex.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of one colour under each row of a RecyclerView, but not under the last row nor
 * under rows of the skipped view type (such as a load-more row).
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int inset;
    private final int thickness;
    private final int skipViewType;

    public GridDividerDecoration(int color) {
        this(color, 0, 1, -1);
    }

    /**
     * @param color        line colour
     * @param inset        space left free at both ends of the line, in pixels
     * @param thickness    line height in pixels
     * @param skipViewType rows of this view type get no line; -1 for none
     */
    public GridDividerDecoration(int color, int inset, int thickness, int skipViewType) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.inset = inset;
        this.thickness = thickness;
        this.skipViewType = skipViewType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? thickness : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + thickness, paint);
        }
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        if (position >= adapter.getItemCount() - 1) {
            return false;
        }
        return skipViewType == -1 || adapter.getItemViewType(position) != skipViewType;
    }
}
