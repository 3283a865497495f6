/*
 * Shows a help page with two styled descriptions and, for a logged-in user, searches for that
 * user's online devices. Only a device whose user id matches AppConfig.userId and whose type is
 * "1" or "2" counts. state records the searching, not-found or found phase. The refresh control
 * may start a new search only outside the searching phase.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * 多屏小助手界面，展示搜索盒子功能，根据搜索结果展示已上线的机顶盒
 */
public class MultiScreenHelpFragment extends BaseFragment {

    private TextView titleBack;

    public final String TAG = MultiScreenHelpFragment.class.getSimpleName();
    private String name = "";
    private TextView titleText;
    private TextView quickSyncDesc;
    private TextView remoteDesc;
    private ProgressBar progress;
    private TextView topText;
    private View flushView;
    private View refreshAgain;
    /**
     * 0 means searching, 1 means nothing found, and 2 means a device is shown. The refresh
     * listener reads it.
     */
    private int state = 0;
    private View topHeader;
    /**
     * newInstance never puts "showSearch", so this stays true unless the arguments carry that key.
     */
    private boolean showSearch = true;

    public static MultiScreenHelpFragment newInstance(String name) {

        MultiScreenHelpFragment fragment = new MultiScreenHelpFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        name = getArguments().getString("name");
        showSearch = getArguments().getBoolean("showSearch", true);
        View view = inflater.inflate(R.layout.fragment_multiscreenhelp, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        titleBack = (TextView) view.findViewById(R.id.title_back);
        titleText = (TextView) view.findViewById(R.id.title_text);
        ViewStyler.style(titleBack);
        titleText.setText("多屏小助手");
        quickSyncDesc = (TextView) view.findViewById(R.id.text_color);
        // Html.fromHtml applies the font color tags to parts of the text.
        quickSyncDesc.setText(Html.fromHtml("<font  size='2' color='#F28300'>快速同步登录方式：</font>" +
                "<font  size='2' color='#333333'>打开APP“扫一扫”电视机二维码。</font>"));
        remoteDesc = (TextView) view.findViewById(R.id.tv_remote_desc);
        remoteDesc.setText(Html.fromHtml("<font  size='2' color='#333333'>手机可以当做遥控器使用，</font>" +
                "<font  size='2' color='#47D222'>有按键、数字、手势、语音</font>" +
                "<font  size='2' color='#333333'>多种模式，随心所意。</font>"));

        progress = (ProgressBar) view.findViewById(R.id.progress);
        topText = (TextView) view.findViewById(R.id.top_text);
        flushView = view.findViewById(R.id.flush);
        refreshAgain = view.findViewById(R.id.refresh_again);
        refreshAgain.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_multi_title)).getPaint().setFakeBoldText(true);
        topHeader = view.findViewById(R.id.top_header);
        if (showSearch) {
            topHeader.setVisibility(View.VISIBLE);
        } else {
            topHeader.setVisibility(View.GONE);
        }

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MultiScreenHelpFragment.this.getActivity().onBackPressed();
            }
        });

        refreshAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks during state 0 are ignored, so searches cannot overlap.
                if (state == 1 || state == 2) {
                    searchDevices();
                }
            }
        });

        searchDevices();

    }

    private void searchDevices() {

        // When loginState is not positive, nothing is searched and the views keep their layout
        // defaults.
        if (AppConfig.loginState > 0) {
            showSearching();
            OnLineDeviceHelper.fetchOnlineDevices(new OnLineDeviceHelper.DeviceListCallback() {
                @Override
                public void onDevicesLoaded(List<RespDevList.Device> devs) {

                    if (devs != null && devs.size() > 0) {
                        RespDevList.Device device = null;
                        // The loop does not stop at a match, so the last matching device wins. If
                        // the list is [own type "1", other user's, own type "2"], the type "2"
                        // device is shown.
                        for (RespDevList.Device dev : devs) {
                            if (dev.getUser_id() == AppConfig.userId) {
                                if (dev.getDevice_type().equals("1") || dev.getDevice_type().equals("2")) {
                                    device = dev;
                                }
                            }
                        }
                        // A non-empty list with no device of this user and type still counts as
                        // not found.
                        if (device == null) {
                            showNotFound();
                        } else {
                            showDevice(device);
                        }
                    } else {
                        showNotFound();
                    }
                }
            });
        }
    }

    private void showSearching() {

        state = 0;
        progress.setVisibility(View.VISIBLE);
        topText.setText("正在搜索设备...");
        refreshAgain.setVisibility(View.GONE);
    }

    private void showNotFound() {

        // Showing the refresh control only here means the user can retry after a failed search.
        state = 1;
        progress.setVisibility(View.GONE);
        topText.setText("暂未搜索到电视设备");
        refreshAgain.setVisibility(View.VISIBLE);
    }

    private void showDevice(RespDevList.Device dev) {

        // The refresh control stays hidden, as showSearching left it, while a device is shown.
        state = 2;
        progress.setVisibility(View.GONE);
        topText.setText("机顶盒已上线：" + dev.user_name + "  " + dev.getDevice_id());
    }
}
