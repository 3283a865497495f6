/*
 * Routes an incoming intent to another screen based on the integer extra EXTRA_ACTION_TYPE, which
 * defaults to 1. Types 1 and 4 start their target right away. Type 3 reads room extras and may
 * first ask the server whether the user is blacklisted. Type 2 fetches user info and then opens
 * user information, shows a message, shows a rejection dialog or opens the certification tip.
 * Network paths show a non-cancelable loading dialog until the callback runs, and once a target is
 * chosen the activity calls finish, directly or from a dialog button.
 */
package com.melsadex.join.mobile.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.DialogUtil;
import com.melsadex.join.mobile.live.anchor.SetPosterActivity;
import com.melsadex.join.mobile.live.audience.AudienceWatchLiveActivity;
import com.melsadex.join.mobile.live.certification.CertificateTipActivity;
import com.melsadex.join.mobile.live.certification.CertificationActivity;
import com.melsadex.join.mobile.live.entity.SelectUserBlacklistInfoResponse;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.protocol.chunk.ServiceHelper;

/**
 * 根据传入的动作类型分发到对应页面的中间类
 */
public class BoDispatchActivity extends Activity {

    int actionType;
    /**
     * Refers to this activity and is used inside callbacks and dialog builders.
     */
    Context context;
    /**
     * Held so the message dialog's button listener can dismiss it.
     */
    NormalDialog messageDialog;
    /**
     * Null until the first showProgress call; hideProgress checks for that.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A missing extra defaults to 1, so a launch without it goes to poster setup.
        actionType = getIntent().getIntExtra("EXTRA_ACTION_TYPE", 1);
        Logger.log("BoDispatchActivity", "actionType is:" + actionType);

        dispatchAction();
    }

    /**
     * 根据动作类型启动对应页面
     */
    private void dispatchAction() {
        // Values outside 1 to 4 are logged, and the activity closes with nothing started.
        switch (actionType) {
            case 1:
                dispatchSetPoster();
                break;

            case 2:
                dispatchUserInfo();
                break;
            case 3:
                dispatchLiveRoom();
                break;
            case 4:
                dispatchProgramList();
                break;
            default:
                Logger.log("BoDispatchActivity", "没有找到对应的action type");
                finish();
                break;
        }
    }

