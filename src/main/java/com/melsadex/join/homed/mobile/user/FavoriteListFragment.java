/*
 * Shows the user's favorites in a swipeable list, where rows can be deleted one at a time by
 * swiping or several at once through an edit mode, and a tapped row opens its program. Each
 * onResume shows the loading state and calls loadFavorites; its success handler replaces
 * favoriteItems, and applyFavorites then rebuilds checkedStates and refills the adapter. The
 * title-bar buttons, the bottom select and delete bar, onItemClick and the adapter's getView all
 * share editMode, checkedStates, favoriteItems and selectedCount, and getView reads editMode and
 * checkedStates on every bind. Both single and bulk deletes reload the whole list from the server
 * when the server returns ret 0. onPause stores the first item's id through dbHelper.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.melsadex.join.anim.HeightAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.LabelListItem;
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
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the list's item click listener, so onItemClick handles both toggling
 * checks in edit mode and launching a program outside it.
 */
public class FavoriteListFragment extends BaseToolBarFragment implements AdapterView.OnItemClickListener{
    ListView listView;
    /**
     * Built once in initData over its own empty list. resetItems copies favoriteItems into that
     * list, so the adapter's list and favoriteItems are separate lists kept in the same order.
     */
    FavoriteListAdapter adapter;
    PageStateLayout pageStateLayout;

    /**
     * Bottom bar holding selectAllButton and deleteButton; it is shown by enterEditMode and hidden
     * by exitEditMode.
     */
    private View popupView;
    /**
     * Its selected flag records whether everything is selected, and it decides whether the next
     * tap selects or deselects all.
     */
    private TextView selectAllButton;
    private TextView deleteButton;
    /**
     * Holds the same items in the same order as the adapter, so one list position indexes both.
     * Each successful load replaces it.
     */
    private List<FavoriteListObject.FavoriteListItem> favoriteItems = new ArrayList<>();
    /**
     * Check state keyed by item id, which applyFavorites fills with false for every item. getView
     * and onItemClick unbox its values, so every shown item must have an entry. Items that share
     * an id share one entry.
     */
    private Map<String, Boolean> checkedStates = new HashMap<>();
    /**
     * Count shown on the delete button. selectAll sets it to the list size, deselectAll and
     * applyFavorites reset it to 0, and onItemClick moves it by one per toggle.
     */
    private int selectedCount = 0;

    /**
     * Login prompt, shown by onResume when isLoggedIn is false and hidden by showListView.
     */
    private View loginTipView;
    /**
     * Shown, with the list hidden, when a load fails or returns no items.
     */
    private View noDataView;

    private int editMode = 1;   //1 : 编辑，2 ： 取消

    @Override
    protected int getLayoutId() {
        return R.layout.frag_favoritelist;
    }

