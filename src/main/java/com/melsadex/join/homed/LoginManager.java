/*
 * Gets a tourist token from ApiClient and, when the reply holds one, stores it in AppConfig as a
 * guest session (login state 0) and saves the session. The callback then hears success or failure.
 * The singleton keeps the application context for the asynchronous reply.
 */
package com.melsadex.join.homed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.entity.TouristGetToken;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.protocol.chunk.ServiceHelper;

/**
 * Guest ("tourist") login: fetches a tourist access token and makes it the session token. The
 * login state becomes 0 (guest) and is saved with the token.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed();
    }

    private static LoginManager instance;

    private final Context context;

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context.getApplicationContext());
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
    }

    public void login(final LoginCallback callback) {
        ApiClient.getInstance().getTouristToken(context, TouristGetToken.class,
                new ServiceHelper.ResponseCallback<TouristGetToken>() {
                    @Override
                    public void onResponse(boolean success, TouristGetToken response) {
                        // Failure is a missing reply, a non-zero ret or an empty token; the
                        // success flag is not consulted. On failure AppConfig is left as it was.
                        if (response == null || response.getRet() != 0 || TextUtils.isEmpty(response.accessToken)) {
                            Log.i(TAG, "tourist login failed");
                            // The callback may be null, in which case the result is only logged or
                            // saved.
                            if (callback != null) {
                                callback.onLoginFailed();
                            }
                            return;
                        }
                        AppConfig.accessToken = response.accessToken;
                        AppConfig.loginState = 0;
                        // Writes every session field, not only these two, so the other values held
                        // in memory are saved as well.
                        AppConfig.saveLoginState(context);
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                });
    }
}
