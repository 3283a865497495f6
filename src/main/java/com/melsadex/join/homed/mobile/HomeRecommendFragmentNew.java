/*
 * Shows content categories as pager tabs built from the application's root type tree. The first
 * tab is a fixed recommendation page, and each remaining child type gets a program page. When the
 * application holds no root type, onResume fetches the type list, stores its first entry
 * application-wide and builds the tabs, or shows an error page that offers a retry. A separate
 * request loads recommendation names, and one of them is picked by the clock as the search-bar
 * hint when the view is built and again on page changes. A tab label stored in shared preferences
 * under "jump_lable" selects a tab on resume and is then cleared.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendTopData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;
import com.zejian.emotionkeyboard.utils.SharedPreferencedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class HomeRecommendFragmentNew extends BaseFragment {
    TextView allTypeButton;
    UnderLinePageIndicator indicator;
    ViewPager pager;
    GifView loadingView;
    /**
     * Parallel lists: index i holds the title and type id of pager position i.
     */
    List<String> typeTitles;
    List<Integer> typeIds;
    ToolsBarView_3 toolsBar;
    /**
     * Null until loadRecommendHint answers. The page-change listener skips hint updates until
     * then.
     */
    List<RecommendData.RecommendInfo> recommendList;
    private TypeListObject.TypeChildren typeChildren;
    private int jumpLabel;
    private Context context;
    private LinearLayout tabLayout;
    private PageStateLayout pageState;
    private MainActivity.TitleBarListener mainCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        // May still be null here, in which case setupTypeTabs adds nothing and the tabs come from
        // loadTypes, started in onResume.
        typeChildren = MobileApplication.instance.rootType;
        typeTitles = new ArrayList<>();
        typeIds = new ArrayList<>();
        this.context = getActivity();
        bindViews(view);
        setupTypeTabs();
        return view;
    }

    /**
     * typeTitles and typeIds grow in step, so pager position i shows title i for type id i.
     * Children whose label position equals AppConfig.typeCode1100 or AppConfig.typeCode12 get no
     * tab.
     */
    private void setupTypeTabs() {
        if (typeChildren != null && typeChildren.getChildren() != null) {
            // The first tab uses id 0, so a stored jump label of 0 selects it.
            typeTitles.add("推荐");
            typeIds.add(0);
            for (TypeListObject.TypeChildren child : typeChildren.getChildren()) {
                if (child.getLabelPosition() != AppConfig.typeCode1100
                        && child.getLabelPosition() != AppConfig.typeCode12) {
                    typeTitles.add(child.getName());
                    typeIds.add(child.getId());
                }
            }
            if (typeIds.size() > 0) {
                pager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
                indicator.setOnPageChangeListener(pageChangeListener);
                indicator.setViewPager(pager);
            }
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (toolsBar != null && recommendList != null && recommendList.size() > 0) {
                // Picks an entry by clock time modulo the list size. With 5 names and a time
                // ending in 1003, index 3 is shown.
                int index = (int) (System.currentTimeMillis() % recommendList.size());
                toolsBar.setSearchHintText(recommendList.get(index).getName());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The hint also changes when a swipe settles, so a single swipe can change it twice.
            if (toolsBar != null && state == ViewPager.SCROLL_STATE_SETTLING && recommendList != null
                    && recommendList.size() > 0) {
                int index = (int) (System.currentTimeMillis() % recommendList.size());
                toolsBar.setSearchHintText(recommendList.get(index).getName());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Fetches types only when none are cached application-wide, so later views reuse the
        // stored root.
        if (MobileApplication.instance.rootType == null) {
            loadTypes();
        }

        // -1 means no pending jump. The value is cleared only once tabs exist, so a label read
        // before the tabs are built stays for a later resume. A label with no matching tab is
        // still cleared.
        jumpLabel = SharedPreferencedUtils.getInteger(context, "jump_lable", -1);
        if (typeIds != null && typeIds.size() > 0 && jumpLabel != -1) {
            int index = typeIds.indexOf(jumpLabel);
            Log.i(TAG, index + "--" + jumpLabel);
            if (index >= 0)
                pager.setCurrentItem(index);
            SharedPreferencedUtils.setInteger(context, "jump_lable", -1);
        }
    }

    private void bindViews(View view) {
        indicator = (UnderLinePageIndicator) view.findViewById(R.id.home_indicator);
        allTypeButton = (TextView) view.findViewById(R.id.all_type);

        ViewStyler.applyStyle(allTypeButton);
        allTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TypeSortActivity.class);
                startActivity(intent);
            }
        });
        pager = (ViewPager) view.findViewById(R.id.home_pager);
        // setupTypeTabs sets this listener again before binding the pager.
        indicator.setOnPageChangeListener(pageChangeListener);
        loadingView = (GifView) view.findViewById(R.id.loadingview);
        tabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);
        pageState = (PageStateLayout) view.findViewById(R.id.page_state);
        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry from the error page shows the tabs area again and repeats the type
                // request.
                showContent();
                loadTypes();
            }
        });
        toolsBar = (ToolsBarView_3) view.findViewById(R.id.tools_bar);
        loadRecommendHint();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * ForceUpdate makes the type list come from the server. Mode 0 is used when the server replies
     * with a non-"0" ret, a blank body or no types, and mode 2 when the body is null.
     */
    private void loadTypes() {
        pageState.showLoadingView();
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    TypeListObject result = new GsonBuilder().create().fromJson(content, TypeListObject.class);
                    // ret is compared as the string "0". Any other value, or a failed parse, shows
                    // the server error page.
                    if (result != null && result.getRet().equals("0")) {
                        if (result.getType_list() == null || result.getType_list().size() <= 0) {
                            pageState.loadingComplete();
                            showErrorState(0);
                            return;
                        }
                        // Only the first type list entry becomes the root, and storing it
                        // application-wide lets later onResume calls skip this request.
                        TypeListObject.TypeChildren children = result.getType_list().get(0);
                        MobileApplication.setRootType(children);
                        typeChildren = children;
                        pageState.loadingComplete();
                        setupTypeTabs();
                        showContent();
                    } else {
                        pageState.loadingComplete();
                        showErrorState(0);
                    }
                } else {
                    pageState.loadingComplete();
                    showErrorState(2);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void showErrorState(int mode) {
        tabLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        pageState.loadingComplete();
        // Mode 0 shows the server error page. Any other mode checks connectivity: network type 0
        // shows the disconnection page, and otherwise isNetworkAvailable chooses between the
        // service exception and network disabled pages.
        if (mode == 0) {
            pageState.setResources(R.drawable.image_server_return_false, getResources().getString(R.string
                    .server_retrun_false), true).show();
        } else if (NetworkUtil.getNetworkType(getActivity()) == 0) {
            pageState.setResources(R.drawable.image_network_not_connection, getResources().getString(R.string
                    .network_disconnection), true).show();
            // Each of these toasts shows at most once per fragment instance, after which the flag
            // is cleared. The service exception and network disabled toasts share one flag.
            if (showNetworkError) {
                ToastUtils.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
                showNetworkError = false;
            }
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                Log.d(TAG, "connect baidu.com success,but unable connect homed server");
                pageState.setResources(R.drawable.image_service_exception, getResources().getString(R.string
                        .service_exception), true).show();
                if (showServiceError) {
                    ToastUtils.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.service_exception));
                    showServiceError = false;
                }
            } else {
                pageState.setResources(R.drawable.image_network_disable, getResources().getString(R.string
                        .network_disable), true).show();
                if (showServiceError) {
                    ToastUtils.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disable));
                    showServiceError = false;
                }
            }
        }
    }

    private void showContent() {
        tabLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        pageState.setVisibility(View.GONE);
    }

    private void loadRecommendHint() {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getRecommendData(null, "20", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    RecommendTopData recommendTopData = new GsonBuilder().create().fromJson(content,
                            RecommendTopData.class);
                    // A null list is replaced by an empty one, so recommendList becomes non-null
                    // after any reply with ret 0.
                    if (recommendTopData.getRet() == 0) {
                        List<RecommendData.RecommendInfo> recommendInfoList = recommendTopData.getRecommendInfoList();
                        if (recommendInfoList == null) {
                            recommendInfoList = new ArrayList<>();
                        }
                        recommendList = recommendInfoList;
                        if (toolsBar != null && recommendList != null && recommendList.size() > 0) {
                            int index = (int) (System.currentTimeMillis() % recommendList.size());
                            toolsBar.setSearchHintText(recommendList.get(index).getName());
                        }
                    }
                }
            }
        });
    }

    class TypePagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fragmentManager;
        /**
         * Caches page fragments by position, written as a string, so getItem returns the same
         * instance for a position while this adapter lives.
         */
        Map<String, BaseHomePageFragment> fragments;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateFragment(container, position);
        }

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = new ArrayMap<>();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeTitles.get(position);
        }

        @Override
        public int getCount() {
            return typeTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            BaseHomePageFragment fragment;

            // Position 0 gets a RecommendPageFragment wired to mainCallback. Other positions get a
            // ProgramPageFragment for typeIds at that position.
            if (!fragments.containsKey("" + position)) {
                if (position == 0) {
                    fragment = new RecommendPageFragment();
                    ((RecommendPageFragment) fragment).setMainCallback(mainCallback);
                } else {
                    fragment = ProgramPageFragment.newInstance(typeIds.get(position));
                }
                fragments.put("" + position, fragment);
            } else {
                fragment = fragments.get("" + position);
            }

            return fragment;
        }

        public Fragment instantiateFragment(ViewGroup container, int position) {
            // The base call adds or reattaches the page's fragment. The extra show transaction
            // undoes the hide applied in destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();

            return fragment;
        }

        /**
         * Replaces the base removal. The page's fragment is only hidden and stays in the fragment
         * manager, and in fragments when getItem made it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide((Fragment) object).commit();
        }
    }

    /**
     * One-shot flags that keep the network and service toasts from repeating on each failed retry.
     */
    private boolean showNetworkError = true;
    private boolean showServiceError = true;
    private static final String TAG = "HomeRecommendFragmentNew";
}