    @Override
    protected void setBackListener() {
        // Leaving edit mode before going back resets editMode, the title text and the bottom bar.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (editMode == 2) {
                    exitEditMode();
                }
                getActivity().onBackPressed();
            }
        });
        // Toggles between entering and leaving edit mode. showEmptyView hides this control and
        // makes it unclickable.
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        listView = rootView.findViewById(R.id.listview);

        loginTipView = rootView.findViewById(R.id.tip_login);
        noDataView = rootView.findViewById(R.id.view_nodata);

        popupView = rootView.findViewById(R.id.popView);
        pageStateLayout = rootView.findViewById(R.id.page_state);
        selectAllButton = rootView.findViewById(R.id.allSelect);
        // Starts unselected, so the first tap selects all.
        selectAllButton.setSelected(false);
        deleteButton = rootView.findViewById(R.id.delete);

        setTitleText("我的收藏");
        setRightText("编辑");

        // Starts empty; rows arrive only after loadFavorites succeeds and applyFavorites calls
        // resetItems.
        adapter = new FavoriteListAdapter(getActivity(), new ArrayList<FavoriteListObject.FavoriteListItem>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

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
        // The button's own selected flag, set by selectAll and cleared by deselectAll, picks which
        // of the two runs.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectAllButton.isSelected()) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });
        deleteButton.setOnClickListener(deleteClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is recorded while AppConfig.loginState is below zero.
        if (AppConfig.loginState < 0) {
            return ;
        }
        // Stores, for the current user id, the first item's id with the current time in seconds.
        // With no items it stores the literal text "null" instead. For example, items [a, b] store
        // a's id.
        if (favoriteItems == null || favoriteItems.size() == 0) {
            dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateFavorite, "" + AppConfig.userId, "null", "" + TimeUtil.currentTimeSeconds(), 0);
        } else {
            dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateFavorite, "" + AppConfig.userId, favoriteItems.get(0).getId(), "" + TimeUtil.currentTimeSeconds(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoggedIn()) {
            loginTipView.setVisibility(View.VISIBLE);
        } else {
            loginTipView.setVisibility(View.GONE);
        }
        // The loading view stays until either loadFavorites callback calls loadingComplete, so
        // every resume refetches the list.
        pageStateLayout.showLoadingView();
        loadFavorites();
    }

    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The edit toggle is hidden and made unclickable, since there is nothing to select.
        mTitleRight.setClickable(false);
        mTitleRight.setVisibility(View.INVISIBLE);
    }

    private void showListView() {
        // Returns early when the list is already visible, so repeated loads leave the title and
        // login tip as they are.
        if (listView.getVisibility() == View.VISIBLE) {
            return ;
        }
        loginTipView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        mTitleRight.setClickable(true);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void enterEditMode() {
        editMode = 2;
        mTitleRight.setText("取消");
        // Closes a row left open by a swipe before the checkboxes appear. Only the first open
        // position is read, and a value of -1 is skipped.
        List<Integer> itemsToClose = adapter.getOpenItems();
        if (itemsToClose != null && itemsToClose.size() > 0) {
            int itemToClose = itemsToClose.get(0);
            if (itemToClose != -1) {
                adapter.closeItem(itemToClose);
            }
        }
        // Clears every check left from an earlier session, since exitEditMode does not clear them.
        deselectAll();
        popupView.setVisibility(View.VISIBLE);
        // Rebinding makes getView show checkboxes and turn off swiping on every row.
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        editMode = 1;
        mTitleRight.setText("编辑");
        popupView.setVisibility(View.GONE);
        // getView then hides the checkboxes and turns swiping back on. checkedStates keeps its
        // values until the next deselectAll or load.
        adapter.notifyDataSetChanged();
    }

    public void selectAll() {
        selectAllButton.setText("取消全选");
        selectAllButton.setSelected(true);
        for(FavoriteListObject.FavoriteListItem favoriteItem : favoriteItems){
            checkedStates.put(favoriteItem.getId(), true);
        }
        // Counts list entries rather than distinct ids, so with 5 items the button reads 删除(5).
        selectedCount = favoriteItems.size();
        deleteButton.setText( "删除(" + selectedCount + ")");
        adapter.notifyDataSetChanged();
    }

    public void deselectAll(){
        selectAllButton.setText("全选");
        selectAllButton.setSelected(false);
        selectedCount = 0;

        // With no items, the delete button text and the adapter are left as they were;
        // selectAllButton and selectedCount are still reset.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            for(FavoriteListObject.FavoriteListItem favoriteItem : favoriteItems){
                checkedStates.put(favoriteItem.getId(), false);
            }

            deleteButton.setText( "删除");
            adapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Appends each checked id followed by a pipe, so checked ids 7 and 9 give "7|9|". The
            // string is sent with the trailing pipe.
            String deleteIds = "";
            for (FavoriteListObject.FavoriteListItem favoriteItem : favoriteItems) {
                if(checkedStates.get(favoriteItem.getId())){
                    deleteIds += favoriteItem.getId() + "|";
                }
            }
            Logger.log("FavoriteListFragment", "deleteIds:" + deleteIds);
            // An empty string means nothing was checked, so no request is made, but edit mode is
            // still left.
            if (!TextUtils.isEmpty(deleteIds)) {
                deleteFavorites(deleteIds, true);
            }
            // Runs right after the request is sent, not after its response. The reload on success
            // then rebuilds the list and check states.
            exitEditMode();
        }
    };

    private void loadFavorites() {
        // Both callbacks end the loading state before choosing between the list and the empty
        // view.
        ApiClient.getInstance().getFavoriteList(1, 200, "2|4|5|21", new ApiCallback<FavoriteListObject>(FavoriteListObject.class) {
            @Override
            public void onSuccess(FavoriteListObject favoriteListObject) {
                pageStateLayout.loadingComplete();
                // A null or empty result shows the empty view, empties favoriteItems and leaves
                // checkedStates as it was.
                if((favoriteListObject.getFavoriteList() != null) && (favoriteListObject.getFavoriteList().size() > 0)){
                    // Keeps the list object from the response as the shared list.
                    favoriteItems = favoriteListObject.getFavoriteList();
                    applyFavorites();
                }else {
                    favoriteItems = new ArrayList<>();
                    showEmptyView();
                }
            }
            @Override
            public void onError(Throwable throwable, int errorCode, String message) {
                // A failed request shows the empty view but keeps favoriteItems and checkedStates
                // from the last successful load.
                pageStateLayout.loadingComplete();
                showEmptyView();
            }
        });
    }

    private void applyFavorites() {
        // A fresh map drops ids of favorites removed since the last load, so afterwards it holds
        // exactly the current ids.
        checkedStates = new HashMap<>();
        showListView();
        // Copies the items into the adapter's own list and rebinds; the adapter never holds
        // favoriteItems itself.
        adapter.resetItems(favoriteItems);
        selectedCount = 0;
        for (FavoriteListObject.FavoriteListItem favoriteItem : favoriteItems) {
            checkedStates.put(favoriteItem.getId(), false);
        }
    }

    /**
     * Takes one id or a pipe-joined set of ids. Only a parsable response with ret 0 reloads, and
     * only when reload is true. Any other ret, or unparsable JSON, shows a failure toast, and a
     * null response does nothing.
     */
    private void deleteFavorites(String ids, final boolean reload) {
        ApiClient.getInstance().setFavorite(true, ids, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        int ret = new JSONObject(response).getInt("ret");
                        // Reloading refreshes favoriteItems, checkedStates and the adapter from
                        // the server instead of editing them locally.
                        if (ret == 0 && reload) {
                            loadFavorites();
                        }
                        if (ret != 0) {
                            Toast.makeText(getActivity(),"删除失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(),"删除失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Logger.log("onItemClick:currentModel=" + editMode);
        if (editMode == 2) {
            // The position indexes favoriteItems directly. This stays aligned with the adapter
            // because swipe delete removes the same item from both lists.
            FavoriteListObject.FavoriteListItem favoriteItem = favoriteItems.get(position);
            boolean checked = checkedStates.get(favoriteItem.getId());
            // Each tap flips one row and moves the count by one. For example, with 3 rows checked,
            // checking a fourth shows 删除(4).
            if(checked) {
                selectedCount--;
            } else {
                selectedCount++;
            }
            checkedStates.put(favoriteItem.getId(), !checked);
            adapter.notifyDataSetChanged();
            deleteButton.setText("删除(" + selectedCount + ")");
        } else {
            // Outside edit mode a tap first closes an open swiped row. A program opens only when
            // the first reported open position is -1, and a null or empty list does nothing.
            List<Integer> itemsToClose = adapter.getOpenItems();
            if (itemsToClose != null && itemsToClose.size() > 0) {
                int itemToClose = itemsToClose.get(0);
                if (itemToClose != -1) {
                    adapter.closeItem(itemToClose);
                } else {
                    final FavoriteListObject.FavoriteListItem favoriteItem = favoriteItems.get(position);
                    // Items whose is_effective is 1 show the not-supported message and are not
                    // launched.
                    if(favoriteItem.is_effective == 1){
                        showMessage(getResources().getString(R.string.app_non_support_play));
                        return;
                    }

                    // Uses the id of the first label's top label, or an empty string when there is
                    // no label list or the first label has no top label.
                    String toplabelId = "";
                    if(favoriteItem.getLabel_list()!=null && favoriteItem.getLabel_list().size()>0 ){
                        if (favoriteItem.getLabel_list().get(0).getToplabel() != null) {
                            toplabelId = favoriteItem.getLabel_list().get(0).getToplabel().getId();
                        }
                    }
                    // Launches by type and id, passing the series id and a music item built from
                    // the favorite. A successful action calls showLoginTip with an empty array.
                    ProgramLauncher.newBuilder(getContext(), favoriteItem.getType(), favoriteItem.getId())
                            .setActionParam(16L)
                            .setLabel(toplabelId)
                            .setSeriesId(favoriteItem.series_id)
                            .setMusicItem(new MusicPlayObject.MusicPlayItem(favoriteItem))
                            .setListener(new ProgramLauncher.ActionCallback() {
                                @Override
                                public void onAction(int type, boolean success) {
                                    if (success) {
                                        showLoginTip(new String[0]);
                                    }
                                }
                            })
                            .build().launch();
                }
            }
        }
    }

    /**
     * Array adapter with swipe support. In edit mode each row shows a checkbox; otherwise a swipe
     * reveals a confirm-delete button.
     */
    public class FavoriteListAdapter extends ArraySwipeAdapter<FavoriteListObject.FavoriteListItem> {
        public FavoriteListAdapter(Context context, List<FavoriteListObject.FavoriteListItem> objects) {
            super(context, 0, objects);
        }

        /**
         * Replaces all rows with the given items, keeping their order, then rebinds the list.
         */
        public void resetItems(List<FavoriteListObject.FavoriteListItem> objects){
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // True only for a freshly inflated row, which the swipe item manager must initialize;
            // recycled rows are only updated with their new position.
            boolean isOpen = false;
            if (convertView == null) {
                isOpen = true;
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.swipeLayout = convertView.findViewById(R.id.swipe);
                viewHolder.checkbox = convertView.findViewById(R.id.checkbox);
                viewHolder.poster = convertView.findViewById(R.id.poster);

                viewHolder.name = convertView.findViewById(R.id.name);
                viewHolder.desc = convertView.findViewById(R.id.desc);
                viewHolder.score = convertView.findViewById(R.id.score);
                viewHolder.icon = convertView.findViewById(R.id.icon);
                viewHolder.count = convertView.findViewById(R.id.count);
                viewHolder.programSource = convertView.findViewById(R.id.program_source);
                viewHolder.subjectFlag = convertView.findViewById(R.id.subject_flag);
                viewHolder.playbackCorner   = convertView.findViewById(R.id.playback_corner);
                viewHolder.vipText = convertView.findViewById(R.id.vip_text);
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

                // The holder handles the confirm-delete button behind the swipe.
                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reset to white on every bind, since a recycled row may still carry the checked-row
            // color.
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            FavoriteListObject.FavoriteListItem favoriteItem = getItem(position);
            // Refreshed on each bind, so a recycled row deletes the item it now shows.
            viewHolder.item = favoriteItem;
            viewHolder.position = position;
            viewHolder.swipeLayout.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(favoriteItem.getTimes())) {
                viewHolder.count.setText(favoriteItem.getTimes() + "次");
            } else {
                viewHolder.count.setText("0次");
            }

            // In edit mode swiping is disabled so taps only toggle checks. A checked row gets the
            // checked icon, the selected tint and a highlighted background.
            if (editMode == 2) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                viewHolder.swipeLayout.setSwipeEnabled(false);
                if (checkedStates.get(favoriteItem.getId())) {
                    viewHolder.checkbox.setImageResource(R.drawable.btn_checkbox_02_chected);
                    viewHolder.checkbox.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
                } else {
                    viewHolder.checkbox.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    viewHolder.checkbox.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
                }
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
                viewHolder.swipeLayout.setSwipeEnabled(true);
            }
            viewHolder.name.setText(favoriteItem.getName());
            // The score is shown in tenths, so 85 displays as 8.5分.
            viewHolder.score.setText(1.0 * favoriteItem.getScore() / 10 + "分");

            IconHelper.getInstance().setIcon(viewHolder.programSource, favoriteItem.getSource());
            if (!TextUtils.isEmpty(favoriteItem.getDesc())) {
                viewHolder.desc.setText(favoriteItem.getDesc());
            } else {
                viewHolder.desc.setText("");
            }

            // Type 1 rows get a background color cycled by position, so position 9 takes
            // posterColors[1], with a centered image. Other types use bg_item and a cropped image.
            // A missing poster URL clears the image so a recycled row shows no stale picture.
            if (favoriteItem.getType() == 1) {
                viewHolder.poster.setBackgroundColor(posterColors[position % posterColors.length]);
                viewHolder.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (favoriteItem.getPosterList() != null && !TextUtils.isEmpty(favoriteItem.getPosterList().getPostUrl())) {
                    ImageLoader.loadImage(viewHolder.poster.getContext(), favoriteItem.getPosterList().getPostUrl(), viewHolder.poster);
                } else {
                    viewHolder.poster.setImageDrawable(null);
                }
                viewHolder.programSource.setVisibility(View.GONE);
            } else {
                viewHolder.poster.setBackgroundResource(R.drawable.bg_item);
                viewHolder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (favoriteItem.getPosterList() != null && !TextUtils.isEmpty(favoriteItem.getPosterList().getPostUrl())) {
                    ImageLoader.loadImage(viewHolder.poster.getContext(), favoriteItem.getPosterList().getPostUrl(), viewHolder.poster);
                } else {
                    viewHolder.poster.setImageDrawable(null);
                }
                viewHolder.programSource.setVisibility(View.VISIBLE);
            }

            // Unpurchased items get tag 2. Purchased ones get tag 1 for type 4 or a lookback
            // corner, tag 3 for type 21, and no tag otherwise.
            if(favoriteItem.getIs_purchased() == 0){
                viewHolder.vipText.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.vipText, 2);
            } else {
                if (favoriteItem.getType() == 4 || favoriteItem.isAddLookbackCorner()) {
                    viewHolder.vipText.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(viewHolder.vipText, 1);
                } else if (favoriteItem.getType() == 21) {
                    viewHolder.vipText.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(viewHolder.vipText, 3);
                }else { // 其他
                    viewHolder.vipText.setVisibility(View.GONE);
                }
            }
            viewHolder.programSource.setVisibility(View.GONE);
            if (isOpen) {
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }

            return convertView;
        }

        /**
         * Holds a row's views plus the item and position it was last bound to, and handles the
         * confirm-delete tap.
         */
        class ViewHolder implements View.OnClickListener{
            SwipeLayout swipeLayout;
            ImageView checkbox;
            RatioImageView poster;
            TextView name;
            TextView desc;
            TextView score;
            ImageView icon;
            TextView count;
            TextView programSource;
            TextView vipText;
            ImageView subjectFlag;
            ImageView playbackCorner;

            FavoriteListObject.FavoriteListItem item;
            int position;

            @Override
            public void onClick(View v) {
                final int viewId = v.getId();
                if (viewId == R.id.listview_sure_delete) {
                    // Animates the row's height down to 0 over 50 ms. The swiped row is closed
                    // first, then the animation starts.
                    final HeightAnimation heightAnimation = new HeightAnimation(swipeLayout, -1, 0);
                    heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {

                        }

                        public void onAnimationRepeat(Animation arg0) {

                        }

                        // Only after the collapse ends is the item removed from both the adapter
                        // and favoriteItems, keeping their positions aligned. It is then deleted
                        // on the server, with a reload that rebuilds the list.
                        public void onAnimationEnd(Animation arg0) {
                            swipeLayout.setVisibility(View.GONE);
                            heightAnimation.applyFinalHeight();
                            adapter.remove(item);
                            favoriteItems.remove(item);
                            deleteFavorites(item.getId(), true);
                        }
                    });
                    heightAnimation.setDuration(50);
                    FavoriteListAdapter.this.closeItem(position);
                    swipeLayout.startAnimation(heightAnimation);
                }
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }

    /**
     * Background colors for type 1 posters, picked by position modulo the array length of 8.
     */
    public static int[] posterColors = new int[] {
            -1141205, -7554740,
            -3309905, -11421721,
            -3239956, -11748941,
            -1072207, -2051762,
    };
}