    private void showProgress() {
        // Each call builds a new dialog and overwrites the field, so hideProgress dismisses only
        // the latest one.
        progressDialog = DialogUtil.createLoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 进入设置海报
     */
    private void dispatchSetPoster() {

        // The login check runs first, so a logged-out user gets a toast and the activity closes
        // without opening the target.
        if (!isLoggedIn()) {
            ToastUtils.show(this, "请先登录");
            finish();
            return;
        }
        startActivity(new Intent(BoDispatchActivity.this, SetPosterActivity.class));
        finish();
    }

    /**
     * 进入用户信息
     */
    private void dispatchUserInfo() {
        if (!isLoggedIn()) {
            ToastUtils.show(this, "请先登录");
            finish();
            return;
        }

        // The user cannot dismiss the loading dialog; it stays until the response listener calls
        // hideProgress.
        showProgress();

        JSONApiHelper.StringResponseListener stringResponseListener = new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                // An empty response is treated as a failure to reach the server.
                if (TextUtils.isEmpty(response)) {
                    ToastUtils.show(context, "无法连接到服务器");
                    finish();
                    return;
                }
                Gson gson = new GsonBuilder().create();
                UserInfoObject userinfo = gson.fromJson(response, UserInfoObject.class);
                // A ret of 0 means success; any other value shows a failure toast and closes the
                // activity.
                if (userinfo.ret == 0) {
                    int role = userinfo.role;
                    String rejection;
                    // 主播角色且已有直播间时进入用户信息
                    if ((role == 1006 || role == 1008) && userinfo.getRoomId() > 0) {
                        Intent intent = new Intent(context, UserInformationActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        finish();
                    } else { // 非主播或未获取到直播间id时，继续申请流程
                        // The status codes are checked in order, and the 50198 branch also needs
                        // roomId 0. For example, status 50198 with a positive room id but a role
                        // other than 1006 or 1008 falls through to the last branch and opens
                        // CertificateTipActivity.
                        if (userinfo.getApplyStatus() == 50150) {
                            // The dialog branches do not finish here; the activity finishes when a
                            // dialog button is tapped.
                            showMessageDialog(getString(R.string.apply_already_submit));
                        } else if (userinfo.getApplyStatus() == 50199) {
                            // An empty rejection reason is replaced with a fixed fallback text
                            // before it is formatted into apply_reject.
                            if (!TextUtils.isEmpty(userinfo.getRejection())) {

                                rejection = context.getString(R.string.apply_reject, userinfo.getRejection());
                            } else {

                                rejection = context.getString(R.string.apply_reject, "相关信息未完善");
                            }
                            showCertificationDialog(rejection);


                        } else if (userinfo.getApplyStatus() == 50198 && userinfo.getRoomId() == 0) {
                            showMessageDialog("审核已通过，直播间尚未创建，请耐心等待");
                        } else {
                            Intent intent = new Intent(context, CertificateTipActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    ToastUtils.show(context, "获取用户信息失败");
                    finish();
                }
            }
        };
        // The result arrives later through the listener, and only the loading dialog is shown
        // until then.
        LiveApiClient.getInstance().getUserInfo(0, null, stringResponseListener);
    }

    /**
     * 进入直播间
     */
    private void dispatchLiveRoom() {
        String anchorId = getIntent().getStringExtra("EXTRA_ANCHOR_ID");
        String roomId = getIntent().getStringExtra("EXTRA_ROOM_ID");
        int statu = getIntent().getIntExtra("EXTRA_ROOM_STATUS", 0);

        // A status of 0, which is also the default when the extra is missing, opens
        // VideoLookBackActivity_KSY. A status of 1 checks the blacklist before joining as
        // audience, and 2 shows a frozen-room toast. Any other value starts nothing and leaves the
        // activity open.
        if (statu == 0) {
            Intent lookBackIntent = new Intent(context, VideoLookBackActivity_KSY.class);
            lookBackIntent.putExtra("from_page", 2);

            lookBackIntent.putExtra("anchor_user_id", anchorId);
            lookBackIntent.putExtra("PARAM_ROOM_ID", roomId);
            context.startActivity(lookBackIntent);
            finish();
        } else if (statu == 1) {
            enterAudienceRoom(anchorId, roomId);
        } else if (statu == 2) {
            ToastUtils.show(context, "该直播间被冻结");
            finish();
        }
    }

    // 进入观看
    private void enterAudienceRoom(final String anchorId, final String roomId) {
        showProgress();
        // The current user id is sent as a string. The room id is passed as it arrived and is null
        // if the extra was missing.
        LiveApiClient.getInstance().selectUserBlacklistInfo("" + AppConfig.userId, roomId, SelectUserBlacklistInfoResponse.class,
                new ServiceHelper.ResponseCallback<SelectUserBlacklistInfoResponse>() {
                    @Override
                    public void onResponse(boolean succeeded, SelectUserBlacklistInfoResponse response) {
                        hideProgress();
                        // A null response or a non-zero ret gives an error toast. Only a
                        // successful reply that is not first-type blacklisted opens
                        // AudienceWatchLiveActivity.
                        if (response != null && response.ret == 0) {
                            if (!response.isFirstTypeBlacklisted()) {
                                Intent intent = new Intent(context, AudienceWatchLiveActivity.class);
                                intent.putExtra("userid", anchorId);
                                intent.putExtra("PARAM_ANCHOR_ROOM_ID", "" + roomId);

                                context.startActivity(intent);
                            } else
                                ToastUtils.show(context, "你被主播禁止进入直播间");
                        } else
                            ToastUtils.show(context, "获取数据异常");

                        // Runs after every outcome of the check, so the activity closes whenever
                        // this callback fires.
                        finish();
                    }
                });
    }

    /**
     * 进入节目列表
     */
    private void dispatchProgramList() {
        // A missing sub-tree id defaults to 0 and is passed on to
        // BoProgramListActivity.createIntent.
        int subTreeId = getIntent().getIntExtra("EXTRA_BO_SUB_TREE_ID", 0);
        Intent intent = BoProgramListActivity.createIntent(context, subTreeId);
        context.startActivity(intent);
        finish();
    }

    /**
     * Neither an outside touch nor back dismisses this dialog. Both buttons finish the activity,
     * and the right one opens CertificationActivity first.
     */
    private void showCertificationDialog(String rejection) {
        new NormalDialog.DialogBuilder(context)
                .setDimAmount(0.2f)
                .setWidthRatio(0.65f)
                .setTitleVisible(false)
                .setTitleColor(context.getResources().getColor(R.color.black_light))
                .setContent(rejection)
                .setContentColor(context.getResources().getColor(R.color.black_light))
                .setLeftButtonText(context.getResources().getString(R.string.cancel))
                .setLeftButtonColor(context.getResources().getColor(R.color.color_blue))
                .setRightButtonText(context.getResources().getString(R.string.sure))
                .setRightButtonColor(context.getResources().getColor(R.color.color_blue))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, CertificationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .build().show();
    }

    /**
     * This class extends Activity rather than BaseActivity, so it has its own copy of the closing
     * one-button dialog, which also ignores outside touches.
     */
    protected void showMessageDialog(String validateMsg) {

        messageDialog = new NormalDialog.DialogBuilder(context)
                .setDimAmount(0.2f)
                .setWidthRatio(0.65f)
                .setTitleVisible(false)
                .setTitleColor(context.getResources().getColor(R.color.black_light))
                .setContent(validateMsg)
                .setContentColor(context.getResources().getColor(R.color.black_light))
                .setSingleButton(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMidButtonText(context.getResources().getString(R.string.sure))
                .setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        finish();
                    }
                })
                .build();
        messageDialog.show();
    }


    /**
     * 检查用户是否已登录
     *
     * @return
     */
    protected boolean isLoggedIn() {
        // Same positive-loginState check as BaseActivity, repeated because this class does not
        // inherit it.
        return AppConfig.loginState > 0;
    }

}
