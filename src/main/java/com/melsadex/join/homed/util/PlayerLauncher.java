/*
 * Turns a content type and id into an opened screen. A Builder gathers the parameters, and build()
 * creates the launcher, whose constructor copies them and at once runs dispatchPlayer. So building
 * alone can show a login dialog, call the PlayCallback, start an activity or send a network
 * request. For most types dispatchPlayer only prepares an ARouter postcard, and play() navigates
 * it afterwards. The useV2Player flag picks between two player routes that use different extra
 * keys; the v1 on-demand path may fetch the series id first and then navigate from the response
 * listener.
 */
package com.melsadex.join.homed.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

public class PlayerLauncher {
    private final static String TAG = "q";

    /**
     * This flag is static and shared by every launcher and is read during dispatch, so changing it
     * affects launchers built afterwards, not postcards already prepared.
     */
    public static boolean useV2Player = true;

    /* { Public Interface */
    public interface PlayCallback {
        /**
         * Called when the user has to log in before content of the given type can be opened.
         */
        void onPlayBlocked(int type, boolean shouldLogin);
    }

    /**
     * Shortcut for new Builder(...); chain the setters and end with build().
     */
    public static Builder createBuilder(Context context, int type, String programId) {
        return new Builder(context, type, programId);
    }

    /**
     * Setters return the builder for chaining. build() does more than construct, since dispatch
     * runs inside it.
     */
    public static class Builder {
        private Context context;
        private int type;
        private String programId;
        private long actionParam;
        private String labelParam;
        private String seriesId;
        private MusicPlayObject.MusicPlayItem musicItem;
        private int offTime;
        private String extraParam;
        private int extraFlag;
        private PlayCallback callback;

        /**
         * Dispatch sees these defaults unless they are changed: offTime 0, no music item, no extra
         * parameter and flag 0.
         */
        public Builder(Context context, int type, String programId) {
            this.context = context;
            this.type = type;
            this.programId = programId;
            this.offTime = 0;
            this.musicItem = null;
            this.extraParam = null;
            this.extraFlag = 0;
        }

        public int getType() {
            return type;
        }

        public String getProgramId() {
            return programId;
        }

        public long getActionParam() {
            return actionParam;
        }

        public Builder setActionParam(long actionParam) {
            this.actionParam = actionParam;
            return this;
        }

