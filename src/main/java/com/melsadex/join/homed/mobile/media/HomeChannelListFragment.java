/*
 * Shows a tabbed pager of channel categories, with one HomeInnerChannelListFragment per child of
 * the configured type. loadData3 decides the path. A negative login state goes through guest login
 * first. Type data already held on MobileApplication is reused, and otherwise loadTypeList fetches
 * it, keeps the first entry as the current type and calls populateTabs. populateTabs looks up the
 * type for AppConfig.typeCode1 and builds the tabs, preselecting the child whose id equals
 * selectTypeId. mStatusFrameLayout switches between loading, error-with-retry, empty and content.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.HomeToolsBarView;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelListFragment extends AbsBaseFragment {

    public static String TAG = "HomeChannelListFragment";

    @BindView(R.id.tools_bar) HomeToolsBarView mToolbar;

    @BindView(R.id.iPanelSlidingTabLayout) IPanelSlidingTabLayout mTabLayout;
    @BindView(R.id.channel_pager) ViewPager mViewPager;

    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    int selectTypeId;
    private List<String> tabNames;
    TypeListObject.TypeChildren typeChildren = null;

    public static HomeChannelListFragment newInstance(int selectTypeId) {
        HomeChannelListFragment fragment = new HomeChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selectTypeId",selectTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        if (getArguments() != null) {
            selectTypeId =   getArguments().getInt("selectTypeId");
        }
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadData3();

    }



    @Override
    protected void initListener() {
        super.initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabState();
    }

    private void loadData3() {
        showLoading();

        // A negative AppConfig.loginState routes through guest login before any type data is
        // requested.
        if (AppConfig.loginState < 0) {
            loginTourist();
        } else {
            // Type data cached on the MobileApplication singleton is reused, so the network fetch
            // happens only while currentType is null.
            if (MobileApplication.instance.currentType == null) {
                loadTypeList();
            } else {
                populateTabs();
            }

        }
    }

    private void loginTourist() {
        showLoading();

        GuestLoginManager.getInstance(getContext()).login(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                Logger.info(TAG, "Tourist_V2 complete");

                // The login action is posted on both success and failure.
                UserActionPoster.getInstance(getContext()).postLoginAction();

                if (MobileApplication.instance.currentType == null) {
                    loadTypeList();
                } else {
                    populateTabs();
                }

            }

            @Override
            public void onLoginFailed() {
                Logger.info(TAG, "Tourist_V2 onFailure");

                UserActionPoster.getInstance(getContext()).postLoginAction();

                // Retry from a login failure calls loginTourist again; it does not go back through
                // loadData3.
                mStatusFrameLayout.showError(R.drawable.image_service_exception,
                        "", "数据异常【1003】", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginTourist();
                    }
                });
            }
        });
    }

    private void loadTypeList() {
        showLoading();
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.NoCache, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject typeListObject) {
                // A ret of "0" is handled as success; any other value shows an error that includes
                // that ret text.
                if (typeListObject.getRet().equals("0")) {
                    if (typeListObject.getType_list() == null || typeListObject.getType_list().size() <= 0) {
                        showEmpty();
                        return;
                    }

                    // Only the first type entry is stored, and populateTabs reads it back through
                    // MobileApplication rather than from this response.
                    MobileApplication.setCurrentType( typeListObject.getType_list().get(0));
                    populateTabs();

                } else {
                    Logger.error("获取栏目数据异常");
                    showStatus(R.drawable.image_server_return_false,
                            "数据异常【" + typeListObject.getRet() + "】");
                }
            }

            @Override
            public void onError(Throwable e, int code, String msg) {
                // Codes -10000 to -10002 show the network-disabled image, and -10003 and -10005
                // show the service-exception image, both with the message from the callback. Any
                // other code shows the service-exception image with a fixed text.
                if (code == -10000 || code == -10001 || code == -10002) {
                    showStatus(R.drawable.image_network_disable, msg);

                } else if (code == -10005 || code == -10003) {

                    showStatus(R.drawable.image_service_exception, msg);

                } else {
                    showStatus(R.drawable.image_service_exception, "数据异常");
                }
            }
        });
    }

    /**
     * 异常页面状态，点击重试
     */
    private void showStatus(int resId, String message) {
        // Retry from this error state always calls loadTypeList and skips the login check in
        // loadData3.
        mStatusFrameLayout.showError(resId, "", message, "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTypeList();
            }
        });
    }

    /**
     * 隐藏页面状态
     */
    private void hideStatus() {
        mStatusFrameLayout.showContent();
    }

    /**
     * loading页面状态
     */
    private void showLoading() {
        mStatusFrameLayout.showLoading();
    }

    /**
     * empty页面状态
     */
    private void showEmpty() {
        mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据");
    }

    public void populateTabs() {
        // If no type matches AppConfig.typeCode1, the page shows the empty state and no adapter is
        // set.
        typeChildren =  MobileApplication.getTypeByLabelPosition(AppConfig.typeCode1);
        if (typeChildren == null) {
            showEmpty();
            return;
        }

        hideStatus();
        tabNames = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Stays 0 when no child id matches. If several match, the last one wins. For example,
        // child ids [3, 7, 9] with selectTypeId 7 give selectIndex 1.
        int selectIndex=0;
        // With no children, the pager gets an adapter with no pages and the tab layout shows no
        // tabs.
        if (typeChildren != null  && typeChildren.getChildren() != null && typeChildren.getChildren().size() > 0) {
            for (int i = 0; i < typeChildren.getChildren().size(); i++) {
               TypeListObject.TypeChildren typeChildren1 = typeChildren.getChildren().get(i);
                if(typeChildren1.getId()==selectTypeId)selectIndex=i;
                tabNames.add(typeChildren1.getName());
                // Each inner page receives its child's id converted to a string.
                fragments.add(HomeInnerChannelListFragment.newInstance(typeChildren1.getId()+""));
            }
        }

        mViewPager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), tabNames,fragments));
        mViewPager.addOnPageChangeListener(pageChangeListener);

        mTabLayout.setViewPager(mViewPager);
        // The tab layout is attached to the pager before the current tab is set, so the
        // preselection moves the pager too.
        mTabLayout.setCurrentTab(selectIndex);

    }

    private void onTabSelected(int index) {
    }

    /**
     * Refreshes the tab state when a page is selected and when a scroll starts settling.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            refreshTabState();
            onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                refreshTabState();
            }
        }
    };

    private void refreshTabState() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_fragment_home_page;
    }

}
