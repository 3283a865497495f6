/*
 * Builds a recommendation section in a HeaderListAdapter: a clickable header, an optional large
 * poster card for the first item, and a RecommendGrid for the rest. refresh picks one of four fill
 * methods from showPoster and columns, and each one trims the list to a count that fills whole
 * rows. setShowPoster must be called before attachTo, because the poster card is only created
 * there. columns is read again on every refresh. Items passed in the constructor or through
 * setItems are shown only when the list is non-empty.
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
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

import cn.melsadex.android.widget.HeaderListAdapter;

public class RecommendSection extends RecommendBase {
    private List<RecommendData.RecommendInfo> items;
    private Context context;
    private ViewGroup parent;
    private TypeListObject.TypeChildren type;
    private RecommendClickListener listener;
    RecommendItemView2 recommendFeature;
    RecommendGrid grid;
    private LinearLayout headerLayout;
    /**
     * A value of 4 selects the four-cell layouts, and any other value falls through to the
     * six-cell ones.
     */
    private int columns = 6;
    private boolean showPoster = false;

    public RecommendSection(Context context, ViewGroup parent, TypeListObject.TypeChildren type, List<RecommendData.RecommendInfo> items) {
        this.context = context;
        this.parent = parent;
        this.type = type;
        this.items = items;
    }

    /**
     * Passes the listener to parts that already exist. Parts created later by attachTo get it at
     * creation.
     */
    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
        if (recommendFeature != null) {
            recommendFeature.setListener(listener);
        }
        if (grid != null) {
            grid.setListener(listener);
        }
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setShowPoster(boolean showPoster) {
        this.showPoster = showPoster;
    }

    /**
     * A null type makes attachTo add nothing, and later setItems calls then return early because
     * there is no grid. The header row must be added first, because every fill method uses
     * headerLayout.
     */
    public void attachTo(HeaderListAdapter adapter) {
        if (null == type) return;
        adapter.addView(createHeader());
        if (showPoster) {
            recommendFeature = new RecommendItemView2(context, parent, null);
            recommendFeature.setListener(listener);
            recommendFeature.setTypeChildren(type);
            adapter.addView(recommendFeature.createView());
        }
        // The grid starts with no items, which RecommendGrid replaces with an empty list. Real
        // items are set by refresh.
        grid = new RecommendGrid(context, null);
        grid.attachTo(adapter);
        grid.setListener(listener);
        grid.setType(type);
        // Notifies the adapter so it sees the rows and grid just added.
        adapter.notifyDataSetChanged();
        if (null != items && items.size() > 0) {
            refresh();
        }
    }

    @Override
    public void setItems(List<RecommendData.RecommendInfo> items) {
        this.items = items;
        if (null != items && items.size() > 0) {
            refresh();
        }
    }

    /**
     * Only called with a non-empty list. Choosing the fill method at each call means a columns
     * change takes effect on the next setItems.
     */
    private void refresh() {
        if (showPoster) {
            if (columns == 4) {
                fillPosterFourCols();
            } else {
                fillPosterSixCols();
            }
        } else {
            if (columns == 4) {
                fillGridFourCols();
            } else {
                fillGridSixCols();
            }
        }
    }

    /**
     * Fewer than 2 items leave the grid unchanged. 2 or 3 items show the first 2, and 4 or more
     * show the first 4. For example, 7 items show subList(0, 4).
     */
    private void fillGridFourCols() {
        if (null == grid) return;
        if (null != items) {
            int size = items.size();
            if (size >= 2) {
                headerLayout.setVisibility(View.VISIBLE);
                switch (size) {
                    case 2:
                    case 3: {
                        grid.setItems(items.subList(0, 2));
                        break;
                    }
                    default: {
                        if (items.size() >= 4) grid.setItems(items.subList(0, 4));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rounds down to an even count capped at 6: 2 or 3 items show 2, 4 or 5 show 4, and 6 or more
     * show 6. Fewer than 2 leave the grid as it was.
     */
    private void fillGridSixCols() {
        if (null == grid) return;
        if (null != items) {
            int size = items.size();
            if (size >= 2) {
                headerLayout.setVisibility(View.VISIBLE);
                switch (size) {
                    case 2:
                    case 3: {
                        grid.setItems(items.subList(0, 2));
                        break;
                    }
                    case 4:
                    case 5: {
                        grid.setItems(items.subList(0, 4));
                        break;
                    }
                    default: {
                        if (items.size() >= 6) grid.setItems(items.subList(0, 6));
                    }
                }
            }
        }
    }

    /**
     * The first item always goes to the poster card. 1 or 2 items leave the grid untouched. 3 or 4
     * items put items 1 and 2 in the grid. 5 or more items put items 1 to 4 in the grid.
     */
    private void fillPosterFourCols() {
        if ((null == recommendFeature) || (null == grid)) return;
        if (null != items) {
            int size = items.size();
            if (size > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                switch (size) {
                    case 1:
                    case 2: {
                        recommendFeature.bind(items.get(0));
                        break;
                    }
                    case 3:
                    case 4: {
                        recommendFeature.bind(items.get(0));
                        grid.setItems(items.subList(1, 3));
                    }
                    // Sizes 3 and 4 fall into this default, but its size of at least 5 check keeps
                    // the grid from being set a second time.
                    default: {
                        if (size >= 5) {
                            recommendFeature.bind(items.get(0));
                            grid.setItems(items.subList(1, 5));
                        }
                    }
                }
            }
        }
    }

    /**
     * The same as the four-column version with a larger grid. 3 or 4 items give a grid of 2, 5 or
     * 6 give 4, and 7 or more give 6, taken from items 1 to 6.
     */
    private void fillPosterSixCols() {
        if ((null == recommendFeature) || (null == grid)) return;
        if (null != items) {
            int size = items.size();
            if (size > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                switch (size) {
                    case 1:
                    case 2: {
                        recommendFeature.bind(items.get(0));
                        break;
                    }
                    case 3:
                    case 4: {
                        recommendFeature.bind(items.get(0));
                        grid.setItems(items.subList(1, 3));
                        break;
                    }
                    case 5:
                    case 6: {
                        recommendFeature.bind(items.get(0));
                        grid.setItems(items.subList(1, 5));
                    }
                    // Sizes 5 and 6 fall into this default, but its size of at least 7 check stops
                    // a second bind.
                    default: {
                        if (size >= 7) {
                            recommendFeature.bind(items.get(0));
                            grid.setItems(items.subList(1, 7));
                        }
                    }
                }
            }
        }
    }

    private View createHeader() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header is inflated against parent for layout params only, because the adapter adds
        // it as a row. Tapping anywhere on it reports the section type.
        View view = inflater.inflate(R.layout.home_header_new, parent, false);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(type.getName());
        ((TextView) view.findViewById(R.id.more)).setText(R.string.more_2);
        ViewStyler.applyIconStyle((TextView) view.findViewById(R.id.icon_more));
        view.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onHeaderClick(type);
                }
            }
        });
        return view;
    }

}
