/*
 * Lets a user set a new password after verification. The username and verification code arrive as
 * intent extras, and the new password is typed into one field. Submitting sends the username, an
 * MD5 hash of the password and the code to the server. While the user types, a strength tip is
 * refreshed, and an eye button appears once the field has text; the eye switches between masked
 * and plain text and keeps its state in the button's tag. On success the login screen opens with
 * the username and plain password, and this screen closes.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设密码activity
 *
 */
public class ResetPasswordActivity extends BaseToolBarActivity implements View.OnClickListener {

	private TextView nextButton;//提交按钮
	private ImageView showPwdButton;//显示密码按钮
	private TextView tipView;//提示
	private EditText passwordInput;//输入密码框

	private String username = null;
	private String code;//验证码
	private String tag = getClass().getSimpleName();

	@Override
	protected void initData() {
		super.initData();
		// Either extra is null if the caller did not supply it; both values go unchanged into the
		// reset request.
		username = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		Logger.log(tag, username);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		tipView = (TextView) findViewById(R.id.pwd_tip);
		showPwdButton = (ImageView) findViewById(R.id.register_show);
		showPwdButton.setOnClickListener(this);
		// Tag "0" marks the password as masked and "1" as shown; onClick reads this tag to decide
		// which way to toggle.
		showPwdButton.setTag("0");
		setTitleText(getResources().getString(R.string.resset_password));
		nextButton = (TextView) findViewById(R.id.login_or_next);
		nextButton.setText(getResources().getString(R.string.submit));
		nextButton.setOnClickListener(this);
		passwordInput = (EditText) findViewById(R.id.new_password);
	}

	@Override
	protected void initListener() {
		super.initListener();
		//文本变化事件
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged( CharSequence s,  int start,  int before,  int count) {

			}

			@Override
			public void beforeTextChanged( CharSequence s,  int start,  int count,  int after) {

			}

			@Override
			public void afterTextChanged( Editable s) {
				// The eye button is hidden whenever the field is cleared, so it can only be
				// pressed while there is text to reveal.
				if (TextUtils.isEmpty(s.toString())) {
					showPwdButton.setVisibility(View.GONE);
				} else {
					showPwdButton.setVisibility(View.VISIBLE); 
				}
				ActivityLauncher.showPasswordTip(passwordInput.getText().toString(), tipView);
			}
		});
	}

	@Override
	public void onClick( View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.login_or_next:
			// An empty field is ignored without any message; for other input five characters bring
			// up the length dialog, while six or more go to resetPassword.
			if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				return;
			}
			if (passwordInput.length() < 6) {
				showTipDialog(getResources().getString(R.string.invalid_password_length));
			} else {
				resetPassword();
			}
			break;
		case R.id.register_show:
			if (showPwdButton.getTag()!=null&&"1".equals(showPwdButton.getTag())) {
				showPwdButton.setTag("0");
				showPwdButton.setImageResource(R.drawable.ic_login_pwd_invisible);
				// Each branch resets the input type and then puts the caret at the end of the
				// text, so typing carries on after the last character.
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordInput.setSelection(passwordInput.getText().toString().length());
			}else {
				showPwdButton.setTag("1");
				showPwdButton.setImageResource(R.drawable.ic_login_pwd_visible);
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordInput.setSelection(passwordInput.getText().toString().length());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// Only the MD5 hash of the password goes to the server; the plain text is read from the
		// field again later for the login screen.
		ApiClient.getInstance().resetPassword(username, SystemUtil.md5(passwordInput.getText().toString()), code, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse( String response) {
				try {
				 JSONObject o=new JSONObject(response);
				 // If the body is not JSON or has no "ret", the JSONException is only printed:
				 // nothing is logged and the user sees no message.
				 int ret=o.getInt("ret");
					Logger.log(tag, "create_pwd, content"+ response);
					if (ret == 0) {
						ToastUtils.show(Gravity.CENTER, ResetPasswordActivity.this, getResources().getString(R.string.modify_password_success));
						Intent it=new Intent(ResetPasswordActivity.this,LoginActivity.class);
						it.putExtra("username", username);
						// The login screen receives the plain password, not the hash sent to the
						// server.
						it.putExtra("pwd", passwordInput.getText().toString());
						startActivity(it);
						// Reached from the phone path (FindPasswordActivity) or from the two-step one,
						// where no FindPasswordActivity was made.
						if (FindPasswordActivity.instance != null) {
							FindPasswordActivity.instance.finish();
						}
						finish();
					} else {
						showTipDialog("设置密码失败");
					}
				} catch ( JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_password;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
