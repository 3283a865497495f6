/*
 * Shows the signed-in or guest user's watch history, fetched from the server, in a swipeable list.
 * Each row can be deleted by swiping, and an edit mode allows several rows to be chosen and
 * deleted together. Every onResume calls loadHistory, which replaces historyItems and the adapter
 * contents and then switches between the list and the empty view. editMode, selectedStates and
 * selectedCount are shared by the click handlers, the row rendering in getView and the delete
 * listener. Deletions send one request per item, or one request for the whole list, then adjust a
 * stored history count in SharedPreferences and reload. initListener uses views that initData
 * looks up, so initData has to run first.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.daimajia.swipe.SwipeLayout;
import com.melsadex.join.anim.HeightAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the history list, its edit-mode toolbar state and the delete requests.
 */
public class HistoryListFragment extends BaseToolBarFragment {

    HistoryListAdapter adapter;
    ListView listView;
    SharedPreferences prefs;
    PageStateLayout pageState;
    private View tipLoginView, popView, noDataView;
    private TextView selectAllView, deleteView;
    /**
     * Latest list from the server. It stays null until the first successful load, and selectAll,
     * deselectAll, syncSelection and the delete listener all iterate it.
     */
    private List<HistoryListObject.HistoryListItem> historyItems;
    /**
     * Maps item id to whether that item is marked for deletion in edit mode. deselectAll,
     * selectAll and syncSelection write it, getView and the click handlers read it, and it is
     * never cleared, so ids from earlier loads stay in it.
     */
    private Map<String, Boolean> selectedStates = new HashMap<String, Boolean>();
    /**
     * Number of items currently marked. The delete label and the choice between deleteAll and
     * per-item deletes rely on it.
     */
    private int selectedCount = 0;
    /**
     * Number of per-item delete requests still waiting for an answer. deleteById raises it and
     * each response lowers it, and the list reloads when it returns to zero.
     */
    private int pendingDeletes = 0;
    /**
     * Mode flag: 1 is normal browsing with swipe enabled, 2 is edit mode with checkboxes. Only
     * these two values are assigned.
     */
    private int editMode = 1;
    public static final int[] SWIPE_MODES = new int[]{0, -1};

