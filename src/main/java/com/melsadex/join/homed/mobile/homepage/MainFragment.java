/*
 * Drives the home page by running a chain of loads and then building a tabbed pager of channels.
 * loadData2, called from initData, starts with a guest login, the type-list request or
 * loadStyleConfig, depending on AppConfig.loginState and MobileApplication.instance.currentType;
 * the success paths reach loadStyleConfig, which calls setupTabs once a style config exists.
 * setupTabs fills the parallel channelNames and typeIds lists, attaches the pager and tab strip,
 * and then requests the rank list, whose names feed the search hint. A failure at a stage shows an
 * error in the status layout, with a retry that reruns that stage; onResume and selectTabById
 * later read typeIds to switch channels.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.TypeSortActivity;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.SearchToolsBarView;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;
import com.zejian.emotionkeyboard.utils.SharedPreferencedUtils;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends AbsBaseFragment {

    /**
     * Title-bar callback from the activity, handed to RecommendFragment inside setupTabs, so it
     * must be set before the tabs are built or the recommend page receives null.
     */
    private MainActivity.TitleBarListener activityListener;

    /**
     * Snapshot of the application's current type, taken when setupTabs runs; its children decide
     * which tabs exist.
     */
    private TypeListObject.TypeChildren currentType;

    private boolean hasLoaded = false;

    private boolean isLoading = false;

    private boolean isTourist = false;


    @BindView(R.id.toolsBarView)
    SearchToolsBarView mToolsBarView;

    @BindView(R.id.ll_wrap_tab_layout)
    View mWrapTabLayoutView;
    @BindView(R.id.iPanelSlidingTabLayout)
    IPanelSlidingTabLayout mTabLayout;

    @BindView(R.id.img_all_type_entry)
    ImageView mAllTypeEntryIcon;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;


    public void setActivityListener(MainActivity.TitleBarListener activityListener)
    {
        this.activityListener = activityListener;
    }

    private float startX = 0;
    private float startY = 0;
    private int touchSlop = 8;

    /**
     * Registered in setupTabs; every page change picks a new random search hint and forwards the
     * position to onTabSelected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            updateSearchHint();
            onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Also refreshes the hint when a swipe starts settling, so one swipe can change the
            // hint both here and in onPageSelected.
            if (state == ViewPager.SCROLL_STATE_SETTLING)
            {
                updateSearchHint();
            }
        }
    };

    private void initView2()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initView2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses 90% of the system touch slop, truncated to int; for example a scaled slop of 24 px
        // gives 21.
        touchSlop = (int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 0.9);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateSearchHint();

        // 用于跳转特定栏目
        int jumpLabel = SharedPreferencedUtils.getInteger(context, "jump_lable", -1);

        // Returns without clearing the preference while no tabs exist, so the jump stays pending
        // until a resume after setupTabs has filled typeIds.
        if (typeIds == null || typeIds.size() <= 0 || jumpLabel == -1)
            return;
        // jumpLabel is boxed to Integer for indexOf, and a position in typeIds equals a pager
        // page, so an id found at index 2 selects the third page.
        int index = typeIds.indexOf(jumpLabel);
        Log.i("MainFragment", index + "--" + jumpLabel);
        if (index >= 0)
            mViewPager.setCurrentItem(index);
        // Cleared whether or not the id was found, so an unknown id is dropped instead of being
        // retried on every resume.
        SharedPreferencedUtils.setInteger(context, "jump_lable", -1);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_page_fragment_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);
        // Starts the load chain from its first stage that still lacks a result.
        loadData2();
    }

    @Override
    protected void initListener()
    {
        super.initListener();
        mAllTypeEntryIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), TypeSortActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Walks typeIds with its own counter, so the counter equals the page position; an id that is
     * not present leaves the current page unchanged, and id 0 selects the recommend page.
     */
    public void selectTabById(int program_id)
    {
        int index = -1;
        for (int i : typeIds)
        {
            index++;
            if (program_id == i)
            {
                mViewPager.setCurrentItem(index);
                break;
            }
        }
    }

    private void setupTabs()
    {
        // Reads the application-wide type at call time, so it must already have been set by
        // loadTypeList or an earlier load.
        TypeListObject.TypeChildren menuChildren = MobileApplication.instance.currentType;
        this.currentType = menuChildren;

        if (currentType != null && currentType.getChildren() != null)
        {
            // Names, ids and fragments are appended in the same order, so index i in each list
            // refers to the same tab.
            channelNames = new ArrayList<>();
            List<Fragment> mFragments = new ArrayList<>();
            // The fixed first tab is the recommend page with id 0.
            channelNames.add("推荐");
            typeIds.add(0);

            RecommendFragment mRecommendFragment = new RecommendFragment();
            mRecommendFragment.setParentCallback(activityListener);
            mFragments.add(mRecommendFragment);

            //显示所有栏目

            for (TypeListObject.TypeChildren typeChildren : currentType.getChildren())
            {
                // A child whose label position equals AppConfig.typeCode12 never gets a tab.
                if (typeChildren.getLabelPosition() == AppConfig.typeCode12)
                    continue;
                // Children in the style helper's primary list get no tab; of the rest, label
                // positions from 1990 to 2000 inclusive are also skipped.
                if (!AppStyleHelper.getInstance().isInPrimaryList(typeChildren.getName()))
                {
                    if (typeChildren.getLabelPosition() >= 1990 && typeChildren.getLabelPosition() <= 2000)
                        continue;

                    channelNames.add(typeChildren.getName());
                    typeIds.add(typeChildren.getId());
                    // Each remaining child becomes a ProgramFragment built from its id.
                    mFragments.add(ProgramFragment.newInstance(typeChildren.getId()));
                }

            }

            mViewPager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), channelNames, mFragments));
            mViewPager.addOnPageChangeListener(pageChangeListener);

            mTabLayout.setViewPager(mViewPager);
            // On a new adapter page 0 is already current, so the listener would not report it;
            // onTabSelected(0) is therefore called directly.
            mViewPager.setCurrentItem(0);
            onTabSelected(0);

            // The rank list is fetched only after the tabs exist, and the content is shown without
            // waiting for it.
            loadRankList();
            showContent();
        } else
        {
            // A missing current type or a type without children shows the empty state, which
            // offers no retry.
            showNoData();
        }
    }

    private void loadStyleConfig()
    {
        // A cached config lets the tabs be built at once; otherwise setupTabs runs only after the
        // asynchronous load returns a config.
        if (AppStyleHelper.getInstance().getConfig() != null)
        {
            setupTabs();
        } else
        {
            showLoading();
            AppStyleHelper.getInstance().loadConfig(new AppStyleHelper.StyleLoadCallback()
            {
                @Override
                public void onLoaded(boolean success, StyleConfigResp config)
                {
                    // Only a null config counts as a failure; a non-null config goes on to
                    // setupTabs whatever the success flag says.
                    if (config == null)
                    {
                        Logger.logError("读取本地文件失败");

                        mStatusFrameLayout.showError(R.drawable.image_service_exception, "",
                                "数据异常【1004】", "点击重试", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The retry reruns loadStyleConfig, which checks the
                                        // cached config again before loading.
                                        loadStyleConfig();
                                    }
                                });
                        return;
                    }
                    setupTabs();
                }
            });
        }
    }


    /**
     * A negative loginState means a guest login is needed first; after that the type list is
     * fetched only when the application has no current type, and the style config comes last.
     */
    private void loadData2()
    {
        showLoading();
        // 先登录
        if (AppConfig.loginState < 0)
        {
            touristLogin();
        } else if (MobileApplication.instance.currentType == null)
        {
            loadTypeList();
        } else
        {
            loadStyleConfig();
        }
    }

    private void touristLogin()
    {
        showLoading();
        GuestLoginManager.getInstance(getContext()).login(new LoginManager.LoginCallback()
        {
            @Override
            public void onLoginSuccess()
            {
                Logger.logInfo("MainFragment", "Tourist_V2 complete");
                // The login action is posted on both success and failure.
                UserActionPoster.getInstance(getContext())
                        .postLoginAction();
                if (MobileApplication.instance.currentType == null)
                {
                    loadTypeList();
                } else
                {
                    loadStyleConfig();
                }
            }

            @Override
            public void onLoginFailed()
            {
                Logger.logInfo("MainFragment", "Tourist_V2 onFailure");
                UserActionPoster.getInstance(getContext())
                        .postLoginAction();

                mStatusFrameLayout.showError(R.drawable.image_service_exception, "",
                        "数据异常【1003】", "点击重试", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The retry restarts only the guest login, and a success continues
                                // the chain from there.
                                touristLogin();
                            }
                        });
            }
        });
    }

    /**
     * 获取栏目信息
     */
    private void loadTypeList()
    {
        // Requests the type list with "0" and the NoCache callback type; only the first top-level
        // entry of the reply is used.
        showLoading();
        ApiClient.getInstance()
                .getTypeList("0", JSONApiHelper.CallbackType.NoCache,
                        new ApiCallback<TypeListObject>(TypeListObject.class)
                        {
                            @Override
                            public void onSuccess(TypeListObject obj)
                            {
                                // ret is compared as a string, and any value other than "0" is
                                // shown in brackets, so a ret of "5" displays with 5 inside the
                                // brackets.
                                if (obj.getRet().equals("0"))
                                {
                                    if (obj.getType_list() != null && obj.getType_list().size() > 0)
                                    {
                                        TypeListObject.TypeChildren topType = obj.getType_list()
                                                .get(0);
                                        // Stored on the application, so later calls to loadData2
                                        // skip this request.
                                        MobileApplication.setCurrentType(topType);
                                        loadStyleConfig();
                                    } else
                                    {
                                        showNoData();
                                    }
                                } else
                                {
                                    Logger.logError("获取栏目数据异常");
                                    showStatusError(R.drawable.image_server_return_false, "数据异常【" + obj.getRet() + "】");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, int i, String s)
                            {
                                // The first three codes get the network-disabled image, -10003 and
                                // -10005 get the service image with the callback's message, and
                                // every other code gets a generic message.
                                if (i == -10000 || i == -10001 || i == -10002)
                                {
                                    showStatusError(R.drawable.image_network_disable, s);
                                } else if (i == -10003 || i == -10005)
                                {
                                    showStatusError(R.drawable.image_service_exception, s);
                                } else
                                {
                                    showStatusError(R.drawable.image_service_exception, "访问数据异常");
                                }
                            }
                        });
    }

    /**
     * Called only from loadTypeList, so its retry reruns that request.
     */
    private void showStatusError(int drawable, String errorMessage)
    {

        mStatusFrameLayout.showError(drawable, "", errorMessage, "点击重试", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadTypeList();
            }
        });
    }

    private void showNoData()
    {
        mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", getResources().getString(R.string.channel_no_data));
    }

    private void showContent()
    {
        mWrapTabLayoutView.setVisibility(View.VISIBLE);
        mStatusFrameLayout.showContent();
    }

    /**
     * Hides the tab strip wrapper while loading; showContent makes it visible again.
     */
    private void showLoading()
    {
        mWrapTabLayoutView.setVisibility(View.GONE);
        mStatusFrameLayout.showLoading();
    }

    private List<String> channelNames;
    /**
     * Page-ordered channel ids; index 0 is the recommend tab with id 0.
     */
    List<Integer> typeIds = new ArrayList<>();
    /**
     * Null until the first rank response with ret 0 arrives, and until then the search hint is
     * never changed.
     */
    private List<RankListResponse.RankListItem> rankList;

    private void loadRankList()
    {
        ApiClient.getInstance()
                .getRankList("1100", "0", "2", "20", "0", "246x138", "1",
                        new JSONApiHelper.StringResponseListener()
                        {
                            @Override
                            public void onResponse(String reason)
                            {
                                // A null response or a ret other than 0 is ignored, which keeps
                                // the current hint; a missing list becomes empty, and an empty
                                // list also leaves the hint as it is.
                                if (reason != null)
                                {
                                    RankListResponse e = JsonUtil.fromJson(reason, RankListResponse.class);
                                    if (e != null && e.ret == 0)
                                    {
                                        rankList = e.list == null ? new ArrayList<RankListResponse.RankListItem>() :
                                                e.list;
                                        updateSearchHint();
                                    }
                                }

                            }
                        });
    }

    private void onTabSelected(int position)
    {
    }

    private void updateSearchHint()
    {
        if (mToolsBarView != null && rankList != null && rankList.size() > 0)
        {
            // Picks an entry from the current time in milliseconds modulo the list size; with 20
            // items and a time ending in 34 ms, the index is 14.
            int index = (int) (System.currentTimeMillis() % rankList.size());
            mToolsBarView.setSearchHintText(rankList.get(index).name);
        }
    }
}
