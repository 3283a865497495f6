/*
 * Shows a dialog for one room audience member: their avatar, their nickname and a gender icon
 * fetched by user id. Depending on the open type, it also shows buttons to gag the user, blacklist
 * them or toggle room manager. Factories pack the room id, the user and the open type into
 * arguments, and onCreateView reads them, binds the views and starts the lookups. The blacklist
 * lookup's reply sets the banned, padlocked and managerFlag fields, which the button listeners
 * later read to choose between adding and removing. Every action request dismisses the dialog when
 * its reply arrives and reports the outcome as a toast.
 */
package com.melsadex.join.mobile.live.anchor;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.entity.RoomUserListResponse;
import com.melsadex.join.mobile.live.entity.SelectUserBlacklistInfoResponse;
import com.melsadex.join.protocol.chunk.ServiceHelper;

/**
 * Expects arguments from one of the two factories, because onCreateView reads the room id, the
 * target user and the open type from them.
 */
public class AudienceFragment extends DialogFragment {
    private static final String LOG_TAG = "AudienceFragment";

    // the audience being operated
    private RoomUserListResponse.RoomUser targetUser;

    private ImageView closeImage;
    private ImageView headerImage;
    private LinearLayout bottomLayout;
    // operate buttons
    private Button blacklistButton, speakButton, managerButton;
    // text info
    private TextView nickNameText;
    private ImageView sexIcon;
    /**
     * Both default to true, so until loadBlacklistInfo gets a successful reply the speak and
     * blacklist buttons take the remove path.
     */
    private boolean banned = true;
    private boolean padlocked = true;
    /**
     * Zero means the user is not a manager. The value is copied from is_manager, sent as-is to
     * setRoomManager, and it picks which success toast is shown.
     */
    private int managerFlag = 0;

    private String roomId;
    /**
     * Only 1 and 2 come from the factories, and any value above 0 also starts the blacklist
     * lookup.
     */
    private int openUserType = 0; //0: 只显示观众信息；1: 不显示房管按钮；2: 显示全部操作按钮。

