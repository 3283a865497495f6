/*
 * Builds a home-page block of a header row followed by a NewsList, both added to a shared
 * HeaderListAdapter, and hands the list at most three items. It mirrors GridSection: the
 * constructor only stores its arguments and attach creates the views. Before attach, setItems only
 * stores the list, since refresh returns while newsList is null. The listener can be set in either
 * order: attach passes the stored one on, and setListener forwards to an existing list.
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

import java.util.ArrayList;
import java.util.List;

public class NewsSection extends Section{
    private Context context;
    private ViewGroup parent;
    private TypeListObject.TypeChildren children;
    private List<ProgramListItem> items;
    /**
     * Null until attach, and stays null when children is null.
     */
    NewsList newsList;
    private LinearLayout headerLayout;
    private ProgramClickListener listener;
    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
        if (newsList != null) {
            newsList.setListener(listener);
        }
    }

    public NewsSection(Context context, ViewGroup parent, TypeListObject.TypeChildren children, List<ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.children = children;
        this.items = items;
    }

    public void attach(HeaderListAdapter headerAdapter) {
        if (children == null) {
            return;
        }

        // A null list becomes empty so NewsList and its adapter start with a real list.
        if (items == null) {
            items = new ArrayList<>();
        }

        headerAdapter.addView(buildHeader());
        newsList = new NewsList(context, items);
        newsList.setListener(listener);
        newsList.setChildren(children);
        newsList.attach(headerAdapter);
        // NewsList starts with the full list and this call cuts it. Five items become items 0 to
        // 2; two items are passed unchanged.
        refresh();
    }

    @Override
    public void setItems(List<ProgramListItem> items) {
        this.items = items;
        refresh();
    }

    // Shows at most the first three items.
    private void refresh() {
        if (newsList == null) {
            return;
        }

        // A null or empty list leaves the rows already shown.
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                // subList returns a view backed by the caller's list, not a copy.
                if (size > 3) {
                    headerLayout.setVisibility(View.VISIBLE);
                    newsList.setItems(items.subList(0, 3));
                } else if(size < 4) {
                    headerLayout.setVisibility(View.VISIBLE);
                    newsList.setItems(items);
                }
            }
        }
    }
    private View buildHeader() {
        // Inflated against parent without being added to it; the adapter holds the view.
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
                    // A header click passes only the category.
                    listener.onHeaderClick(children);
                }
            }
        });

        return headerView;
    }

}
