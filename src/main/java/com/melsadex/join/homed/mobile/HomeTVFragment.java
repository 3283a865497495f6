/*
 * Shows the signed-in user's share list in a pull-to-refresh list, with one swipe row per item
 * that has a delete button. onCreateView sets up the title bar and calls initViews. initViews
 * builds an empty ShareListAdapter and hides both the list and the no-data panel until a response
 * arrives. onResume shows a login tip when AppConfig.loginState is below 1; otherwise it shows the
 * loading animation and calls loadShareList, which pull-to-refresh also calls. loadShareList
 * parses the response with Gson, fills the adapter and chooses among the list, loading and no-data
 * views. A row's delete button sends a delete request, collapses the row with a height animation
 * and then removes the item from the adapter.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.melsadex.join.anim.HeightAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeTVFragment extends BaseFragment {

    public final String TAG = HomeTVFragment.class.getSimpleName();
    /**
     * Made visible by onResume only while AppConfig.loginState is below 1, and hidden again once
     * it is 1 or more.
     */
    LinearLayout tipLoginLayout;
    TextView loginTextView;
    GifView loadingView;
    PtrHTFrameLayout ptrFrameLayout;
    ListView listView;
    LinearLayout noDataLayout;
    /**
     * Created once in initViews and shared by loadShareList, which replaces its contents, and by
     * the row holders, which remove items from it.
     */
    ShareListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tv, container, false);
        TextView backButton = (TextView) view.findViewById( R.id.title_back);
        backButton.setVisibility(View.VISIBLE);
        ViewStyler.applyStyle(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        TextView text = (TextView) view.findViewById(R.id.title_center);
        text.setText("回家看");
        TextView rightButton = (TextView) view.findViewById( R.id.title_right);
        rightButton.setText("给家人");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MyHomeActivity with the int extra "type" set to 113.
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra("type", 113);
                startActivity(intent);
            }
        });

        initViews(view);

        return view;
    }

    private void initViews(View rootView) {
        ptrFrameLayout = (PtrHTFrameLayout) rootView.findViewById(R.id.ptrFrameLayout);
        loadingView = (GifView) rootView.findViewById(R.id.loadingview);
        listView = (ListView) rootView.findViewById(R.id.listview);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata);
        // The adapter starts on an empty list, so getCount is 0 until the first successful
        // response; the null-response branch of loadShareList relies on that count.
        adapter = new ShareListAdapter(getActivity(), new ArrayList<ShareListObject.ShareListItem>());
        listView.setAdapter(adapter);
        // Both views stay hidden until loadShareList decides which one to show; until then only
        // the loading animation can be visible.
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadShareList();
                // refreshComplete is posted 300 ms after the request starts, whether or not the
                // response has arrived by then, so the pull header closes on a fixed delay.
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 300L);
            }
        });

        tipLoginLayout = (LinearLayout) rootView.findViewById(R.id.tip_login);
        loginTextView = (TextView) rootView.findViewById(R.id.textview_login);
        // After login, returning here runs onResume again, which checks loginState and loads the
        // list.
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loginState below 1 counts as logged out; the early return skips loading, so the list
        // and no-data views keep whatever visibility they had before.
        if (AppConfig.loginState < 1) {
            tipLoginLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            tipLoginLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadShareList();
        }
    }

    private void loadShareList() {
        // Each response replaces the adapter's whole contents rather than appending to them, so a
        // refresh reloads the full list from this one request.
        ApiClient.getInstance().getShareList(1, 500, "0", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // A null content is treated as a failed request: any rows already shown are kept,
                // and the no-data panel appears only when the adapter holds nothing.
                if (content != null) {
                    Gson gson = new Gson();
                    ShareListObject object = gson.fromJson(content, ShareListObject.class);
                    // A response that parses but has a missing or empty list hides the list and
                    // shows the no-data panel, but leaves the adapter's old items in place.
                    if (object.getList() != null && object.getList().size() > 0) {
                        adapter.replaceItems(object.getList());
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        System.out.println("获取分享数据失败");
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    // For example, if a refresh fails after one earlier successful load, getCount
                    // is above 0, so the old rows stay visible and only the loading animation is
                    // hidden.
                    if (adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rows are bound through the swipe library's array adapter so that its item manager can track
     * each row's SwipeLayout; getView inflates list_item_share1 itself, which is why the
     * superclass gets layout id 0.
     */
    public class ShareListAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<ShareListObject.ShareListItem> {

        public ShareListAdapter(Context context, List<ShareListObject.ShareListItem> objects) {
            super(context, 0, objects);
        }

        /**
         * Clears the list, adds every new item and then notifies the list view once; the list must
         * not be null, and loadShareList only passes a non-empty one.
         */
        public void replaceItems(List<ShareListObject.ShareListItem> list) {
            clear();
            addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Records whether the row was inflated here, so that at the end the item manager
            // initializes the row instead of updating a recycled one.
            boolean newView = false;
            ShareViewHolder holder = null;
            View view = convertView;
            // Setup that only needs to run once per inflated row happens here: finding views,
            // fixing colours, hiding the score and the divider, and storing the holder in the tag.
            if (view == null) {
                newView = true;
                holder = new ShareViewHolder();

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share1, parent, false);
                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                holder.sharerName = (TextView) view.findViewById(R.id.share_name);
                holder.sharerIcon = (RoundImageView) view.findViewById(R.id.sharer_icon);
                holder.shareTime = (TextView) view.findViewById(R.id.share_time);
                holder.shareReason = (TextView) view.findViewById(R.id.share_reason);
                holder.poster = (ImageView) view.findViewById(R.id.poster);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.name.setTextColor(getResources().getColor(R.color.color_9));
                holder.score = (TextView) view.findViewById(R.id.score);
                holder.score.setVisibility(View.GONE);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.playIcon = (TextView) view.findViewById(R.id.play_icon);
                ViewStyler.applyStyle(holder.playIcon);
                holder.playIcon.setTextColor(getResources().getColor(R.color.color_9));
                holder.playTimes = (TextView) view.findViewById(R.id.play_times);
                holder.deleteButton = (Button) view.findViewById(R.id.listview_sure_delete);
                holder.programSource = (TextView) view.findViewById(R.id.program_source);
                View hidenDivider = view.findViewById(R.id.divider);
                hidenDivider.setVisibility(View.INVISIBLE);
                ViewStyler.applyStyle(holder.programSource);
                view.setTag(holder);
            } else {
                holder = (ShareViewHolder) view.getTag();
            }

            // Swipe dragging is turned off on every bind, so a row cannot be opened by hand; the
            // delete path closes the row with closeItem.
            holder.swipeLayout.setSwipeEnabled(false);
            ShareListObject.ShareListItem item = getItem(position);
            // The holder keeps the item and position bound right now, because a recycled view is
            // rebound to another item and the delete click must act on the current one.
            holder.item = item;
            holder.position = position;
            holder.sharerName.setText(item.getSharer_name());
            holder.shareTime.setText(TimeUtil.formatDateTime(item.getShare_time()));
            holder.shareReason.setText(item.getReason());
            // The poster is cleared when there is no URL, so that a recycled row does not keep the
            // image of the item it showed before.
            if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
                ImageLoader.getInstance(holder.poster.getContext()).displayImage(item.getPoster_list().getPostUrl(), holder.poster);
            } else {
                holder.poster.setImageDrawable(null);
            }
            final ShareViewHolder viewHolder = holder;
            // The listener is set again on every bind and passes the click to the holder, whose
            // onClick acts only on the delete button's id.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.onClick(view);
                }
            });
            holder.name.setText(item.getName());
            // Shows the show count followed by a fixed suffix, for example 12 becomes "12次".
            holder.playTimes.setText(item.getShowTimes() + "次");
            if (!TextUtils.isEmpty(item.getDesc())) {
                holder.desc.setText(item.getDesc());
            } else {
                // The empty text is set on purpose so that a recycled row does not keep the
                // description of its previous item.
                holder.desc.setText("");
            }
            IconHelper.getInstance().setIcon(holder.programSource, item.getProvider_id());

            // the swipe adapter binds newly inflated rows and recycled rows differently
            if (newView) {
                mItemManger.initialize(view, position);
            } else {
                mItemManger.updateConvertView(view, position);
            }

            return view;
        }


        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Caches a row's views together with the item and position bound to it, and handles that
         * row's delete button.
         */
        class ShareViewHolder implements View.OnClickListener {
            ShareListObject.ShareListItem item;
            TextView sharerName, shareTime, shareReason;
            TextView name, desc, score, playTimes, playIcon, programSource;
            ImageView poster;
            SwipeLayout swipeLayout;
            Button deleteButton;
            RoundImageView sharerIcon;
            int position;

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.listview_sure_delete) {
                    // The delete request is sent first, and its response is only logged; the row
                    // is removed from the adapter once the animation ends, whatever the server
                    // answers.
                    ApiClient.getInstance().deleteShare(item.getId(), item.getShare_id(), new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            Log.d(TAG, "content=" + content);
                        }
                    });
                    // Animates the swipe layout's height toward 0 for 50 ms before the item leaves
                    // the adapter.
                    final HeightAnimation heightAnim = new HeightAnimation(swipeLayout, -1, 0);
                    heightAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Resetting the animation before removal matters because remove
                            // notifies the list, and the collapsed view may then be recycled for
                            // another row.
                            heightAnim.reset();
                            adapter.remove(item);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    heightAnim.setDuration(50);
                    // The open swipe item at this position is closed before the collapse starts,
                    // so the item manager no longer counts the row as open.
                    ShareListAdapter.this.closeItem(position);
                    swipeLayout.startAnimation(heightAnim);
                }
            }
        }
    }
}
