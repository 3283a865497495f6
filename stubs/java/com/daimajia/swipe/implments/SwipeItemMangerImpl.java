// Stand-in for the daimajia AndroidSwipeLayout library (com.daimajia.swipe, not served by Maven
// Central): only the members the app calls, written from its callers.
package com.daimajia.swipe.implments;

import android.view.View;
import android.widget.AdapterView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most one row of an adapter open: the rows' SwipeLayouts are bound to their positions.
 */
public class SwipeItemMangerImpl {

    public interface SwipeLayoutId {
        int getSwipeLayoutResourceId(int position);
    }

    private final SwipeLayoutId ids;
    private final Map<SwipeLayout, Integer> rows = new HashMap<SwipeLayout, Integer>();

    public SwipeItemMangerImpl(SwipeLayoutId ids) {
        this.ids = ids;
    }

    /** Binds a newly made row. */
    public void initialize(View row, int position) {
        bind(row, position);
    }

    /** Binds a recycled row to its new position; it starts closed. */
    public void updateConvertView(View row, int position) {
        SwipeLayout layout = bind(row, position);
        if (layout != null) {
            layout.close();
        }
    }

    public void closeItem(int position) {
        for (Map.Entry<SwipeLayout, Integer> e : rows.entrySet()) {
            if (e.getValue() == position) {
                e.getKey().close();
            }
        }
    }

    /** In the library's single mode: [the open row's position], or [INVALID_POSITION] when none is open. */
    public List<Integer> getOpenItems() {
        for (Map.Entry<SwipeLayout, Integer> e : rows.entrySet()) {
            if (e.getKey().isOpen()) {
                return new ArrayList<Integer>(Collections.singletonList(e.getValue()));
            }
        }
        return new ArrayList<Integer>(Collections.singletonList(AdapterView.INVALID_POSITION));
    }

    private SwipeLayout bind(View row, int position) {
        int id = ids.getSwipeLayoutResourceId(position);
        View found = row.getId() == id ? row : row.findViewById(id);
        if (!(found instanceof SwipeLayout)) {
            return null;
        }
        SwipeLayout layout = (SwipeLayout) found;
        rows.put(layout, position);
        return layout;
    }
}
