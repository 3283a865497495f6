package com.melsadex.join.mobile.live.util;

import android.content.Context;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

/**
 * The client of the live-room server (the "live/" paths on the content server). Every request is
 * a GET carrying {@code accesstoken} and its own parameters; a null argument leaves its parameter
 * out. The raw-JSON forms hand the body (null on failure) to the listener; the typed forms parse
 * it with ServiceHelper. Answers are {ret, ret_msg, ...}, ret 0 meaning done.
 */
public class LiveApiClient {

    private static LiveApiClient instance;

    private LiveApiClient() {
    }

    public static synchronized LiveApiClient getInstance() {
        if (instance == null) {
            instance = new LiveApiClient();
        }
        return instance;
    }

    // ---------------------------------------------------------------- users

    /** Demo login by account name: answers a Logininfo (access_token, user_id). */
    public void login(String account, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = new RequestParams();
        put(params, "account", account);
        call("live/user/login", params, listener);
    }

    /**
     * A user's profile with role and room_info.
     *
     * @param type 0 the signed-in user (userId is then ignored), 1 the user userId
     */
    public void getUserInfo(int type, String userId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "type", "" + type);
        if (type != 0) {
            put(params, "userid", userId);
        }
        call("live/user/get_info", params, listener);
    }

    /**
     * Applies to become an anchor with a real name, an ID number and the three ID photos
     * (front, back, handheld), for a room of the given capacity and business type.
     */
    public <T> void requestCertification(Context context, int applyType, String name, String idCard,
                                         String[] imageUrls, int capacity, int businessType, String inviteCode,
                                         Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "applytype", "" + applyType);
        put(params, "name", name);
        put(params, "idnumber", idCard);
        put(params, "idphoto", imageUrls == null ? null : TextUtils.join(",", imageUrls));
        put(params, "limitnum", "" + capacity);
        put(params, "businesstype", "" + businessType);
        put(params, "invitecode", inviteCode);
        request(context, "live/user/apply_anchor", params, type, callback);
    }

    /**
     * A request to the server by action; action 3 reports a user, with the JSON body
     * {userid, desc} as content.
     */
    public <T> void sendRequest(String content, int action, String roomId, String eventId,
                                Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "action", "" + action);
        put(params, "content", content);
        put(params, "roomid", roomId);
        put(params, "eventid", eventId);
        request(null, "live/user/send_request", params, type, callback);
    }

    // ---------------------------------------------------------------- rooms

    /** A room: status (0 ended, 1 live, 2 frozen), title, sub_type, live_url, playtoken, posters. */
    public void getRoomInfo(String roomId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        call("live/room/get_info", params, listener);
    }

    /** One page of the viewers in a room. */
    public void getRoomUserList(String roomId, int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        call("live/room/get_user_list", params, listener);
    }

    /** Counts one view of a room. */
    public void reportPlayback(String roomId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        call("live/room/report_play", params, listener);
    }

    /** Sets the poster, category (subtype) and title of the anchor's room. */
    public <T> void modifyRoom(String roomId, String posterUrl, String subtype, String title,
                               Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "posterurl", posterUrl);
        put(params, "subtype", subtype);
        put(params, "title", title);
        request(null, "live/room/modify", params, type, callback);
    }

    /** Opens the room for broadcasting; the answer's address is the RTMP push URL. */
    public <T> void startLive(String roomId, int mode, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "mode", "" + mode);
        request(null, "live/room/start_live", params, type, callback);
    }

    /** Ends the broadcast; saveFlag 0 keeps it as a replay. */
    public <T> void exitLive(String roomId, int mode, int saveFlag, Class<T> type,
                             ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "mode", "" + mode);
        put(params, "saveflag", "" + saveFlag);
        request(null, "live/room/exit_live", params, type, callback);
    }

    // ---------------------------------------------------------------- past events (replays)

    public void getRoomEventList(String roomId, int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        call("live/event/get_list", params, listener);
    }

    public void getEventInfo(String eventId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "eventid", eventId);
        call("live/event/get_info", params, listener);
    }

    // ---------------------------------------------------------------- play authority

    /**
     * The play token of a live room or a replay.
     *
     * @param playType "live" (id is the room) or "lookback" (id is the event)
     * @param hls      1 for an HLS stream, 0 for HTTP
     */
    public void getAuthorityInfo(String playType, String id, int hls, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "playtype", playType);
        put(params, "programid", id);
        put(params, "protocol", hls == 1 ? "hls" : "http");
        call("live/play/get_authority_info", params, listener);
    }

    /** Confirms the random serial number of getAuthorityInfo. */
    public void verifyAuthority(String playType, String id, int hls, String authRandomSn,
                                JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "playtype", playType);
        put(params, "programid", id);
        put(params, "protocol", hls == 1 ? "hls" : "http");
        put(params, "authrandomsn", authRandomSn);
        call("live/play/authority_verify", params, listener);
    }

    // ---------------------------------------------------------------- danmu

    /**
     * With a room id, the room's recent lines; with an event id, the event's lines between the
     * two offsets (seconds from its start).
     */
    public <T> void getDanmuList(Context context, String roomId, String eventId, long startTime, long endTime,
                                 Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "eventid", eventId);
        if (eventId != null) {
            put(params, "starttime", "" + startTime);
            put(params, "endtime", "" + endTime);
        }
        request(context, "live/danmu/get_list", params, type, callback);
    }

    // ---------------------------------------------------------------- moderation

    /** A user's standing in a room: is_manager and black_list (10101 gagged, 10102 kicked). */
    public <T> void selectUserBlacklistInfo(String userId, String roomId, Class<T> type,
                                            ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "userid", userId);
        put(params, "roomid", roomId);
        request(null, "live/blacklist/get_user_info", params, type, callback);
    }

    /** One page of a room's gagged (10101) or kicked (10102) users. */
    public <T> void getBlacklistUsers(String typeId, String roomId, int pageIdx, int pageNum, Class<T> type,
                                      ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "blacklistid", typeId);
        put(params, "roomid", roomId);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        request(null, "live/blacklist/get_list", params, type, callback);
    }

    /**
     * Gags (10101) or kicks (10102) a user for a number of days; notify 1 tells the user.
     */
    public <T> void addUserToBlacklist(String userId, String roomId, String typeId, long days, String reason,
                                       int notify, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "userid", userId);
        put(params, "roomid", roomId);
        put(params, "blacklistid", typeId);
        put(params, "days", "" + days);
        put(params, "reason", reason);
        put(params, "notify", "" + notify);
        request(null, "live/blacklist/add", params, type, callback);
    }

    public <T> void removeUserFromBlacklist(String userId, String typeId, String roomId, Class<T> type,
                                            ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "userid", userId);
        put(params, "blacklistid", typeId);
        put(params, "roomid", roomId);
        request(null, "live/blacklist/remove", params, type, callback);
    }

    public void getRoomManagers(String roomId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        call("live/manager/get_list", params, listener);
    }

    /** flag 0 makes the user a room manager, 1 takes it back. */
    public <T> void setRoomManager(String roomId, String userId, int flag, Class<T> type,
                                   ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "roomid", roomId);
        put(params, "userid", userId);
        put(params, "flag", "" + flag);
        request(null, "live/manager/set", params, type, callback);
    }

    // ---------------------------------------------------------------- plumbing

    private static RequestParams newParams() {
        RequestParams params = new RequestParams();
        put(params, "accesstoken", AppConfig.accessToken);
        return params;
    }

    private static void put(RequestParams params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void call(String path, RequestParams params, JSONApiHelper.StringResponseListener listener) {
        JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.NoCache,
                AppConfig.slaveServerUrl + path, params, listener);
    }

    private static <T> void request(Context context, String path, RequestParams params, Class<T> type,
                                    ServiceHelper.ResponseCallback<T> callback) {
        ServiceHelper.request(context != null ? context : BaseApplication.instance,
                AppConfig.slaveServerUrl + path, params, type, callback);
    }
}