    @Override
    public void onStart() {
        super.onStart();
       //设置dialog的宽度
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then the window
        // changes are skipped.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 80% of the screen width truncated to an int: a 1080 px wide screen
            // gives 864 px. The height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
           //设置背景是否变暗
            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Zero leaves the screen behind the dialog undimmed.
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Opens with all three action buttons. The room id is stored with putSerializable and read
     * back with getString, which works because the stored value is a String.
     */
    public static AudienceFragment createWithUserType2(String roomid, RoomUserListResponse.RoomUser user) {
        AudienceFragment fragment = new AudienceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_audience", user);
        bundle.putSerializable("target_roomid", roomid);
        bundle.putSerializable("openFragmentUserType", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the same arguments as createWithUserType2 except open type 1, which hides the manager
     * button and its divider line.
     */
    public static AudienceFragment createWithUserType1(String roomid, RoomUserListResponse.RoomUser user) {
        AudienceFragment fragment =  new AudienceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_audience", user);
        bundle.putSerializable("target_roomid", roomid);
        bundle.putSerializable("openFragmentUserType", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Window setup comes first because requestFeature must run before any content is added to the
     * window. After that the views are bound, the arguments are read, and the open type decides
     * which actions are shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //把dialog的背景设为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
       //去除头部（Dialog）
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_fragment_audience, container, false);

        closeImage = (ImageView) view.findViewById(R.id.image_close);
        headerImage = (ImageView) view.findViewById(R.id.image_header);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        blacklistButton = (Button) view.findViewById(R.id.btn_add_in_blacklist);
        speakButton = (Button) view.findViewById(R.id.btn_speak);
        managerButton = (Button) view.findViewById(R.id.btn_set_manger);
        nickNameText = (TextView) view.findViewById(R.id.tv_name);
        sexIcon = (ImageView) view.findViewById(R.id.tv_icon_sex);

        // Listeners are bound before the lookups start, so a later setClickable(false) in
        // loadBlacklistInfo is not undone by setOnClickListener, which sets clickable back to
        // true.
        bindClickListeners();

        roomId = getArguments().getString("target_roomid");
        targetUser = (RoomUserListResponse.RoomUser) getArguments().getSerializable("target_audience");
        // The cast unboxes the Integer that a factory stored; without that key it would throw
        // here.
        openUserType = (Integer)getArguments().getSerializable("openFragmentUserType");

        // set fields
        Glide.with(headerImage.getContext()).load(targetUser.icon_url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(headerImage);
        nickNameText.setText(targetUser.nick_name);
        loadSexIcon();

        if (openUserType > 0) {
            loadBlacklistInfo();
            if (openUserType == 1) {
                managerButton.setVisibility(View.GONE);
                view.findViewById(R.id.sen_line).setVisibility(View.GONE);
                // Swaps the speak button's background for the right-side variant while the manager
                // button and divider are hidden.
                speakButton.setBackgroundResource(R.drawable.background_textview_profile_right);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        } else {

            // Type 0 shows only the avatar, the name and the gender icon, with no action row and
            // no blacklist lookup.
            bottomLayout.setVisibility(View.GONE);
        }

        return view;
    }

    // set onclick listener for those buttons
    private void bindClickListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudienceFragment.this.dismiss();
            }
        });

        blacklistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // padlocked true means the user is already on the blacklist, so the click removes
                // them. Operate type 0 maps to liveTypeIdTwo.
                if (!padlocked) {
                    addToBlacklistOrGag(0);
                } else {
                    removeFromBlacklistOrGag(0);
                }
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle for speaking: banned decides between gagging and lifting the
                // gag, and operate type 1 maps to liveTypeIdOne.
                if (!banned) {
                    addToBlacklistOrGag(1);
                } else {
                    removeFromBlacklistOrGag(1);
                }
            }
        });


        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Sends the current managerFlag unchanged. The reply handler reads the flag
                    // again to choose between the set and cancel toasts.
                    LiveApiClient.getInstance().setRoomManager(roomId, targetUser.user_id + "", managerFlag, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
                        @Override
                        public void onResponse(boolean isSuccess, BaseResponse response) {
                            // Every outcome closes the dialog first, then reports the result as a
                            // toast. A reply after the dialog is gone returns.
                            if (getActivity() == null) {
                                return;
                            }
                            AudienceFragment.this.dismiss();
                            if (response == null) {
                                ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
                                return;
                            }

                            if (response.ret == 0) {
                                if (managerFlag == 0) {
                                    ToastUtils.show(getActivity(), getString(R.string.set_somebody_room_manger,targetUser.nick_name));
                                } else {
                                    ToastUtils.show(getActivity(), getString(R.string.cannel_somebody_room_manger,targetUser.nick_name));
                                }
                            } else if(!TextUtils.isEmpty(response.ret_msg) && response.ret_msg.contains("the admin list are beyond the limit!")){
                                // Reached when ret is non-zero and ret_msg contains the
                                // admin-limit text; every other failure gets the generic toast.
                                ToastUtils.show(getActivity(), "操作失败，房管人数超过上限");
                            }else{
                                ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
                            }
                        }
                    });


            }
        });
    }

    private void loadSexIcon() {
        if (targetUser == null) {
            return;
        }

        // The first argument, 1, is passed as is. A null reply, unparsable JSON or a non-zero ret
        // leaves the layout's icon untouched.
        LiveApiClient.getInstance().getUserInfo(1, targetUser.user_id + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    UserInfoObject userInfoObject = JsonUtil.fromJson(response, UserInfoObject.class);
                    if (userInfoObject != null && userInfoObject.ret == 0) {
                        // Gender 1 shows the male icon, and every other value, including an unset
                        // one, shows the female icon.
                        if (userInfoObject.getGender() == 1) {
                            sexIcon.setImageResource(R.drawable.live_icon_sex_male);
                        } else {
                            sexIcon.setImageResource(R.drawable.live_icon_sex_female);
                        }
                    }
                }
            }
        });
    }

    // load blacklist info about this audience to check if it was forbidden
    private void loadBlacklistInfo() {
        if (targetUser == null) {
            return;
        }

        LiveApiClient.getInstance().selectUserBlacklistInfo("" + targetUser.user_id, roomId, SelectUserBlacklistInfoResponse.class,
                new ServiceHelper.ResponseCallback<SelectUserBlacklistInfoResponse>() {
                    @Override
                    public void onResponse(boolean success, SelectUserBlacklistInfoResponse response) {
                        // A null response or a non-zero ret dismisses the whole dialog, because
                        // the buttons would otherwise act on the default flag values. A reply
                        // after the dialog is gone returns.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response == null) {

                            ToastUtils.show(getActivity(), "获取用户相关信息失败");
                            AudienceFragment.this.dismiss();
                            return;
                        }

                        if (response.ret == 0) {
                            // isSecondTypeBlacklisted drives the speak button, and
                            // isFirstTypeBlacklisted drives the blacklist button.
                            banned = response.isSecondTypeBlacklisted();
                            padlocked = response.isFirstTypeBlacklisted();
                            managerFlag = response.is_manager;
                            Log.i(LOG_TAG, "isBaned:" + banned + ";isPadlock:" + padlocked + ";isManager:" + managerFlag);

                            if (banned) {
                                speakButton.setText("取消禁言");
                            } else {
                                speakButton.setText("禁言");
                            }

                            if (padlocked) {
                                blacklistButton.setText("移除黑名单");
                            } else {
                                blacklistButton.setText("加黑名单");
                            }

                            // build operation button status
                            if (managerFlag == 0) {
                                managerButton.setText("设为房管");
                            } else {
                                // For a manager, both restriction buttons are greyed and made
                                // unclickable.
                                managerButton.setText("取消房管");
                                blacklistButton.setTextColor(getResources().getColor(R.color.color_999999));
                                blacklistButton.setClickable(false);
                                speakButton.setTextColor(getResources().getColor(R.color.color_999999));
                                speakButton.setClickable(false);
                            }

                            // A restricted user gets the set-manager label with the button greyed
                            // and unclickable. This overrides the cancel label set above, so
                            // banned=true with managerFlag=1 leaves all three buttons unclickable.
                            if (banned || padlocked) {
                                managerButton.setText("设为房管");
                                managerButton.setTextColor(getResources().getColor(R.color.color_999999));
                                managerButton.setClickable(false);
                            }
                        }else {

                            ToastUtils.show(getActivity(), "获取用户相关信息失败");
                            AudienceFragment.this.dismiss();
                        }
                    }
                });

    }

    /**
     * add somebody in black list or gag
     *
     * @param operateType 黑名单还是禁言
     */
    private void addToBlacklistOrGag(final int operateType) {
        // Operate type 1 (speak) maps to liveTypeIdOne and any other value to liveTypeIdTwo. These
        // are the same constants BackListFragment uses for its gag list and its blacklist.
        String typeId = operateType == 1 ? LiveConstants.liveTypeIdOne : LiveConstants.liveTypeIdTwo;
        // The extra arguments 1L, null and 1 are passed unchanged on every add.
        LiveApiClient.getInstance().addUserToBlacklist("" + targetUser.user_id, roomId, typeId, 1L, null, 1, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean success, BaseResponse response) {
                if (getActivity() == null) {
                    return;
                }
                // Any reply, success or failure, closes the dialog before the toast is shown.
                AudienceFragment.this.dismiss();

                if (response == null) {
                    ToastUtils.show(getContext(), getString(R.string.operation_fail));
                    return;
                }

                if (response.ret == 0) {
                    if (operateType == 0) {
                        // String.format fills the nick name into the blacklist text for type 0;
                        // type 1 uses the gag text.
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.add_somebody_in_blacklist), targetUser.nick_name));
                    } else {
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.make_somebody_doesnot_speak), targetUser.nick_name));
                    }
                } else {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
                }
            }
        });
    }

    /**
     * Mirrors addToBlacklistOrGag with the same type-id mapping and reply handling, but uses the
     * remove and allow-speaking toasts. Here the type id comes before the room id, unlike in the
     * add call.
     */
    private void removeFromBlacklistOrGag(final int operateType) {
        String typeId = operateType == 1 ? LiveConstants.liveTypeIdOne : LiveConstants.liveTypeIdTwo;

        LiveApiClient.getInstance().removeUserFromBlacklist("" + targetUser.user_id, typeId, roomId, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean success, BaseResponse response) {
                if (getActivity() == null) {
                    return;
                }
                AudienceFragment.this.dismiss();

                if (response == null) {
                    ToastUtils.show(getContext(), getString(R.string.operation_fail));
                    return;
                }

                if (response.ret == 0) {
                    if (operateType == 0) {
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.remove_somebody_from_blacklist), targetUser.nick_name));
                    } else {
                        ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.cannel_somebody_speak), targetUser.nick_name));
                    }
                } else {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
                }
            }
        });
    }
}
