/*
 * Posts the session token and home id to the access server's online-device list and hands the
 * callback the reply's list, or null.
 */
package com.melsadex.join.homed;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.List;

/**
 * Asks the server which devices of the user's home are online.
 */
public class OnLineDeviceHelper {

    public interface DeviceListCallback {
        /** On the main thread; null when the request failed. */
        void onDevicesLoaded(List<RespDevList.Device> devs);
    }

    public static void fetchOnlineDevices(final DeviceListCallback callback) {
        // Built from AppConfig at each call, so a changed server or home takes effect on the next
        // fetch.
        String url = AppConfig.accessServerUrl + "account/home/get_online_device_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // homeid is sent as a decimal string, and is 0 when no home was loaded.
        params.put("homeid", AppConfig.homeId + "");
        ServiceHelper.request(BaseApplication.instance, url, params, RespDevList.class,
                new ServiceHelper.ResponseCallback<RespDevList>() {
                    @Override
                    public void onResponse(boolean success, RespDevList response) {
                        List<RespDevList.Device> devices = null;
                        // Only ret 0 counts. A reply with any other ret gives null, the same as no
                        // reply at all. The callback must not be null.
                        if (response != null && response.getRet() == 0) {
                            devices = response.getList();
                        }
                        callback.onDevicesLoaded(devices);
                    }
                });
    }
}
