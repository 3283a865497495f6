/*
 * Exposes app values and actions to WebView page scripts: methods marked JavascriptInterface
 * return login and device fields read from AppConfig, compute a theme color, open a URL in the
 * app's web page screen, and forward phone, payment and address-book requests to three listener
 * interfaces. Listeners come from the constructor or the setters, and each forwarding method does
 * nothing while its listener is null. isHomeHost is a static check for callers deciding which
 * pages get this object.
 */
package com.melsadex.join.homed.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.util.DeviceInfo2;

public class IpanelJsObject {

    private Context mContext;
    private JsCallback ipanelJsCallBack;
    private PayCallback ipanelJsPayCallBack;
    private TeleconferenceCallback iPanelTeleconferenceJsCallback;

    public void setIpanelJsCallBack(JsCallback ipanelJsCallBack) {
        this.ipanelJsCallBack = ipanelJsCallBack;
    }

    public void setIpanelJsPayCallBack(PayCallback ipanelJsPayCallBack) {
        this.ipanelJsPayCallBack = ipanelJsPayCallBack;
    }

    public void setIPanelTeleconferenceJsCallback(TeleconferenceCallback teleconferenceJsCallback) {
        this.iPanelTeleconferenceJsCallback = teleconferenceJsCallback;
    }


    public IpanelJsObject(Context context) {
        this.mContext = context;
    }

    public IpanelJsObject(Context context, JsCallback jsCallback) {
        this.mContext = context;
        this.ipanelJsCallBack = jsCallback;
    }

    /** Whether url is a page of homeUrl's host: only such pages get the bridge (and the location). */
    public static boolean isHomeHost(String homeUrl, String url) {
        // A homeUrl without a host gives null here, so the method returns false; a url without a
        // host also fails, since equalsIgnoreCase(null) is false, while hosts differing only in
        // letter case match.
        String homeHost = Uri.parse(homeUrl).getHost();
        return homeHost != null && url != null && homeHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }


    @JavascriptInterface
    public String getToken() {
        return AppConfig.accessToken;
    }

    @JavascriptInterface
    public String getUserName() {
        return AppConfig.username;
    }

    @JavascriptInterface
    public String getUserId() {
        return "" + AppConfig.userId;
    }

    @JavascriptInterface
    public String getDeviceno() {
        //设备号后追加其MD5的第8位字符
        String devNo = "" + DeviceInfo2.getDeviceId(mContext);
        // substring(7, 8) needs the MD5 string to have at least eight characters, otherwise it
        // throws StringIndexOutOfBoundsException.
        String digit8 = SystemUtil.md5(devNo).substring(7, 8);
        devNo = devNo + digit8;
        return devNo;
    }

    @JavascriptInterface
    public String getDevicetype() {
        return AppConfig.vendorCode;
    }

    @JavascriptInterface
    public String getHomeName() {
        return AppConfig.homeName;
    }

    @JavascriptInterface
    public String getThemeColor() {
        String color;
        // Test mode returns a fixed dark color without reading the resource.
        if (AppConfig.isTestMode) {
            color = "#131313";
        } else {
            int colorRes = AppConfig.themeColorRes;
            // getString throws Resources.NotFoundException if themeColorRes is not a valid string
            // resource id.
            String colorCode = mContext.getString(colorRes);
            // The length check guards the substring; a shorter string falls back to the default
            // color.
            if (colorCode != null && colorCode.length() > 3) {
                // Drops the first three characters, so for example "#FFF28300" becomes "F28300"
                // and the result is "#F28300".
                color = "#" + colorCode.substring(3);
            } else {
                color = "#F28300";
            }

        }

        return color;
    }

    @JavascriptInterface
    public void startThirdApp(String url, String name) {
        Log.d("IpanelJsObject", "url=" + url + ",name=" + name);
        //直接通过app内打开
        // The app's web page screen (homed.mobile.ad.AdWebViewActivity), named here so this bridge
        // does not need the screens to build.
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.melsadex.join.homed.mobile.ad.AdWebViewActivity");
        intent.putExtra("ad_url", url);
        intent.putExtra("title", name);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void callTel(String phoneNum) {
        Log.d("IpanelJsObject", "call phoneNum=" + phoneNum);
        // JavascriptInterface calls arrive on the WebView's bridge thread, so listeners that touch
        // views must post to the main thread.
        if (ipanelJsCallBack != null) {
            ipanelJsCallBack.onCallTel(phoneNum);
        }
    }

    @JavascriptInterface
    public void openPhoneDirectory() {
        if (ipanelJsCallBack != null) {
            ipanelJsCallBack.onOpenPhoneDirectory();
        }
    }

    @JavascriptInterface
    public void sendPayRequest(String data, String payType) {
        if (ipanelJsPayCallBack != null) {
            ipanelJsPayCallBack.onPayRequest(data, payType);
        }
    }

    @JavascriptInterface
    public void getAddressBook(String type) {
        Logger.log(new Object[]{"getAddressBook type:" + type});
        // Any type other than "2" or "3", including null (TextUtils.equals is null-safe), leaves
        // the default of 1.
        int index = 1;
        if (TextUtils.equals("1", type)) {
            index = 1;
        } else if (TextUtils.equals("2", type)) {
            index = 2;
        } else if (TextUtils.equals("3", type)) {
            index = 3;
        }

        if (iPanelTeleconferenceJsCallback != null) {
            iPanelTeleconferenceJsCallback.onAddressBookType(index);
        }
    }

    /**
     * Implemented by the host screen to carry out phone actions requested by page scripts.
     */
    public interface JsCallback{
        /**
         * 打电话
         * @param phoneNum
         */
        void onCallTel(String phoneNum);
        /**
         * 打开电话簿
         */
        void onOpenPhoneDirectory();
    }

    public  interface PayCallback{
        /**
         * typeId receives the payType string from sendPayRequest unchanged.
         */
        void onPayRequest(String data,String typeId);
    }

    public  interface TeleconferenceCallback{
        /**
         * type is always 1, 2 or 3, as mapped in getAddressBook.
         */
        void onAddressBookType(int type);
    }
}
