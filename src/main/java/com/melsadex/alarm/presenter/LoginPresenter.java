/*
 * Runs three requests for the login screen and reports each outcome to the view: user login,
 * manager login and fetching an SMS code. User login is a chain of three calls. smsLogin runs
 * first; on code 0 with data it saves the login and calls bindDevice. That sends deviceLogin with
 * the returned device id; on ret 0 it calls checkSession, which requests content for
 * AlarmConstants.accountId. Only at the end of this chain does the view get onLoginResult(true),
 * and a failure at any step reports false. Manager login is one call that saves and reports
 * directly.
 */
package com.melsadex.alarm.presenter;

import android.content.Context;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.api.ContentApi;
import com.melsadex.alarm.base.BasePresenter;
import com.melsadex.alarm.data.alarm.ManagerLoginResponse;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.data.alarm.UserLoginResponse;
import com.melsadex.alarm.presenter.contract.LoginContract;
import com.melsadex.alarm.util.JsonUtil;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.format.SystemUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class LoginPresenter extends BasePresenter<LoginContract.View>{

    private final int retryCount = 0;

    /**
     * The account is both stored with the login data and later passed to bindDevice as the phone.
     * The password goes to smsLogin exactly as given.
     */
    public void loginUser(final Context context,final String account,String password) {
        AlarmApi.getInstance().smsLogin(context, account, password, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                UserLoginResponse response = JsonUtil.fromJson(o.body(), UserLoginResponse.class);
                // Success needs a parsed reply with code 0 and non-null data. No true result is
                // sent here; the view hears of success only after bindDevice and checkSession both
                // succeed.
                if (response != null && response.code == 0 && response.data != null) { //登录成功
                    AlarmConstants.saveUserLogin(account, response.data);
                    bindDevice(context, account, response.data.device);
                } else {
                    view.onLoginResult(false);
                }
            }
            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onLoginResult(false);
            }
        });
    }

    /**
     * manager login
     * @param account account
     * @param password password
     */
    public void loginManager(Context context, final String account, String password) {
        // Only the manager password is hashed; the user login sends its password unchanged.
        String pwd = SystemUtil.md5(password);
        AlarmApi.getInstance().managerLogin(context, account, pwd, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                ManagerLoginResponse response = JsonUtil.fromJson(o.body(), ManagerLoginResponse.class);
                // A body that JsonUtil cannot turn into a ManagerLoginResponse gives null, and it
                // is reported as a failed login.
                if (response == null) {
                    view.onLoginResult(false);
                    return;
                }
                if (response.code == 0 && response.data != null) { //登录成功
                    AlarmConstants.saveManagerLogin(account, response.data);
                    view.onLoginResult(true);
                } else {
                    view.onLoginResult(false);
                }
            }
            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onLoginResult(false);
            }
        });
    }

    public void fetchServerMessage(Context context,String phone) {
        AlarmApi.getInstance().getSmsCode(context, phone, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                // On code 0 the data string from the reply goes to the view. In every other case,
                // including an unparsable body or a network error, the view gets false with null.
                TResponse<String> response = JsonUtil.fromJsonTResponse(o.body(), String.class);
                if (response == null) {
                    view.onSmsCodeResult(false,null);
                    return;
                }
                if (response.code == 0) {
                    view.onSmsCodeResult(true, response.getData());
                } else {
                    view.onSmsCodeResult(false, null);
                }
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onSmsCodeResult(false, null);
            }

        });
    }

    //登录homed
    private void bindDevice(final Context context,String phone,String deviceId) {
        // Logs the phone and the device id from the user login in to ContentApi. The literal
        // arguments and the two nulls are passed as they stand.
        ContentApi.getInstance().deviceLogin(context, "yuj", 3, phone, null, null, deviceId, new StringCallback() {

            @Override
            public void onSuccess(Response<String> o) {
                // A null body, a body that does not parse, and a ret other than 0 all end the
                // chain with a failed login.
                if (o.body() != null) {
                    Logininfo response = JsonUtil.fromJson(o.body(), Logininfo.class);
                    if (response != null && response.ret == 0) {
                        checkSession(context);
                    } else {
                        view.onLoginResult(false);
                    }
                } else {
                    view.onLoginResult(false);
                }
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onLoginResult(false);
            }
        });

    }

    /**
     * Reads AlarmConstants.accountId when it is called, so it relies on the value held after
     * saveUserLogin has run.
     */
    private void checkSession(Context context) {
        AlarmApi.getInstance().getContent(context, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                // Any successful response, whatever its body, reports login success.
                view.onLoginResult(true);
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onLoginResult(false);
            }
        });
    }
}
