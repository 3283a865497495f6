/*
 * Signs in in two chained requests through AlarmApi. start() asks for an SMS code for the phone,
 * and when that reply has code 0 and non-empty data, the code is passed straight to login(), which
 * sends phone and code together. A good login reply is copied into AlarmConstants before onSuccess
 * runs, and each failing reply or network error ends in onFail instead. Both requests share one
 * tag, so stop() can cancel whichever of them is running. The Context argument is not kept.
 */
package com.melsadex.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.data.alarm.UserLoginResponse;
import com.melsadex.alarm.util.JsonUtil;

/**
 * Signs the logged-in Homed user in to the alarm server with the phone bound to the account
 * ("信息同步"): the server's SMS code for that phone, then the SMS login. On success the session
 * (token, account) is in AlarmConstants.
 */
public class PhoneLogin {
    private final String phone;
    private final LoginCallback callback;
    /**
     * A private object, so cancelling this tag reaches only this login's requests.
     */
    private final Object tag = new Object();

    public PhoneLogin(Context context, String phone, LoginCallback callback) {
        this.phone = phone;
        this.callback = callback;
    }

    public void start() {
        AlarmApi.getInstance().getSmsCode(tag, phone, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                TResponse<String> code = JsonUtil.fromJsonTResponse(response.body(), String.class);
                // A null code means the body did not parse, which is reported as -1 with an empty
                // message.
                if (code == null || code.code != 0 || TextUtils.isEmpty(code.getData())) {
                    callback.onFail(code == null ? -1 : code.code, code == null ? "" : code.msg);
                    return;
                }
                login(code.getData());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The response's own code is passed on with a fixed connection-failure message.
                callback.onFail(response.code(), "连接服务器失败");
            }
        });
    }

    private void login(String smsCode) {
        AlarmApi.getInstance().smsLogin(tag, phone, smsCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Without code 0 and a data block there is no token to store, so the login counts
                // as failed.
                UserLoginResponse login = JsonUtil.fromJson(response.body(), UserLoginResponse.class);
                if (login == null || login.code != 0 || login.data == null) {
                    callback.onFail(login == null ? -1 : login.code, login == null ? "" : login.msg);
                    return;
                }
                // Stored first, so onSuccess already finds the token and account in
                // AlarmConstants.
                AlarmConstants.saveUserLogin(phone, login.data);
                callback.onSuccess();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onFail(response.code(), "连接服务器失败");
            }
        });
    }

    /** Drops the requests still running; the callback is not called for them. */
    public void stop() {
        // OkGo cancels every request carrying this tag, in either step.
        OkGo.getInstance().cancelTag(tag);
    }

    public interface LoginCallback {
        void onSuccess();

        void onFail(int errCode, String msg);
    }
}
