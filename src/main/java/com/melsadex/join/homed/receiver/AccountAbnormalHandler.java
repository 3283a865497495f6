/*
 * Watches JSON API responses for ret codes 9021 and 9022. On either code it wipes the local
 * account state and starts a new login through LoginManager. A per-instance flag keeps repeated
 * hits from starting overlapping resets. The flag is set on the first hit and cleared by a handler
 * message 5 s later, or 3 s after a successful login. A static lock makes concurrent checks run
 * one at a time. The return value is true only when the account was logged in before the reset.
 */
package com.melsadex.join.homed.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.connection.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAbnormalHandler extends JSONApiHelper.ResponseProxy {
    private Context context;

    private static final String TAG = "a";
    private boolean guestLoginInProgress = false;
    /**
     * Every message, whatever its what value, just re-opens the reset path by clearing the flag.
     */
    private Handler resetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            guestLoginInProgress = false;
        }
    };
    private static Object lock = new Object();
    public AccountAbnormalHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleResponse(String response, boolean fromMemoryCache, String url) {
        // A plain substring test skips JSON parsing for responses that cannot hold a ret field.
        if (response == null || !response.contains("ret")) {
            return false;
        }
        synchronized (lock) {
            try {
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                // Any other ret value returns false without touching state.
                if (ret != 9021 && ret != 9022) {
                    return false;
                }
                //当前帐号异常,需马上重新初始化环境
                Log.i(TAG, "帐号异常,进行游客登录:" + response);
                // Read before clearLocalData runs, because that method reloads AppConfig from the
                // emptied preferences.
                boolean wasLoggedIn = AppConfig.loginState > 0;
                if(!guestLoginInProgress){
                    guestLoginInProgress = true;
                    // The delayed clear also fires when login never calls back, so the flag cannot
                    // stay stuck.
                    resetHandler.sendEmptyMessageDelayed(0, 5000);
                    clearLocalData();
                    LoginManager.getInstance(context).login(new LoginManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            Log.i(TAG, "帐号异常,游客登录成功");
                            resetHandler.sendEmptyMessageDelayed(0, 3000);
                        }

                        @Override
                        public void onLoginFailed() {
                            Log.i(TAG, "帐号异常,游客登录失败");
                        }
                    });
                }
                // Swallowed when the account was logged in before clearLocalData reset it.
                return wasLoggedIn;
            } catch (JSONException e) {
                // Bad JSON or a missing or non-integer ret ends at the return false below.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Marks the stored user record with status 0. It aborts the websocket only while the config
     * still shows a login, then empties the whole preference file and reloads AppConfig from it.
     */
    private void clearLocalData() {
        UserInfo userInfo = dbHelper.getInstance(context).getUser(AppConfig.userId+"");
        if (userInfo != null) {
            userInfo.setStatus(0);
            dbHelper.getInstance(context).saveUser(userInfo);
        }
        if (AppConfig.loginState > 0) {
            Log.i(TAG, "init abortWebsocket");
            ConnectionManager.getInstance(context).abortWebsocket();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so loadSavedConfig reads the cleared values.
        editor.commit();
        AppConfig.loadSavedConfig(context, false);
    }
}
