/*
 * Builds one home-page block: a header row with the category name, a "more" label and a
 * theme-colored line, followed by a RecommendGrid2. Both are added to a shared HeaderListAdapter.
 * The constructor only stores its arguments and attach creates the views; until attach runs,
 * setItems only stores the list, because refresh returns while the grid is null. The listener may
 * be set before or after attach: attach passes the stored one to the grid, and setListener
 * forwards to a grid that already exists.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import cn.melsadex.android.widget.HeaderListAdapter;

import java.util.List;

public class GridSection extends Section {
    private Context context;
    private ViewGroup parent;
    private TypeListObject.TypeChildren children;
    private List<ProgramListItem> items;
    /**
     * Null until attach, and stays null when children is null.
     */
    private RecommendGrid2 gridSection;
    private ProgramClickListener listener;
    private LinearLayout headerLayout;
    /**
     * The header's click handler reads this field at click time, so a later call also changes what
     * header clicks reach.
     */
    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
        if (gridSection != null) {
            gridSection.setListener(listener);
        }
    }

    public GridSection(Context context, ViewGroup parent, TypeListObject.TypeChildren children, List<ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.children = children;
        this.items = items;
    }

    public void attach(HeaderListAdapter headerAdapter) {
        // Without a category nothing is added, and later setItems calls do nothing because the
        // grid is never created.
        if (children == null) {
            return;
        }

        headerAdapter.addView(buildHeader());
        gridSection = new RecommendGrid2(context, items);
        gridSection.setListener(listener);
        gridSection.setChildren(children);
        gridSection.attach(headerAdapter);
        // The grid's own attach already split the full list. This pass limits it to six first, so
        // with eight items the grid gets items 0 to 5.
        refresh();
    }

    @Override
    public void setItems(List<ProgramListItem> items) {
        this.items = items;
        refresh();
    }

    // Shows at most the first six items.
    private void refresh() {
        if (gridSection == null) {
            return;
        }

        // A null or empty list leaves whatever the grid showed before.
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                 if (size >= 6) {
                     headerLayout.setVisibility(View.VISIBLE);
                     gridSection.setItems(items.subList(0, 6));
                 } else if(size < 6) {
                     headerLayout.setVisibility(View.VISIBLE);
                     gridSection.setItems(items);
                 }
                }
        }
    }

    private View buildHeader() {
        // Inflating against parent with false gives the view layout params from the parent without
        // adding it to the parent; the adapter holds it instead.
        View headerView = LayoutInflater.from(context).inflate(R.layout.home_header_new, parent, false);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView)headerView.findViewById(R.id.name)).setText(children.getName());
        TextView moreText = (TextView)headerView.findViewById(R.id.more);
        moreText.setText(R.string.more_2);
        ViewStyler.applyStyle((TextView)headerView.findViewById(R.id.icon_more));
        headerView.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A header click reports only the category, with no item.
                    listener.onHeaderClick(children);
                }
            }
        });
        return headerView;
    }

}
