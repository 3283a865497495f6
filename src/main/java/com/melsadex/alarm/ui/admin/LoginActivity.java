/*
 * Login screen that accepts either an account and password or a phone number and SMS code, and
 * hands the login to LoginPresenter, which reports back through onLoginResult and onSmsCodeResult.
 * The loginMode field picks both the hints shown and which presenter call toLogin makes. initData
 * starts in account mode and hides the mode switch. Requesting a code makes the code button
 * unclickable until the presenter answers; on success a 60-second ValidationCodeTimer counts down
 * on the button and makes it clickable again at the end. The timer and any OkGo requests tagged
 * with this activity are cancelled when the screen is destroyed, so no callback touches a
 * destroyed screen.
 */
package com.melsadex.alarm.ui.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.base.BaseMvpActivity;
import com.melsadex.alarm.presenter.LoginPresenter;
import com.melsadex.alarm.presenter.contract.LoginContract;
import com.melsadex.alarm.ui.situation.SituationActivity;
import com.melsadex.alarm.util.StatusBarUtil;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.weight.TipDialog;
import com.melsadex.join.homed.format.NetworkUtil;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.View {
    /**
     * Request code matched in onActivityResult; a result carrying it switches the screen to phone
     * mode and fills in the returned phone number.
     */
    private final int REGISTER_REQUEST_CODE = 10;

    @BindView(R.id.backLayout)
    View mBack;

    @BindView(R.id.registerTxt)
    TextView mRegister;

    @BindView(R.id.cardName)
    EditText mAccount;

    @BindView(R.id.cardPwd)
    EditText mPwd;

    @BindView(R.id.loginBtn)
    Button mLogin;

    @BindView(R.id.tv_get_validation_code)
    TextView mGetValidationCode;

    @BindView(R.id.validationCodeLayout)
    View mValidationCodeLayout;

    @BindView(R.id.change_login_mode)
    TextView mChangeLoginMode;

    /**
     * Last code returned with a successful SMS reply; onSmsCodeResult also copies it into the
     * password field.
     */
    private String validationCode;
    /**
     * Counts down on the code button. With 60000 ms and a 1000 ms step, a tick at 59400 ms left
     * shows 59, since the division drops the remainder.
     */
    class ValidationCodeTimer extends CountDownTimer {
        public ValidationCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetValidationCode.setText("重新发送("+millisUntilFinished / 1000 +")");
        }

        @Override
        public void onFinish() {
            // Only the finish makes the button clickable again, because the click handler made it
            // unclickable before sending the request.
            mGetValidationCode.setText(getString(R.string.login_get_validation_code));
            mGetValidationCode.setClickable(true);
        }
    }
    /**
     * Null until the first successful SMS reply, hence the null checks before each cancel.
     */
    private ValidationCodeTimer codeTimer;

    @Override
    protected void initPresenter(){
        presenter = new LoginPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.snow_admin_activity_login;
    }

    @Override
    protected void initViews() {
        super.initViews();
        StatusBarUtil.setColor(this, R.color.login_bg_end_color);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The mode switch is hidden but keeps its space, so the screen stays in account mode
        // unless onActivityResult switches it.
        mChangeLoginMode.setVisibility(View.INVISIBLE);
        switchToAccountMode();
    }

    @Override
    protected void loadData() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mGetValidationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is only checked for emptiness. The button is made unclickable
                // before the request, so repeated taps cannot send several requests while one is
                // pending.
                if(TextUtils.isEmpty(mAccount.getText())){
                    ToastUtils.show(LoginActivity.this, "手机号不能为空");
                    return;
                }
                mGetValidationCode.setClickable(false);
                presenter.fetchServerMessage(LoginActivity.this, mAccount.getText().toString());
            }
        });
    }

    public void goToSituation() {
        // Cancelled first so the timer stops writing to this activity's button once the activity
        // is finished.
        if(codeTimer != null){
            codeTimer.cancel();
        }
        startActivity(new Intent(this, SituationActivity.class));
        finish();
    }

    @Override
    public void onLoginResult(boolean r) {
        // On success the tip dialog stays for 1000 ms before the screen moves on; the button is
        // reset right away, not after that delay.
        if(r){
            final TipDialog tipDialog = new TipDialog.Builder(this)
                    .setIconType(2)
                    .setText("登录成功")
                    .build();
            tipDialog.show();
            mLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                    goToSituation();
                }
            }, 1000);
            mLogin.setText("登录");
            mLogin.setEnabled(true);
        }else{
            // A failed login clears the stored session so no partial login state remains.
            AlarmConstants.clearSession();
            final TipDialog tipDialog = new TipDialog.Builder(this)
                    .setIconType(3)
                    .setText("登录失败")
                    .build();
            tipDialog.show();
            mLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1000);
            mLogin.setText("登录");
            mLogin.setEnabled(true);
        }
    }

    @Override
    public void onSmsCodeResult(boolean result, String validationCode) {
        if(result){
            // 60 seconds in 1-second ticks; the button stays unclickable until onFinish.
            codeTimer = new ValidationCodeTimer(60 * 1000, 1000);
            codeTimer.start();
            this.validationCode = validationCode;
            mPwd.setText(this.validationCode);

            final TipDialog tipDialog = new TipDialog.Builder(this)
                    .setIconType(2)
                    .setText("已发送验证码")
                    .build();
            tipDialog.show();
            mGetValidationCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1000);
        }else{
            // On failure no timer is started, so the button is made clickable again at once.
            mGetValidationCode.setClickable(true);
            ToastUtils.show(this, "获取验证码失败");
        }
    }

    @OnClick(R.id.loginBtn)
    void toLogin(View v) {
        // Empty fields are rejected with a message worded for the current mode: phone number and
        // code when loginMode is 0, account and password otherwise.
        if(TextUtils.isEmpty(mAccount.getText())){
            ToastUtils.show(this, loginMode == 0 ? "手机号不能为空" : "账号不能为空");
            return;
        }
        if(TextUtils.isEmpty(mPwd.getText())){
            ToastUtils.show(this, loginMode == 0 ? "验证码不能为空" : "密码不能为空");
            return;
        }
        // Disabled before any other check so a second tap cannot start another login. The offline
        // path enables it again after 1000 ms, and the other path does so in onLoginResult.
        mLogin.setEnabled(false);
        if(!NetworkUtil.isNetworkConnected(this)){
            final TipDialog tipDialog = new TipDialog.Builder(this)
                    .setIconType(0)
                    .setText("网络不可用")
                    .build();
            tipDialog.show();
            mLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLogin.setEnabled(true);
                    tipDialog.dismiss();
                }
            }, 1000);
            return;
        }
        mLogin.setText("登录中...");
        // Account mode logs in through loginManager, phone mode through loginUser, both with the
        // text of the two fields.
        if(loginMode == LOGIN_ACCOUNT_MODE){
            presenter.loginManager(this, mAccount.getText().toString(), mPwd.getText().toString());
        }else {
            presenter.loginUser(this, mAccount.getText().toString(), mPwd.getText().toString());
        }
    }

    /**
     * Mode values stored in loginMode; declaring them after toLogin is fine because they are only
     * read inside methods.
     */
    private static final int LOGIN_ACCOUNT_MODE = 1;
    private static final int LOGIN_PHONE_MODE = 0;
    private int loginMode = LOGIN_PHONE_MODE;

    @OnClick(R.id.change_login_mode)
    void changeLoginMode(View v) {
        if(loginMode == LOGIN_PHONE_MODE){
            switchToAccountMode();
        }else{
            switchToPhoneMode();
        }
    }


    private void switchToAccountMode() {
        loginMode = LOGIN_ACCOUNT_MODE;
        mValidationCodeLayout.setVisibility(View.GONE);
        mAccount.setHint(getString(R.string.login_input_account));
        mPwd.setHint(getString(R.string.login_input_password));
        // Account mode masks the password. Phone mode below uses a visible-password variation so
        // the code stays readable.
        mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mChangeLoginMode.setText(getString(R.string.login_with_phone));
    }

    private void switchToPhoneMode() {
        loginMode = LOGIN_PHONE_MODE;
        mValidationCodeLayout.setVisibility(View.VISIBLE);
        mAccount.setHint(getString(R.string.login_input_phone));
        mPwd.setHint(getString(R.string.login_input_validation_code));
        mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mChangeLoginMode.setText(getString(R.string.login_with_account));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled result, or one without data, leaves the
        // fields unchanged.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == REGISTER_REQUEST_CODE){
            String cardName = data.getStringExtra("EXTRA_REGISTER_PHONE");
            switchToPhoneMode();
            mAccount.setText(cardName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(codeTimer != null){
            codeTimer.cancel();
        }
        // Drops pending OkGo requests tagged with this activity so their callbacks do not reach a
        // destroyed screen.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
    }
}
