/*
 * Full-screen landscape player for the camera video tied to one alarm, with buttons that act on
 * that alarm. start packs the alarm record and a play type into extras, initListeners unpacks
 * them, and onCreate sets up the player and controller. Each onResumeFragments calls loadPlayInfo,
 * which fetches channel info, builds a look-back or live URL and hands it to the video view.
 * Controller buttons open dialogs that dial the reporter or call AlarmApi to report, submit or
 * relieve the alarm. Picking an hour stores pickedTime and reloads the stream as a look-back of
 * that hour.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.alarm.R;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.api.ContentApi;
import com.melsadex.alarm.base.BaseActivity;
import com.melsadex.alarm.call.AlarmActionHandler;
import com.melsadex.alarm.data.alarm.BaseAlarmResponse;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.data.alarm.TreatedListResponse;
import com.melsadex.alarm.database.AlarmDatabase;
import com.melsadex.alarm.util.DateUtil;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.weight.DialogButtonListener;
import com.melsadex.alarm.weight.MediaControllerB;
import com.melsadex.alarm.weight.VideoTextureSurface;
import com.melsadex.alarm.weight.dialog.AlertDialogBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 全屏播放监控视频的Activity
 */

public class MonitorFullScreenBActivity extends BaseActivity {
    @BindView(R.id.videoView)
    VideoTextureSurface mVideoView;
    @BindView(R.id.mediaController)
    MediaControllerB mediaControllerB;

    /**
     * Comes from the intent extras in initListeners and is read by the title, the URL builder and
     * every alarm action.
     */
    TreatedListResponse.TreatedList.TreatedInfo alarmInfo;
    // type = {0:lookback/otherwise:live}
    private int playType = 0;//0:lookback;1:live
    /**
     * Holds the last URL handed to the video view.
     */
    String playUrl;
    String posterAddress;
    /**
     * Used here only to dial the reporter's phone number.
     */
    AlarmActionHandler operator;
    /** Start of the hour picked for look-back, 0 for the alarm's own window. */
    long pickedTime;

