/*
 * Lists the users in one room who are gagged or blacklisted, fetched 20 at a time. The list
 * supports pull-to-refresh and loads the next page when scrolling settles near the end. listType
 * picks both the row button text and the type id sent to the list and remove calls. loadUsers is
 * the single loader: page, endReached and refreshing decide which page is fetched and whether its
 * rows replace or extend the adapter. loadState blocks a scroll load while one is running, and
 * loadRequest lets only the newest reply apply.
 */
package com.melsadex.join.mobile.live.anchor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.mobile.live.BaseFragment;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.entity.UserInBlackListResponse;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BackListFragment extends BaseFragment {
    private PtrFrameLayout refreshLayout;
    private ListView listView;
    private UserAdapter userAdapter;
    private View emptyLayout;
    private TextView emptyText;

    /**
     * Any value other than 0 is handled as the blacklist.
     */
    private int listType = 0;//0:禁言列表，1:黑名单列表
    private String actionLabel = "";  //button text
    private String operationType = "";
    private String roomId = "";

    private boolean refreshing = false;

    private int pageSize = 20;
    /**
     * The next page to fetch, starting at 1; it only advances after a full page arrives.
     */
    private int page = 1;
    /**
     * Set when a reply has fewer than pageSize rows or is an error. It stops scroll loads until a
     * refresh or removal clears it.
     */
    boolean endReached = false;

    private int loadState = 0; // 0: initial; 1: loading; 2: complete.
    /**
     * Counts the loads issued. Each reply compares its own number with this counter and is dropped
     * if a newer load has started.
     */
    private int loadRequest = 0;

    public static BackListFragment newInstance(int type, String roomId) {
        BackListFragment fragment = new BackListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("roomid", roomId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        roomId = getArguments().getString("roomid");
        listType = getArguments().getInt("type", 0);
        // The gag list uses liveTypeIdOne with the cancel-gag label, and the blacklist uses
        // liveTypeIdTwo, matching the ids AudienceFragment sends for the same actions.
        if (listType == 0) {
            actionLabel = getResources().getString(R.string.cancel_gag);
            operationType = LiveConstants.liveTypeIdOne;
        } else {
            actionLabel = getResources().getString(R.string.remove_backlist);
            operationType = LiveConstants.liveTypeIdTwo;
        }

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        // initialize PtrFrameLayout(pull refresh)
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_homed_latout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 300 ms delay the paging state is reset and page 1 is requested with
                // refreshing set, so the reply replaces the rows. refreshComplete runs right after
                // the request is sent, not when its reply arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = true;
                        page = 1;
                        endReached = false;
                        loadUsers();
                        refreshLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is offered only when the list is scrolled to its top, by the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.message_listview);
        userAdapter = new UserAdapter(new ArrayList<UserInBlackListResponse.BlackRoomUser>());
        listView.setAdapter(userAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched only when scrolling stops, the end is near, more pages
                // may exist and no load is running (loadState 2).
                if (scrollState == SCROLL_STATE_IDLE) {
                    // load more if we have at latest item
                    if (atBottom && !endReached) {
                        if (loadState == 2) {
                            loadUsers();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end means the last or second-to-last row is visible. With 20 rows, 12
                // as the first visible row and 7 visible, 12+7=19 >= 19.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });

        emptyLayout = rootView.findViewById(R.id.layout_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_data);

        // The first load runs with refreshing false, so its rows are appended to the empty
        // adapter.
        loadUsers();
    }

    // load black list users or gag users
    private void loadUsers() {
        loadState = 1;
        // The number captured here is compared in the reply. If a scroll load takes 2 and a
        // refresh then takes 3, the reply for 2 is ignored and only 3 updates the list.
        final int request = ++loadRequest;
        LiveApiClient.getInstance().getBlacklistUsers(operationType, roomId, page, pageSize, UserInBlackListResponse.class, new ServiceHelper.ResponseCallback<UserInBlackListResponse>() {
            @Override
            public void onResponse(boolean success, UserInBlackListResponse response) {
                // A stale reply returns before touching loadState or refreshing, so only the
                // newest request resets them.
                if (request != loadRequest) {
                    return;
                }
                if (response == null) {
                    // A null reply shows the empty view only when nothing has been loaded yet.
                    // Page and endReached stay as they were, so the same page can be requested
                    // again.
                    if (page == 1 && userAdapter.getCount() == 0) {
                        showEmptyView();
                    }
                } else {
                    if (response.ret == 0 && response.user_list != null) {
                        // A short page marks the end without advancing the page. With 45 users,
                        // pages 1 and 2 return 20 each (page becomes 2, then 3), and page 3
                        // returns 5, which sets endReached. With exactly 40 users, page 3 comes
                        // back empty and also ends paging.
                        if (response.user_list.size() < pageSize) {
                            endReached = true;
                        } else {
                            page++;
                        }

                        // refreshing is set by pull-to-refresh and by removeUser, so those replies
                        // swap in the new list while scroll loads append.
                        if (refreshing) {
                            userAdapter.replaceUsers(response.user_list);
                        } else {
                            userAdapter.appendUsers(response.user_list);
                        }
                    } else {
                        // An error ret or a missing user_list ends paging, and the empty view
                        // appears only if the list is still empty on page 1. A successful empty
                        // list appends nothing and does not show the empty view.
                        if (page == 1 && userAdapter.getCount() == 0) {
                            showEmptyView();
                        }

                        endReached = true;
                    }
                }
                // Reached for every non-stale reply. It re-enables scroll loads and returns the
                // next load to append mode.
                loadState = 2;

                refreshing = false;
            }
        });
    }

    private void showEmptyView() {
        // Hides the whole pull-to-refresh area, list included, behind the empty message.
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        String msg = listType == 0 ? "暂无被禁言的用户" : "暂无黑名单用户";
        emptyText.setText(msg);
    }

    /**
     * Uses the same type id as the list. On success it reloads from page 1 in refresh mode so the
     * removed row disappears; on failure it only shows a toast.
     */
    private void removeUser(final UserInBlackListResponse.BlackRoomUser user) {
        LiveApiClient.getInstance().removeUserFromBlacklist("" + user.user_id, operationType, roomId, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean success, BaseResponse response) {
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    ToastUtils.show(getContext(), getString(R.string.operation_fail));
                    return;
                }

                if (response.ret == 0) {
                    // The toast text depends on listType, where 1 means the blacklist and any
                    // other value the gag list.
                    if (listType == 1) {
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.remove_somebody_from_blacklist), user.nick_name));
                    } else {
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.cannel_somebody_speak), user.nick_name));
                    }

                    refreshing = true;
                    page = 1;
                    endReached = false;
                    loadUsers();
                } else {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
                    }
                }
            }
        });
    }

    /**
     * appendUsers adds rows into the current list object. replaceUsers swaps in the reply's own
     * list, so later appends go into that list.
     */
    class UserAdapter extends BaseAdapter {
        List<UserInBlackListResponse.BlackRoomUser> users = new ArrayList<>();

        public UserAdapter(List<UserInBlackListResponse.BlackRoomUser> users) {
            this.users = users;
        }

        public void appendUsers(List<UserInBlackListResponse.BlackRoomUser> users) {
            this.users.addAll(users);

            notifyDataSetChanged();
        }

        public void replaceUsers(List<UserInBlackListResponse.BlackRoomUser> users) {
            this.users = users;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public UserInBlackListResponse.BlackRoomUser getUser(int index) {
            return users.get(index);
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            final UserInBlackListResponse.BlackRoomUser user = getUser(position);

            ViewHolder holder;
            // Rows are recycled: a new view is inflated, with its children cached in a ViewHolder
            // tag, only when no convert view is passed in.
            if (convert == null) {
                convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gag, parent, false);

                holder = new ViewHolder();
                holder.headerImage = (ImageView) convert.findViewById(R.id.header_img);
                holder.nickNameText = (TextView) convert.findViewById(R.id.nick_name);
                holder.timeText = (TextView) convert.findViewById(R.id.operation_time);
                holder.actionButton = (TextView) convert.findViewById(R.id.cancel_gag);
                convert.setTag(holder);
            } else {
                holder = (ViewHolder) convert.getTag();
            }

            // set fields
            Glide.with(BackListFragment.this).load(user.icon_url.getIcon_140())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.headerImage);

            holder.actionButton.setText(actionLabel);

            // The cast needs the button background in list_item_gag to be a GradientDrawable. On
            // each bind it gets a white fill and a 1 dp border in the theme color.
            GradientDrawable drawable = (GradientDrawable) holder.actionButton.getBackground();
            drawable.setColor(Color.WHITE);
            drawable.setStroke((int) AppConfig.dpToPx(1.0f), getResources().getColor(AppConfig.themeColorRes));
            holder.actionButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));

            holder.nickNameText.setText(user.nick_name);
            // The expiry text is filled in, but the view is then hidden.
            holder.timeText.setText("过期时间  " + TimeUtil.formatDate(user.expirationtime));
            holder.timeText.setVisibility(View.GONE);
            // A new listener on each bind captures this row's user, so a recycled view never
            // removes the user from its earlier position.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUser(user);
                }
            });

            return convert;
        }

        class ViewHolder {
            ImageView headerImage;
            TextView nickNameText;
            TextView timeText;
            TextView actionButton;
        }

    }
}
