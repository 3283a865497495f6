/*
 * Builds and sends the alarm service's HTTP calls through OkGo. Each public method appends a
 * relative path to AlarmConstants.baseUrl, attaches the caller's tag and turns caching off. It
 * then adds query parameters or a JSON body and hands the response to the caller's StringCallback
 * asynchronously. The one shared instance keeps no state of its own: the base URL, token and area
 * id are read from AlarmConstants when each request is built, so they must be set before the calls
 * that use them. The calls cover SMS and manager login, alarm types, raising an alarm, the
 * manage-side edit, handle, relieve, report and submit steps, and area, monitor and content
 * lookups.
 */
package com.melsadex.alarm.api;

import android.text.TextUtils;

import com.melsadex.alarm.AlarmConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告警对外接口
 */

public final class AlarmApi {

    /**
     * Eagerly created singleton; the class is final and its constructor private, so this is the
     * only instance.
     */
    private static final AlarmApi instance = new AlarmApi();

    public static AlarmApi getInstance() {
        return instance;
    }

    private AlarmApi() {
    }

    /**
     * The path is concatenated with no separator, so the base URL itself has to end in a slash for
     * base + "alarm/call" to form a proper path.
     */
    private String buildUrl(String url) {
        return AlarmConstants.baseUrl + url;
    }

