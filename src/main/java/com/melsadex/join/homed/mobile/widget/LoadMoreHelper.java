package com.melsadex.join.homed.mobile.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Paging for a list: when the list is scrolled to its end while no page is loading, the next page
 * is asked for. The caller reports how that ended; after loadEnd no more pages are asked for until
 * reset.
 */
public class LoadMoreHelper extends RecyclerView.OnScrollListener {

    public interface LoadMoreCallback {
        void onLoadIdle();

        void onLoadMore();

        void onLoadComplete();

        void onLoadEnd();

        void onLoadError();
    }

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int END = 2;

    private final LoadMoreCallback callback;
    private int state = IDLE;

    public LoadMoreHelper(LoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && state == IDLE && !recyclerView.canScrollVertically(1)) {
            state = LOADING;
            callback.onLoadMore();
        }
    }

    /** Pages may be asked for again, as after a refresh from the first page. */
    public void reset() {
        state = IDLE;
        callback.onLoadIdle();
    }

    /** The page did not come; the next scroll to the end asks again. */
    public void loadFailed() {
        state = IDLE;
        callback.onLoadError();
    }

    /** There are no more pages. */
    public void loadEnd() {
        state = END;
        callback.onLoadEnd();
    }

    /** The page came; the next scroll to the end asks for the one after. */
    public void loadComplete() {
        state = IDLE;
        callback.onLoadComplete();
    }
}
