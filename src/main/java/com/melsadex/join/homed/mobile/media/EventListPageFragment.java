/*
 * Shows one day's events for a channel in a pull-to-refresh list. newInstance stores the channel
 * id and a day offset as arguments, initView reads them, and initData wires the refresh handler
 * and starts the first load. loadEvents asks the API for events between the start of that day and
 * the start of the next. It drops items by status and by start time, then switches the page
 * between its loading, empty and content states. Tapping a row starts playback only for items with
 * status "-1" and closes the host activity.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.log.VideoTvLauncher;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventListPageFragment extends AbsBaseFragment{
    @BindView(R.id.pull_to_fresh_view)
    PtrHTFrameLayout ptrHTFrameLayout;
    @BindView(R.id.page_state)
    PageStateLayout mStateView;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.page_line)
    View verticalLine;
    String channelId;
    /**
     * Day offset relative to today, as passed from EventListFragment (0 today, -1 yesterday), not
     * a list position.
     */
    int index;
    public static EventListPageFragment newInstance(String channelId,int index){
        EventListPageFragment fragment = new EventListPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        channelId = getArguments().getString("channelId");
        index = getArguments().getInt("index");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
      // Pulling reloads the list; refreshComplete() is posted 500 ms after the reload starts,
      // whenever the response arrives.
      ptrHTFrameLayout.setPtrHandler(new PtrDefaultHandler() {
          @Override
          public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
              loadEvents();
              ptrHTFrameLayout.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      ptrHTFrameLayout.refreshComplete();
                  }
              }, 500);
          }

      });
        loadEvents();
    }
    /**
     * Each call shows the loading state and issues a new request, so a pull-to-refresh replaces
     * the whole list once the response arrives.
     */
    private void loadEvents(){
        showLoading();
        // The window is the half-open range from the start of day index to the start of day index
        // + 1. For example, index -1 runs from yesterday's start to today's start.
        final Long start =  TimeUtil.getDayStartOffset(index);
        final Long end =  TimeUtil.getDayStartOffset(index+1);

        // start and end are sent as decimal strings built by string concatenation, and the same
        // Long values are reused for filtering in the callback.
        ApiClient.getInstance().getEventList(channelId,1,200, start+"", end+"",null,"246x138", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                // A null or empty response body (TextUtils.isEmpty covers both) shows the empty
                // state without parsing.
                if (TextUtils.isEmpty(data)) {
                    showEmpty();
                    return;
                }

                Gson gson = new GsonBuilder().create();
                EventListObject listObject = gson.fromJson(data, EventListObject.class);
                List<EventListObject.EventListItem> items = listObject.getEvent_list();

                if (items != null && items.size() > 0) {
                    // Items to drop are collected first and removed with removeAll after the loop,
                    // because removing from items inside the for-each would throw
                    // ConcurrentModificationException.
                    List<EventListObject.EventListItem> removeItems = new ArrayList<>();
                    for (EventListObject.EventListItem item: items) {
                        // Status "1" and status "0" are always dropped. Other statuses, such as
                        // the "-1" that the click handler plays, survive only if their start time
                        // falls in the window.
                        if(item.getStatus().equals("1")){
                            removeItems.add(item);
                            continue;
                        }
                        if(item.getStatus().equals("0")){
                            removeItems.add(item);
                            continue;
                        }
                        // Kept only if start_time is at or after start and strictly before end; an
                        // event starting exactly at end belongs to the next day.
                        if((item.getStart_time()>=start&&item.getStart_time()<end))
                            continue;
                        removeItems.add(item);
                    }
                    // This modifies the list held by the parsed listObject in place.
                    items.removeAll(removeItems);

                    // If every item was filtered out, the page shows the empty state rather than
                    // an empty list.
                    if (items.size() == 0) {
                        showEmpty();
                    } else {
                        showContent();

                        // A new adapter is built on every successful load and replaces the
                        // previous one.
                        EventAdapter eventAdapter = new EventAdapter(getActivity(), items);
                       listView.setAdapter(eventAdapter);
                    }
                } else {
                    showEmpty();
                }
            }

        });
    }
    /**
     * Hides the refresh layout while loading. showEmpty and showContent both hide verticalLine,
     * and only showContent makes the refresh layout visible again.
     */
    private void showLoading() {
        ptrHTFrameLayout.setVisibility(View.GONE);
        mStateView.showLoadingView();
    }

    private void showEmpty() {
        verticalLine.setVisibility(View.GONE);
        ptrHTFrameLayout.setVisibility(View.GONE);
        mStateView.setResources(R.drawable.image_no_data, "暂无相关数据", false).show();
    }

    private void showContent() {
        verticalLine.setVisibility(View.GONE);
        ptrHTFrameLayout.setVisibility(View.VISIBLE);
        mStateView.loadingComplete();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_lookback_epg_page;
    }
    /**
     * List adapter over the filtered events, with row views reused through a ViewHolder stored in
     * each view's tag.
     */
    class EventAdapter extends BucketAdapter<EventListObject.EventListItem> {

        public EventAdapter(Activity activity, List<EventListObject.EventListItem> resList) {
            super(activity,2);
            setItems(resList);

        }

        @Override
        protected View createItemView(View reuseView, final int index, final EventListObject.EventListItem item, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // Rows are inflated and their child views looked up only when no reusable view is
            // given; a reused view gets its holder back from the tag.
            if (reuseView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.time = (TextView) view.findViewById(R.id.title);
                holder.poster = (ImageView) view.findViewById((R.id.img));
                holder.icon = view.findViewById(R.id.icon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) reuseView.getTag();
                view = reuseView;
            }
            // Without a poster list the row shows the bg_item drawable, which is also the
            // placeholder and error image for the remote poster.
            if (item.getPoster_list() != null) {
                ImageLoader.loadImageWithPlaceholderAndError(EventListPageFragment.this.getContext(), item.getPoster_list().getPostUrl(), R.drawable.bg_item,R.drawable.bg_item, holder.poster);
            } else {
                ImageLoader.loadResourceImage(R.drawable.bg_item, holder.poster);
            }

            holder.name.setText(item.getEvent_name());
            holder.name.setTextColor(getResources().getColor(R.color.black));
            String start = TimeUtil.formatHourMinute(item.getStart_time());
            String end   = TimeUtil.formatHourMinute(item.getEnd_time());
            // The time line is the formatted start and end times joined by a hyphen.
            holder.time.setText(String.format(Locale.getDefault(),"%s-%s",start,end));


            // The icon view is hidden on every row, including reused ones.
            holder.icon.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Only items with status "-1" react to a tap: playback starts for this channel
                    // and event, and then the host activity is finished.
                    if (item.getStatus().equals("-1")){
                        VideoTvLauncher.playEvent(EventListPageFragment.this.getContext(),channelId,item.getEvent_id(),item.getStart_time()+"","",4L);
                        getActivity().finish();
                    }

                }
            });

            return view;
        }

        class  ViewHolder {
            TextView name;
            TextView time;
            ImageView poster;
            View icon;
        }

    }
}
