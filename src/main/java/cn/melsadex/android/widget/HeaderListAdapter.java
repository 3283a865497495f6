package cn.melsadex.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of pieces in the order they were added: single fixed views (addView) and child
 * adapters (addAdapter). Positions map to the piece that holds them, the view types of child
 * adapters are kept apart, and a change in any child adapter is passed on to the list.
 */
public class HeaderListAdapter extends BaseAdapter {

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** View types handed out so far; a ListView reads the count only in setAdapter. */
    private int reportedTypeCount;

    /** Appends one fixed row. Fixed rows are never recycled into other rows. */
    public void addView(View view) {
        pieces.add(new Piece(view, null, 0));
        notifyDataSetChanged();
    }

    /** Appends all rows of {@code adapter}, and follows its changes. */
    public void addAdapter(ListAdapter adapter) {
        int typeOffset = 0;
        boolean observed = false;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                typeOffset += piece.adapter.getViewTypeCount();
                observed |= piece.adapter == adapter;
            }
        }
        pieces.add(new Piece(null, adapter, typeOffset));
        if (!observed) {
            adapter.registerDataSetObserver(childObserver);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getItem(position) : piece.view;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getItemId(position) : -1;
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null
                        ? piece.adapter.getView(position, convertView, parent) : piece.view;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        reportedTypeCount = Math.max(1, count);
        return reportedTypeCount;
    }

    /**
     * A child's type plus the types of the adapters before it. Fixed rows, and rows of adapters
     * added after the list last read the type count, are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                if (piece.adapter == null) {
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                int type = piece.adapter.getItemViewType(position);
                if (type < 0 || piece.typeOffset + type >= reportedTypeCount) {
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                return piece.typeOffset + type;
            }
            position -= size;
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Fixed rows are not selectable; child rows ask their adapter. */
    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null && piece.adapter.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    private static class Piece {
        final View view;
        final ListAdapter adapter;
        final int typeOffset;

        Piece(View view, ListAdapter adapter, int typeOffset) {
            this.view = view;
            this.adapter = adapter;
            this.typeOffset = typeOffset;
        }

        int getCount() {
            return adapter != null ? adapter.getCount() : 1;
        }
    }
}