        public String getLabelParam() {
            return labelParam;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public Builder setSeriesId(String seriesId) {
            this.seriesId = seriesId;
            return this;
        }

        public MusicPlayObject.MusicPlayItem getMusicItem() {
            return musicItem;
        }

        public Builder setMusicItem(MusicPlayObject.MusicPlayItem musicItem) {
            this.musicItem = musicItem;
            return this;
        }

        public int getOffTime() {
            return offTime;
        }

        public String getExtraParam() {
            return extraParam;
        }

        public int getExtraFlag() {
            return extraFlag;
        }

        public Builder setCallback(PlayCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call creates a new launcher and dispatches again, so calling build() twice repeats
         * any dialog, callback or request.
         */
        public PlayerLauncher build() {
            return new PlayerLauncher(this);
        }
    }
    /* Public Interface } */

    private Builder builder;
    private Context context;

    /**
     * These fields mirror the builder values and are read only by dispatchPlayer and its
     * listeners.
     */
    private int type;
    private String programId;
    private long actionParam;
    private String labelParam;
    private String seriesId;
    private int offTime;
    private MusicPlayObject.MusicPlayItem musicItem;
    private String extraParam;
    private int extraFlag;
    private PlayCallback callback;

    /**
     * dispatchPlayer sets this for routed types and play() reads it. It stays null for types that
     * start an activity directly, stop early or have no route.
     */
    private Postcard postcard;
    /**
     * Only the class-name start for type 13 fills this.
     */
    private Intent intent;

    /**
     * Copies the builder values into fields and dispatches before returning. context must be able
     * to host a Dialog, because the permission check may show one.
     */
    public PlayerLauncher(Builder builder) {
        this.builder = builder;

        this.context = builder.context;
        this.type = builder.getType();
        this.programId = builder.getProgramId();
        this.actionParam = builder.getActionParam();
        this.labelParam = builder.getLabelParam();
        this.seriesId = builder.getSeriesId();
        this.musicItem = builder.getMusicItem();
        this.offTime = builder.getOffTime();
        this.extraParam = builder.getExtraParam();
        this.extraFlag = builder.getExtraFlag();
        this.callback = builder.callback;

        Log.d(TAG, "Type:" + type + " ProgramId:" + programId + " SeriesId:" + seriesId + " ActionParam:" + actionParam + " LabelParam:" + labelParam);


        dispatchPlayer();
    }

    /**
     * Chooses by type. Types 1, 2, 98, 4 and 99 check login only while
     * AppConfig.checkPlayPermission is on. Types 5, 9 and 22 always require loginState > 0 and
     * report a block through the callback instead of a dialog. Each early return leaves postcard
     * unset at that point.
     */
    private void dispatchPlayer() {

        switch (type) {
            case 1:
                if (AppConfig.checkPlayPermission) {
                    // The two checks run in order. Without loginState > 0 the dialog offers login;
                    // a user who is logged in but fails AppConfig.isLoggedIn() gets the dialog
                    // that only offers confirmation.
                    if (!isLoggedIn()) {
                        showAccessDialog(false);
                        return;
                    }
                    if (!AppConfig.isLoggedIn()) {
                        showAccessDialog(true);
                        return;
                    }
                }
                // v2 routes use upper-case EXTRA_ keys and v1 routes use short lower-case keys, so
                // the two sets are not interchangeable.
                if (useV2Player) {
                    postcard = ARouter.getInstance().build("/activity/channel/v2/player")
                            .withInt("EXTRA_PLAY_MODE", 1)
                            .withString("EXTRA_CHANNEL_ID", programId)
                            .withString("EXTRA_LABEL_PARAM", labelParam)
                            .withLong("EXTRA_ACTION_PARAM", actionParam);
                } else {
                    postcard = ARouter.getInstance().build("/activity/channel/v1/player")
                            .withInt("type", 1)
                            .withString("channelid", programId)
                            .withString("label", labelParam)
                            .withLong("action_param", actionParam);
                }
                break;

            case 2:
            case 98:
                if (AppConfig.checkPlayPermission) {
                    if (!isLoggedIn()) {
                        showAccessDialog(false);
                        return;
                    }
                    if (!AppConfig.isLoggedIn()) {
                        showAccessDialog(true);
                        return;
                    }
                }
                if (useV2Player) {
                    postcard = ARouter.getInstance().build("/activity/vod/v2/player")
                            .withInt("EXTRA_PROGRAM_TYPE", type)
                            .withString("EXTRA_PROGRAM_ID", programId)
                            .withString("EXTRA_SERIES_ID", seriesId)
                            .withLong("EXTRA_OFF_TIME", (long) offTime)
                            .withString("EXTRA_LABEL_PARAM", labelParam)
                            .withLong("EXTRA_ACTION_PARAM", actionParam);
                } else {
                    // v1 needs series_id. When it is missing, the video details are fetched,
                    // dispatch returns at once, and navigation happens in the listener rather than
                    // in play().
                    if (TextUtils.isEmpty(seriesId)) {
                        Log.w(TAG, "program's type is 2 or 98,need seriesId,try to get SERIES_ID ...");
                        ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // A null response opens nothing and reports nothing.
                                if (response != null) {
                                    Log.d(TAG, "getVideoInfo:" + response);
                                    VideoDetail videoDetail = new Gson().fromJson(response, VideoDetail.class);
                                    postcard = ARouter.getInstance().build("/activity/vod/v1/player")
                                            .withInt("type", 98)
                                            .withString("series_id", videoDetail.getSeries_id())
                                            .withLong("offtime", (long) offTime)
                                            .withString("label", labelParam)
                                            .withLong("action_param", actionParam);
                                    // vodid is added only when the series id differs from
                                    // programId: programId "A" with series "S" adds vodid "A", and
                                    // series "A" adds none.
                                    if (!videoDetail.getSeries_id().equals(programId))
                                        postcard.withString("vodid", programId);
                                    postcard.navigation();
                                }
                            }
                        });
                        return;
                    } else {
                        postcard = ARouter.getInstance().build("/activity/vod/v1/player")
                                .withInt("type", 98)
                                .withString("series_id", seriesId)
                                .withLong("offtime", (long) offTime)
                                .withString("label", labelParam)
                                .withLong("action_param", actionParam);
                        if (!seriesId.equals(programId))
                            postcard.withString("vodid", programId);
                    }
                }
                break;
            case 4:
            case 99:
                if (AppConfig.checkPlayPermission) {
                    if (!isLoggedIn()) {
                        showAccessDialog(false);
                        return;
                    }
                    if (!AppConfig.isLoggedIn()) {
                        showAccessDialog(true);
                        return;
                    }
                }
                // Same v2 route and extras as types 2 and 98; only the type value passed differs.
                if (useV2Player) {
                    postcard = ARouter.getInstance().build("/activity/vod/v2/player")
                            .withInt("EXTRA_PROGRAM_TYPE", type)
                            .withString("EXTRA_PROGRAM_ID", programId)
                            .withString("EXTRA_SERIES_ID", seriesId)
                            .withLong("EXTRA_OFF_TIME", (long) offTime)
                            .withString("EXTRA_LABEL_PARAM", labelParam)
                            .withLong("EXTRA_ACTION_PARAM", actionParam);
                } else {
                    // Same lookup pattern as above, but through the event details.
                    if (TextUtils.isEmpty(seriesId)) {
                        Log.w(TAG, "program's type is 4 or 99,need seriesId,try to get SERIES_ID ...");
                        ApiClient.getInstance().getEventDetail(programId, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    EventDetail e = new Gson().fromJson(response, EventDetail.class);
                                    // This v1 path maps types 4 and 99 to type 3. Unlike the
                                    // branch below, it always adds vodid, even when the fetched
                                    // series id equals programId.
                                    postcard = ARouter.getInstance().build("/activity/vod/v1/player")
                                            .withInt("type", 3)
                                            .withString("series_id", e.getSeries_id())
                                            .withLong("offtime", (long) offTime)
                                            .withString("label", labelParam)
                                            .withLong("action_param", actionParam)
                                            .withString("vodid", programId);
                                    postcard.navigation();
                                }
                            }
                        });

