/*
 * Adds one titled section to a HeaderListAdapter: a header row, an optional large single card and
 * a grid of program cards, all sharing one TypeChildren and one ProgramClickListener. bindTo
 * creates and adds these views, then refreshLayout divides the current items among them according
 * to showSingle and columns. setItems only stores the list and repeats that division, so items
 * given before bindTo are applied when bindTo runs. Set the listener, columns and showSingle
 * before bindTo, because the single card and the grid receive the listener when they are created.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.HeaderListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

public class ProgramSectionView extends Section {
    private Context context;

    private ViewGroup parent;

    private TypeListObject.TypeChildren typeChildren;
    private List<ProgramListItem> items;

    private LinearLayout headerLayout;

    /**
     * Stays null unless showSingle was true when bindTo ran; the single refresh paths return early
     * without it.
     */
    RecommendItemView singleView;

    ProgramGridBuilder gridBuilder;

    private ProgramClickListener listener;

    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only 6 selects the six-card division; any other value uses the nine-card one.
     */
    private int columns = 9;
    private boolean showSingle = false;

    public ProgramSectionView(Context context, ViewGroup parent, TypeListObject.TypeChildren typeTemp,
            List<ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeTemp;
        this.items = items;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setShowSingle(boolean showSingle) {
        this.showSingle = showSingle;
    }

    /**
     * With no typeChildren nothing is added, gridBuilder stays null and every later refresh
     * returns early.
     */
    public void bindTo(HeaderListAdapter adapter) {
        if (typeChildren == null)
            return;

        //构建type名
        adapter.addView(createHeader());

        // The single card is created without an item and receives items.get(0) during refresh.
        if (showSingle) {
            singleView = new RecommendItemView(context, parent, null);
            singleView.setListener(listener);
            singleView.setTypeChildren(typeChildren);
            adapter.addView(singleView.createView());
        }

        // Built with a null list, so it starts empty until refreshLayout passes it a slice.
        gridBuilder = new ProgramGridBuilder(context, parent, null);
        gridBuilder.setListener(listener);
        gridBuilder.setTypeChildren(typeChildren);
        adapter.addView(gridBuilder.createView());

        adapter.notifyDataSetChanged();

        // Runs after the header and grid exist, which is what lets the refresh methods reach
        // headerLayout and gridBuilder.
        refreshLayout();
    }

    /**
     * Before bindTo this only stores the list; the refresh returns early because gridBuilder is
     * still null.
     */
    @Override
    public void setItems(List<ProgramListItem> items) {
        this.items = items;

        refreshLayout();
    }

    private void refreshLayout() {
        if (showSingle) {
            if (columns == 6) {
                refreshSingleSix();
            } else {
                refreshSingleNine();
            }
        } else {
            if (columns == 6) {
                refreshGridSix();
            } else {
                refreshGridNine();
            }
        }
    }

    private void refreshGridSix() {
        // A non-null gridBuilder also guarantees headerLayout is set, because bindTo creates the
        // header first.
        if (gridBuilder == null)
            return;

        if (items != null) {
            int size = items.size();
            // Fewer than 3 items leaves the grid untouched, so it keeps whatever slice it had
            // before.
            if (size >= 3) {
                headerLayout.setVisibility(View.VISIBLE);
                // Rounds down to a full row of 3: 4 items show the first 3, and 8 items show the
                // first 6.
                if (size >= 3 && size < 6) {
                    gridBuilder.updateItems(items.subList(0, 3));
                } else if (size >= 6) {
                    gridBuilder.updateItems(items.subList(0, 6));
                }
            }
        }
    }

    private void refreshGridNine() {
        if (gridBuilder == null)
            return;

        if (items != null) {
            int size = items.size();
            if (size >= 3) {
                headerLayout.setVisibility(View.VISIBLE);
                // Same rounding with a cap of 9: 7 items show the first 6, and 12 items show the
                // first 9.
                if (size >= 3 && size < 6) {
                    gridBuilder.updateItems(items.subList(0, 3));
                } else if (size >= 6 && size < 9) {
                    gridBuilder.updateItems(items.subList(0, 6));
                } else if (size >= 9) {
                    gridBuilder.updateItems(items.subList(0, 9));
                }
            }
        }
    }

    private void refreshSingleSix() {
        if (singleView == null || gridBuilder == null)
            return;

        if (items != null) {
            int size = items.size();
            // Item 0 goes to the single card and the rest are rounded down to rows of 3 starting
            // at index 1: with 5 items, items 1 to 3 fill the grid, and with 3 items only the
            // single card is updated.
            if (size > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                if (size >= 1 && size < 4) {
                    singleView.bindItem(items.get(0));
                } else if (size >= 4 && size < 7) {
                    singleView.bindItem(items.get(0));
                    gridBuilder.updateItems(items.subList(1, 4));
                } else if (size >= 7) {
                    singleView.bindItem(items.get(0));
                    gridBuilder.updateItems(items.subList(1, 7));
                }
            }
        }
    }

    private void refreshSingleNine() {
        if (singleView == null || gridBuilder == null)
            return;

        if (items != null) {
            int size = items.size();
            if (size > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                if (size >= 1 && size < 4) {
                    singleView.bindItem(items.get(0));
                } else if (size >= 4 && size < 7) {
                    singleView.bindItem(items.get(0));
                    gridBuilder.updateItems(items.subList(1, 4));
                } else if (size >= 7 && size < 10) {
                    singleView.bindItem(items.get(0));
                    gridBuilder.updateItems(items.subList(1, 7));
                } else if (size >= 10) {
                    singleView.bindItem(items.get(0));
                    gridBuilder.updateItems(items.subList(1, 10));
                }
            }
        }
    }

    //构建type名
    private View createHeader() {
        // Inflated with attachToRoot false; bindTo adds the returned view to the adapter itself.
        View view = LayoutInflater.from(context).inflate(R.layout.home_header_new, parent, false);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(typeChildren.getName());

        ((TextView) view.findViewById(R.id.more)).setText(R.string.more_2);

        TextView icon = (TextView) view.findViewById(R.id.icon_more);
        ViewStyler.styleIcon(icon);
        view.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));

        // The listener is read when the header is tapped, so a later setListener still reaches the
        // header but not the grid or single card.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(typeChildren);
                }

            }
        });

        return view;
    }

}
