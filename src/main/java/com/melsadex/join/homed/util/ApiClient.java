package com.melsadex.join.homed.util;

import android.content.Context;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.protocol.chunk.ServiceHelper;

/**
 * The homed REST client. Every request is a GET with {@code accesstoken} plus its own query
 * parameters on the slave (content) server, or on the access server for account/* paths. The
 * raw JSON goes to the listener, null on failure; an ApiCallback given as the listener parses
 * it itself. The Class/ResponseCallback forms are parsed by ServiceHelper. A null argument
 * leaves its parameter out of the query.
 */
public final class ApiClient {
    /** Image sizes asked for with program lists, the same set FragmentHomePage asks for. */
    private static final String BASE_POSTER_SIZE = "246x138";

    private static ApiClient instance;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    // ---------------------------------------------------------------- programs and types

    /**
     * One page of the programs under a column (label).
     *
     * @param pfFlag "0"/"1": whether channel items carry their present/following events; null for the server default
     * @param sortBy sort order ("1" hottest, "3" best rated, "4" newest, "10000" default); null for none
     */
    public void getProgramList(String label, int pageIdx, int pageNum, String pfFlag, String sortBy,
                               JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "label", label);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        put(params, "pfflag", pfFlag);
        put(params, "sortby", sortBy);
        putPosterSizes(params);
        callSlave("homed/program/get_list", params, listener);
    }

    /** The column tree under a type id ("0" for the root). */
    public void getTypeList(String label, JSONApiHelper.CallbackType type, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "label", label);
        call(type, AppConfig.slaveServerUrl + "homed/type/get_list", params, listener);
    }

    public void getTypeList(String label, JSONApiHelper.StringResponseListener listener) {
        getTypeList(label, JSONApiHelper.CallbackType.NoCache, listener);
    }

    /** A GET of a full URL (e.g. one the server handed out), sent as it is. */
    public void get(String url, JSONApiHelper.StringResponseListener listener) {
        request(url, null, listener);
    }

    /** A GET of a full URL with the caller's own parameters. */
    public void request(String url, RequestParams params, JSONApiHelper.StringResponseListener listener) {
        call(JSONApiHelper.CallbackType.NoCache, url, params, listener);
    }

    // ---------------------------------------------------------------- recommendations

    /**
     * Top recommendations. With a content type the answer is grouped ({@code recommend_list[].list});
     * without one it is a single flat {@code recommend_list}.
     */
    public void getRecommendData(String contentType, String num, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "contenttype", contentType);
        put(params, "num", num);
        putPosterSizes(params);
        callSlave("recommend/get_top_recommend", params, listener);
    }

    /** Top recommendations of one label, as a flat {@code recommend_list}. */
    public void getRecommendInfo(String contentType, String label, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "contenttype", contentType);
        put(params, "label", label);
        putPosterSizes(params);
        callSlave("recommend/get_top_recommend", params, listener);
    }

    public void getRecommendByLabel(String label, String num, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "label", label);
        put(params, "pageidx", "1");
        put(params, "pagenum", num);
        putPosterSizes(params);
        callSlave("recommend/get_recommend_by_label", params, listener);
    }

    /** Programs related to one program or channel. */
    public void getRecommendList(String id, int num, String option, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "id", id);
        put(params, "num", "" + num);
        put(params, "option", option);
        putPosterSizes(params);
        callSlave("recommend/get_recommend_by_id", params, listener);
    }

    /** The ranking of a label (hot searches). */
    public void getRankList(String label, String contentType, String rankType, String num, String start,
                            String posterSize, String isDesc, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "label", label);
        put(params, "contenttype", contentType);
        put(params, "ranktype", rankType);
        put(params, "num", num);
        put(params, "start", start);
        put(params, "postersize", posterSize);
        put(params, "isdesc", isDesc);
        callSlave("recommend/get_rank_list", params, listener);
    }

    // ---------------------------------------------------------------- ads

    /**
     * The ads of one ad slot ("3011" splash, "3022" player, "3041"/"3042"/"3044" home page),
     * optionally narrowed to a column or channel.
     */
    public <T> void getAdList(String slotId, String label, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "adslotid", slotId);
        putIfNotEmpty(params, "label", label);
        put(params, "project", "2");
        ServiceHelper.request(BaseApplication.instance, AppConfig.slaveServerUrl + "ad/get_list", params, type, callback);
    }

    /** The ads played with one program (pre-roll and inserts, with their insert times). */
    public <T> void requestServiceById(String programId, String label, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        RequestParams params = newParams();
        put(params, "id", programId);
        putIfNotEmpty(params, "label", label);
        put(params, "project", "2");
        ServiceHelper.request(BaseApplication.instance, AppConfig.slaveServerUrl + "ad/get_list_by_id", params, type, callback);
    }

    // ---------------------------------------------------------------- media

    public void getEventDetail(String eventId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "eventid", eventId);
        put(params, "deviceid", "" + AppConfig.deviceId);
        callSlave("media/event/get_info", params, listener);
    }

    public void getVideoInfo(String videoId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "videoid", videoId);
        put(params, "deviceid", "" + AppConfig.deviceId);
        callSlave("media/video/get_info", params, listener);
    }

    public void getChannelInfo(String channelId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "chnlid", channelId);
        put(params, "deviceid", "" + AppConfig.deviceId);
        callSlave("media/channel/get_info", params, listener);
    }

    /** The blackout windows of a channel. */
    public void getLimitInfo(String channelId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "chnlid", channelId);
        callSlave("media/channel/get_limit_info", params, listener);
    }

    public void getAlbumInfo(String albumId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "albumid", albumId);
        callSlave("media/album/get_info", params, listener);
    }

    /** The episodes ({@code video_list}) of a series, one page. */
    public void getSeriesList(String seriesId, int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "seriesid", seriesId);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        put(params, "postersize", BASE_POSTER_SIZE);
        callSlave("media/series/get_info", params, listener);
    }

    /** The tracks of a music list, one page. */
    public void getMusicList(String id, int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "id", id);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        put(params, "postersize", BASE_POSTER_SIZE);
        callSlave("media/music/get_list", params, listener);
    }

    public void getMusicInfo(String musicId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "musicid", musicId);
        put(params, "postersize", "1280x720|138x138");
        callSlave("media/music/get_info", params, listener);
    }

    /**
     * The program guide of a channel between two times (seconds).
     *
     * @param type event type filter, null or "" for all
     */
    public void getEventList(String channelId, int pageIdx, int pageNum, String startTime, String endTime,
                             String type, String posterSize, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "chnlid", channelId);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        putIfNotEmpty(params, "starttime", startTime);
        putIfNotEmpty(params, "endtime", endTime);
        putIfNotEmpty(params, "type", type);
        putIfNotEmpty(params, "postersize", posterSize);
        callSlave("media/event/get_list", params, listener);
    }

    /** The packages ({@code target_list}) that sell a program. */
    public void getPriceInfo(String programId, String programType, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "programid", programId);
        put(params, "programtype", programType);
        callSlave("feemanager/ordermanager/get_price_info", params, listener);
    }

    /** The server's clock, {@code utc} in seconds. */
    public void getServerTime(JSONApiHelper.StringResponseListener listener) {
        callSlave("system/get_server_time", newParams(), listener);
    }

    // ---------------------------------------------------------------- user data

    /**
     * @param type program types, "|"-separated (e.g. "2|4|5")
     */
    public void getFavoriteList(int pageIdx, int pageNum, String type, JSONApiHelper.StringResponseListener listener) {
        getFavoriteList(pageIdx, pageNum, type, null, null, listener);
    }

    public void getFavoriteList(int pageIdx, int pageNum, String type, String isDesc, String pfFlag,
                                JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        put(params, "type", type);
        put(params, "isdesc", isDesc);
        put(params, "pfflag", pfFlag);
        put(params, "postersize", BASE_POSTER_SIZE);
        callSlave("favorite/get_list", params, listener);
    }

    /**
     * Toggles a favourite: {@code isFavorite} is the state before the call, so true cancels and
     * false adds. {@code id} may hold several ids separated by "|".
     */
    public void setFavorite(boolean isFavorite, String id, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "id", id);
        callSlave(isFavorite ? "favorite/cancel" : "favorite/set", params, listener);
    }

    /** Reports that the user opened a program page (news, subject). */
    public void setEnter(String id, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "id", id);
        callSlave("homed/program/set_enter", params, listener);
    }

    /** Reports that the user left the program page opened with setEnter. */
    public void setExit(String id, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "id", id);
        callSlave("homed/program/set_exit", params, listener);
    }

    /**
     * @param type "0" shared with me, "3" shared by me
     */
    public void getShareList(int pageIdx, int pageNum, String type, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        put(params, "type", type);
        put(params, "postersize", BASE_POSTER_SIZE);
        callSlave("share/get_list", params, listener);
    }

    /** Deletes one share; with both ids null it deletes all of the user's shares. */
    public void deleteShare(String programId, String shareId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "programid", programId);
        put(params, "shareid", shareId);
        callSlave("share/delete", params, listener);
    }

    /** The user's event reminders (bookings), from a start time on when one is given. */
    public void getOrderList(int pageIdx, int pageNum, String startTime, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        putIfNotEmpty(params, "starttime", startTime);
        callSlave("media/event/get_order_list", params, listener);
    }

    /** The members of the user's home, the user first. */
    public void getMemberList(int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "deviceno", DeviceInfo2.getDeviceNo(BaseApplication.instance));
        put(params, "devicetype", "3");
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        callAccess("account/user/get_list", params, listener);
    }

    /** The home's purchase records. */
    public void getOrderList(int targetType, int pageNum, int pageIdx, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "targetid", "" + AppConfig.homeId);
        put(params, "targettype", "" + targetType);
        put(params, "pagenum", "" + pageNum);
        put(params, "pageidx", "" + pageIdx);
        callAccess("feemanager/ordermanager/get_order_list", params, listener);
    }

    /**
     * Books or cancels the reminder of an event: {@code isOrdered} is the state before the
     * call, so true cancels and false books.
     */
    public void setEventOrder(boolean isOrdered, String channelId, String eventId, String startTime,
                              JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "chnlid", channelId);
        put(params, "eventid", eventId);
        put(params, "starttime", startTime);
        callSlave(isOrdered ? "media/event/cancel_order" : "media/event/set_order", params, listener);
    }

    public void getNewsInfo(String newsId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "newsid", newsId);
        put(params, "apiVersion", "2.0");
        callSlave("news/get_info", params, listener);
    }

    public void search(String keyword, String label, int pageIdx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "keyword", keyword);
        put(params, "label", label);
        put(params, "pageidx", "" + pageIdx);
        put(params, "pagenum", "" + pageNum);
        putPosterSizes(params);
        callSlave("search/search_by_keyword", params, listener);
    }

    // ---------------------------------------------------------------- account

    /**
     * Logs in with an account (type 2 user name, 3 phone number) and its password, sent as MD5.
     */
    public <T> void login(Context context, String deviceType, int accountType, String account, String pwd,
                          String code, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        Context ctx = context != null ? context : BaseApplication.instance;
        RequestParams params = newParams();
        put(params, "deviceno", DeviceInfo2.getDeviceNo(ctx));
        put(params, "devicetype", deviceType);
        put(params, "accounttype", "" + accountType);
        put(params, "account", account);
        put(params, "pwd", pwd == null ? null : SystemUtil.md5(pwd));
        putIfNotEmpty(params, "code", code);
        put(params, "isforce", "1");
        ServiceHelper.request(ctx, AppConfig.accessServerUrl + "account/login", params, type, callback);
    }

    public void getUserInfo(String userId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "userid", userId);
        callAccess("account/user/get_info", params, listener);
    }

    /** The time windows in which the account may be used. */
    public void getGlobalRight(String accessToken, String userId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = new RequestParams();
        put(params, "accesstoken", accessToken);
        put(params, "userid", userId);
        callAccess("account/user/get_global_right", params, listener);
    }

    /** A guest access token for this device (used before login, e.g. to recover a password). */
    public <T> void getTouristToken(Context context, Class<T> type, ServiceHelper.ResponseCallback<T> callback) {
        Context ctx = context != null ? context : BaseApplication.instance;
        RequestParams params = new RequestParams();
        put(params, "deviceno", DeviceInfo2.getDeviceNo(ctx));
        ServiceHelper.request(ctx, AppConfig.accessServerUrl + "account/get_tourist_token", params, type, callback);
    }

    /** ret 0 when the user name exists. */
    public void checkUsername(String username, String accountType, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "username", username);
        put(params, "accounttype", accountType);
        callAccess("account/user/check_username", params, listener);
    }

    /** ret 0 when no account is bound to the phone number yet. */
    public void checkPhone(String phone, String type, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "phone", phone);
        put(params, "type", type);
        callAccess("account/user/phone_is_uniqueness", params, listener);
    }

    /** A picture captcha ({@code image} as a data URI, {@code picid}), size "WxH" or "W*H". */
    public void getPictureCode(String size, JSONApiHelper.StringResponseListener listener) {
        getPictureCode(AppConfig.accessToken, size, listener);
    }

    public void getPictureCode(String accessToken, String size, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = new RequestParams();
        put(params, "accesstoken", accessToken);
        put(params, "size", size);
        callAccess("account/get_picture_code", params, listener);
    }

    /**
     * Sends an SMS verification code, guarded by the picture captcha.
     *
     * @param accountType 1 phone number
     * @param verifyType  1 bind phone, 2 reset password
     */
    public void sendVerifyCode(String username, String account, int accountType, int verifyType,
                               String pictureCode, String pictureId, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        putIfNotEmpty(params, "username", username);
        put(params, "account", account);
        put(params, "accounttype", "" + accountType);
        put(params, "verifytype", "" + verifyType);
        put(params, "piccode", pictureCode);
        put(params, "picid", pictureId);
        callAccess("account/user/get_verify_code", params, listener);
    }

    /** Checks an SMS code; for a password reset the answer carries the reset {@code code}. */
    public void checkVerifyCode(String username, String verifyCode, int verifyType, String account,
                                JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        putIfNotEmpty(params, "username", username);
        putIfNotEmpty(params, "account", account);
        put(params, "verifycode", verifyCode);
        put(params, "verifytype", "" + verifyType);
        callAccess("account/user/validate_verify_code", params, listener);
    }

    public void checkVerifyCode(int verifyType, String username, String account, String verifyCode,
                                JSONApiHelper.StringResponseListener listener) {
        checkVerifyCode(username, verifyCode, verifyType, account, listener);
    }

    /**
     * @param pwd the new password's MD5
     * @param code the code from checkVerifyCode
     */
    public void resetPassword(String username, String pwd, String code, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = newParams();
        put(params, "username", username);
        put(params, "pwd", pwd);
        put(params, "code", code);
        callAccess("account/user/reset_pwd", params, listener);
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

    private static void putIfNotEmpty(RequestParams params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /** Poster sizes per program type; chnlsize starts with the channel avatar size. */
    private static void putPosterSizes(RequestParams params) {
        String sizes = BASE_POSTER_SIZE + "|" + AppConfig.posterSizeLarge + "|" + AppConfig.iconSizeSmall
                + "|" + AppConfig.bannerSize + "|" + AppConfig.portraitSize;
        String channelSizes = AppConfig.avatarSize + "|" + BASE_POSTER_SIZE + "|" + AppConfig.posterSizeLarge
                + "|" + AppConfig.bannerSize + "|" + AppConfig.portraitSize;
        params.put("sdsize", sizes);
        params.put("hdsize", sizes);
        params.put("vodsize", sizes);
        params.put("chnlsize", channelSizes);
        params.put("appsize", sizes);
        params.put("livesize", sizes);
        params.put("musicsize", sizes);
    }

    private static void callSlave(String path, RequestParams params, JSONApiHelper.StringResponseListener listener) {
        call(JSONApiHelper.CallbackType.NoCache, AppConfig.slaveServerUrl + path, params, listener);
    }

    private static void callAccess(String path, RequestParams params, JSONApiHelper.StringResponseListener listener) {
        call(JSONApiHelper.CallbackType.NoCache, AppConfig.accessServerUrl + path, params, listener);
    }

    private static void call(JSONApiHelper.CallbackType type, String url, RequestParams params,
                             JSONApiHelper.StringResponseListener listener) {
        JSONApiHelper.callJSONAPI(BaseApplication.instance, type, url, params, listener);
    }
}
