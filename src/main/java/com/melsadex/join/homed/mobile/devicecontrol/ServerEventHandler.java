/*
 * Receives push messages from a long-lived server connection and turns each message code into an
 * app action: opening a live channel, video or programme player, switching the chat server
 * address, relaying data on the event bus, or logging the user out. getConnection creates the
 * shared ConnectionManager once and registers a MessageListener, whose handleMessage parses the
 * message body as JSON and dispatches on msg.what. Every other static method here dereferences the
 * static connection field, so getConnection must run before any message arrives or any of them is
 * called. Player launches that need more data first query the slave server asynchronously and
 * start the activity only from the response callback.
 */
package com.melsadex.join.homed.mobile.devicecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.melsadex.android.bus.BusProvider;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.connection.ConnectionManager;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.yangquan.wxapi.WXPayEntryActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑控制类
 */

public class ServerEventHandler {
    static final String LOG_TAG = "b";

    /**
     * Shared by all static methods and null until getConnection runs; its context is used for
     * every toast, database lookup and activity start below.
     */
    public static ConnectionManager connection;
    /**
     * Kept in a static field so the callback registered on the connection stays reachable for the
     * life of the process.
     */
    public static MessageListener listener;
    RespDevList.Device device = null;

    /**
     * Synchronized so two threads calling at the same moment cannot create two listeners; later
     * calls return the existing instance and ignore their context argument, so only the first
     * caller's context reaches ConnectionManager.getInstance.
     */
    public synchronized static ConnectionManager getConnection(Context context) {
        if (null == connection) {
            connection = ConnectionManager.getInstance(context);
            listener = new MessageListener();
            connection.setMessageCallback(listener);
        }
        return connection;
    }

    /**
     * Callback attached to the connection once in getConnection; handleMessage is the single entry
     * point for every server push, keyed by msg.what.
     */
    public static class MessageListener implements ConnectionManager.MessageCallback {

