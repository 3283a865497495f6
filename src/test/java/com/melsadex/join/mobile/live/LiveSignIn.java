/*
 * Signs a user in by calling ApiClient.login and waiting until its callback hands over the
 * Logininfo. It then copies the token, the numeric user id and the device id into AppConfig and
 * sets the login state to 1, which the screens under test read. loadColumns works the same way: it
 * waits for the raw type-list JSON and makes its first column current.
 */
package com.melsadex.join.mobile.live;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.application.BaseApplication;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.concurrent.atomic.AtomicReference;

/** Signs a data.json user in, and loads the home column tree, through the app's own calls as its start does. */
final class LiveSignIn {
    private LiveSignIn() {
    }

    static void as(String name, String password) throws Exception {
        AtomicReference<Logininfo> login = new AtomicReference<>();
        ApiClient.getInstance().login(BaseApplication.instance, "yuj", 2, name, password, "", Logininfo.class,
                (ServiceHelper.ResponseCallback<Logininfo>) (ok, info) -> login.set(info));
        MainLooper.runUntil(() -> login.get() != null);
        AppConfig.accessToken = login.get().getAccess_token();
        // parseLong throws NumberFormatException if the server's user_id is not a whole number.
        AppConfig.userId = Long.parseLong(login.get().getUser_id());
        AppConfig.deviceId = login.get().getDevice_id();
        AppConfig.loginState = 1;
    }

    static void loadColumns() throws Exception {
        AtomicReference<String> types = new AtomicReference<>();
        ApiClient.getInstance().getTypeList("0", types::set);
        MainLooper.runUntil(() -> types.get() != null);
        // get(0) throws if type_list is empty, so the server must send at least one column.
        MobileApplication.setCurrentType(new Gson().fromJson(types.get(), TypeListObject.class).getType_list().get(0));
    }
}