    /**
     * Looks up the views and starts the adapter on an empty list so the ListView has an adapter
     * before any data arrives. The title-right "edit" button stays invisible until showList
     * reveals it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new HistoryListAdapter(getActivity(), new ArrayList<HistoryListObject.HistoryListItem>());
        listView.setAdapter(adapter);
        tipLoginView = rootView.findViewById(R.id.tip_login);
        popView = rootView.findViewById(R.id.popView);
        noDataView = rootView.findViewById(R.id.view_nodata);
        pageState = (PageStateLayout) rootView.findViewById(R.id.page_state);
        selectAllView = (TextView) rootView.findViewById(R.id.allSelect);
        // Starts unselected so the first tap on the select-all button runs selectAll rather than
        // deselectAll.
        selectAllView.setSelected(false);
        deleteView = (TextView) rootView.findViewById(R.id.delete);
        setTitleText("观看记录");
        setRightText("编辑");
        mTitleRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the two toolbar buttons: back, and the right-hand button that toggles edit mode.
     */
    @Override
    protected void setBackListener() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode is left before the back press so the mode flag, the title text and the
                // bottom panel are reset first.
                if (editMode == 2) {
                    exitEditMode();
                }
                getActivity().onBackPressed();
            }
        });
        // The same button toggles in both directions, and its label changes to "cancel" or "edit"
        // in enterEditMode and exitEditMode.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 1) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
            }
        });
    }


    /**
     * Wires the login prompt, the select-all and delete buttons, and row taps.
     */
    @Override
    protected void initListener() {
        super.initListener();
        rootView.findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag records whether everything is currently selected, so
                // one view serves as both select-all and deselect-all.
                if (!selectAllView.isSelected()) {
                    selectAll();
                } else {
                    deselectAll();
                }

            }
        });
        deleteView.setOnClickListener(deleteClickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap flips the item's mark, and otherwise it closes an open swipe
                // row or starts playback.
                final HistoryListObject.HistoryListItem item = adapter.getItem(position);
                if (editMode == 2) {
                    // Flips the mark and keeps the count in step. Example: with 2 marked, tapping
                    // an unmarked row gives 3 and the label becomes 删除(3). Tapping it again gives
                    // 2.
                    boolean currentState = selectedStates.get(item.getId());
                    if (currentState) {
                        selectedCount--;
                    } else {
                        selectedCount++;
                    }
                    selectedStates.put(item.getId(), !currentState);
                    deleteView.setText("删除(" + selectedCount + ")");
                    adapter.notifyDataSetChanged();
                } else {
                    List<Integer> opened = adapter.getOpenItems();
                    // A launch happens only when this list is non-empty and its first entry is
                    // INVALID_POSITION. A valid first entry is closed with
                    // adapter.closeItem(position) instead. A null or empty list makes the tap do
                    // nothing.
                    if (opened != null && opened.size() > 0) {
                        int openPosition = opened.get(0);
                        if (openPosition != AdapterView.INVALID_POSITION) {
                            adapter.closeItem(openPosition);
                        } else {
                            // Items with is_effective of 1 only show the "not supported" message
                            // and are never launched.
                            if (item.is_effective == 1) {
                                String message = getResources().getString(R.string.app_non_support_play);
                                showMessage(message);
                                return;
                            }
                            // Builds a launch with action parameter 15, the series id, a music
                            // item wrapping this history entry and the saved offset, so playback
                            // can resume where it stopped. The callback shows the login tip when
                            // the launcher reports that login is needed.
                            new ProgramLauncher.LaunchBuilder(getContext(),
                                    item.getType(),
                                    item.getId())
                                    .setActionParam(15L)
                                    .setSeriesId(item.series_id)
                                    .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                                    .setOffTime(item.getOfftime())
                                    .setListener(new ProgramLauncher.ActionCallback() {
                                        @Override
                                        public void onAction(int action, boolean login) {
                                            if (login) {
                                                showLoginTip();
                                            }
                                        }
                                    })
                                    .build()
                                    .launch();

                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_historylist;
    }

    /**
     * Runs on every return to the fragment. It updates the login tip from AppConfig.loginState,
     * where values below 1 show it, then shows the loading state and fetches the list again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.loginState < 1) {
            tipLoginView.setVisibility(View.VISIBLE);
        } else {
            tipLoginView.setVisibility(View.GONE);
        }
        pageState.showLoadingView();
        loadHistory();
    }

    /**
     * Enables the edit button and brings the list forward. When the list is already visible, only
     * the button is updated.
     */
    private void showList() {
        mTitleRight.setClickable(true);
        mTitleRight.setVisibility(View.VISIBLE);
        if (listView.getVisibility() == View.VISIBLE) {
            return;
        }
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and disables the edit button, because with no rows there is nothing to edit.
     */
    private void showEmpty() {
        mTitleRight.setClickable(false);
        mTitleRight.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }


    /**
     * Closes the swipe row that the adapter reports as open first, if there is one, so no row
     * stays swiped open while checkboxes are shown.
     */
    private void openFirstSwipe() {
        List<Integer> opened = adapter.getOpenItems();
        if (opened != null && opened.size() > 0 && opened.get(0) != AdapterView.INVALID_POSITION) {
            adapter.closeItem(opened.get(0));
        }
    }

    /**
     * Switches to mode 2. The order closes any open swipe, clears all marks and then shows the
     * bottom panel, so edit mode always starts with nothing selected. The refresh redraws the rows
     * with checkboxes and swipe disabled.
     */
    private void enterEditMode() {
        editMode = 2;
        mTitleRight.setText("取消");
        openFirstSwipe();
        deselectAll();
        popView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns to mode 1 and hides the bottom panel. Marks are left in selectedStates, but
     * enterEditMode clears them again on the next entry.
     */
    private void exitEditMode() {
        editMode = 1;
        mTitleRight.setText("编辑");
        popView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every loaded item and sets the count to the list size. The delete listener compares
     * against that size to choose deleteAll.
     */
    public void selectAll() {
        selectAllView.setText("取消全选");
        selectAllView.setSelected(true);
        selectedCount = historyItems.size();
        for (HistoryListObject.HistoryListItem item : historyItems) {
            selectedStates.put(item.getId(), true);
        }
        deleteView.setText("删除" + "(" + selectedCount + ")");
        adapter.notifyDataSetChanged();

    }

    /**
     * Marks every loaded item false and resets the label to plain 删除 with no count.
     */
    public void deselectAll() {
        selectAllView.setText("全选");
        selectAllView.setSelected(false);
        selectedCount = 0;
        for (HistoryListObject.HistoryListItem item : historyItems) {
            selectedStates.put(item.getId(), false);
        }
        deleteView.setText("删除");
        adapter.notifyDataSetChanged();
    }

    /**
     * Recounts marks after a reload during edit mode. Ids new to the map are added as unmarked,
     * and marks for ids still in the list are kept. Example: 2 of 4 old items marked plus 1 new
     * item gives a count of 2 and the label 删除(2).
     */
    private void syncSelection() {
        selectedCount = 0;
        for (HistoryListObject.HistoryListItem item : historyItems) {
            Boolean state = selectedStates.get(item.getId());
            if (state == null) {
                selectedStates.put(item.getId(), false);
            } else if (state) {
                selectedCount++;
            }
        }
        deleteView.setText(selectedCount > 0 ? "删除(" + selectedCount + ")" : "删除");
    }

    /**
     * Requests page 1 with up to 200 entries and posters at 246x138, so at most 200 items are ever
     * shown. The callback decides between the list and the empty view.
     */
    private void loadHistory() {
        final String url = AppConfig.slaveServerUrl + "history/get_list";
        RequestParams sendParams = new RequestParams();
        sendParams.put("accesstoken", AppConfig.accessToken);
        sendParams.put("pageidx", "1");
        sendParams.put("pagenum", "200");
        sendParams.put("postersize", "246x138");
        int apiType = 1;
        int cache = 200;
        ApiClient.getInstance().request(url, sendParams, new ApiCallback<HistoryListObject>(HistoryListObject.class) {
            @Override
            public void onSuccess(HistoryListObject response) {
                pageState.loadingComplete();
                // A null list, an empty list and a request error all end in showEmpty. Only a
                // non-empty list replaces the adapter contents.
                if (response.getHistoryList() != null) {
                    historyItems = response.getHistoryList();
                    if (null == historyItems || historyItems.size() <= 0) {
                        showEmpty();
                    } else {
                        // The marks are synced before the adapter refresh so getView finds an
                        // entry in selectedStates for every item when it draws the checkboxes.
                        if (editMode == 2) {
                            syncSelection();
                        }
                        adapter.replaceItems(historyItems);
                        showList();
                    }
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onError(Throwable error, int errorNo, String strinfo) {
                pageState.loadingComplete();
                showEmpty();
            }
        });
    }

    //编辑模式下删除按钮点击事件
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When every item is selected, one request with an empty id replaces the per-item
            // requests. Otherwise each selected item gets its own request, and the list reloads
            // once after all of them have answered. Example: 3 of 5 selected gives three requests
            // and one reload.
            if (selectedCount == historyItems.size()) {
                deleteAll();
            } else {
                for (HistoryListObject.HistoryListItem item : historyItems) {
                    boolean currentState = selectedStates.get(item.getId());
                    if (currentState) {
                        deleteById(item.getId());
                    }
                }
            }
            // This runs at once, before any delete response arrives. The reload happens later in
            // the response handlers.
            exitEditMode();
        }
    };

    /**
     * Sends one delete request carrying the id parameter with an empty value. On ret 0 it reloads
     * the list and sets the stored history count to 0, and any other result shows a failure toast.
     */
    private void deleteAll() {
        final String url = AppConfig.slaveServerUrl + "history/delete";
        RequestParams sendParams = new RequestParams();
        sendParams.put("accesstoken", AppConfig.accessToken);
        sendParams.put("id", "");
        JSONApiHelper.callJSONAPI(
                MobileApplication.application,
                JSONApiHelper.CallbackType.NoCache,
                url,
                sendParams,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        // A null response returns without reloading, so the list keeps its current
                        // rows.
                        if (response == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) { //请求成功
                                // The counter key is the user id when logged in and a fixed guest
                                // key when loginState is 0. Other values leave the key null.
                                String key = null;
                                if (AppConfig.loginState > 0) {
                                    key = AppConfig.userId + "";
                                } else if (AppConfig.loginState == 0) {
                                    key = "unlogin_history_list_size";
                                }
                                loadHistory();//删除之后，获取历史列表
                                // Resets the stored count to zero after logging the old value.
                                // commit writes synchronously on this callback's thread.
                                prefs = MobileApplication.application.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
                                int oldCount = prefs.getInt(key, 0);
                                prefs.edit().putInt(key, 0).commit();
                                Logger.log("HistoryListFragment", "------------ZZ delete all:" + key + "  " + oldCount);
                            } else {
                                Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Deletes one item by id. The pending counter rises before the request is sent, so several
     * calls made in one loop all count before any answer lowers it.
     */
    private void deleteById(String delId) {
        pendingDeletes++;
        final String url = AppConfig.slaveServerUrl + "history/delete";
        RequestParams sendParams = new RequestParams();
        sendParams.put("accesstoken", AppConfig.accessToken);
        sendParams.put("id", delId);
        JSONApiHelper.callJSONAPI(
                MobileApplication.application,
                JSONApiHelper.CallbackType.NoCache,
                url,
                sendParams,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        // Lowers the pending count on every response, including null or unparsable
                        // ones. Example: three deletes sent give 3, 2, 1 and then 0, and only the
                        // third answer reloads.
                        boolean reload = --pendingDeletes == 0;
                        if (response == null) {
                            if (reload) {
                                loadHistory();
                            }
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            // Each successful request lowers the stored counter, and the list reloads
                            // once all pending requests have answered. The failure toast below still
                            // shows for any request that returns a non-zero ret.
                            if (ret == 0) { //请求成功
                                String key = null;
                                if (AppConfig.loginState > 0) {
                                    key = AppConfig.userId + "";
                                } else if (AppConfig.loginState == 0) {
                                    key = "unlogin_history_list_size";
                                }
                                // The stored count drops by one only when it is at least 1, so it
                                // never goes below zero.
                                prefs = MobileApplication.application.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
                                int oldCount = prefs.getInt(key, 0);
                                if (oldCount >= 1) {
                                    prefs.edit().putInt(key, oldCount - 1).commit();
                                }
                                Logger.log("HistoryListFragment", "------------ZZ delete by id:" + key + "  " + oldCount + "   ");
                            }
                            if (ret != 0) {
                                Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        if (reload) {
                            loadHistory();
                        }
                    }
                }
        );
    }

    /**
     * Swipe-capable adapter for history rows. Its item manager tracks which rows are swiped open,
     * and the fragment reads that through getOpenItems and closeItem.
     */
    public class HistoryListAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<HistoryListObject.HistoryListItem> {
        public HistoryListAdapter(Context context, List<HistoryListObject.HistoryListItem> lists) {
            super(context, 0, lists);
        }

        /**
         * Replaces the adapter's own contents with the given list. The adapter keeps its own list
         * and does not share it with the passed one, so later removals here do not change
         * historyItems.
         */
        public void replaceItems(List<HistoryListObject.HistoryListItem> mdata) {
            this.clear();
            this.addAll(mdata);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            boolean isNew = false;
            final ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete,
                        parent, false);
                holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.programSource = (TextView) convertView.findViewById(R.id.program_source);
                holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                // The holder is the click listener for the delete button revealed by a swipe, and
                // it reads holder.item and holder.position, which are refreshed on each bind.
                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(holder);
                convertView.setTag(holder);
                isNew = true;
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            HistoryListObject.HistoryListItem historyObject = getItem(position);
            // Resets the white background and the visible swipe layout, because a recycled view
            // may have been highlighted in edit mode or hidden by the delete animation.
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            holder.swipeLayout.setVisibility(View.VISIBLE);
            holder.item = historyObject;
            holder.position = position;
            if (historyObject.getPosterList() != null && !TextUtils.isEmpty(historyObject.getPosterList().getPostUrl())) {
                ImageLoader.loadImage(holder.poster.getContext(), historyObject.getPosterList().getPostUrl(), holder.poster);
            } else {
                // Clears the poster when there is no URL so a reused row does not show an earlier
                // item's image.
                holder.poster.setImageDrawable(null);
            }
            // In edit mode swiping is disabled and the checkbox reflects selectedStates. Marked
            // rows also get a tinted checked icon and a highlighted background.
            if (editMode == 2) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.swipeLayout.setSwipeEnabled(false);
                if (selectedStates.get(historyObject.getId())) {
                    holder.checkbox.setImageResource(R.drawable.btn_checkbox_02_chected);
                    holder.checkbox.setColorFilter(getResources().getColor(R.color.selected));
                    convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
                } else {
                    holder.checkbox.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    holder.checkbox.setColorFilter(getResources().getColor(R.color.unselected));
                }

            } else {
                holder.checkbox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }
            // An idx shorter than 8 characters shows the name alone. A null or longer idx appends
            // the episode text. Example: idx "12" gives the plain name.
            if (historyObject.getIdx() != null && historyObject.getIdx().length() < 8) {
                holder.name.setText(historyObject.getName());
            } else {
                holder.name.setText(historyObject.getName() + historyObject.getShowEvent_idx());
            }
            // An offset equal to the duration counts as finished, and any other offset is shown as
            // the time where playback stopped.
            if (historyObject.getOfftime() == historyObject.getDuration()) {
                holder.count.setText("已播完");
            } else {
                holder.count.setText("上次播放至： " + TimeUtil.formatHourMinSec((long) historyObject.getOfftime()));
            }
            // Chooses the corner tag. Not purchased gives tag 2. Purchased items get tag 1 for
            // type 4 or when the look-back corner flag is set, tag 3 for type 21, and no tag
            // otherwise.
            if (historyObject.getIs_purchased() == 0) {//未购买
                holder.vipText.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(holder.vipText, 2);
            } else {//已购买
                if (historyObject.getType() == 4 || historyObject.isAddLookbackCorner()) {
                    holder.vipText.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(holder.vipText, 1);
                } else {
                    if (historyObject.getType() == 21) {
                        holder.vipText.setVisibility(View.VISIBLE);
                        ProgramFormat.applyTag(holder.vipText, 3);
                    } else {
                        holder.vipText.setVisibility(View.GONE);
                    }
                }
            }
            // the swipe item manager sets up new rows and refreshes reused ones
            if (isNew) {
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }
            return convertView;
        }

        /**
         * Holds one row's views together with the item and position last bound to it, and handles
         * that row's swipe-revealed delete button.
         */
        class ItemViewHolder implements View.OnClickListener {
            SwipeLayout swipeLayout;
            RatioImageView poster;
            ImageView icon;
            HistoryListObject.HistoryListItem item;
            int position;

            TextView name;
            TextView count;
            TextView desc;
            ImageView checkbox;
            TextView programSource;//节目来源
            ImageView playbackCorner;//回看角标
            TextView vipText;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Closes the swipe and shrinks the row to zero height in 50 ms. The item is
                    // removed from the adapter and its delete request is sent only when the
                    // animation ends.
                    case R.id.listview_sure_delete://确定删除
                        //使用补间动画
                        final HeightAnimation heightAnimation = new HeightAnimation(swipeLayout, -1, 0);
                        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The row is hidden and the animation reset before the removal, so
                                // the recycled view is restored to visible on its next bind.
                                swipeLayout.setVisibility(View.GONE);
                                heightAnimation.reset();
                                remove(item);
                                deleteById(item.getId());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        heightAnimation.setDuration(50);
                        HistoryListAdapter.this.closeItem(position);
                        swipeLayout.startAnimation(heightAnimation);
                        break;
                }
            }
        }

        /**
         * Tells the swipe library which child view in each row is the SwipeLayout.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }
}
