/*
 * Shows one channel's name and a checkbox for hiding it from a member. Toggling the box sends
 * set_hide or cancel_hide for the member and channel given in the arguments, and a failed reply
 * flips the box back. The reverting flag ties the listener to the failure path, so flipping back
 * doesn't send a request of its own.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ChannelListObject;

import cn.melsadex.android.net.cache.JSONApiHelper;

import org.json.JSONObject;

/**
 * The settings of one channel: in member mode, whether the member "userid" sees it (the super
 * user hides it with media/channel/set_hide and shows it again with cancel_hide).
 */
public class ChannelSetFragment extends Fragment {
    /**
     * Read from the "data" argument in onCreateView; setHidden takes its channel id from here.
     */
    ChannelListObject.ChannelListItem item;
    CheckBox hidden;
    /**
     * True only while the failure path resets the checkbox, so the listener ignores that change.
     */
    boolean reverting;

    public static ChannelSetFragment newInstance(ChannelListObject.ChannelListItem item, Boolean isMember, String parentId) {
        ChannelSetFragment fragment = new ChannelSetFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        // A null isMember is stored as false.
        args.putBoolean("member", isMember != null && isMember);
        args.putString("userid", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item = (ChannelListObject.ChannelListItem) getArguments().getSerializable("data");
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(getActivity());
        name.setText(item.getChnl_name());
        column.addView(name);
        hidden = new CheckBox(getActivity());
        hidden.setText("对该成员隐藏");
        // The box starts checked when the item's is_hide is 2. It is disabled outside member mode,
        // so it can be toggled only when a member's settings are shown.
        hidden.setChecked(item.getIs_hide() == 2);
        hidden.setEnabled(getArguments().getBoolean("member"));
        column.addView(hidden);
        hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!reverting) {
                    setHidden(isChecked);
                }
            }
        });
        return column;
    }

    void setHidden(final boolean hide) {
        // All parameters travel in the query string, and no body params are passed. The member id
        // comes from the "userid" argument.
        String url = AppConfig.slaveServerUrl + (hide ? "media/channel/set_hide" : "media/channel/cancel_hide")
                + "?accesstoken=" + AppConfig.accessToken + "&userid=" + getArguments().getString("userid") + "&chnlid=" + item.getChnl_id();
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // Starts at -1 so that a reply which fails to parse counts as a failure.
                int ret = -1;
                try {
                    ret = new JSONObject(content).optInt("ret", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the box is set back to !hide, its state before the tap. Because
                // reverting is set, that change doesn't call setHidden, which would otherwise send
                // the opposite request. Nothing happens if the fragment is already detached.
                if (getActivity() != null && ret != 0) {
                    Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                    reverting = true;
                    hidden.setChecked(!hide);
                    reverting = false;
                }
            }
        });
    }
}
