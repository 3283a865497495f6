/*
 * Shows a paged news feed for one label inside a pull-to-refresh frame: a headline section
 * followed by a list, laid out by vlayout's VirtualLayoutManager. loadData fetches page 1, whose
 * first item becomes the headline and the rest the list; each later page is appended. Scrolling
 * flush to the last item requests the next page, and the loading flag keeps a second request from
 * starting while one is out. The page field is the counter that both the scroll listener and the
 * response handler use.
 */
package com.melsadex.join.homed.mobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.BaseHomePageFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter2.NewsHeaderAdapter;
import com.melsadex.join.homed.mobile.adapter2.NewsTypeAdapter;
import com.melsadex.join.homed.util.ApiClient;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewsListFragment extends BaseHomePageFragment {
    private int label;
    private PtrHTFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private List<DelegateAdapter.Adapter> adapters;

    private NewsHeaderAdapter headlineAdapter;
    private NewsTypeAdapter newsAdapter;
    private VirtualLayoutManager layoutManager;
    private int pageSize = 10;
    private int page = 1;
    private boolean loading = false;

    public static NewsListFragment newInstance(int label) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // Saved under the key lable; loadData reads the same spelling, so both must change
        // together.
        args.putInt("lable", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);

        // Order matters: the adapters need recyclerView from initViews, and the listeners need
        // refreshLayout and the layoutManager made in initAdapters.
        initViews(view);
        initAdapters();
        initListeners2();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void initAdapters() {
        adapters = new LinkedList<>();
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Lets the shared pool keep up to ten recycled views of type 0.
        viewPool.setMaxRecycledViews(0, 10);


        headlineAdapter = new NewsHeaderAdapter(activity);
        newsAdapter = new NewsTypeAdapter(activity);


        // List order is display order: the headline first, the news list below it.
        adapters.add(headlineAdapter);
        adapters.add(newsAdapter);
        layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, false);
        delegateAdapter.addAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);


    }

    private void initListeners2() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first child's top is at or below the
                // list's top. Scrolled 30px down, the top is -30 and refresh is turned off.
                int top = recyclerView == null || recyclerView.getChildCount() == 0 ? 0 : recyclerView
                        .getChildAt(0).getTop();
                if (NewsListFragment.this.refreshLayout != null) {
                    NewsListFragment.this.refreshLayout.setEnabled(top >= 0);
                }

                //获取最后一个完全显示的itemPosition
                final int adapterCount = NewsListFragment.this.layoutManager.getItemCount();
                View lastVisibleChild = NewsListFragment.this.layoutManager.getChildAt(NewsListFragment.this.layoutManager.getChildCount() - 1);
                final int lastItemBottom = lastVisibleChild.getBottom();
                final int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastVisiblePosition = NewsListFragment.this.layoutManager.getPosition(lastVisibleChild);

                // 通过判断当前最后一个完全显示itemView的position和Adapter中的总数来判断是否已经滚动到底部
                if ((lastItemBottom ==recyclerBottom) && (lastVisiblePosition == adapterCount - 1) && !loading) {
                    loadNews(page);
                }

            }
        });


        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 300ms delay loadIfReady(true) runs, and refreshComplete follows as soon
                // as it returns, not when a response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadIfReady(true);
                        refreshLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });


    }


    /**
     * Left empty; setup runs from createContentView through initViews(View) and initListeners2.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void loadData() {
        // Resetting page to 1 makes the response replace the headline and list instead of
        // appending to them.
        if (getArguments() != null) {
            label = getArguments().getInt("lable");
            page = 1;
            loadNews(page);
        }
    }

    private void loadNews(int page) {
        // Set before the request; only onResponse clears it.
        loading = true;
        ApiClient.getInstance().getProgramList(label + "",
                page, pageSize, null, null,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        Log.d("", "content:" + content);
                        // Cleared for any response, including null content or an empty list, so a
                        // later scroll to the bottom can ask again.
                        loading = false;
                        if (content != null) {
                            List<ProgramListObject.ProgramListItem> items = null;
                            ProgramListObject programListObject = JsonUtil.fromJson(content, ProgramListObject.class);
                            if (programListObject != null) {
                                items = (ArrayList) programListObject.getList();
                            }
                            if (items != null && items.size() != 0) {
                                // 第一页的首条作为头条，其余进入列表
                                if (NewsListFragment.this.page == 1) {
                                    headlineAdapter.setHeaderItem(items.get(0));
                                    newsAdapter.setItems(items.subList(1, items.size()));
                                    NewsListFragment.this.page++;
                                } else {
                                    newsAdapter.appendItems(items);
                                    NewsListFragment.this.page++;
                                }
                            }
                        }
                    }
                });
    }
}
