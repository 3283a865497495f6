/*
 * Builds one home-page section in a HeaderListAdapter: a header row, an optional large card, and a
 * grid of cards. attachTo creates the children in that order and then spreads the items over them
 * through refreshLayout. setDisplayCount and setUseBigHeader must be called before attachTo,
 * because useBigHeader decides there whether the card is created at all. The listener is shared:
 * setListener passes it to children that already exist, and attachTo gives it to the ones it
 * creates.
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
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

public class RecommendSection2 extends Section {
    private Context context;
    private TypeListObject.TypeChildren typeChildren;
    private ProgramClickListener listener;
    private ViewGroup parent;
    private List<ProgramListObject.ProgramListItem> items;
    private LinearLayout header;
    /**
     * Only 4 is treated specially. Any other value uses the six-item grid, or the larger layout
     * when the big card is used.
     */
    private int displayCount = 6;
    private boolean useBigHeader = false;
    RecommendItemView recommendItem;
    RecommendGrid3 recommendGrid;

    /**
     * Children created later by attachTo receive the listener stored here.
     */
    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
        if (recommendItem != null) {
            recommendItem.setListener(listener);
        }
        if (recommendGrid != null) {
            recommendGrid.setListener(listener);
        }
    }

    public RecommendSection2(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.items = items;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setUseBigHeader(boolean useBigHeader) {
        this.useBigHeader = useBigHeader;
    }

    public void attachTo(HeaderListAdapter adapter) {
        // With no type, nothing is added. Later setItems calls then do nothing, because each fill
        // method stops when the grid is null.
        if (typeChildren == null) return;
        adapter.addView(createHeader());
        if (useBigHeader) {
            // The card starts with no item, so it is inflated hidden until a fill method binds the
            // first item.
            recommendItem = new RecommendItemView(context, parent, null);
            recommendItem.setListener(listener);
            recommendItem.setTypeChildren(typeChildren);
            adapter.addView(recommendItem.createView());
        }
        // The grid starts with null items, which its attachTo replaces with an empty list.
        recommendGrid = new RecommendGrid3(context, null, typeChildren);
        recommendGrid.setListener(listener);
        recommendGrid.setTypeChildren(typeChildren);
        recommendGrid.attachTo(adapter);
        adapter.notifyDataSetChanged();
        // Items passed to the constructor are laid out here, once the children exist to receive
        // them.
        if (items != null && items.size() > 0) {
            refreshLayout();
        }
    }

    @Override
    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        // A null or empty list leaves the section showing what it had before.
        if (items != null && items.size() > 0) {
            refreshLayout();
        }
    }

    private void refreshLayout() {
        if (useBigHeader) {
            if (displayCount == 4) {
                fillBigLayoutSmall();
            } else {
                fillBigLayoutLarge();
            }
        } else {
            if (displayCount == 4)
                fillFourItems();
            else
                fillSixItems();
        }
    }

    /**
     * Counts are rounded down to full rows: 2 or 3 items show 2, and 4 or more show 4. For
     * example, 5 items show 4. With fewer than 2 items, nothing changes.
     */
    private void fillFourItems() {
        if (recommendGrid == null) return;
        if (items != null && items.size() >= 2) {
            header.setVisibility(View.VISIBLE);
            switch (items.size()) {
                case 2:
                case 3:
                    recommendGrid.setItems(items.subList(0, 2));
                    break;
                default:
                    if (items.size() >= 4)
                        recommendGrid.setItems(items.subList(0, 4));
                    break;
            }
        }
    }

    /**
     * 2 or 3 items show 2, 4 or 5 show 4, and 6 or more show 6. For example, 9 items show 6 and 5
     * items show 4.
     */
    private void fillSixItems() {
        if (recommendGrid == null) return;
        if (items != null && items.size() >= 2) {
            header.setVisibility(View.VISIBLE);
            switch (items.size()) {
                case 2:
                case 3:
                    recommendGrid.setItems(items.subList(0, 2));
                    break;
                case 4:
                case 5:
                    recommendGrid.setItems(items.subList(0, 4));
                    break;
                default:
                    if (items.size() >= 6)
                        recommendGrid.setItems(items.subList(0, 6));
                    break;
            }
        }
    }

    /**
     * The card always takes item 0 and the grid takes the next items in pairs. For example, 4
     * items put item 0 in the card and items 1 and 2 in the grid, and item 3 is not shown. With 1
     * or 2 items, the grid is left as it was.
     */
    private void fillBigLayoutSmall() {
        if (recommendItem == null || recommendGrid == null) return;
        if (items != null && items.size() > 0) {
            header.setVisibility(View.VISIBLE);
            switch (items.size()) {
                case 1:
                case 2:
                    recommendItem.bindItem(items.get(0));
                    break;
                case 3:
                case 4:
                    recommendItem.bindItem(items.get(0));
                    recommendGrid.setItems(items.subList(1, 3));
                    break;
                default:
                    if (items.size() >= 5) {
                        recommendItem.bindItem(items.get(0));
                        recommendGrid.setItems(items.subList(1, 5));
                    }
                    break;
            }
        }
    }

    /**
     * Like the small big layout, but up to 6 items go to the grid. 5 or 6 items give the grid
     * items 1 to 4, and 7 or more give it items 1 to 6.
     */
    private void fillBigLayoutLarge() {
        if (recommendItem == null || recommendGrid == null) return;
        if (items != null && items.size() > 0) {
            header.setVisibility(View.VISIBLE);
            switch (items.size()) {
                case 1:
                case 2:
                    recommendItem.bindItem(items.get(0));
                    break;
                case 3:
                case 4:
                    recommendItem.bindItem(items.get(0));
                    recommendGrid.setItems(items.subList(1, 3));
                    break;
                case 5:
                case 6:
                    recommendItem.bindItem(items.get(0));
                    recommendGrid.setItems(items.subList(1, 5));
                    break;
                default:
                    if (items.size() >= 7) {
                        recommendItem.bindItem(items.get(0));
                        recommendGrid.setItems(items.subList(1, 7));
                    }
                    break;
            }
        }
    }

    /**
     * Stores the header layout so the fill methods can make it visible. A click anywhere on the
     * header view reports the section type through onHeaderClick.
     */
    private View createHeader() {
        View view = LayoutInflater.from(context).inflate(R.layout.home_header_new, parent, false);
        header = view.findViewById(R.id.header_layout);
        header.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(typeChildren.getName());
        ((TextView) view.findViewById(R.id.more)).setText(R.string.more_2);

        ViewStyler.applyIconStyle((TextView) view.findViewById(R.id.icon_more));
        view.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onHeaderClick(typeChildren);
            }
        });

        return view;
    }
}
