/*
 * Lets a user recover a password in three steps: fill in a phone number or email, type the picture
 * captcha, then type the SMS code. The captcha image loads after a short delay; if the fragment
 * holds no access token, it first fetches a tourist token. A successful SMS request starts a
 * countdown on timerHandler that locks the button and the image. A correct SMS code opens
 * ResetPasswordActivity with the code the server returns. picId, accessToken and countdownSeconds
 * are shared between the network callbacks and the handler.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TouristGetToken;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号/邮箱、图片验证码和短信验证码找回密码，返回code给ResetPasswordActivity，进入重置密码
 */
public class FragmentFindPWD2 extends BaseToolBarFragment {
    TextView requestCodeButton;//请求验证码
    ImageView codeImage;//图片验证码，点击刷新
    ProgressBar progressBar;
    String TAG = "FragmentFindPWD2";
    EditText accountInput;//手机号/邮箱输入
    /**
     * Comes from the "username" argument. Both the SMS request and the check send it, as well as
     * or instead of the typed account.
     */
    String username;
    EditText smsCodeInput;// 短信验证码输入
    EditText pictureCodeInput;// 图片验证码输入

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_password;
    }

    /**
     * Stores the username under the "username" key that initView reads back. Creating the fragment
     * any other way leaves getArguments() without that key.
     */
    public static FragmentFindPWD2 newInstance(String username) {
        FragmentFindPWD2 fragment4 = new FragmentFindPWD2();

        Bundle args = new Bundle();
        args.putString("username", username);
        fragment4.setArguments(args);

        return fragment4;
    }

    @Override
    protected void initView() {
        super.initView();
        username = getArguments().getString("username");
    }

    /**
     * Stay 0 until the delayed runnable in initData measures codeImage.
     */
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("密码找回");
        smsCodeInput = (EditText) rootView.findViewById(R.id.register_phone);
        smsCodeInput.setHint("输入您的短信验证码");
        requestCodeButton = (TextView) rootView.findViewById(R.id.request_verify_code);
        requestCodeButton.setOnClickListener(clickListener);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        accountInput = (EditText) rootView.findViewById(R.id.sms_verification_code);
        accountInput.setHint("手机号/邮箱账号");
        pictureCodeInput = (EditText) rootView.findViewById(R.id.picture_code);
        pictureCodeInput.setHint("图片验证码");

        codeImage = (ImageView) rootView.findViewById(R.id.code_img);

        // The 500 ms delay gives the layout time to measure codeImage, so getWidth/getHeight are
        // nonzero when the first captcha is requested.
        codeImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageWidth = codeImage.getWidth();
                imageHeight = codeImage.getHeight();
                refreshCaptcha();
            }
        }, 500);
        // Prefills the account field with the passed username, but only when one was given.
        if (!TextUtils.isEmpty(username))
            accountInput.setText(username);
        ((TextView) rootView.findViewById(R.id.login_or_next)).setText("下一步");
        codeImage.setOnClickListener(clickListener);
        rootView.findViewById(R.id.login_or_next).setOnClickListener(clickListener);
    }

    @Override
    protected void setBackListener() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * picId is set from the latest captcha response and sent with the SMS request, tying the typed
     * picture code to that image. It stays null until a captcha has loaded.
     */
    String picId;
    String pictureCode;

    /**
     * Message 1 shows 120 and drops the count to 119. Each later tick shows the current value and
     * decrements it. After 0 is shown the value reaches -1, so the countdown spans about 120
     * one-second ticks.
     */
    private int countdownSeconds = 120;// 验证码120秒后可重复获取

    /**
     * 定义handle更新控件
     */
    Handler timerHandler = new Handler() {
        // Message 1 starts the countdown, 2 is one tick, and 3 cancels everything. Ticks go back
        // onto this same handler, so the order of queued messages matters.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 显示倒计时
                    requestCodeButton.setBackgroundColor(Color.parseColor("#E1E1E1"));
                    requestCodeButton.setTextColor(Color.parseColor("#686868"));
                    requestCodeButton.setText(String.format(getResources().getString(R.string.load_after_seconds), (countdownSeconds--)));
                    // Clearing both listeners stops another SMS request or a captcha refresh while
                    // the countdown runs.
                    requestCodeButton.setOnClickListener(null);
                    codeImage.setOnClickListener(null);
                    this.sendEmptyMessageDelayed(2, 1000);

                    break;
                case 2:// 倒计时
                    requestCodeButton.setText("" + String.format(getResources().getString(R.string.load_after_seconds), (countdownSeconds--)));
                    // Once 0 has been shown, countdownSeconds reaches -1. The count resets, a new
                    // captcha loads, and the button becomes clickable again. No further tick is
                    // posted.
                    if (countdownSeconds == -1) {
                        // 倒计时结束后进行重置
                        countdownSeconds = 120;// 重置秒数
                        refreshCaptcha();
                        restoreRequestButton();
                        return;
                    }

                    this.sendEmptyMessageDelayed(2, 1000);
                    break;
                // This drops all pending ticks and restores the count, the button and both
                // listeners.
                case 3:
                    // Queued ticks are removed first, so a pending message 2 cannot undo the
                    // reset. The null check covers a cancel that arrives before initData has found
                    // the button.
                    this.removeMessages(1);
                    this.removeMessages(2);
                    this.removeMessages(3);
                    countdownSeconds = 120;
                    if (requestCodeButton != null) {
                        restoreRequestButton();
                    }
                    break;
            }

        }
    };

    /**
     * The button's idle look and text, with both listeners back. Its own resources are used, so
     * this also works after the fragment has been detached.
     */
    private void restoreRequestButton() {
        requestCodeButton.setBackgroundColor(requestCodeButton.getResources().getColor(AppConfig.themeColorRes));
        requestCodeButton.setTextColor(requestCodeButton.getResources().getColor(R.color.white));
        requestCodeButton.setText(R.string.get_sms_code);
        requestCodeButton.setOnClickListener(clickListener);
        codeImage.setOnClickListener(clickListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ticks call the fragment's getResources(), so the countdown is cancelled here. The
        // message itself runs later, after detach.
        timerHandler.sendEmptyMessage(3);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {// 控件点击监听类

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            /*
             * 点击发送请求获取短信验证码
			 */
                case R.id.request_verify_code:
                    // An account passes if it contains "@" or is exactly 11 digits starting with
                    // 1. For example, "13800000000" passes, while "2380000000" and "12345" are
                    // rejected.
                    if (TextUtils.isEmpty(accountInput.getText())) {
                        showMessage("手机号/邮箱输入有误，请重新输入");
                    } else if (accountInput.getText().toString().contains("@") || Pattern.matches("^1[0-9]{10}$", accountInput.getText().toString())) {//手机号或邮箱格式校验
                        if (TextUtils.isEmpty(pictureCodeInput.getText())) {
                            showMessage("图片验证码不可为空");
                            return;
                        }
                        pictureCode = pictureCodeInput.getText().toString();
                        // Sends the typed picture code together with picId from the last loaded
                        // captcha. If no captcha has loaded, picId is null.
                        ApiClient.getInstance().sendVerifyCode(username, accountInput.getText().toString(), 1, 2, pictureCode, picId, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        // Only ret 0 starts the countdown. Codes 9102 and 9220 get
                                        // their own messages, and any other nonzero code shows the
                                        // generic failure text.
                                        int code = jsonObject.getInt("ret");
                                        if (code == 0) {
                                            timerHandler.sendEmptyMessage(1);
                                        } else {
                                            if (code == 9102)
                                                showMessage("用户没有绑定该手机号");
                                            else if (code == 9220) {
                                                showMessage(getResources().getString(R.string.error_picture_code));
                                            } else {
                                                showMessage(getResources().getString(R.string.faild_get_sms_code));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A reply that isn't valid JSON, or has no "ret", is only
                                        // logged. The user sees no message.
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage("请查看网络");
                                }
                            }
                        });
                    } else {
                        showMessage("手机号/邮箱输入有误，请重新输入");
                    }
                    break;
                case R.id.login_or_next://下一步
                    // Fields are checked in order (account, picture code, SMS code), and only the
                    // first empty one is reported. The picture code must be filled in even though
                    // the check request below does not send it.
                    if (TextUtils.isEmpty(accountInput.getText())) {
                        showMessage("手机号/邮箱号不可为空");
                    } else if (TextUtils.isEmpty(pictureCodeInput.getText())) {
                        showMessage("图片验证码不可为空");
                    } else if (TextUtils.isEmpty(smsCodeInput.getText())) {
                        showMessage("短信验证码不可为空");
                    } else {
                        // The check sends the username from the arguments with the typed SMS code,
                        // not the account typed in the field.
                        ApiClient.getInstance().checkVerifyCode(username, smsCodeInput.getText().toString(), 2, "", new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content == null) {
                                    showMessage("请查看网络");
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int code = jsonObject.getInt("ret");
                                    Logger.debug(TAG, "content:" + content);
                                    if (code == 0) {
                                        // The reset screen gets the server's "code" and the
                                        // username. The countdown is then cancelled so the button
                                        // is restored.
                                        Intent intent4 = new Intent(getActivity(), ResetPasswordActivity.class);
                                        intent4.putExtra("code", jsonObject.getString("code"));
                                        intent4.putExtra("username", username);
                                        startActivity(intent4);
                                        timerHandler.sendEmptyMessage(3);
                                    } else {
                                        showMessage(getResources().getString(R.string.error_sms_code));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case R.id.code_img://获取图片验证码
                    refreshCaptcha();
                    break;
            }
        }
    };
    /**
     * Fetched once and reused for every captcha refresh. It is also copied into
     * AppConfig.accessToken.
     */
    private String accessToken;

    /**
     * Loads a new captcha, first fetching a tourist token if needed. Every failure path ends in
     * showCaptchaImage, so the spinner never stays up after an error.
     */
    public void refreshCaptcha() {
        // The spinner shows and the image hides first. If the network is down, the method puts
        // them back and returns.
        progressBar.setVisibility(View.VISIBLE);
        codeImage.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
            showCaptchaImage();
            return;
        }
        // A token counts as missing when it is null, "0" or empty. In that case a tourist token is
        // requested before the captcha.
        if (accessToken == null || accessToken.equals("0") || TextUtils.isEmpty(accessToken)) {
            ApiClient.getInstance().getTouristToken(getContext(), TouristGetToken.class, new ServiceHelper.ResponseCallback<TouristGetToken>() {
                @Override
                public void onResponse(boolean isSuccess, TouristGetToken result) {
                    if (result == null) {
                        showMessage("获取三方token失败");
                        showCaptchaImage();
                    } else if (result.getRet() != 0) {
                        showMessage("获取三方token失败");
                        showCaptchaImage();
                    } else {
                        accessToken = result.accessToken;
                        AppConfig.accessToken = accessToken;
                        // loadCaptcha runs only after the token has been stored, because it reads
                        // accessToken.
                        loadCaptcha();
                    }
                }
            });
        } else {
            loadCaptcha();
        }
    }

    private void loadCaptcha() {
        // Expects a JSON reply with "ret", a base64 "image" and "picid".
        ApiClient.getInstance().getPictureCode(accessToken, "100*40", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(final String content) {
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("ret");
                        if (code == 0) {
                            String base64 = jsonObject.getString("image");
                            // Drops everything up to the first comma, such as a data URI prefix.
                            // With no comma, indexOf gives -1, the start becomes 0, and the whole
                            // string is kept.
                            base64 = base64.subSequence(base64.indexOf(",") + 1, base64.length()) + "";
                            // The scaled sizes (2.2× width, 2× height of the measured view) are
                            // passed in, but decodeCaptcha does not use them.
                            decodeCaptcha(codeImage, (int) (imageWidth * 2.2f), imageHeight * 2, base64);
                            // decodeCaptcha catches its own exceptions, so picId is updated even
                            // when the image fails to decode.
                            picId = jsonObject.getString("picid");
                        } else {
                            showMessage("获取图片验证码失败, 点击刷新");
                            showCaptchaImage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCaptchaImage();
                    }
                } else {
                    showMessage("请检查网络");
                    showCaptchaImage();
                }

            }

        });
    }

    /**
     * Hides the spinner and shows the image, so the user can tap it to retry.
     */
    private void showCaptchaImage() {
        progressBar.setVisibility(View.GONE);
        codeImage.setVisibility(View.VISIBLE);
    }

    /**
     * base64转化图片的方法
     */
    public Bitmap decodeCaptcha(ImageView imageView, int imageWidth, int imageHeight, String base64data) {
        // Base64.decode throws on malformed input, which the catch absorbs, and null is returned.
        // When decodeByteArray cannot decode the bytes it returns null, and the image is cleared.
        byte[] data = null;
        Bitmap bitmap = null;
        try {
            data = Base64.decode(base64data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            codeImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
