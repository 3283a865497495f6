/*
 * Verifies a phone number through a chain of server calls before opening certification. A picture
 * captcha is fetched once the image view has its size, and its picid is kept. The verify-code
 * button checks the inputs, asks the server whether the number is free, then requests an SMS using
 * the typed captcha text and the picid. A successful send stores the number in phone and starts a
 * 60-second countdown that locks the button. Submit checks the SMS code against that stored number
 * and, on success, saves it and opens CertificationActivity.
 */
package com.melsadex.join.mobile.live.certification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.util.PreferenceStore;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.KeyboardUtils;
import com.melsadex.join.mobile.live.util.ValidateUtils;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity {

    private static final String TAG = VerifyPhoneActivity.class.getSimpleName();

    NormalToolBar toolBar;
    GradientDrawable enabledBackground;
    GradientDrawable disabledBackground;
    private EditText pictureCodeInput;
    private EditText phoneInput;
    private EditText smsCodeInput;
    private ImageView codeImage;
    private TextView refreshPicText;
    private Button verifyCodeButton;
    private ProgressBar loadingView;
    private Button submitButton;

    private int imageWidth;
    private int imageHeight;
    /**
     * Server id of the captcha image now shown. It stays null until a load succeeds, and it is
     * sent with the typed captcha text when an SMS is requested.
     */
    private String picId;
    private VerifyCodeTimer verifyCodeTimer;
    /**
     * Number the last SMS was sent to. It is set only on a successful send, and it is the number
     * the submit step checks and saves.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertify_phone);
        initViews();
        initListeners();
        // Views have no measured size during onCreate, so getWidth would read 0 there. The delay
        // lets the first layout pass run before the size is captured and the captcha is requested.
        codeImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageWidth = codeImage.getWidth();
                imageHeight = codeImage.getHeight();
                loadCaptcha();
            }
        }, 500);
        // 60,000 ms in total, with a tick every 1,000 ms. The timer is built once here and started
        // only after an SMS is sent.
        verifyCodeTimer = new VerifyCodeTimer(60*1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching this activity's views after it is
        // destroyed.
        verifyCodeTimer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        toolBar =(NormalToolBar)findViewById(R.id.toolbar);
        toolBar.setBackText(getResources().getString(R.string.back_text));
        toolBar.setTitleText("手机号码验证");

        pictureCodeInput = (EditText) findViewById(R.id.et_picture_code);
        phoneInput = (EditText) findViewById(R.id.et_verify_phone);
        smsCodeInput = (EditText) findViewById(R.id.et_sms_verification_code);
        codeImage = (ImageView) findViewById(R.id.code_img);
        refreshPicText = (TextView) findViewById(R.id.pic_refresh);
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        verifyCodeButton = (Button) findViewById(R.id.btn_verify_code);
        submitButton = (Button) findViewById(R.id.btn_sumbit);

        // Both buttons share these two mutated copies. mutate keeps the grey colouring of one copy
        // from recolouring the other.
        disabledBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_textview_radius_5).mutate();
        disabledBackground.setColor(getResources().getColor(R.color.color_eee));
        enabledBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_textview_radius_5).mutate();
        enabledBackground.setColor(getResources().getColor(AppConfig.themeColorRes));
        setVerifyButtonEnabled(true);
        setSubmitButtonEnabled(true);
    }

    private void setVerifyButtonEnabled(boolean enabled) {
        verifyCodeButton.setEnabled(enabled);
        if (enabled) {
            verifyCodeButton.setBackground(enabledBackground);
        } else {
            verifyCodeButton.setBackground(disabledBackground);
        }
    }

    private void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        if (enabled) {
            submitButton.setBackground(enabledBackground);
        } else {
            submitButton.setBackground(disabledBackground);
        }
    }

    private void initListeners() {
        toolBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, so it does not stay up over the previous
                // screen.
                hideKeyboard();
                onBackPressed();
            }
        });

        codeImage.setOnClickListener(refreshCaptchaListener);
        refreshPicText.setOnClickListener(refreshCaptchaListener);

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString();
                // Checks run in order: captcha text, then an empty number, then the number format.
                // The first failure shows its toast and stops.
                if(TextUtils.isEmpty(pictureCodeInput.getText().toString())){
                    ToastUtils.show(VerifyPhoneActivity.this, "请输入图片验证码");
                    return;
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show(VerifyPhoneActivity.this, "请输入手机号码");
                    return;
                }
                if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
                    ToastUtils.show(VerifyPhoneActivity.this, "手机号码输入有误");
                    return;
                }
                // Only the format is checked locally. The server is asked next whether the number
                // is free, and the SMS is requested only if that reply has ret 0.
                checkPhoneUsed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
                    ToastUtils.show(VerifyPhoneActivity.this, "请输入验证码");
                    return;
                }
                // On success this saves the field phone, which is set only when an SMS was sent.
                // It does not read the current input. The code is checked against that number.
                ApiClient.getInstance().checkVerifyCode(1, "", phone, smsCodeInput.getText().toString(), new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String jsonData) {
                        // A null reply or unparsable JSON shows no message here. Only a parsed ret
                        // chooses between the success path and the failure toast.
                        if (jsonData != null) {
                            Logger.log(TAG, jsonData);
                            try {
                                JSONObject json = new JSONObject(jsonData);
                                if (json.getInt("ret") == 0) {
                                    hideKeyboard();
                                    // The number is written and committed through PreferenceStore
                                    // and also set on AppConfig before moving on.
                                    PreferenceStore.getInstance(VerifyPhoneActivity.this).putString("phone", phone);
                                    PreferenceStore.getInstance(VerifyPhoneActivity.this).commit();
                                    AppConfig.phone = phone;
                                    ToastUtils.show(VerifyPhoneActivity.this, "验证成功");
                                    // go to certification
                                    Intent intent = new Intent(VerifyPhoneActivity.this, CertificationActivity.class);
                                    startActivity(intent);
                                    // Finishing here means Back from certification does not return
                                    // to this form.
                                    finish();
                                }else{
                                    ToastUtils.show(VerifyPhoneActivity.this, "验证失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        smsCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hint shows only while the button still has this exact label. During the
                    // countdown and after it the label is different, so taps no longer show the
                    // hint.
                    if (!TextUtils.isEmpty(verifyCodeButton.getText().toString()) && (verifyCodeButton.getText().toString().equals("获取验证码"))) {
                        if (TextUtils.isEmpty(pictureCodeInput.getText().toString())){
                            ToastUtils.show(VerifyPhoneActivity.this, "请输入图片验证码");
                        }else{
                            ToastUtils.show(VerifyPhoneActivity.this, "请点击获取短信验证码");
                        }

                    }
                }
                // Returning false leaves the touch to the EditText itself, so it still takes focus
                // and places the cursor.
                return false;
            }
        });
    }

    View.OnClickListener refreshCaptchaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old text belongs to the previous image, so it is cleared before a new captcha is
            // loaded.
            pictureCodeInput.setText("");
            loadCaptcha();
        }
    };

    private void checkPhoneUsed() {
        ApiClient.getInstance().checkPhone(phoneInput.getText().toString(), "2", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonData) {
                if (jsonData != null) {
                    // A null parse result and a nonzero ret both lead to the same toast. Only a
                    // null reply is reported as a connection failure.
                    BaseResponse baseResponse = JsonUtil.fromJson(jsonData, BaseResponse.class);
                    if (baseResponse != null && baseResponse.ret == 0) {
                        requestSmsCode();
                    } else {
                        ToastUtils.show(VerifyPhoneActivity.this, "该手机号已被使用");
                    }
                }else{
                    ToastUtils.show(VerifyPhoneActivity.this, "无法连接到服务器");
                }
            }
        });
    }

    private void showCaptchaLoadFailed() {
        loadingView.setVisibility(View.GONE);
        refreshPicText.setVisibility(View.VISIBLE);
    }

    private void loadCaptcha() {
        ApiClient.getInstance().getPictureCode("100*40", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonData) {
                if (jsonData != null) {
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        if (json.getInt("ret") == 0) {
                            String base64Image = json.getString("image");
                            // Keeps what follows the first comma, so "prefix,payload" becomes
                            // "payload". With no comma, indexOf gives -1, the start becomes 0, and
                            // the whole string is kept.
                            String newBase64Image = (String) base64Image.subSequence(base64Image.indexOf(",") + 1, base64Image.length());
                            showBase64Image(codeImage, (int) (imageWidth * 2.2f), imageHeight * 2, newBase64Image);
                            // picId changes only on this success path, so after a failed load the
                            // previous id remains.
                            picId = json.getString("picid");
                        } else {
                            ToastUtils.show(VerifyPhoneActivity.this, "获取图片验证码失败");
                            showCaptchaLoadFailed();
                        }
                    } catch (JSONException e) {
                        showCaptchaLoadFailed();
                        e.printStackTrace();
                    }
                } else{
                    showCaptchaLoadFailed();
                }
            }
        });
    }

    /**
     * Decodes base64 text into a bitmap and shows it in the given view, swapping the spinner for
     * the image. Malformed base64 makes Base64.decode throw, which shows the failure view and
     * returns null.
     */
    public Bitmap showBase64Image(ImageView cImageView, int width, int height, String sBase64) {
        Bitmap cBitmap = null;
        try {
            byte[] cBytes = Base64.decode(sBase64, Base64.DEFAULT);
            cBitmap = BitmapFactory.decodeByteArray(cBytes, 0, cBytes.length);
            cImageView.setImageBitmap(cBitmap);
            loadingView.setVisibility(View.GONE);
            codeImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            showCaptchaLoadFailed();
            e.printStackTrace();
        }
        return cBitmap;
    }

    /**
     * Countdown that keeps the verify button disabled and shows the seconds left, then re-enables
     * it with a re-request label.
     */
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The countdown itself does the locking: the button is disabled on each tick and
            // re-enabled only in onFinish.
            setVerifyButtonEnabled(false);
            verifyCodeButton.setTextSize(14);
            // Integer division truncates, so 59,400 ms left shows as 59.
            verifyCodeButton.setText("获取中" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            verifyCodeButton.setText("重新获取");
            setVerifyButtonEnabled(true);
        }

    }

    public void requestSmsCode(){
        String pictureCode = pictureCodeInput.getText().toString();
        if (TextUtils.isEmpty(pictureCode)){
            ToastUtils.show(VerifyPhoneActivity.this, "请输入图片验证码");
        }else{
            // Captcha text shorter than 4 characters is rejected without a server call, and a
            // fresh captcha is loaded. For example, "ab1" (3 characters) ends here.
            if(pictureCode.length()<4){
                ToastUtils.show(VerifyPhoneActivity.this, "图片验证码错误");
                loadCaptcha();
            }else{
                // Captured before the async call, so phone receives the number actually sent even
                // if the field is edited while the request is pending.
                final String requestedPhone = phoneInput.getText().toString();
                ApiClient.getInstance().sendVerifyCode("",
                        requestedPhone, 1, 1, pictureCodeInput.getText().toString(), picId,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String jsonData) {
                                if (jsonData != null) {
                                    Logger.log(TAG, "getVerifyCodeV2withtoken:" + jsonData);
                                    int ret = -1;
                                    try {
                                        JSONObject json = new JSONObject(jsonData);
                                        ret = json.getInt("ret");
                                        // Only ret 0 sets phone and starts the countdown. 9220
                                        // also fetches a new captcha, while the other codes only
                                        // show a message.
                                        if (ret == 0) {
                                            phone = requestedPhone;
                                            ToastUtils.show(VerifyPhoneActivity.this, "短信已下发到手机");
                                            verifyCodeTimer.start();
                                        } else if (ret == 9220) {
                                            ToastUtils.show(VerifyPhoneActivity.this, "图片验证码错误");
                                            loadCaptcha();
                                        } else if (ret == 9102) {
                                            ToastUtils.show(VerifyPhoneActivity.this, "未绑定手机号");
                                        } else if (ret == 9104) {
                                            ToastUtils.show(VerifyPhoneActivity.this, "输入手机号错误");
                                        } else {
                                            ToastUtils.show(VerifyPhoneActivity.this, "获取短信验证码失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard only when some view has focus.
        if (getCurrentFocus() != null) {
            KeyboardUtils.hideSoftInput(VerifyPhoneActivity.this);
        }
    };

}