                        return;
                    } else {
                        // The v1 player gets type 3 here for both 4 and 99.
                        postcard = ARouter.getInstance().build("/activity/vod/v1/player")
                                .withInt("type", 3)
                                .withString("series_id", seriesId)
                                .withLong("offtime", (long) offTime)
                                .withString("label", labelParam)
                                .withLong("action_param", actionParam);
                        if (!seriesId.equals(programId))
                            postcard.withString("vodid", programId);
                    }
                }
                break;
            // After the login and item checks no postcard is built for music, so play() only logs.
            case 5:
                if (!isLoggedIn()) {
                    if (callback != null)
                        callback.onPlayBlocked(5, true);
                    return;
                }
                // A logged-in user without a music item gets no feedback beyond the log.
                if (musicItem == null) {
                    Log.w(TAG, "MusicPlayItem is null");
                    return;
                }
                break;
            // No action; play() will log a null postcard.
            case 7:
                break;
            case 8:
                // The news detail needs only the id and has no login check.
                postcard = ARouter.getInstance().build("/activity/news/detail")
                        .withString("news_id", programId);
                break;
            case 9:
                if (!isLoggedIn()) {
                    if (callback != null)
                        callback.onPlayBlocked(9, true);
                    return;
                }
                postcard = ARouter.getInstance().build("/activity/monitor/player")
                        .withString("channelid", programId);
                break;
            case 13:
                // Started here, during construction, rather than by play(). The class is resolved
                // by name, and if it is absent the error is logged and nothing opens.
                Class clazz;
                try {
                    clazz = Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity");
                    intent = new Intent(context, clazz);
                    intent.putExtra("EXTRA_STAR_ID", programId);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("error",e.toString());
                }
                break;
            case 21:
                //专题
                postcard = ARouter.getInstance().build("/activity/subject")
                        .withString("id", programId);
                break;
            case 22:
                // After both checks pass, no postcard is built for this type either.
                if (!isLoggedIn()) {
                    if (callback != null)
                        callback.onPlayBlocked(22, true);
                    return;
                }
                // An empty or null extraParam ends dispatch without any message.
                if (TextUtils.isEmpty(extraParam))
                    return;
                break;
            // Unknown types show the in-development toast and leave postcard null.
            default:
                showDevelopingToast();
                Log.d(TAG, "this program's type is " + type + ",application can not handle");
                break;
        }
    }

    /**
     * Navigates the postcard prepared during construction; calling play() again navigates again.
     */
    public void play() {
        if (postcard == null) {
            Log.w(TAG, "postcard is null");
            return;
        }
        postcard.navigation();
    }

    /**
     * Reads the shared AppConfig.loginState: any value above 0 counts as logged in, and 0 or
     * negatives do not.
     */
    private boolean isLoggedIn() {
        return AppConfig.loginState > 0;
    }

    /**
     * A short, centered toast with a fixed in-development message.
     */
    private void showDevelopingToast() {
        ToastUtils.show(Gravity.CENTER, context, "正在开发中，请在后续版本中体验", Toast.LENGTH_SHORT);
    }

    /**
     * Called only by the dialog's login button.
     */
    private void openLoginPage() {
        ARouter.getInstance().build("/activity/login")
                .navigation();
    }

    /**
     * forbidden picks the layout: true shows a single confirmation button, and false shows login
     * and continue-browsing buttons. The dialog cannot be cancelled by back or outside touch, so
     * only its buttons close it.
     */
    private void showAccessDialog(boolean forbidden) {
        final Dialog dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Uses 80% of the full screen width, so 1080 px gives 864 px; the int cast truncates.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        // dialog_left is the login button and dialog_center the confirmation button; dialog_right
        // keeps the user on the current screen.
        TextView content = dialogView.findViewById(R.id.dialog_content);
        TextView right = dialogView.findViewById(R.id.dialog_right);
        TextView login = dialogView.findViewById(R.id.dialog_left);
        TextView bt_ok = dialogView.findViewById(R.id.dialog_center);
        if (forbidden) {
            content.setText("当前账号不能播放，请联系管理员，联系方式：admin@support.example");
            bt_ok.setText("确定");
            bt_ok.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else {
            content.setText("登录之后才能播放，请先登录!");
            bt_ok.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            login.setText("立即登录");
            right.setText("继续浏览");
        }
        // Listeners are attached to all three buttons whatever their visibility. The login button
        // dismisses first and then routes to the login page.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLoginPage();
            }
        });

        // The continue and confirm buttons only dismiss.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
