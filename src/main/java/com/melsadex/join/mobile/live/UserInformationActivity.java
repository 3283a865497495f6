/*
 * Profile page showing a header with avatar, name, gender, room id and event count, followed by a
 * paged list of that user's room events. loadUserInfo fetches the profile and settles
 * currentRoomId. It then calls loadRoomEvents(true), which replaces the list with page one. Later
 * pages load when the list comes to rest at the bottom, gated by the shared endReached, loadState
 * and pageNum fields. Pull-to-refresh and every resume after the first reset those fields and
 * start again from loadUserInfo. Type 0 shows the logged-in user's own profile and adds an
 * auth-manager row.
 */
package com.melsadex.join.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.mobile.ActivityRegistry;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.live.anchor.LiveSetFragment;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.entity.RoomEventItem;
import com.melsadex.join.mobile.live.entity.RoomEventListResponse;
import com.melsadex.join.mobile.live.widget.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInformationActivity extends BaseActivity {
    Context context;
    private PtrClassicFrameLayout ptrFrame;
    private HFreeListView listView;
    private View emptyView, noDataImage, emptyLayout;
    private TextView noDataText;
    HeaderListAdapter headerAdapter;
    RoomEventAdapter adapter;
    /**
     * Comes from the "type" extra with a default of 1. A value of 0 switches both the user id and
     * the header layout to the own-profile mode.
     */
    private int type = 1;
    private String userId;
    private int pageSize = 20;
    /**
     * Page numbers are 1-based. pageNum is incremented only after a non-empty page, and pageNum ==
     * 1 marks the first load when deciding between the empty state and a load-more failure.
     */
    private int pageNum = 1;
    /**
     * Set once a page is empty, shorter than pageSize, or fails. While set, scrolling to the
     * bottom will not request another page.
     */
    boolean endReached = false;
    private String roomIdParam; //从页面传过来的roomId
    private String currentRoomId;
    private LinearLayout backLayout;
    private TextView backText, rightTitle, followButton, messageButton,autographText, liveNumText,liveRoomIdText,nameText;
    private ImageView sexIcon;
    private TextView backIcon;
    private CircleImageView headerImage;
    // 0: 初始/重新加载, 1: 加载更多中, 2: 还有更多可自动加载, 3: 加载更多失败
    private int loadState = 0;
    private String nickName = "";
    private String iconUrl = "";
    /**
     * Counts onResume calls, so that the first one is skipped, because onCreate has already
     * started the initial load.
     */
    int resumeCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        context = this;
        userId = getIntent().getStringExtra("userid");
        type = getIntent().getIntExtra("type", 1);
        roomIdParam = getIntent().getStringExtra("PARAM_ROOM_ID");
        Logger.print(new Object[]{"from page roomId:" + roomIdParam});
        Logger.log("UserInformationActivity", "type:" + type);
        // In own-profile mode any "userid" extra is overridden by the logged-in id from AppConfig.
        if(type == 0){
            userId = AppConfig.userId + "";
        }
        initViews();
    }


    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh resets paging to the same start state as onResume before reloading
                // from the profile.
                pageNum = 1;
                endReached = false;
                loadState = 0;
                loadUserInfo();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.refreshComplete();
                    }
                };
                // The refresh spinner is closed after a fixed 600 ms, not when the network reply
                // arrives.
                ptrFrame.postDelayed(r, 600);
            }
        });
        listView = (HFreeListView) findViewById(R.id.listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.bo_layout_header, null);

        backIcon = (TextView) headerView.findViewById(R.id.title_back_icon);
        backText = (TextView) headerView.findViewById(R.id.title_back);
        backText.setText(getResources().getString(R.string.back_text));
        backLayout = (LinearLayout) headerView.findViewById(R.id.title_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightTitle = (TextView) headerView.findViewById(R.id.title_right);
        rightTitle.setVisibility(View.GONE);
        headerImage = (CircleImageView) headerView.findViewById(R.id.header_img);
        followButton = (TextView) headerView.findViewById(R.id.follow);
        messageButton = (TextView) headerView.findViewById(R.id.message);
        nameText = (TextView) headerView.findViewById(R.id.name);
        sexIcon = (ImageView) headerView.findViewById(R.id.sex_icon);
        autographText = (TextView) headerView.findViewById(R.id.autograph);
        autographText.setVisibility(View.GONE);
        liveRoomIdText = (TextView) headerView.findViewById(R.id.tv_live_room_id);
        liveNumText = (TextView) headerView.findViewById(R.id.tv_live_num);

        ViewStyler.apply(backIcon);
        ViewStyler.apply(rightTitle);

        ViewStyler.apply(followButton);
        ViewStyler.apply(messageButton);

        // Rows are stacked in this order: the profile header, the auth-manager row for type 0, the
        // empty-state view, then the event adapter. So totalItemCount in the scroll listener
        // includes these header rows.
        headerAdapter = new HeaderListAdapter();
        headerAdapter.addView(headerView);

        if(type == 0){
            View autorView = LayoutInflater.from(this).inflate(R.layout.layout_anth_manger_part, listView, false);
            LinearLayout layoutAuthManager = (LinearLayout)autorView.findViewById(R.id.layout_auth_manger);
            layoutAuthManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentRoomId is null until the first profile reply has set it, so a tap
                    // before then passes null to the fragment.
                    LiveSetFragment.newInstance(currentRoomId).show(getSupportFragmentManager(), "liveSetFragment");
                }
            });
            headerAdapter.addView(autorView);
        }
        // The empty-state view is kept as a fixed header row. It is hidden here and made visible
        // only by showEmptyState, and hidden again when a first page loads.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, listView, false);
        emptyLayout = emptyView.findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        noDataImage = emptyView.findViewById(R.id.image_no_data);
        noDataText = (TextView) emptyView.findViewById(R.id.tv_no_data);
        headerAdapter.addView(emptyView);

        adapter = new RoomEventAdapter(new ArrayList<RoomEventItem>());
        headerAdapter.addAdapter(adapter);

        listView.setAdapter(headerAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
                    // Setting loadState to 1 before the request keeps further idle events from
                    // firing a duplicate load. Only a full page sets it back to 2, so a failed
                    // page (3) is retried only by refresh or resume.
                    if (!endReached && loadState == 2) {
                        loadState = 1;
                        loadRoomEvents(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The list counts as at the bottom when the last visible row reaches the
                // second-to-last item. For example, first 10 + visible 8 = 18 >= total 19 - 1.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });

        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same reset as pull-to-refresh, so coming back from another screen reloads the
        // profile and the first page.
        if (resumeCount > 0) {
            pageNum = 1;
            endReached = false;
            loadState = 0;
            loadUserInfo();
        }
        resumeCount++;
    }

    /**
     * Clears the adapter as well as showing the placeholder, so rows from an earlier load do not
     * stay under the empty message.
     */
    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setEvents(new ArrayList<RoomEventItem>());
            headerAdapter.notifyDataSetChanged();
        }
    }

    private void loadUserInfo() {

        // The call passes type along with userId, so the reply describes either the own profile or
        // the given user.
        LiveApiClient.getInstance().getUserInfo(type, userId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    UserInfoObject userInfoObject = JsonUtil.fromJson(response, UserInfoObject.class);
                    // A non-null reply that fails to parse, or that has a nonzero ret, updates
                    // nothing and shows no toast. Only a null reply shows the failure toast.
                    if (userInfoObject != null && userInfoObject.ret == 0) {
                        nickName = userInfoObject.getNick_name();
                        nameText.setText(userInfoObject.getNick_name());
                        if (userInfoObject.getIcon_url() != null) {
                            // iconUrl and nickName are also read by every event row, so rows drawn
                            // before this reply show the initial empty values.
                            iconUrl = userInfoObject.getIcon_url().getIcon_140();
                            Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headerImage);
                        }
                        if(!TextUtils.isEmpty(userInfoObject.signature)){
                            autographText.setText(userInfoObject.signature);
                        }else{
                            autographText.setText("TA比较懒什么都没有写");
                        }
                        if (userInfoObject.getGender() == 1) {
                            sexIcon.setImageResource(R.drawable.live_icon_sex_male);
                        } else {
                            sexIcon.setImageResource(R.drawable.live_icon_sex_female);
                        }

                        // The room id is turned into a string by concatenation, so a missing
                        // numeric id shows up as "0", and that is what the fallback below tests
                        // for.
                        currentRoomId = userInfoObject.getRoomId() + "";
                        Logger.print(new Object[]{"currentRoomId:" + currentRoomId});
                        if(!TextUtils.isEmpty(roomIdParam)){
                            // The room id passed in as an extra is used only when the API gave an
                            // empty id or "0". For example, API 0 with extra "4200" gives "4200",
                            // and API 0 with no extra keeps "0".
                            if(TextUtils.isEmpty(currentRoomId) || "0".equals(currentRoomId)) {
                                Logger.print(new Object[]{"通过接口没有拿到roomId，刚好页面有传进来，那就拿来用吧"});
                                currentRoomId = roomIdParam;
                            }
                        }
                        liveRoomIdText.setText(currentRoomId);
                        // Each profile load restarts the list, because firstload replaces the rows
                        // rather than appending to them.
                        loadRoomEvents(true);
                    }
                } else {
                    ToastUtils.show(context, "获取主播信息失败");
                }
            }
        });
    }

    /**
     * Requests page pageNum using currentRoomId. firstload chooses between replacing the adapter
     * data and appending to it.
     */
    private void loadRoomEvents(final boolean firstload) {
        LiveApiClient.getInstance().getRoomEventList(currentRoomId, pageNum, pageSize, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    RoomEventListResponse roomEvents = JsonUtil.fromJson(response, RoomEventListResponse.class);
                    if (roomEvents != null && roomEvents.ret == 0) {
                        // The total count is shown from any successful reply, even one whose page
                        // is empty.
                        liveNumText.setText(roomEvents.total + "");
                        if (roomEvents.event_list == null || roomEvents.event_list.size() == 0) {
                            // An empty page shows the placeholder only on page one. On later pages
                            // it just stops paging, and loadState is left as it was.
                            if (pageNum == 1) {
                                showEmptyState();
                            }
                            endReached = true;
                            return;
                        }
                        List<RoomEventItem> list = roomEvents.event_list;
                        // A short page means no more data. For example, 13 rows with pageSize 20
                        // sets endReached while still showing those 13.
                        if (list.size() < pageSize) {
                            endReached = true;
                        }
                        // On a first load the reply's list becomes the adapter's backing list, and
                        // later pages are added into that same list object.
                        if (firstload) {
                            emptyLayout.setVisibility(View.GONE);
                            adapter.setEvents(list);
                        } else {
                            adapter.appendEvents(list);
                        }
                        pageNum++;
                        // Only a full page re-arms scroll loading by setting loadState to 2. A
                        // short page leaves loadState unchanged.
                        if (endReached) {
                            endReached = true;
                        } else {
                            loadState = 2;
                        }
                    } else {
                        // Failure on page one shows the empty state. Failure on a later page keeps
                        // the rows already shown and marks loadState 3.
                        if (pageNum == 1) {
                            showEmptyState();
                        } else {
                            loadState = 3;
                        }
                        endReached = true;
                    }
                } else {
                    if (pageNum == 1) {
                        showEmptyState();
                    } else {
                        loadState = 3;
                    }
                    ToastUtils.show(context, "获取节目列表失败");
                    endReached = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }




    /**
     * These three formats are used by formatTime: hour and minute for today, yesterday and the day
     * before; month and day for other days in the same year; the full date for other years.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Returns the event's day-of-year minus today's when both fall in the same calendar year, else
     * 1000. For example, an event on day 120 seen on day 122 gives -2.
     */
    private int dayOffset(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        Calendar cEvent = Calendar.getInstance();
        cEvent.setTime(new Date(time));
        if(cEvent.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            return cEvent.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
        } else {
            // The 1000 marker is what sends formatTime to the full-date format. So a 31 December
            // event viewed on 1 January is shown with its full date rather than as yesterday.
            return 1000;
        }
    }

    /**
     * Adapter for the event rows. It sits behind the header rows inside headerAdapter, so its own
     * positions start at 0 after them.
     */
    class RoomEventAdapter extends BaseAdapter {
        List<RoomEventItem> events = new ArrayList<RoomEventItem>();

        public RoomEventAdapter(List<RoomEventItem> events) {
            this.events = events;
        }

        public void appendEvents(List<RoomEventItem> events) {
            this.events.addAll(events);
            notifyDataSetChanged();
        }

        /**
         * Replaces the list reference itself, so callers hand over ownership of the list they pass
         * in.
         */
        public void setEvents(List<RoomEventItem> events) {
            this.events = events;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            return events == null ? 0 : events.size();
        }

        @Override
        public Object getItem(int position) {
            return getEventItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public RoomEventItem getEventItem(int position) {
            return events.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RoomEventItem item = getEventItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_room_event, parent, false);

                holder = new ViewHolder();
                holder.headerImage = (CircleImageView) convertView.findViewById(R.id.header_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.liveText = (TextView) convertView.findViewById(R.id.live_text);
                holder.posterImage = (ImageView) convertView.findViewById(R.id.poster);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.viewerNumText = (TextView) convertView.findViewById(R.id.viewer_num);
                holder.dotText = (TextView) convertView.findViewById(R.id.tv_dot);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The avatar and name come from the activity's profile fields, not from the item, so
            // every row shows the profile owner as known at bind time.
            Glide.with(UserInformationActivity.this).load(iconUrl).into(holder.headerImage);
            holder.titleText.setText(item.event_name);
            holder.nameText.setText(nickName);
            holder.timeText.setText(formatTime(item.start_time));
            holder.viewerNumText.setText(item.times + "人看过");
            String url;
            // The size-specific poster URL for AppConfig.posterSize is preferred. When it is empty
            // the default poster URL is used, and Glide shows bg_item if loading fails.
            if (!TextUtils.isEmpty(item.poster_list.getPostUrlBySize(AppConfig.posterSize))) {
                url = item.poster_list.getPostUrlBySize(AppConfig.posterSize);
            } else {
                url = item.poster_list.getPostUrl();
            }
            Glide.with(UserInformationActivity.this).load(url).error(R.drawable.bg_item).into(holder.posterImage);
            holder.liveText.setVisibility(View.GONE);
            // The listener is set on every bind, so a recycled row opens the item it currently
            // shows and not the one it was first created for.
            holder.posterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If ActivityRegistry holds a playback screen under that class's simple name,
                    // it is finished before a new one is started.
                    if(ActivityRegistry.getActivity(VideoLookBackActivity_KSY.class.getSimpleName())!=null){
                        ActivityRegistry.getActivity(VideoLookBackActivity_KSY.class.getSimpleName()).finish();
                    }
                    Intent intent = new Intent(UserInformationActivity.this, VideoLookBackActivity_KSY.class);
                    intent.putExtra("RoomEventItem", item);
                    intent.putExtra("from_page", 1);
                    intent.putExtra("anchor_user_id", userId);
                    intent.putExtra("PARAM_ROOM_ID", currentRoomId);

                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView headerImage;
            TextView nameText;
            TextView timeText;
            ImageView posterImage;
            TextView liveText;
            TextView titleText;
            TextView viewerNumText;
            TextView statusText;
            TextView dotText;
        }

        private String formatTime(long time) {
            // start_time is in seconds and is converted to milliseconds for Date and Calendar.
            time = time * 1000;
            int days = dayOffset(time);
            if(days == 0) {
                return "今天 " + timeFormat.format(new Date(time));
            } else if(days == -1) {
                return "昨天 " + timeFormat.format(new Date(time));
            } else if(days == -2) {
                return "前天 " + timeFormat.format(new Date(time));
            } else if(days == 1000) {
                return fullDateFormat.format(new Date(time));
            } else {
                return dateFormat.format(new Date(time));
            }
        }
    }
}
