/*
 * Generic vlayout adapter that shows a list of items, either all at once or one page at a time, or
 * a single empty-state row instead. Subclasses create holders in newHolder and fill them in
 * bindItem. Before bindItem runs, bindHolder stores position, item and tag in the holder and
 * attaches the click listener. setPaging, setPaginated and setItems each call updatePageNumber.
 * nextPage advances pageIndex, and getCurrentPageItems wraps it back to 0 once it reaches
 * pageCount. showEmptyState switches to the single empty row until setItems receives a non-empty
 * list.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.Logger;

import java.util.List;

public abstract class BaseProgramAdapter<T> extends DelegateAdapter.Adapter {

    protected ItemClickListener<T> clickListener;

    private List<T> items;

    private String tag;

    private LayoutHelper layoutHelper;

    /**
     * When false, getItemCount shows the whole list and the paging fields have no effect on the
     * count.
     */
    private boolean paginated = false;

    private int pageIndex = 0;
    private int pageSize = 6;       // 每页显示6个之后翻页
    private int pageCount = 1;      // 默认总页数1页
    /**
     * Cap set by setPaging; updatePageNumber never raises pageCount above it.
     */
    private int maxPageCount = 1;

    private int state = 2000;       // 2000: normal, 2001: empty state

    public BaseProgramAdapter(LayoutHelper layoutHelper, List<T> items) {
        this.items = items;
        this.layoutHelper = layoutHelper;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 设置返回的列表数据为空的状态，显示空白state
     */
    public void showEmptyState() {
        // This stays in effect until setItems gets a non-empty list. A null or empty list keeps
        // the empty row.
        state = 2001;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public void setClickListener(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    protected abstract void bindItem(BaseHolder<T> holder, T item, int position);

    public abstract BaseHolder<T> newHolder(ViewGroup parent, int viewType);

    protected void bindEmptyState(BaseHolder<T> holder, int position) {

    }

    public BaseHolder<T> createHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 10015 only in the empty state, so the empty holder is created
        // only then.
        if (viewType == 10015) {
            return createEmptyHolder(parent, viewType);
        }
        return newHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder<T>) holder, position);
    }

    public void bindHolder(BaseHolder<T> holder, int position) {

        // The empty row has no backing item, so getItem and bindItem are skipped.
        if (state == 2001) {
            bindEmptyState(holder, position);
            return;
        }

        holder.bind(position, getItem(position), tag);
        holder.setClickListener(clickListener);
        bindItem(holder, getItem(position), position);
    }

    protected BaseHolder<T> createEmptyHolder(ViewGroup parent, int viewType) {
        return new EmptyStateHolder(inflateItem(R.layout.home_page_recycler_item_empty_state, parent));
    }

    @Override
    public int getItemViewType(int position) {
        if (state == 2001) {
            return 10015;
        }
        // A positive value from the subclass hook wins; 0 falls back to the parent's default type.
        int customViewType = getCustomViewType(position);
        if (customViewType > 0) {
            return customViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        if (state == 2001) {
            return 1;
        }

        if (!paginated) {
            return items == null ? 0 : items.size();
        } else {
            return getPagedItemCount();
        }
    }

    public T getItem(int position) {
        // Position is relative to the visible page. With pageSize 6 and pageIndex 1, position 2
        // reads item 8.
        if (isPageable()) {
            return items.get(pageIndex * pageSize + position);
        } else {
            return items.get(position);
        }
    }

    public void setItems(List<T> items) {
        this.items = items;

        if (items != null && items.size() > 0) {
            // A null or empty list neither clears nor sets the empty state.
            state = 2000;
        }

        updatePageNumber();
    }

    private void updatePageNumber() {

        if (paginated && items != null) {
            int size = items.size();
            int pageNumber = 1;
            // Only full pages count, and the result never exceeds the page count set by setPaging.
            // For example, pageSize 6 and pageCount 3 give 2 pages for 14 items, 3 pages for 20
            // items and 1 page for 4 items.
            for (int i = 1; i <= maxPageCount; i++) {
                if (size >= pageSize * i) {
                    pageNumber = i;
                } else {
                    break;
                }
            }
            pageCount = pageNumber;
            Logger.log("checkMaxPageNumber pageNumber:" + pageCount);
        }
    }

    /**
     * 是否允许分页
     */
    public void setPaginated(boolean paginated) {
        // pageCount is recomputed here, in setPaging and in setItems.
        this.paginated = paginated;
        updatePageNumber();
    }

    public boolean isPageable() {
        // Needs at least two full pages. With pageSize 6 and 11 items pageCount is 1, so nextPage
        // does nothing.
        return paginated && pageCount > 1;
    }

    public void setPaging(int pageSize, int pageNumber) {
        this.pageSize = pageSize;
        this.maxPageCount = pageNumber;
        // pageCount starts at the cap. updatePageNumber lowers it to the number of full pages only
        // when paging is on and items are set.
        this.pageCount = pageNumber;
        updatePageNumber();
    }

    public int getPagedItemCount() {
        List<T> currentPageItems = getCurrentPageItems();
        return currentPageItems == null ? 0 : currentPageItems.size();
    }

    public List<T> getCurrentPageItems() {

        // A list of at most one page is returned whole, without looking at pageIndex.
        if (items == null || items.size() <= pageSize) {
            return items;
        } else {
            // Wraps past the last page so that nextPage cycles. With pageCount 3, the third call
            // from page 0 brings pageIndex to 3, which resets here to 0.
            if(pageIndex >= pageCount){
                pageIndex = 0;
            }

            int fromIndex = pageIndex * pageSize;
            int toIndex = fromIndex + pageSize;

            if (toIndex > items.size()) {
                toIndex = items.size();
            }

            return items.subList(fromIndex, toIndex);
        }
    }

    public void nextPage() {
        Logger.log("supportBatch:" + paginated + " pageNumber:" + pageCount);
        if (!isPageable()) {
            return;
        }
        pageIndex += 1;
        notifyDataSetChanged();
    }

    /**
     * Subclasses return a positive type to override the default view type; 0 keeps it.
     */
    public int getCustomViewType(int position) {
        return 0;
    }

    protected View inflateItem(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Binds nothing unless a subclass overrides bindEmptyState.
     */
    public class EmptyStateHolder extends BaseHolder<T> {

        public EmptyStateHolder(View itemView) {
            super(itemView);
        }
    }
}