    /**
     * 获取验证码
     */
    public void getSmsCode(Object requestTag, String mobile, StringCallback callback) {
        // The mobile number becomes the last path segment rather than a request parameter.
        GetRequest<String> request = OkGo.get(buildUrl("auth/login/sms/user/" + mobile));
        // The tag lets a caller cancel every request it started in one step with OkGo's
        // cancel-by-tag, for example when its screen closes.
        request.tag(requestTag).cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    /**
     * 短信登录
     */
    public void smsLogin(Object requestTag, String mobile, String smsCode, StringCallback callback) {
        PostRequest<String> request = OkGo.post(buildUrl("auth/login/user"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);

        JSONObject body = new JSONObject();
        try {
            // ip is always sent as an empty string from this method, as in managerLogin.
            body.put("ip", "");
            body.put("smsCode", smsCode);
            body.put("tel", mobile);
        } catch (JSONException ignored) {
        }
        // upJson makes the object the request body with a JSON content type; because the exception
        // above is swallowed, a key whose put failed is simply left out.
        request.upJson(body);
        request.execute(callback);
    }

    /**
     * 获取登录信息
     */
    public void getLoginInfo(Object requestTag, String userId, StringCallback callback) {
        GetRequest<String> request = OkGo.get(buildUrl("auth/loginInfo"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);

        // This is the only call in the class that sets its own retry count.
        request.retryCount(1);
        // The token goes out as a query parameter and is read from AlarmConstants when this runs,
        // so it must already be set.
        request.params("token", AlarmConstants.token);
        request.execute(callback);
    }


    /**
     * 管理端登录
     */
    public void managerLogin(Object requestTag, String username, String password, StringCallback callback) {
        PostRequest<String> request = OkGo.post(buildUrl("auth/login/manager"));
        request.tag(requestTag);

        // Same body shape as smsLogin, with username and password in place of the SMS code and
        // phone number.
        JSONObject body = new JSONObject();
        try {
            body.put("ip", "");
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException ignored) {

        }
        request.upJson(body);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }


    /**
     * 获取告警类型列表
     */
    public void getAlarmTypes(Object requestTag, StringCallback callback) {
        GetRequest<String> request = OkGo.get(buildUrl("alarm/alarmTypes"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    /**
     * 拨打紧急告警电话
     */
    public void callAlarm(Object requestTag, String alarmTypeCode, String caCard, int callType, String code, String contact, String name, StringCallback callback) {

        PostRequest<String> request = OkGo.post(buildUrl("alarm/call"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);

        JSONObject body = new JSONObject();
        try {
            // The "areaId" key takes AlarmConstants.areaId, not a parameter.
            body.put("alarmTypeCode", alarmTypeCode);
            body.put("areaId", AlarmConstants.areaId);
            body.put("caCard", caCard);
            body.put("callType", callType);
            body.put("code", code);
            body.put("contact", contact);
            // level and terminalType are fixed at 1 and 2 on every call; only the other fields
            // come from the arguments.
            body.put("level", 1);
            body.put("name", name);
            body.put("terminalType", 2);
        } catch (JSONException ignored) {

        }
        request.upJson(body);
        request.execute(callback);

    }

    /**
     * 编辑告警
     */
    public void changeAlarm(Object requestTag, String alarmId, String username, int alarmTypeId, String name, StringCallback callback) {

        // alarmId goes in the path and username in a hand-built query string, while the edits
        // travel in the JSON body.
        PostRequest<String> request = OkGo.post(buildUrl("alarmManage/change/" + alarmId + "/detail" + "?username=" + username));
        request.tag(requestTag).cacheMode(CacheMode.NO_CACHE);

        JSONObject body = new JSONObject();
        try {
            // Each field is optional: only a non-empty name and a positive type id are sent. With
            // name "" and alarmTypeId 0 the body is an empty object {}; with name "A" and 0 it is
            // {"name":"A"}.
            if (!TextUtils.isEmpty(name)) {
                body.put("name", name);
            }
            if (alarmTypeId > 0) {
                body.put("alarmTypeId", alarmTypeId);
            }
        } catch (JSONException ignored) {

        }
        request.upJson(body);
        request.execute(callback);

    }

    /**
     * 处理告警
     */
    public void handleAlarm(Object requestTag, String username, String alarmId, StringCallback callback) {
        // Unlike changeAlarm, reportAlarm and submitAlarm, username is added with params rather
        // than written into the URL, and no JSON body is attached.
        PostRequest<String> request = OkGo.post(buildUrl("alarmManage/handle/" + alarmId));
        request.tag(requestTag)
                .cacheMode(CacheMode.NO_CACHE)
                .params("username", username);
        request.execute(callback);
    }

    /**
     * 获取已/未处理告警列表
     */
    public void getAlarmList(Object requestTag, boolean treated, String username, int current, int pageSize, long beginTime, long endTime, String keyword, StringCallback callback) {
        // The treated flag picks between two endpoints that take the same parameters.
        GetRequest<String> request = OkGo.get(treated ? buildUrl("alarmManage/treated") : buildUrl("alarmManage/untreated"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.params("username", username);
        // currentPage and pageSize are always sent, even when they are zero.
        request.params("currentPage", current);
        request.params("pageSize", pageSize);
        // A time bound of zero or less means no bound. With beginTime 0 and endTime 5000, only
        // endTime=5000 is sent; keyword likewise goes out only when non-empty.
        if (beginTime > 0) {
            request.params("beginTime", beginTime);
        }
        if (endTime > 0) {
            request.params("endTime", endTime);
        }
        if (!TextUtils.isEmpty(keyword)) {
            request.params("keyword", keyword);
        }

        request.execute(callback);
    }

    /**
     * 告警解除确认
     */
    public void relieveAlarm(Object requestTag, String username, String alarmId, long time, StringCallback callback) {
        PostRequest<String> request = OkGo.post(buildUrl("alarmManage/" + alarmId + "/relieve"));

        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.params("username", username);
        // time is passed through unchanged as a long parameter, with no check on its value.
        request.params("time", time);

        request.execute(callback);
    }

    /**
     * 上报告警
     */
    public void reportAlarm(Object requestTag, String alarmId, String username, String remark, StringCallback callback) {
        // reportAlarm and submitAlarm build the same request shape and differ only in the action
        // segment of the path.
        PostRequest<String> request = OkGo.post(buildUrl("alarmManage/" + alarmId + "/report" + "?username=" + username));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);

        JSONObject body = new JSONObject();
        try {
            body.put("remark", remark);
        } catch (JSONException ignored) {

        }
        request.upJson(body);
        request.execute(callback);

    }

    /**
     * 提交告警
     */
    public void submitAlarm(Object requestTag, String username, String alarmId, String remark, StringCallback callback) {
        PostRequest<String> request = OkGo.post(buildUrl("alarmManage/" + alarmId + "/submit" + "?username=" + username));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);

        JSONObject body = new JSONObject();
        try {
            body.put("remark", remark);
        } catch (JSONException ignored) {

        }
        request.upJson(body);
        request.execute(callback);

    }

    /**
     * 获取区域
     */
    public void getArea(Object requestTag, String areaId, StringCallback callback) {
        // areaId is concatenated unchecked, so a null becomes the literal text "null" in the path;
        // the same holds for the other path-built ids here.
        GetRequest<String> request = OkGo.get(buildUrl("area/" + areaId));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    /**
     * 获取监控信息
     */
    public void getMonitorAll(Object requestTag, String areaId, StringCallback callback) {
        GetRequest<String> request = OkGo.get(buildUrl("monitor/" + areaId + "/all"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    /**
     * 获取常用设备
     */
    public void getCommonMonitor(Object requestTag, StringCallback callback) {
        GetRequest<String> request = OkGo.get(buildUrl("monitor/common"));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        // Always requests the first page with a page size of 100; this method cannot ask for later
        // pages.
        request.params("currentPage", 1);
        request.params("pageSize", 100);
        request.execute(callback);
    }

    /**
     * 获取内容信息
     */
    public void getContent(Object requestTag, String areaId, StringCallback callback) {
        GetRequest<String> request = OkGo.get(buildUrl("content/" + areaId));
        request.tag(requestTag);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }
}
