package cn.melsadex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid inside a ListView: each list row ("bucket") holds {@code columns} items side by side in
 * equal-width cells. Subclasses build one item's view in {@link #createItemView}.
 */
public abstract class BucketAdapter<T> extends BaseAdapter {

    private static final String BUCKET_TAG = "bucket-layout";

    protected Activity activity;
    protected int columns;
    protected List<T> items = new ArrayList<T>();

    public BucketAdapter(Activity activity) {
        this(activity, 1);
    }

    public BucketAdapter(Activity activity, int columns) {
        this.activity = activity;
        this.columns = Math.max(1, columns);
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
        notifyDataSetChanged();
    }

    /** Replaces the items with a copy of {@code list}. */
    public void setItems(List<T> list) {
        items = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /** The number of rows: items divided by columns, rounded up. */
    @Override
    public int getCount() {
        return (items.size() + columns - 1) / columns;
    }

    /** The items of row {@code position}. */
    @Override
    public Object getItem(int position) {
        int start = position * columns;
        return items.subList(start, Math.min(start + columns, items.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refreshes the view of one item. {@code convertView} is the view this cell held
     * before (or null); the result is put into {@code parent}.
     */
    protected abstract View createItemView(View convertView, int position, T item, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (columns == 1) {
            if (convertView != null && BUCKET_TAG.equals(convertView.getTag())) {
                convertView = null;
            }
            return createItemView(convertView, position, items.get(position), parent);
        }

        LinearLayout bucket;
        boolean reuse = convertView instanceof LinearLayout
                && BUCKET_TAG.equals(convertView.getTag())
                && ((LinearLayout) convertView).getChildCount() == columns;
        if (reuse) {
            bucket = (LinearLayout) convertView;
        } else {
            bucket = new LinearLayout(activity);
            bucket.setOrientation(LinearLayout.HORIZONTAL);
            bucket.setTag(BUCKET_TAG);
        }

        for (int column = 0; column < columns; column++) {
            FrameLayout cell;
            if (reuse) {
                cell = (FrameLayout) bucket.getChildAt(column);
            } else {
                cell = new FrameLayout(activity);
                bucket.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }

            int index = position * columns + column;
            if (index < items.size()) {
                View previous = cell.getChildAt(0);
                View view = createItemView(previous, index, items.get(index), cell);
                if (view != previous) {
                    cell.removeAllViews();
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    cell.addView(view);
                }
            } else {
                // Cells past the last item stay in the row, empty, so the columns line up.
                cell.removeAllViews();
            }
        }
        return bucket;
    }
}