    public static void start(Context context, TreatedListResponse.TreatedList.TreatedInfo info, int type) {
        Intent starter = new Intent(context, MonitorFullScreenBActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AlarmListItem", info);
        // The int is stored as a boxed Integer. Bundle.getInt in initListeners still reads it
        // back, because the stored object is an Integer.
        bundle.putSerializable("type", type);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // initPlayer and the title lines below read playType and alarmInfo, so both must already
        // be set from the intent by initListeners.
        initPlayer();
        initOperator();
        mediaControllerB.setTitle(alarmInfo.getAddress() + " " + alarmInfo.getAlarmMan() + " " + alarmInfo.getAlarmType());
        mediaControllerB.setMonitorTime(DateUtil.formatTime(alarmInfo.getAlarmTime()));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so returning to this screen rebuilds the URL and restarts loading.
        // pickedTime is kept, so a chosen hour stays in effect.
        loadPlayInfo(alarmInfo.getMonitorId());
    }

    private void loadPlayInfo(String programId) {
        ContentApi.getInstance().getChannelInfo(this, programId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> objectResult) {
                // A null body is ignored, and the current playback and controller state are left
                // unchanged.
                if (objectResult.body() == null) return;
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                MonitorInfo response = gson.fromJson(objectResult.body(), MonitorInfo.class);
                // A ret of 0 means channel info was found. Any other value shows the no-monitor
                // view instead of building a URL.
                if (response.getRet() == 0) {
                    posterAddress = response.getPoster();
                    Logger.log("posterAddress:" + posterAddress);
                    if (mVideoView != null)
                        mVideoView.stopPlayback();
                    ImageLoader.loadImage(posterAddress, mediaControllerB.getCoverImage());
                    mediaControllerB.setPlayState(false);
                    mediaControllerB.showCover();

                    // Only the first play address from the response is used.
                    String playAddress = response.getPlayUrls().get(0);
                    String playtoken = response.getPlayToken();
                    List<String> rates = response.getRates();
                    Uri.Builder url = Uri.parse(playAddress).buildUpon();
                    // Look-back is used when the screen was opened as look-back or when an hour
                    // has been picked, even if it was opened in live mode.
                    if (playType == 0 || pickedTime > 0) {
                        url.appendQueryParameter("playtype", "lookback");
                        long alarmTime = alarmInfo.getAlarmTime();//发生时间
                        long gapTime = System.currentTimeMillis() - alarmTime;
                        long endTime;
                        // The end of the window depends on how long ago the alarm fired. If it
                        // fired 10 minutes ago, the gap is over 300000 ms, so the window ends 5
                        // minutes after the alarm. If it fired 30 seconds ago, it ends 30 seconds
                        // after. If it fired 2 minutes ago, it ends 2 minutes after. With the
                        // fixed start 5 minutes before the alarm, the window spans 10, 5.5 or 7
                        // minutes.
                        if (gapTime > 300000L) {
                            endTime = alarmTime + 300000L;
                        } else if (gapTime < 60000L) {
                            endTime = alarmTime + 30000L;
                        } else {
                            endTime = alarmTime + 120000L;
                        }
                        // lookback starts 5 minutes before the alarm; a picked hour is played whole
                        long startTime = alarmTime - 300000L;
                        // A picked hour replaces both bounds with [pickedTime, pickedTime +
                        // 3600000 ms], which is exactly one hour.
                        if (pickedTime > 0) {
                            startTime = pickedTime;
                            endTime = pickedTime + 3600000L;
                        }
                        // The pattern is built without a time zone, so both times are rendered in
                        // the device's default zone.
                        url.appendQueryParameter("starttime", DateUtil.format(new Date(startTime), new SimpleDateFormat("yyyyMMddHHmmss")));
                        url.appendQueryParameter("endtime", DateUtil.format(new Date(endTime), new SimpleDateFormat("yyyyMMddHHmmss")));
                        // Mode 1 marks look-back and mode 2 marks live for the controller. The
                        // event times are set only for look-back.
                        mediaControllerB.setEventTime(startTime, endTime);
                        mediaControllerB.setPlayMode(1);
                    } else {
                        url.appendQueryParameter("playtype", "live");
                        mediaControllerB.setPlayMode(2);
                    }
                    url.appendQueryParameter("protocol", "http");
                    url.appendQueryParameter("accesstoken", AppConfig.accessToken);
                    url.appendQueryParameter("programid", programId + "");
                    // When the response carries no play token, a fixed literal is sent as
                    // playtoken.
                    if (TextUtils.isEmpty(playtoken)) {
                        url.appendQueryParameter("playtoken", "ABCDEFGHIGK");
                    } else {
                        url.appendQueryParameter("playtoken", playtoken);
                    }
                    url.appendQueryParameter("auth", "no");
                    // The rate parameter is added only when the list is non-empty and contains one
                    // of the labels pickRate knows.
                    if (rates != null && rates.size() > 0) {
                        String rate = pickRate(rates);
                        if (!TextUtils.isEmpty(rate))
                            url.appendQueryParameter("rate", rate);
                    }
                    playUrl = url.build().toString();
                    // Playback does not start here. The prepared listener in initPlayer starts it.
                    mVideoView.setVideoPath(playUrl);
                } else {
                    mediaControllerB.showNoMonitor();
                }
            }

            @Override
            public void onError(Response<String> objectResult) {
                super.onError(objectResult);
                mediaControllerB.showNoMonitor();
            }
        });
    }

    // 优先级: shd, hd, sd, org, ld
    private String pickRate(List<String> rates) {
        // Returns the first label present in the order given above, or null when none of the five
        // appear. For example, ["ld","sd"] yields "sd", and ["4k"] yields null, so no rate
        // parameter is sent.
        String pickRate = null;
        if (rates.contains("shd")) {
            pickRate = "shd";
        } else if (rates.contains("hd")) {
            pickRate = "hd";
        } else if (rates.contains("sd")) {
            pickRate = "sd";
        } else if (rates.contains("org")) {
            pickRate = "org";
        } else if (rates.contains("ld")) {
            pickRate = "ld";
        }
        return pickRate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_full_screen_b;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        Bundle bundle = getIntent().getExtras();
        alarmInfo = (TreatedListResponse.TreatedList.TreatedInfo) bundle.getSerializable("AlarmListItem");
        // Defaults to 0, which is look-back, when no type was passed.
        playType = bundle.getInt("type", 0);
    }

    private void initPlayer() {
        mVideoView.setOpenVideoInIdle(true);
        mVideoView.setMediaController(mediaControllerB);
        // Only type 1 (live) hides the operation buttons; every other value shows them.
        mediaControllerB.setOperationButtonVisibility(playType == 1 ? View.INVISIBLE : View.VISIBLE);//1:live;0:playBack
        mVideoView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                // Starts the stream as soon as it is ready and switches the controller to its
                // playing, full-screen state.
                mVideoView.start();
                mediaControllerB.setPlayState(true);
                mediaControllerB.showFullScreenControls();
            }
        });
        mVideoView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer player, int what, int extra) {
                // Maps error extras 404 and 401 to specific messages and shows any other code in a
                // generic one. Every error then stops playback and leaves the screen. Returning
                // true marks the error as handled.
                if (extra == 404) {
                    Toast.makeText(MonitorFullScreenBActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                } else if (extra == 401) {
                    Toast.makeText(MonitorFullScreenBActivity.this, "鉴权失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MonitorFullScreenBActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
                }
                mVideoView.stopPlayback();
                onBackPressed();
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player) {
                // The message dialog is shown and the activity finishes right away.
                showMessageDialog("播放完成");
                finish();
            }
        });
        mediaControllerB.setClickListener(new MediaControllerB.ControllerListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onCallClick() {
                showCallDialog();
            }

            @Override
            public void onReportClick() {
                showReportDialog();
            }

            @Override
            public void onSubmitClick() {
                showRemarkDialog();
            }

            @Override
            public void onRelieveClick() {
                showReleaseDialog();
            }

            @Override
            public void onDetailClick() {
                onBackPressed();
            }

            @Override
            public void onSwitchTimeClick() {
                // The picked date becomes pickedTime, and reloading makes loadPlayInfo play that
                // whole hour as look-back.
                TimePickerDialogFragment picker = new TimePickerDialogFragment();
                picker.setOnTimePickListener(new TimePickerDialogFragment.OnTimePickListener() {
                    @Override
                    public void onTimePicked(Date date) {
                        pickedTime = date.getTime();
                        loadPlayInfo(alarmInfo.getMonitorId());
                    }
                });
                picker.show(getSupportFragmentManager(), "TimePickerDialogFragment");
            }

            @Override
            public void onFullScreenClick() {

            }
        });
    }

    private void initOperator() {
        // Passes a listener that overrides nothing. In this class, operator is used only by the
        // call dialog.
        operator = new AlarmActionHandler(this, new AlarmActionHandler.ActionListener() {

        });
    }

    // 致电提示框
    void showCallDialog() {
        // Shows the reporter and phone number, and dials only when the user confirms.
        new AlertDialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("致电确定")
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setSubContent("电话：" + alarmInfo.getPhone())
                .setSubContentVisible(true)
                .setContent("报警人：" + alarmInfo.getAlarmMan())
                .setContentColor(getResources().getColor(R.color.black_light))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelTextColor(getResources().getColor(R.color.color_blue))
                .setConfirmText(getResources().getString(R.string.sure))
                .setConfirmTextColor(getResources().getColor(R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(final String text, final View mrootview, final Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(final String text, final View mrootview, final Dialog dialog) {
                        dialog.dismiss();
                        operator.dial(alarmInfo.getPhone());
                    }
                })
                .build()
                .show();
    }

    // 上报提示框
    void showReportDialog() {
        new AlertDialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("上报确认")
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setInputHint("上报理由（必填）")
                .setContentVisible(false)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelTextColor(getResources().getColor(R.color.color_blue))
                .setConfirmText(getResources().getString(R.string.sure))
                .setConfirmTextColor(getResources().getColor(R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(final String text, final View mrootview, final Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(final String text, final View mrootview, final Dialog dialog) {
                        // An empty reason keeps the dialog open and shows a toast. Only a
                        // non-empty reason dismisses it and sends the report.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.show(MonitorFullScreenBActivity.this, "上报理由不能为空");
                        } else {
                            dialog.dismiss();
                            reportAlarm(text);
                        }
                    }
                })
                .build()
                .show();
    }

    // 提交提示框
    void showRemarkDialog() {
        new AlertDialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("提交确定")
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setInputHint("备注（选填）")
                .setContent("")
                .setContentVisible(false)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelTextColor(getResources().getColor(R.color.color_blue))
                .setConfirmText(getResources().getString(R.string.sure))
                .setConfirmTextColor(getResources().getColor(R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(final String text, final View mrootview, final Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(final String text, final View mrootview, final Dialog dialog) {
                        // The remark is optional, so an empty text is submitted as is.
                        dialog.dismiss();
                        submitAlarm(text);
                    }
                })
                .build()
                .show();
    }

    private void reportAlarm(String reason) {
        AlarmApi.getInstance().reportAlarm(this, "" + alarmInfo.getId(), AlarmConstants.userId, reason, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A null parse result or a non-zero code counts as failure. The server's msg is
                // shown when present, and a generic failure text otherwise.
                TResponse<Boolean> t = JsonUtil.fromJsonTResponse(response.body(), Boolean.class);
                if (t != null && t.code == 0) {
                    showMessageDialog("上报成功");
                } else {
                    showMessageDialog(t == null || TextUtils.isEmpty(t.msg) ? "上报失败" : t.msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showMessageDialog("上报失败");
            }
        });
    }

    private void submitAlarm(String remark) {
        AlarmApi.getInstance().submitAlarm(this, AlarmConstants.userId, "" + alarmInfo.getId(), remark, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseAlarmResponse t = JsonUtil.fromJson(response.body(), BaseAlarmResponse.class);
                if (t != null && t.code == 0) {
                    // Records the submission locally under the alarm id and the user, only after
                    // the server returns code 0.
                    AlarmDatabase.saveRecord(alarmInfo.getId(), AlarmConstants.userId);
                    showMessageDialog("提交成功");
                } else {
                    showMessageDialog("提交失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showMessageDialog("提交失败");
            }
        });
    }

    // 解除报警，成功后提示
    void showReleaseDialog() {
        // Sends the relieve request immediately, with no confirmation step. The alarm time is
        // converted from milliseconds to seconds; for example, 1500000 ms is sent as 1500.
        AlarmApi.getInstance().relieveAlarm(this, AlarmConstants.userId, "" + alarmInfo.getId(), alarmInfo.getAlarmTime() / 1000L, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseAlarmResponse t = JsonUtil.fromJson(response.body(), BaseAlarmResponse.class);
                if (t != null && t.code == 0) {
                    showReleaseSuccess();
                } else {
                    showMessageDialog("解除失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showMessageDialog("解除失败");
            }
        });
    }

    private void showReleaseSuccess() {
        // Success dialog with a single button that names the relieved alarm.
        NormalDialog.DialogBuilder builder = new NormalDialog.DialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitleVisible(true)
                .setTitle("解除成功")
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setContent(alarmInfo.getAddress() + " " + alarmInfo.getAlarmMan() + " " + alarmInfo.getAlarmType() + "\n已解除")
                .setContentColor(getResources().getColor(R.color.black))
                .setMidButtonText(getResources().getString(R.string.sure))
                .setSingleButton(true);
        // the builder's listener is read at click time, so it can close the dialog built from it
        final NormalDialog dialog = builder.build();
        builder.setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View mrootview) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
