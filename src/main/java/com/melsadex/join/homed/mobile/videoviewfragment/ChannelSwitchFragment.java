/*
 * Shows a translucent full-screen dialog that lists live channels fetched from the server so the
 * user can switch to another one. onCreateView reads the current channel id from the arguments,
 * binds the views and starts the request. The response callback filters the channels, and
 * populateList sets the adapter and scrolls near the current channel. Tapping a row reports that
 * channel's name and id to the OnFragmentListener and closes the dialog; tapping the blank area or
 * cancel only closes it. The listener is set only by the one-argument constructor, so an instance
 * rebuilt through the no-argument constructor has none, and row taps then only dismiss.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.FilterableArrayAdapter;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelSwitchFragment extends DialogFragment {
    public static String TAG = "ChannelSwitchFragment";

    private View spaceView;
    private TextView cancelView;
    private ListView listView;

    /**
     * Starts empty and is replaced wholesale by the parsed, filtered list when the response
     * arrives.
     */
    private List<ChannelListItem> channels = new ArrayList<ChannelListItem>();
    private OnFragmentListener callback;
    /**
     * Id of the channel now playing, read from the "id" argument; it drives the row highlight and
     * the scroll position. When it is null no row matches, because equals(null) is false.
     */
    private String channelId;

    /**
     * The id travels in the argument bundle, which survives fragment recreation; the listener is
     * passed through the constructor and does not.
     */
    public static ChannelSwitchFragment newInstance(String id, OnFragmentListener h) {
        System.out.println("ChannelSwitchFragment,create");
        ChannelSwitchFragment frag = new ChannelSwitchFragment(h);

        Bundle args = new Bundle();
        args.putString("id", id);
        frag.setArguments(args);

        return frag;
    }

    public ChannelSwitchFragment() {
    }

    public ChannelSwitchFragment(OnFragmentListener h) {
        this.callback = h;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The style is set here, before the dialog is built, so the window has no title and is
        // translucent and full screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("ChannelSwitchFragment,onCreateView");
        // Requires the fragment to come from newInstance, since getArguments() is dereferenced
        // without a check.
        this.channelId = getArguments().getString("id", null);

        View contentView = inflater.inflate(R.layout.frag_channel_switch, container, false);
        initViews(contentView);
        // The request is asynchronous, so the list is filled later in the response callback;
        // listView must already be bound by initViews because populateList uses it.
        loadChannels();

        return contentView;
    }

    private void initViews(View contentView) {
        System.out.println("ChannelSwitchFragment,initUI");
        spaceView = contentView.findViewById(R.id.channelswitch_space);
        spaceView.setOnClickListener(dismissListener);

        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        ViewStyler.applyIconFont(cancelView);
        cancelView.setOnClickListener(dismissListener);

        listView = (ListView) contentView.findViewById(R.id.channelswitch_listview);
    }

    private void loadChannels() {
        // Asks for page 1 with a page size of 500, so at most the first 500 channels the server
        // returns can be listed.
        String url = AppConfig.slaveServerUrl + "media/channel/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("pageidx", "1");
        params.put("postersize", AppConfig.avatarSize);
        params.put("pagenum", "500");
        params.put("pfflag", "1");
        params.put("hide", "0");

        // A null response is ignored, which leaves the list without an adapter.
        JSONApiHelper.callJSONAPI(MobileApplication.appContext, JSONApiHelper.CallbackType.ForceUpdate
                , url
                , params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    ChannelListObject chObj;
                    // If the parsed object has no channel list, nothing is updated and the list
                    // stays empty.
                    chObj = new GsonBuilder().create().fromJson(response, ChannelListObject.class);
                    if (chObj.getChnl_list() != null) {
                        channels = chObj.getChnl_list();

                        // keep only channels whose first live url is http
                        List<ChannelListObject.ChannelListItem> needRemoved = new ArrayList<ChannelListObject.ChannelListItem>();
                        for (ChannelListObject.ChannelListItem channelListItem : channels) {
                            if (channelListItem.getLivetv_url() == null
                                    || channelListItem.getLivetv_url().size() == 0
                                    || !channelListItem.getLivetv_url()
                                    .get(0).startsWith("http")) {
                                needRemoved.add(channelListItem);
                                continue;
                            }
                        }
                        channels.removeAll(needRemoved);
                        populateList();
                    }
                }
            }
        });
    }

    private void populateList() {
        listView.setAdapter(new ChannelAdapter(getActivity(), channels));

        int i;
        // Matching is by channel id. For a match at index 5 the list selects index 3, which leaves
        // two rows above it; a match at index 0 or 1 selects that index itself. The loop does not
        // stop at a match, so if an id appears twice the later one decides.
        for (i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChnl_id().equals(channelId)) {
                // scroll so that two channels above the current one stay visible
                if (i - 2 >= 0 && channels.get(i - 2) != null) {
                    listView.setSelection(i - 2);
                } else {
                    listView.setSelection(i);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Shared by the blank area and the cancel view, so both simply close the dialog.
     */
    OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Binds one row per channel and reuses inflated rows through a ViewHolder stored in the view
     * tag.
     */
    class ChannelAdapter extends FilterableArrayAdapter<ChannelListItem> {

        public ChannelAdapter(Context context, List<ChannelListItem> objects) {
            super(context, 0, objects);
        }

        class ViewHolder {
            TextView nameView;
            TextView playIconView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflation and view lookups happen only for new rows; recycled rows take their holder
            // from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_channel_switch, parent, false);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.channelswitch_name);
                holder.playIconView = (TextView) convertView.findViewById(R.id.playicon);

                ViewStyler.applyIconFont(holder.playIconView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ChannelListItem item = getItem(position);
            // A new listener is built on every bind, capturing this position's item, so a recycled
            // row reports the channel it currently shows and not the one it showed before.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (callback != null) {
                            callback.onChannelSwitch(item.getChnl_name(), item.getChnl_id(), null);
                        }
                        dismiss();
                    }
                }
            };

            // Both branches set the name colour and the icon visibility because a recycled row
            // keeps the state of its previous channel. The icon colour is set only in the
            // highlight branch, since the icon is invisible otherwise.
            if (item.getChnl_id().equals(channelId)) {
                holder.nameView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.playIconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.playIconView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_c));
                holder.playIconView.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(onClickListener);

            // Zero-pads the channel number to three digits, so 7 becomes "007"; the name view is
            // given only the channel name.
            String channelNumStr = String.format("%03d", item.getChnl_num());
            holder.nameView.setText(item.getChnl_name());

            return convertView;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
