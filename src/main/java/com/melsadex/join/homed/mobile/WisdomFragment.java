/*
 * Builds one scrolling screen from three stacked sections (a banner, a grid and a list), joined in
 * a single RecyclerView through a vlayout virtual layout manager and delegate adapter.
 * onCreateView builds the views and empty adapters. The first onResume after that starts two
 * independent requests, one for the circle JSON and one for the ad list, and each response fills
 * its own adapter. The context kept in onAttach is the one handed to the adapters and layout
 * manager, so it must be set before the view is created. Tapping a list item of type 10 opens the
 * alarm screen when the user is logged in, or shows a login tip otherwise.
 */
package com.melsadex.join.homed.mobile;

import com.melsadex.join.homed.AppConfig;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.adapter2.CategoryAdapter2;
import com.melsadex.join.homed.mobile.adapter2.ImageCateAdapter;
import com.melsadex.join.homed.mobile.adapter2.WisdomBannerAdapter;
import com.melsadex.join.homed.mobile.bean.WisdomCircleObj;
import com.melsadex.join.homed.mobile.callback.ViewReadyListener;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.LinkedList;
import java.util.List;

public class WisdomFragment extends BaseFragment implements ViewReadyListener {
    /**
     * Set in onAttach and used to construct the adapters and the layout manager in setupList.
     */
    private Context context;
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private CategoryAdapter2 circleGrid;
    private ImageCateAdapter circleList;
    private WisdomBannerAdapter adCard;
    /**
     * The order of this list is the on-screen order of the sections: banner, then grid, then list.
     */
    private List<DelegateAdapter.Adapter> delegates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wisdom_new, null);
        bindViews(view);
        setupList();
        // A recreated view gets new, empty adapters, so clearing the flag here makes the next
        // resume load data into them again.
        loaded = false;
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void setupList() {
        delegates = new LinkedList<>();

        // A shared pool that keeps up to ten recycled views each for view types 0 and 1.
        RecyclerView.RecycledViewPool poll = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(poll);
        poll.setMaxRecycledViews(0, 10);
        poll.setMaxRecycledViews(1, 10);

        adCard = new WisdomBannerAdapter(context);
        circleGrid = new CategoryAdapter2(context);
        circleList = new ImageCateAdapter(context);
        circleList.setItemListener(new ItemClickListener<WisdomCircleObj.WisdomCircleItem>() {
            @Override
            public void onItemClick(View view, int position, WisdomCircleObj.WisdomCircleItem item, String value) {
                // Only items of type 10 react to a tap; other types are ignored.
                if (item.type == 10) {
                    if (isLoggedIn()) {
                        com.melsadex.alarm.AlarmLauncher.launch(getContext());
                    }
                    else {
                        showLoginTip(new String[0]);
                    }
                }
            }
        });
        delegates.add(adCard);
        delegates.add(circleGrid);
        delegates.add(circleList);

        layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        // The sub-adapters are attached to the delegate adapter before it is set on the
        // RecyclerView.
        delegateAdapter.setAdapters(delegates);
        recyclerView.setAdapter(delegateAdapter);
    }


    private boolean loaded = false;

    @Override
    public void onResume() {
        super.onResume();

        // Data loads on the first resume after the view is created; later resumes keep what the
        // adapters already hold.
        if (!loaded) {
            loadData();
            loaded = true;
        }
    }

    private void loadData() {
        loadCircle();

        // The ad request does not wait for the circle request, so either response may arrive
        // first.
        loadAd(3101);
    }

    private void loadCircle() {
        String url = AppConfig.webBaseUrl + "app/mobile/wisdom/WisdomCircle.json";
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                // A null result leaves the grid and the list with whatever items they already
                // hold.
                if (result != null) {
                    Log.i("getNewsConfig", result);
                    WisdomCircleObj obj = new GsonBuilder().create().fromJson(result, WisdomCircleObj.class);
                    if (obj != null && obj.wisdomCircle != null) {
                        // Items 0–7 fill the grid and 8–10 fill the list; with fewer entries
                        // each section takes only the entries that exist.
                        int size = obj.wisdomCircle.size();
                        circleGrid.setItems(obj.wisdomCircle.subList(0, Math.min(8, size)));
                        // For example, 10 entries put 0–7 in the grid and 8–9 in the list; 5
                        // entries put 0–4 in the grid and an empty sublist in the list; entries
                        // past index 10 are never shown.
                        circleList.setItems(obj.wisdomCircle.subList(Math.min(8, size), Math.min(11, size)));
                    }
                }
            }
        });
    }

    private void loadAd(int entryId) {
        // The entry id is sent as a string with an empty second argument.
        ApiClient.getInstance().getAdList(entryId + "", "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                // Only a non-null result is checked, not the success flag, before the banner is
                // replaced.
                if (result != null) {
                    adCard.setAds(result);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The callback is accepted and ignored here.
     */
    @Override
    public void onViewReady(View view) {

    }
}
