/*
 * Runs the phone-based step of password recovery. The user requests an SMS code, which starts a
 * 120-second countdown on the request button. The user then submits the code, and if it is valid
 * the activity opens ResetPasswordActivity with the account and a code from the server. A
 * background thread drives the countdown by sending messages to a Handler created with the
 * activity, so button changes happen on the UI thread. onDestroy stops that thread, drops queued
 * messages and clears the static instance. Input problems and server errors are all reported
 * through showTipDialog.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so an
     * older instance being destroyed cannot wipe a newer one's reference.
     */
    public static FindPasswordActivity instance;
    private String tag = getClass().getSimpleName();

    private EditText phoneInput;
    private EditText smsCodeInput;
    private TextView backButton;
    private TextView titleView;
    private TextView nextButton;
    private TextView verifyCodeButton;
    private Context context = null;
    /**
     * Kept so that onDestroy can interrupt the countdown started after a successful code request.
     */
    private Thread countdownThread;

    /**
     * requestVerifyCode accepts a number only if its first three characters match one of these
     * entries and it is exactly 11 characters long.
     */
    private String[] phonePrefixes = {
            "134","135","136","137","138","139",
            "150","151","152","157","158","159",
            "182","187","188",
            "130","131","132","152","155","156","185","186",
            "133","153","180","189"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        instance = this;
        context = this.getApplicationContext();

        backButton = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyStyle(backButton);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.find_password));
        nextButton = (TextView) findViewById(R.id.login_or_next);
        nextButton.setText(getResources().getString(R.string.next_step));
        nextButton.setOnClickListener(this);

        verifyCodeButton = (TextView)findViewById(R.id.request_verify_code);
        verifyCodeButton.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.register_phone);
        smsCodeInput = (EditText) findViewById(R.id.sms_verification_code);

        Log.d(tag, "UI Thread id:" + Thread.currentThread().getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                this.onBackPressed();
                break;
            case R.id.login_or_next:
                // An empty code is rejected locally with a tip dialog, and no request is sent.
                String code = smsCodeInput.getText().toString();
                if(code == null || code.equals("")){
                    showTipDialog(getResources().getString(R.string.require_sms_code));
                }else{
                    validateSmsCode(code);
                }

                break;
            case R.id.request_verify_code:
                requestVerifyCode();
                break;

            default:
                break;
        }
    }

    private void validateSmsCode(String code){
        // Sends the account exactly as it is typed in the phone field at this moment; verifytype 2
        // matches the value used when the code was requested.
        String api = AppConfig.accessServerUrl + "account/user/validate_verify_code?"
                + "account=" + phoneInput.getText()
                + "&verifycode=" + code
                + "&verifytype=2";
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, api, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int ret = jsonObject.getInt("ret");
                        Log.d(tag, "content:" + content);
                        // Any non-zero ret means the code was not accepted; a parse failure and a
                        // null response each get their own message.
                        if(ret != 0){
                            showTipDialog(getResources().getString(R.string.error_sms_code));
                        }else{
                            // The reset screen reads the account as "username" and the server's reset
                            // "code".
                            Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("username", phoneInput.getText().toString());
                            intent.putExtra("code", jsonObject.optString("code"));
                            Log.d(tag, intent.getStringExtra("username"));
                            startActivity(intent);

                        }
                    } catch (JSONException e){
                        showTipDialog("验证失败,请重试");
                        e.printStackTrace();
                    }
                }else {
                    showTipDialog("无法连接服务器，请检查网络");
                }
            }
        });
    }

    private void requestVerifyCode() {
        List<String> listPrefix = Arrays.asList(phonePrefixes);
        String number = phoneInput.getText().toString();
        Log.d(tag,"phone number:" + number);
        if (number.replaceAll(" ", "").equals("") || number == null){
            Log.d(tag, "phone number empty");
            showTipDialog(getResources().getString(R.string.requere_phone_number));
        }else if(!(number.length() == 11) || !listPrefix.contains(number.substring(0, 3))){
            Log.d(tag, "invalid phone number");
            showTipDialog(getResources().getString(R.string.invalid_phone_number));
        }else{

            // Reached only after local validation; the request carries accounttype 1, verifytype 2
            // and the current access token.
            String api = AppConfig.accessServerUrl + "account/user/get_verify_code?" + "accesstoken=" + AppConfig.accessToken+
                    "&verifytype=2&account=" + phoneInput.getText() + "&accounttype=1";
            Log.d(tag, api);
            JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, api, null, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (content != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int ret = jsonObject.getInt("ret");
                            Log.d(tag, "sms_code:" + content);
                            if(ret != 0){
                                showTipDialog(getResources().getString(R.string.faild_get_sms_code));
                            }else {
                                Log.d(tag, "get sms code success");
                                // Message 0 disables the button. Then one what-1 message per
                                // second carries the seconds left in arg1, counting from 120 down
                                // to 1. Message 2 restores the button after the loop, about two
                                // minutes later.
                                countdownThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                        for (int i = 120; i > 0; i--){
                                            try {
                                                Message msg1 = Message.obtain();
                                                msg1.what = 1;
                                                msg1.arg1 = i;
                                                handler.sendMessage(msg1);
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }
                                        Message msg2 = Message.obtain();
                                        msg2.what = 2;
                                        handler.sendMessage(msg2);

                                    }
                                });
                                countdownThread.start();

                            }
                        } catch (JSONException e){
                            showTipDialog("获取验证码失败，请重试");
                            e.printStackTrace();
                        }
                    }else {
                        showTipDialog("无法连接服务器，请检查网络");
                    }
                }
            });
        }
    }

    /**
     * Built while the activity is constructed on the UI thread, so handleMessage runs there and
     * the worker thread's messages can change the button.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    verifyCodeButton.setText("120" + getResources().getString(R.string.get_after_seconds));
                    verifyCodeButton.setBackgroundColor(Color.parseColor("#E1E1E1"));
                    verifyCodeButton.setTextColor(Color.parseColor("#686868"));
                    // Removing the listener blocks another code request during the countdown; case
                    // 2 reattaches this activity as the listener.
                    verifyCodeButton.setOnClickListener(null);
                    break;
                case 1:
                    verifyCodeButton.setText(msg.arg1 + getResources().getString(R.string.get_after_seconds));
                    break;
                case 2:
                    verifyCodeButton.setText(getResources().getString(R.string.get_sms_code));
                    verifyCodeButton.setTextColor(getResources().getColor(R.color.white));
                    verifyCodeButton.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));

                    verifyCodeButton.setOnClickListener(FindPasswordActivity.this);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // Interrupting first stops further sends; removing with a null token then drops every
        // message and callback already queued for this handler.
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showTipDialog(String msg) {
        // 105 is passed to MessageDialog as given; each call shows a new dialog under the tag
        // tipDialog.
        MessageDialog.newInstance(105,msg).show(getSupportFragmentManager(), "tipDialog");
    }
}
