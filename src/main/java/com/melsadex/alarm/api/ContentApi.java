/*
 * Sends program-related requests to two servers: device login, the live program list, and news and
 * channel details. Both base URLs are copied from AppConfig when the lazily created singleton is
 * first built. deviceLogin posts a signed JSON body to the access server. The three lookups GET
 * from the slave server with AppConfig.accessToken as a parameter and let OkGo cache the
 * responses. The token is read on each call, so it must be set in AppConfig before lookups are
 * made.
 */
package com.melsadex.alarm.api;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.util.DeviceInfo2;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对其余的接口（主要是节目相关的，如：直播、新闻）
 */
public final class ContentApi {

    /**
     * This overwrites the static defaults, so both URLs come from AppConfig once getInstance has
     * been called; the field initialisers only apply before that.
     */
    private ContentApi() {
        slaveUrl = AppConfig.slaveServerUrl;
        accessUrl = AppConfig.accessServerUrl;
    }

    private static ContentApi instance;
    private static String slaveUrl = "http://slave.example:13160/";
    private static String accessUrl = "http://access.example:12690/";

    public static ContentApi getInstance() {
        if (instance == null) {
            instance = new ContentApi();
        }
        return instance;
    }

    public void deviceLogin(Object requestTag, String deviceType, int accountType, String account, String pwd, String optionCode, String gcid, StringCallback callback) {

        JSONObject data = new JSONObject();
        try {
            // Prefixing with "" turns a null id into the text "null" instead of throwing.
            String imei = "" + DeviceInfo2.getDeviceId(BaseApplication.instance);
            // Appends one character: the one at index 7 of SystemUtil.md5 of the id. For example,
            // a hash beginning "abcdefgh" adds "h".
            imei = imei + SystemUtil.md5(imei).substring(7, 8);
            long ts = Calendar.getInstance().getTimeInMillis();
            data.put("deviceno", imei);
            data.put("devicetype", deviceType);
            data.put("accounttype", accountType);
            data.put("account", account);

            // pwd, identification and code are included only when non-empty, and the password is
            // sent as its MD5 rather than as typed.
            if (!TextUtils.isEmpty(pwd)) {
                data.put("pwd", SystemUtil.md5(pwd));
            }
            if (!TextUtils.isEmpty(gcid)) {
                data.put("identification", gcid);
            }
            if (!TextUtils.isEmpty(optionCode)) {
                data.put("code", optionCode);
            }

            data.put("timestamp", (ts + ""));
            data.put("isforce", "1"); //强制登录
            // The signature covers only the device number, device type, account type, account and
            // ts, joined by "|" (e.g. "X|t|1|u|1000"). The optional fields are outside it, and the
            // same ts is also sent as timestamp.
            String plainText = imei + "|" + deviceType + "|" + accountType + "|" + account + "|" + ts;

            data.put("signature", SystemUtil.md5(plainText));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<String> request = OkGo.post(accessUrl + "account/user/v2/login");
        request.tag(requestTag);
        request.upJson(data);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    /**
     * 获取直播列表
     */
    public void getProgramList(Object requestTag, String programName, int pageIndex, int pageSize, int sortBy, StringCallback callback) {
        GetRequest<String> request = OkGo.get(slaveUrl + "homed/program/get_list");
        request.tag(requestTag);
        // The cache time is in milliseconds: 60 * 1000 keeps a cached list for one minute, while
        // news and channel details below keep theirs for ten (10 * 60 * 1000 = 600000 ms).
        request.cacheMode(CacheMode.DEFAULT);
        request.cacheTime(60 * 1000);
        request.params("accesstoken", AppConfig.accessToken);
        request.params("label", programName);
        // The server's pagenum takes the page size and pageidx the page index; sortby is sent as
        // text.
        request.params("pagenum", pageSize);
        request.params("pageidx", pageIndex);
        request.params("sortby", sortBy + "");
        request.execute(callback);
    }

    public void getNewsInfo(Object requestTag, String programId, StringCallback callback) {
        GetRequest<String> request = OkGo.get(slaveUrl + "news/get_info");
        request.tag(requestTag);
        request.cacheMode(CacheMode.DEFAULT);
        request.cacheTime(10 * 60 * 1000);
        request.params("accesstoken", AppConfig.accessToken);
        // programId is sent as newsid, together with a fixed apiVersion of "2.0".
        request.params("newsid", programId);
        request.params("apiVersion", "2.0");
        request.execute(callback);
    }


    public void getChannelInfo(Object requestTag, String channelId, StringCallback callback) {
        GetRequest<String> request = OkGo.get(slaveUrl + "monitor/channel/get_info");
        request.tag(requestTag);
        request.cacheMode(CacheMode.DEFAULT);
        request.cacheTime(10 * 60 * 1000);
        request.params("accesstoken", AppConfig.accessToken);
        request.params("chnlid", channelId);
        request.execute(callback);
    }


}
