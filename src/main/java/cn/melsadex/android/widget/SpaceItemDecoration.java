package cn.melsadex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing lines around RecyclerView items. For each item, {@link #getDivider} says which of its
 * left, right and bottom sides get a line, how wide (dp, may be fractional) and in which colour.
 * The widths are reserved as item offsets and painted in the colour.
 */
public abstract class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The lines of the item at adapter position {@code position}. */
    public abstract Divider getDivider(RecyclerView parent, int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Divider divider = dividerOf(view, parent);
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(px(divider.left), 0, px(divider.right), px(divider.bottom));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Divider divider = dividerOf(child, parent);
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int dx = Math.round(child.getTranslationX());
            int dy = Math.round(child.getTranslationY());
            int left = child.getLeft() - params.leftMargin + dx;
            int top = child.getTop() - params.topMargin + dy;
            int right = child.getRight() + params.rightMargin + dx;
            int bottom = child.getBottom() + params.bottomMargin + dy;
            int leftWidth = px(divider.left);
            int rightWidth = px(divider.right);
            int bottomWidth = px(divider.bottom);

            // Side lines run from the item's top down through the bottom line; the bottom line
            // runs under the item and both side lines. Padding shortens a line at its start/end.
            if (leftWidth > 0) {
                drawLine(c, divider.left, left - leftWidth, top, left, bottom + bottomWidth, true);
            }
            if (rightWidth > 0) {
                drawLine(c, divider.right, right, top, right + rightWidth, bottom + bottomWidth, true);
            }
            if (bottomWidth > 0) {
                drawLine(c, divider.bottom, left - leftWidth, bottom, right + rightWidth, bottom + bottomWidth, false);
            }
        }
    }

    private void drawLine(Canvas c, Line line, int left, int top, int right, int bottom, boolean vertical) {
        int start = px(line.startPadding, false);
        int end = px(line.endPadding, false);
        if (vertical) {
            top += start;
            bottom -= end;
        } else {
            left += start;
            right -= end;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setColor(line.color);
        c.drawRect(left, top, right, bottom, paint);
    }

    private Divider dividerOf(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return getDivider(parent, position);
    }

    private int px(Line line) {
        return line == null ? 0 : px(line.width, true);
    }

    /** dp to pixels; a line that is wider than 0 dp stays at least one pixel wide. */
    private int px(float dp, boolean atLeastOne) {
        if (dp <= 0) {
            return 0;
        }
        int px = Math.round(dp * density);
        return atLeastOne ? Math.max(1, px) : px;
    }

    /** One side line: width, paddings at its two ends (all dp) and colour. */
    static final class Line {
        final int color;
        final float width;
        final float startPadding;
        final float endPadding;

        Line(int color, float width, float startPadding, float endPadding) {
            this.color = color;
            this.width = width;
            this.startPadding = startPadding;
            this.endPadding = endPadding;
        }
    }

    /** The lines of one item. Sides without a line are null. Made by {@link Builder}. */
    public static final class Divider {
        final Line left;
        final Line right;
        final Line bottom;

        Divider(Line left, Line right, Line bottom) {
            this.left = left;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /** Collects the lines of one item; {@code new Builder().build()} draws nothing. */
    public static class Builder {
        private Line left;
        private Line right;
        private Line bottom;

        public Builder setLeftSideLine(boolean has, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            left = has ? new Line(color, widthDp, startPaddingDp, endPaddingDp) : null;
            return this;
        }

        public Builder setRightSideLine(boolean has, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            right = has ? new Line(color, widthDp, startPaddingDp, endPaddingDp) : null;
            return this;
        }

        public Builder setBottomSideLine(boolean has, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            bottom = has ? new Line(color, widthDp, startPaddingDp, endPaddingDp) : null;
            return this;
        }

        public Divider build() {
            return new Divider(left, right, bottom);
        }
    }
}