        /**
         * Nothing in this class reacts to closure; handleMessage calls connect only for codes 5
         * and 1001.
         */
        @Override
        public void onClosed() {
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            try {
                String content = (String) msg.obj;
                // An empty or null body leaves an empty object, so codes that need no payload
                // still dispatch, while codes that read required keys throw JSONException and are
                // dropped by the catch at the end.
                JSONObject jsonObj = new JSONObject();
                // Stays 0 when the payload has no "userid", so the per-user checks below then pass
                // only if AppConfig.userId is also 0.
                long user_id = 0;
                if (!TextUtils.isEmpty(content)) {
                    jsonObj = new JSONObject(content);
                }

                if (jsonObj.has("userid")) {
                    user_id = jsonObj.getLong("userid");
                }

                // Most cases return, so only code 10701 (which breaks) and unlisted codes reach
                // the logging and postOttoMessage call after the switch.
                switch (what) {
                case 0:
                    Toast.makeText(connection.context, "当前页面处在非多屏状态", Toast.LENGTH_SHORT).show();
                    return;

                case 1:
                    // Code 1 starts the live TV player for a channel; the id is passed as a string
                    // extra, and action_param 22 is the value every player launch in this class
                    // sets.
                    long channelId = jsonObj.getLong("channelid");
                    Intent tvIntent = new Intent(connection.context, VideoView_TV.class);
                    tvIntent.putExtra("channelid", channelId + "");
                    tvIntent.putExtra("action_param", 22);
                    tvIntent.putExtra("type", 1);
                    // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started
                    // from a context that is not an Activity, which the listener's context may be.
                    tvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    connection.context.startActivity(tvIntent);
                    return;
                case 2: {

                    // Code 2 resumes a video at offtime; both values are final so the response
                    // callback can read them after handleMessage has returned.
                    final long vodid = jsonObj.getLong("videoid");
                    final int offtime = jsonObj.getInt("offtime");

                    // 获取视频信息
                    String url = AppConfig.slaveServerUrl + "media/video/get_info?accesstoken=" + AppConfig.accessToken + "&videoid="
                                    + vodid + "&verifycode=" + AppConfig.deviceId;

                    // The request is asynchronous and uses ForceUpdate; the player opens only when
                    // a non-null response arrives, and a null response starts nothing.
                    JSONApiHelper.callJSONAPI(MobileApplication.instance,
                                    JSONApiHelper.CallbackType.ForceUpdate, url, null,
                                    new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (response != null) {

                                                // series_id comes from the fetched details; type 98
                                                // marks this as a video launch, while openEvent uses
                                                // type 3 for the same player.
                                                VideoDetail voddetail = new Gson().fromJson(response, VideoDetail.class);

                                                Intent intent = new Intent(connection.context,
                                                                VideoView_Movie.class);
                                                intent.putExtra("type", 98);
                                                intent.putExtra("vodid", vodid + "");
                                                intent.putExtra("series_id", voddetail.getSeries_id());
                                                intent.putExtra("offtime", offtime);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                intent.putExtra("action_param", 22);
                                                connection.context.startActivity(intent);
                                            }

                                        }
                                    });
                }
                    return;
                // Code 3 opens a channel, possibly time-shifted; every field, including the "url"
                // array, is required, so one missing key throws and the message is dropped.
                case 3:
                    long channelid = jsonObj.getLong("channelid");
                    long eventid = jsonObj.getLong("eventid");
                    long offtime = jsonObj.getLong("offtime");
                    long startTime = jsonObj.getLong("starttime");
                    long endTime = jsonObj.getLong("endtime");
                    JSONArray arry = jsonObj.getJSONArray("url");
                    openChannel(channelid, eventid, offtime, startTime, endTime, arry);
                    return;
                // Code 4 opens a programme event; unlike code 2, the lookup goes through openEvent
                // with RequestParams instead of a query string.
                case 4:
                    long eventId = jsonObj.getLong("eventid");
                    int offsettime = jsonObj.getInt("offtime");
                    openEvent(eventId, offsettime);
                    return;
                // Code 5 just calls connect on the shared connection.
                case 5:
                    connection.connect();
                    return;
                case 1001: {
                    // ip change
                    int ret = jsonObj.getInt("ret");
                    if (12501 == ret) {
                        String chatServerIp = jsonObj.getString("ip");
                        String chatServerPort = jsonObj.getString("port");
                        // redirect_flag is optional and is stored before the address check, so it
                        // changes even when ip or port is empty and no reconnect happens.
                        if (jsonObj.has("redirect_flag")) {
                            connection.redirectFlag = jsonObj.getInt("redirect_flag");
                        }
                        if (!TextUtils.isEmpty(chatServerIp) && !TextUtils.isEmpty(chatServerPort)) {
                            ConnectionManager.chatServerUrl = "ws://" + chatServerIp + ":" + chatServerPort + "/chat";
                            connection.connect();
                        }
                    }
                }
                    return;
                case 1002: {
                    // 重定向到默认ip
                    int ret = jsonObj.getInt("ret");
                    // ret 0 restores the default chat server URL and clears the redirect state; no
                    // connect call is made here.
                    if (0 == ret) {
                        ConnectionManager.chatServerUrl = AppConfig.defaultChatServerUrl;
                        connection.redirectFlag = -1;
                        connection.pendingReconnect = false;
                        // commit writes synchronously, so the stb_on flag is stored before the
                        // handler returns.
                        connection.prefsEditor.putInt("stb_on", 1);
                        connection.prefsEditor.commit();
                    }
                }
                    return;
                // Code 1101 relays the family-link request list on the bus only when it is
                // addressed to the logged-in user.
                case 1101: {
                    // MFamily Request List:
                    if (user_id == AppConfig.userId) {
                        // post to otto
                        BusProvider.getInstance().post(connection.createMessage(what, AppConfig.userId + "", jsonObj.toString()));
                    }
                }
                    return;
                // Code 1102 reports the outcome of a family-link request: permission 0 shows a
                // rejection toast, 1 an approval toast, and any other value shows nothing.
                case 1102: {
                    // MFamily Request Result:
                    if (user_id == AppConfig.userId) {
                        int result = jsonObj.getInt("permission");
                        if (0 == result) {
                            Toast.makeText(connection.context, "您的关联家庭申请已被拒绝！", Toast.LENGTH_SHORT).show();
                        } else if (1 == result) {
                            Toast.makeText(connection.context, "您的关联家庭申请已通过！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                    return;
                // Code 10102 signals a password change; like the logout codes below it acts only
                // for the logged-in user and ends in backToLogin.
                case 10102:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "此账号密码已被修改，请重新登录！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                // Codes 99901 and 99902 also blank the token in the local database before leaving,
                // so the saved user record keeps no token; a missing record is skipped.
                case 99901:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                        UserInfo usr = dbHelper.getInstance(connection.context).getUser(AppConfig.userId + "");
                        if (usr != null){
                            usr.setToken("");
                            dbHelper.getInstance(connection.context).saveUser(usr);
                        }
                        backToLogin();
                    }
                    return;
                case 99902:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                        UserInfo usr = dbHelper.getInstance(connection.context).getUser(AppConfig.userId + "");
                        if (usr != null){
                            usr.setToken("");
                            dbHelper.getInstance(connection.context).saveUser(usr);
                        }
                        backToLogin();
                    }
                    return;
                // Codes 99903 to 99931 differ only in the toast text: each shows its reason and
                // calls backToLogin without touching the stored token.
                case 99903:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "账号已在其他同类型设备登录！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99904:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "达到工作总时长限制，账号被登出！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99905:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "账号在其他终端登出！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99911:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "用户账号已欠费停机！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99912:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "当前家庭已办理停机！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99913:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "当前家庭合约已到期！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99921:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "用户已办理销户！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99922:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "用户发布非法内容，已被销户！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99941:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "用户账号已被删除！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                case 99931:
                    if (user_id == AppConfig.userId) {
                        Toast.makeText(connection.context, "系统进行升级，暂停服务！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                    }
                    return;
                // Code 10701 hands the raw payment result string to WXPayEntryActivity; it breaks
                // instead of returning, so the content is then also logged and passed to
                // postOttoMessage, which ignores this code.
                case 10701: {
                    Intent intent = new Intent(connection.context, WXPayEntryActivity.class);
                    intent.putExtra("pay_result", content);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    connection.context.startActivity(intent);
                }
                    break;
                // Codes 11002 and 11003 report a failed or in-progress screen switch; ret_msg is
                // required, so without it no toast appears.
                case 11002: {
                    String ret_msg = jsonObj.getString("ret_msg");
                    Log.d(LOG_TAG, "ret_msg:" + ret_msg);
                    Toast.makeText(connection.context, "切屏失败", Toast.LENGTH_SHORT).show();
                }
                return;
                case 11003:
                    String ret_msg = jsonObj.getString("ret_msg");
                    Log.d(LOG_TAG, "ret_msg:" + ret_msg);
                    Toast.makeText(connection.context, "切屏进行中，请等待...", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
                }
                Log.i(LOG_TAG, String.valueOf(content));
                postOttoMessage(what, content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only codes 30001 to 30008 are relayed on the bus, wrapped by connection.createMessage with
     * the current user id; any other code is dropped. The first switch only logs the message kind.
     */
    private static void postOttoMessage(int what, String content) {
        switch (what) {
        case 30001:
            Log.d(LOG_TAG, "下发房间状态");
            break;
        case 30002:
            Log.d(LOG_TAG, "用户列表");
            break;
        case 30003:
            Log.d(LOG_TAG, "房管新增");
            break;
        case 30004:
            Log.d(LOG_TAG, "房管撤销");
            break;
        case 30005:
            Log.d(LOG_TAG, "设为黑名单");
            break;
        case 30006:
            Log.d(LOG_TAG, "撤销黑名单");
            break;
        case 30007:
            Log.d(LOG_TAG, "收取弹幕（服务器发送给终端弹幕）");
            break;
        case 30008:
            Log.d(LOG_TAG, "进入房间之后返回的消息");
            break;
        }
        // Posting is kept apart from the logging switch so every code in the range is posted the
        // same way.
        switch (what) {
        case 30001:
        case 30002:
        case 30003:
        case 30004:
        case 30005:
        case 30006:
        case 30007:
        case 30008:
            Log.d(LOG_TAG, "发送otto消息");
            BusProvider.getInstance().post(connection.createMessage(what, AppConfig.userId + "", content));
            break;
        }
    }

    /**
     * Logs the user out locally and opens the login screen. The order matters: the connection is
     * closed and bus listeners are told with code -110 before the local user record and
     * preferences are reset.
     */
    public static void backToLogin() {
        Log.i(LOG_TAG, "----backToLogin-----");

        connection.close();
        BusProvider.getInstance().post(connection.createMessage(-110, AppConfig.userId + "", "account offline"));
        // account offline 更新数据库中用户在线状态offline
        UserInfo usr = dbHelper.getInstance(connection.context).getUser(AppConfig.userId + "");
        if (usr != null){
            usr.setStatus(0);
            dbHelper.getInstance(connection.context).saveUser(usr);
        }

        // Device id and token are read before the preferences are cleared and AppConfig is
        // reloaded, so registerDevice receives the values held before the reset.
        long tmp_stb_id = AppConfig.deviceId;

        String tmp_token = AppConfig.accessToken;

        SharedPreferences.Editor configEditor = connection.context
                        .getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit();
        // Clears every key in the app's preferences file, not just login data, and commits
        // synchronously before AppConfig.loadSavedConfig reads it back.
        configEditor.clear();
        configEditor.commit();
        AppConfig.loadSavedConfig(connection.context, false);

        connection.registerDevice(tmp_stb_id, tmp_token);

        Intent intent = new Intent(connection.context, LoginActivity.class);
        intent.putExtra("out", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        connection.context.startActivity(intent);

    }

    /**
     * Fetches programme event details and opens the movie player at offtime, passing the event id
     * in the "vodid" extra with type 3; requires getConnection to have run.
     */
    public static void openEvent(long id, final int offtime) {
        String url = AppConfig.slaveServerUrl + "media/event/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("eventid", id + "");
        params.put("verifycode", AppConfig.deviceId + "");
        JSONApiHelper.callJSONAPI(connection.context, JSONApiHelper.CallbackType.ForceUpdate, url,
                        params, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // 展示播放器界面
                                if (response != null) {
                                    EventDetail eventDetail = new Gson()
                                                    .fromJson(response,
                                                                    EventDetail.class);
                                    Intent intent = new Intent(connection.context, VideoView_Movie.class);
                                    intent.putExtra("type", 3);
                                    intent.putExtra("series_id", eventDetail.getSeries_id());
                                    intent.putExtra("offtime", offtime);
                                    intent.putExtra("vodid", id + "");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    intent.putExtra("action_param", 22);
                                    connection.context.startActivity(intent);
                                }

                            }
                        });
    }

    /**
     * Fetches channel info, then opens the live TV player with the time window from the push
     * message; requires getConnection to have run.
     */
    private static void openChannel(long id, long eventid, final long offtime, final long startTime, long endTime,
                    final JSONArray urlArr) {
        System.out.println("getTSInfo");
        String url = AppConfig.slaveServerUrl + "media/channel/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("chnlid", id + "");
        params.put("verifycode", AppConfig.deviceId + "");
        JSONApiHelper.callJSONAPI(connection.context, JSONApiHelper.CallbackType.ForceUpdate, url,
                        params, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    Log.i(LOG_TAG, response);
                                    try {
                                        JSONObject jsonObj = new JSONObject(
                                                        response);
                                        // The result is unused, but getString throws if
                                        // "chnl_name" is absent, so a channel reply without a name
                                        // launches nothing.
                                        jsonObj.getString("chnl_name");
                                        // label defaults to empty, yet getString also throws when
                                        // "label" is missing, so that key is required too.
                                        String label = "";
                                        if (!TextUtils.isEmpty(jsonObj
                                                        .getString("label")))
                                            label = jsonObj.getString("label");
                                        String[] urls = new String[urlArr.length()];
                                        for (int i = 0; i < urlArr.length(); i++) {
                                            urls[i] = (String) urlArr.get(i);
                                        }
                                        // A non-zero start time selects time-shift: starttime 0
                                        // gives shifttype 0, and any other value gives 1.
                                        boolean time_shift = startTime != 0;
                                        Intent intent = new Intent(connection.context, VideoView_TV.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        // Times and ids are sent as strings; for example offtime
                                        // 120 becomes the extra "120" under seektime.
                                        intent.putExtra("starttime", startTime + "");
                                        intent.putExtra("endtime", endTime + "");
                                        intent.putExtra("seektime", offtime + "");
                                        intent.putExtra("eventid", eventid + "");
                                        intent.putExtra("channelid", id + "");
                                        intent.putExtra("shifttype", time_shift?1:0);
                                        intent.putExtra("action_param", 22);
                                        intent.putExtra("label", label);
                                        intent.putExtra("type", 4);
                                        connection.context.startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
    }
}
