/*
 * Shows the links of a single app module in a RecyclerView. The module arrives as the serializable
 * "AppModuleItem" extra. Its name becomes the title, and its links are drawn by a vlayout
 * DelegateAdapter holding one AppModuleLinkAdapter. If the extra is missing, the title and list
 * stay empty. The back icon closes the activity.
 */
package com.melsadex.join.homed.mobile.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.AppModuleLinkAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.style.ViewStyler;

import java.util.LinkedList;
import java.util.List;

public class MultiWebUrlActivity extends BaseActivity {
    private TextView backButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    /**
     * Sub-adapters handed to the DelegateAdapter; here it holds exactly one.
     */
    private List<DelegateAdapter.Adapter> items;
    private AppModuleItem module;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_weburl);
        initViews();
        setListeners();
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.icon_back);
        titleText = (TextView) findViewById(R.id.title_text);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        backButton.setVisibility(View.VISIBLE);
        ViewStyler.applyIconFont(backButton);
        module = (AppModuleItem) getIntent().getSerializableExtra("AppModuleItem");
        if (module != null) {
            titleText.setText(module.getAppModuleName());
            items = new LinkedList<>();
            items.add(new AppModuleLinkAdapter(this, module));
            // The DelegateAdapter must be built on the same VirtualLayoutManager that the
            // RecyclerView uses.
            VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // The false argument gives sub-adapters separate view-type pools, so two sub-adapters
            // with the same view type do not share views.
            DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
            delegateAdapter.setAdapters(items);
            recyclerView.setAdapter(delegateAdapter);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is only attached to the back icon, but checks the id anyway.
            switch (view.getId()) {
                case R.id.icon_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
