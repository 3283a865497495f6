/*
 * A list screen for one content type that BaseApplication resolves from AppConfig.typeCode12.
 * loadData looks up the type, shows the loading state and requests that type's programs. A
 * successful answer goes to bindPrograms, which builds a fresh HeaderListAdapter: an optional
 * looping banner header, then a clickable section header and a RoomAdapter for each child type,
 * and each RoomAdapter is filled by its own request. autoScrollHandler advances the banner by
 * reposting message 0 every loopBase ms; onResume, showing the fragment and any page selection
 * start it, while pausing and hiding remove it. Any failure goes through showErrorState, which
 * hides the list and picks a PageStateLayout message from connectivity checks.
 */
package com.melsadex.join.mobile.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.widget.PageStateLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BoPageFragment extends BaseHomePageFragment {
    /**
     * Serves two purposes: it is the auto-advance delay in milliseconds and the start page offset
     * for the banner's virtual page range.
     */
    private final int loopBase = 10000;
    private PtrHTFrameLayout ptrLayout;
    private HFreeListView listView;
    /**
     * Replaced by a new instance on every bindPrograms call, so headers and adapters from an
     * earlier load are not kept.
     */
    HeaderListAdapter sectionAdapter;
    private ViewPager bannerPager;
    private PageStateLayout stateLayout;
    /**
     * Set only by loadData; loadRoomList dereferences it, so it must be non-null before that
     * request is made.
     */
    private TypeListObject.TypeChildren currentType;

    @Override
    protected View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.bo_fragment_room_list, null);
        findViews(v);
        return v;
    }

    @Override
    public void loadData() {
        currentType = BaseApplication.getTypeByLabelPosition(AppConfig.typeCode12);

        if (currentType != null) {
            initViews();
            showList();
            loadRoomList();
        } else {
            // A missing type is reported with code 2, which runs the connectivity checks in
            // showErrorState rather than showing the server-error image.
            showErrorState(2);
        }
    }


    // 轮播图自动翻页
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (bannerPager != null) {
                    // Because the adapter reports Integer.MAX_VALUE pages and starts near 10000,
                    // adding one keeps moving forward, and the modulo in instantiateItem wraps it
                    // back to the first banner.
                    int item = bannerPager.getCurrentItem() + 1;
                    bannerPager.setCurrentItem(item, true);
                }
                // The message reschedules itself, so one pending message 0 keeps the loop going;
                // other callers remove it before posting to keep a single chain.
                sendEmptyMessageDelayed(0, loopBase);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (autoScrollHandler != null) {
            // Passing null drops every pending message and callback, so the auto-advance loop
            // stops while the fragment is paused.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("BoPageFragment", "onResume");

        loadOnResume();

        //启动轮播图自动切换
        if (autoScrollHandler != null) {
            autoScrollHandler.sendEmptyMessageDelayed(0, loopBase);
        }

    }

    @Override
    protected void lazyLoad(boolean b) {
        // The argument is ignored and true is always forwarded to the base implementation.
        super.lazyLoad(true);
    }

    private void findViews(View v) {
        stateLayout = (PageStateLayout) v.findViewById(R.id.page_state);
        // If the type was never resolved, the retry repeats the whole loadData lookup; otherwise
        // it shows loading and re-requests without looking the type up again.
        stateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                if (currentType == null) {
                    loadData();
                    return;
                }
                initViews();
                showList();
                loadRoomList();
            }
        });

        ptrLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
        listView = (HFreeListView) v.findViewById(R.id.listView);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads after 300 ms, then calls ptrLayout.refreshComplete() without waiting for the request
                // to answer.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRoomList();
                        ptrLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library's default check, which allows a pull only when the
                // content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }

    /**
     * Both flags start true and are cleared after their toast is shown, and nothing here sets them
     * back, so each toast appears at most once per fragment instance.
     */
    private boolean networkToastShown = true;
    private boolean disableToastShown = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment removes the pending auto-advance message; showing it again restarts
        // the auto-advance.
        if (hidden) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
            }
        } else {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, loopBase);
            }
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Returns early and keeps the old adapter when the type is unset or the fragment is detached;
     * a non-empty list adds the banner, and an empty list still builds the child sections.
     */
    private void bindPrograms(List<ProgramListObject.ProgramListItem> list) {
        if (currentType == null || getContext() == null) return;
        sectionAdapter = new HeaderListAdapter();
        if (list != null && list.size() > 0) {
            View header = LayoutInflater.from(getContext()).inflate(R.layout.bo_layout_banner, listView, false);

            bannerPager = (ViewPager) header.findViewById(R.id.pager);
            BannerAdapter bannerAdapter = new BannerAdapter(list);
            bannerPager.setAdapter(bannerAdapter);
            // The start page is the largest multiple of the list size not above 10000, so it maps
            // to banner 0; for 3 items, 10000 - 10000 % 3 = 9999 and 9999 % 3 = 0.
            bannerPager.setCurrentItem(loopBase - loopBase % list.size());
            ptrLayout.setViewPager(bannerPager);

            CirclePageIndicator indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
            indicator.setViewPager(bannerPager);
            // A manual swipe fires onPageSelected, which restarts the timer so the next automatic
            // page turn waits a full loopBase.
            indicator.setOnPageChangeListener(pageChangeListener);

            sectionAdapter.addView(header);
            sectionAdapter.notifyDataSetChanged();
        }

        // The child sections come from a fresh lookup of the same type code rather than from
        // currentType.
        TypeListObject.TypeChildren ty = BaseApplication.getTypeByLabelPosition(AppConfig.typeCode12);
        if (ty != null && ty.getChildren() != null && ty.getChildren().size() > 0) {
            List<TypeListObject.TypeChildren> ss = ty.getChildren();
            for (TypeListObject.TypeChildren s : ss) {
                // The header is added before its adapter, so each section title sits directly
                // above its rooms in the combined list.
                createSectionHeader(s.getName(), sectionAdapter, s.getId(), listView);
                RoomAdapter subjectRoomAdapter = new RoomAdapter(getActivity());
                sectionAdapter.addAdapter(subjectRoomAdapter);
                // Each child request fills its adapter later, after the combined adapter has
                // already been set on the list below.
                loadSubjectRooms(subjectRoomAdapter, s.getId());
            }

        }

        listView.setAdapter(sectionAdapter);
    }

    private void loadRoomList() {
        // Asks for the current type's programs with arguments 1 and 5; loadSubjectRooms makes the
        // same call with 8 for each child.
        ApiClient.getInstance().getProgramList(currentType.getId() + "", 1, 5, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null context means the fragment was detached while the request ran, so the
                // response is dropped.
                if (getContext() == null) return;
                if (response != null) {
                    // The response arrived, yet a toast is still shown once if the device
                    // currently reports no network type.
                    showNetworkToastOnce();

                    // A parse failure and a non-zero ret both map to code 0 (server error), while
                    // a null response maps to code 2.
                    ProgramListObject obj = JsonUtil.fromJson(response, ProgramListObject.class);
                    if (obj == null) {
                        showErrorState(0);
                    } else if (obj.getRet() == 0) {
                        List<ProgramListObject.ProgramListItem> list = obj.getList();
                        if (list == null) {
                            // A missing list becomes empty, so bindPrograms skips the banner but
                            // still builds the child sections.
                            list = new ArrayList<>();
                        }
                        // Hides the loading or error overlay before the list is filled.
                        setListeners();
                        bindPrograms(list);
                    } else {
                        showErrorState(0);
                    }
                } else {
                    showErrorState(2);
                }
            }
        });
    }


    private void loadSubjectRooms(final RoomAdapter adapter, int subjectId) {
        ApiClient.getInstance().getProgramList(subjectId + "", 1, 8, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // Failures here are ignored: the section header stays and its adapter remains
                // empty.
                if (response != null) {
                    ProgramListObject obj = JsonUtil.fromJson(response, ProgramListObject.class);
                    if (obj != null && obj.ret == 0) {
                        adapter.setItems(obj.getList());
                    }
                }
            }
        });
    }

    private View createSectionHeader(String name, HeaderListAdapter listAdapter, final int subTreeId, HFreeListView listView) {
        // Returns null without adding anything when detached; bindPrograms ignores the returned
        // view.
        if (this.getActivity() == null) {
            return null;
        }
        View topicHeaderLayout = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_new, listView, false);
        TextView nameTV = (TextView) topicHeaderLayout.findViewById(R.id.name);
        nameTV.setText(name);

        TextView details = (TextView) topicHeaderLayout.findViewById(R.id.more);
        details.setText("更多");

        TextView icon = (TextView) topicHeaderLayout.findViewById(R.id.icon_more);
        ViewStyler.setIconFont(icon);

        View lineView = topicHeaderLayout.findViewById(R.id.line);
        lineView.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));

        topicHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BoDispatchActivity.class);
                // Action type 4 carries the child type id, while room clicks below use action 3
                // with anchor, room and status extras.
                intent.putExtra("EXTRA_ACTION_TYPE", 4);
                intent.putExtra("EXTRA_BO_SUB_TREE_ID", subTreeId);
                startActivity(intent);

            }
        });

        listAdapter.addView(topicHeaderLayout);
        listAdapter.notifyDataSetChanged();
        return topicHeaderLayout;
    }

    /**
     * Only onPageSelected acts: it restarts the auto-advance delay after each page change.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, loopBase);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Presents a virtually endless pager: getCount is Integer.MAX_VALUE and every position is
     * folded onto the real list by modulo.
     */
    class BannerAdapter extends LoopPagerAdapter implements View.OnClickListener {
        private List<ProgramListObject.ProgramListItem> banners = new ArrayList<>();


        public BannerAdapter(List<ProgramListObject.ProgramListItem> list) {
            // Clearing empties the initial list, and the field then refers to the caller's list
            // itself, so the caller's later changes to it show here.
            banners.clear();
            banners = list;
        }

        @Override
        public int getRealCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.bo_list_item_banner, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            TextView nameTV = (TextView) view.findViewById(R.id.name);
            ImageView tvSubject = (ImageView) view.findViewById(R.id.subject_flag);
            if (banners != null && banners.size() > 0) {
                // For example, with 3 banners page 10001 gives 10001 % 3 = 2, the third banner.
                int realPosition = position % banners.size();
                ProgramListObject.ProgramListItem channel = banners.get(realPosition);
                // Items with id "0" take their image URL from the tag, type 1 uses the realtime
                // poster, and all others use the large-size poster, but only when a base poster
                // URL is present.
                if(channel.getId().equals("0")){
                	Object obj = channel.getTag();
            	    if(obj!= null && !TextUtils.isEmpty(obj.toString())){
            	    	 ImageLoader.loadImage(obj.toString(), imageView);
            	    }
                }
                else if (channel.getType() == 1) {
                    if (channel.getPoster_list() != null && !TextUtils.isEmpty(channel.getPoster_list().getRealtimePostUrl())) {
                        ImageLoader.loadImage(imageView.getContext(), channel.getPoster_list().getRealtimePostUrl(), imageView);
                    }
                }
                else {
                	 if (channel.getPoster_list() != null && !TextUtils.isEmpty(channel.getPoster_list().getPostUrl())) {
                         ImageLoader.loadImage(channel.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge), imageView);
                     }
                }

                // Only type 21 shows the subject flag; the flag is hidden again otherwise because
                // recycled views can carry it over.
                if (channel.getType() == 21) {
                    tvSubject.setVisibility(View.VISIBLE);
                } else {
                    tvSubject.setVisibility(View.GONE);
                }
                nameTV.setText(channel.getName());

                // The tag holds the program that onClick reads back.
                view.setTag(channel);
                view.setOnClickListener(this);
            } else {
                // With no banners the page only shows the loading label and gets no click
                // listener.
                nameTV.setText("正在加载");
            }
            // Adding at index 0 puts the new page at the front of the container's child order.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void onClick(View v) {
            ProgramListObject.ProgramListItem program = (ProgramListObject.ProgramListItem) v.getTag();
            // Only type 22 opens anything; other banner types ignore the click, and opening also
            // requires a logged-in user, otherwise the login dialog is shown.
            if (program.getType() == 22) {
                if (isLoggedIn()) {
                    //直播
                    Intent roomIntent = new Intent(getContext(), BoDispatchActivity.class);
                    roomIntent.putExtra("EXTRA_ACTION_TYPE", 3);
                    roomIntent.putExtra("EXTRA_ANCHOR_ID", program.creater_id + "");
                    roomIntent.putExtra("EXTRA_ROOM_ID", program.getId());
                    roomIntent.putExtra("EXTRA_ROOM_STATUS", program.status);
                    startActivity(roomIntent);
                } else {
                    showLoginDialog();
                }

            }
        }
    }

    /**
     * Row adapter for one child section; each row shows the poster, status badge, viewer count and
     * titles, and opens the room when clicked.
     */
    class RoomAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> {

        public RoomAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected View createItemView(View contentView, int position, ProgramListObject.ProgramListItem item, ViewGroup parent) {

            // A recycled row is reused as is and only inflated when none is passed in.
            View view = contentView;
            if (view == null) {
                view = LayoutInflater.from(BoPageFragment.this.getActivity()).inflate(R.layout.bo_list_item_live_room, null);
            }

            ImageView posterImg = (ImageView) view.findViewById(R.id.poster);
            TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
            TextView tvRoomName = (TextView) view.findViewById(R.id.tv_room_name);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvOnlineNum = (TextView) view.findViewById(R.id.tv_online_num);
            TextView dotTv = (TextView) view.findViewById(R.id.tv_dot);
            TextView people = (TextView) view.findViewById(R.id.tv_num_des);
            View buttonLine = view.findViewById(R.id.botton_line);
            View wrapStateBg = view.findViewById(R.id.ll_wrap_status);

            // Null when there is no poster list; otherwise the large-size URL when it is
            // non-empty, falling back to the base poster URL.
            String url = item.getPoster_list() == null ? null : !TextUtils.isEmpty(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge)) ? item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge) : item.getPoster_list().getPostUrl();
            ImageLoader.loadImageNoCache(BoPageFragment.this.getContext(), url, posterImg);


            // Status 0 and any value other than 1 show the show-times count with the "seen" label;
            // only status 1 shows online_num with the "watching" label.
            if (item.status == 0) {//回放
                dotTv.setVisibility(View.GONE);
                tvStatus.setText("回放");
                tvOnlineNum.setText(item.getShowTimes() + "");
                people.setText("人看过");
            } else if (item.status == 1) {//直播
                dotTv.setVisibility(View.GONE);
                tvStatus.setText("直播中");
                tvOnlineNum.setText(item.online_num + "");
                people.setText("人在看");
            } else {//冻结
                tvOnlineNum.setText(item.getShowTimes() + "");
                dotTv.setVisibility(View.GONE);
                tvStatus.setText("冻结");
                people.setText("人看过");
            }
            // Statuses 0 and 1 get white text on a coloured badge; every other status gets black
            // text on the light grey badge.
            tvStatus.setTextColor(
                    (item.status == 0 || item.status == 1) ? ContextCompat.getColor(BoPageFragment.this.getContext(), R.color.white) : ContextCompat.getColor(BoPageFragment.this.getContext(), R.color.black)
            );
            setStatusBackground(wrapStateBg, item.status);
            tvRoomName.setText(item.getAbstract_Introduction());
            tvTitle.setText(item.getName());
            // The divider under the last row is hidden, and it is set visible again on other rows
            // because row views are recycled.
            if (position == (getCount() - 1)) {
                buttonLine.setVisibility(View.GONE);
            } else {
                buttonLine.setVisibility(View.VISIBLE);
            }

            // A new listener is made for each bind and captures this row's item, so it opens the
            // same room with the same login check as the banner.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn()) {
                        Intent roomIntent = new Intent(BoPageFragment.this.getContext(), BoDispatchActivity.class);
                        roomIntent.putExtra("EXTRA_ACTION_TYPE", 3);
                        roomIntent.putExtra("EXTRA_ANCHOR_ID", item.creater_id + "");
                        roomIntent.putExtra("EXTRA_ROOM_ID", item.getId());
                        roomIntent.putExtra("EXTRA_ROOM_STATUS", item.status);
                        startActivity(roomIntent);
                    } else {
                        showLoginDialog();
                    }
                }
            };
            view.setTag(item);
            view.setOnClickListener(clickListener);

            return view;
        }
    }

    /**
     * Maps status 0 to orange, 1 to red and anything else to light grey; the background must be a
     * GradientDrawable or the cast fails.
     */
    private void setStatusBackground(View llWrapStatus, int status) {
        String color = "#EEEEEE";
        if (status == 0) {//回放
            color = "#F28300";
        } else if (status == 1) {//直播
            color = "#F84622";
        } else {
            color = "#EEEEEE";
        }
        GradientDrawable bg = (GradientDrawable) llWrapStatus.getBackground();
        if (bg != null) {
            // mutate gives this view its own drawable state, so recolouring one row does not
            // change other rows that share the same background resource.
            bg.mutate();
            bg.setColor(Color.parseColor(color));
            llWrapStatus.setBackground(bg);
        }
    }


    private void showList() {
        ptrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the inherited isDataLoaded flag and hides the list; code 0 shows the server error,
     * code 1 shows nothing because initData has already hidden the state layout, and any other
     * code chooses a message from connectivity.
     */
    private void showErrorState(int error) {
        isDataLoaded = false;
        initData();
        ptrLayout.setVisibility(View.GONE);
        if (error == 0) {
            stateLayout.configure(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true)
                    .showErrorState();
        } else if (error != 1) {
            // A network type of 0 is treated as disconnected; otherwise canReachInternet decides
            // between the service-exception state and the network-disabled state.
            if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                stateLayout.configure(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true)
                        .showErrorState();
                if (networkToastShown) {
                    showToast(getResources().getString(R.string.network_disconnection));
                    networkToastShown = false;
                }
            } else {
                if (ActivityLauncher.canReachInternet()) {
                    Log.d("BoPageFragment", "connect baidu.com success,but unable connect homed server");
                    stateLayout.configure(R.drawable.image_service_exception,
                            getResources().getString(R.string.service_exception), true)
                            .showErrorState();
                } else {
                    stateLayout.configure(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true)
                            .showErrorState();
                    if (disableToastShown) {
                        showToast(getResources().getString(R.string.network_disable));
                        disableToastShown = false;
                    }
                }
            }
        }
    }

    /**
     * Uses the same flag as the disconnected branch of showErrorState, so the two paths together
     * show that toast at most once.
     */
    private void showNetworkToastOnce() {
        if (NetworkUtil.getNetworkType(getActivity()) == 0) {
            if (networkToastShown) {
                showToast(getResources().getString(R.string.network_disconnection));
                networkToastShown = false;
            }
        }
    }

    @Override
    protected void initViews() {
        // The base class's initViews hook is used here only to show the loading state.
        stateLayout.showLoading();
    }

    @Override
    protected void setListeners() {
        // Both this hook and initData do nothing but hide the state overlay, so the list behind it
        // shows.
        stateLayout.hide();
    }

    @Override
    protected void initData() {
        stateLayout.hide();
    }
}
