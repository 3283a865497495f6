/*
 * Receives WeChat SDK callbacks for login and sharing: WxShareManager hands each launching intent
 * to the SDK with this activity as the event handler, and the SDK reports back through onResp. A
 * login response with errCode 0 has its one-time code exchanged over HTTPS for tokens. The tokens
 * are saved through WxShareManager before LoginActivity.weixinLoginSucceeded is set. A share
 * response is reported by a toast or a log line. Login and share outcomes update or skip the
 * show_result text as shown below and end with finish(), so the activity lasts for one response.
 */
package com.melsadex.join.homed.mobile.yangquan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.share.WxShareManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.yangquan.R;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("WXEntryActivity","onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // The view must already be set here, because onResp looks up show_result once the SDK
        // calls back.
        WxShareManager.getInstance(getApplicationContext()).handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("WXEntryActivity","onNewIntent");

        super.onNewIntent(intent);
        // setIntent replaces the stored intent so getIntent() on the next line returns this new
        // intent rather than the one that created the activity.
        setIntent(intent);
        WxShareManager.getInstance(getApplicationContext()).handleIntent(getIntent(),this);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.d("WXEntryActivity","onReq, errCode = " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity","onResp, errCode = " + resp.errCode+",error type="+resp.getType());


        // Type 1 is handled as an auth result, as the cast to SendAuth.Resp shows, and type 2 as a
        // share result; other types are only logged and leave the activity open.
        switch (resp.getType()) {
            case 1:

                ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_start));
                SendAuth.Resp auth_res = (SendAuth.Resp) resp;
                // Any nonzero errCode is a failure; getErrorMessage turns -4, -3 and -2 into text
                // for the log, and other codes log an empty reason.
                if (resp.errCode != 0) {
                    ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                    Log.d("WXEntryActivity","登录失败:" + getErrorMessage(resp.errCode));
                    finish();
                    return;
                }

                // The activity stays open here until the token request answers, since only its
                // listener calls finish().
                requestAccessToken(auth_res.code);
                break;
            case 2:

                if (resp.errCode != 0) {

                    Log.d("WXEntryActivity","分享失败:code = "+resp.errCode+"-err:"+resp.errStr);
                } else {
                    Toast.makeText(this,"分享成功 ",Toast.LENGTH_SHORT).show();
                }

                finish();
                break;
            default:
                break;
        }


    }

    /**
     * Builds the sns/oauth2/access_token URL from the configured app id and secret plus the code,
     * and calls it with no cache. The listener parses the reply, shows success or failure, and
     * finishes the activity on every outcome it receives.
     */
    private void requestAccessToken(String auth_code) {
        String params = "appid=" + AppConfig.wechatAppId
                + "&secret="+AppConfig.wechatAppSecret
                +"&code="+auth_code
                +"&grant_type=authorization_code";
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + params;
        JSONApiHelper.callJSONAPI(this,
                JSONApiHelper.CallbackType.NoCache,
                url,
                null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String jsonContent) {
                        // the response carries the access and refresh tokens, so only its presence is logged
                        Log.i("WXEntryActivity", "oauth2/access_token,content received:" + (jsonContent != null));
                        if (jsonContent != null) {
                            try {
                                JSONObject content = new JSONObject(jsonContent);
                                if (content != null) {
                                    // getString and getLong throw JSONException when a key is
                                    // absent, so a reply lacking openid, access_token, expires_in,
                                    // refresh_token or unionid goes to the catch block and shows
                                    // the failure text.
                                    String openid = content.getString("openid").toString().trim();
                                    String accessToken = content.getString("access_token").toString().trim();
                                    long expires_in = content.getLong("expires_in");
                                    String refresh_token = content.getString("refresh_token").toString().trim();
                                    String unionid = content.getString("unionid").toString().trim();

                                    // Tokens are stored through the application context, which
                                    // outlives this activity that finishes just below; expires_in
                                    // is passed on as read from the reply.
                                    WxShareManager.saveToken(MobileApplication.appContext,accessToken,expires_in,refresh_token,openid,unionid);
                                    LoginActivity.weixinLoginSucceeded = true;



                                    ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_succeed));

                                }else {
                                    ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                                }

                            } catch (JSONException e) {
                                ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                                e.printStackTrace();
                            }
                        }else{
                            ((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                        }

                        finish();
                    }



                });
    }



    /**
     * Maps the SDK codes handled here to Chinese log text: -4 user refused authorization, -3
     * sending the request failed, -2 user cancelled; any other code returns an empty string.
     */
    private String getErrorMessage(int errCode) {
        switch (errCode) {
            case -4:
                return "用户拒绝授权";
            case -3:
                return "发送请求失败";
            case -2:
                return "用户取消";
            default:
                return "";
        }
    }


}
