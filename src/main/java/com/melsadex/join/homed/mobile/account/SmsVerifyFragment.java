/*
 * Builds the phone and code form in code and drives two server calls. sendCode asks for a code for
 * the number typed, and checkCode submits the typed code with that number. The subclass's
 * onVerified is called only when the check succeeds. Subclasses choose the account through
 * username() and what verification leads to through onVerified. Every reply is read through ret(),
 * and every message goes through toast(), which does nothing once the fragment is detached.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsadex.join.homed.util.ApiClient;

import cn.melsadex.android.net.cache.JSONApiHelper;

import org.json.JSONObject;

/**
 * The SMS-code form the phone pages share: a phone number, "get code", the code and a submit
 * button. The code is sent and checked by the server (verify type 1); a checked code calls
 * {@link #onVerified(String)} with the phone number.
 */
abstract class SmsVerifyFragment extends Fragment {
    /**
     * Passed to both the send call and the check call, so the code is requested and checked under
     * the same verify type.
     */
    static final int VERIFY_TYPE = 1;
    EditText phoneInput, codeInput;
    Button sendButton, submitButton;

    /** The account the code is for ("" for the logged-in user). */
    abstract String username();

    /**
     * Called from the check's response callback, with the number as it was read when submit was
     * tapped.
     */
    abstract void onVerified(String phone);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        phoneInput = new EditText(getActivity());
        phoneInput.setHint("手机号码");
        column.addView(phoneInput);
        sendButton = new Button(getActivity());
        sendButton.setText("获取验证码");
        column.addView(sendButton);
        codeInput = new EditText(getActivity());
        codeInput.setHint("验证码");
        column.addView(codeInput);
        submitButton = new Button(getActivity());
        submitButton.setText("确定");
        column.addView(submitButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        return column;
    }

    void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        // After trimming, the number must be exactly 11 digits starting with 1, e.g.
        // "13812345678". A form such as "+8613812345678", or a 10-digit number, is refused before
        // any request is made.
        if (!phone.matches("^1[0-9]{10}$")) {
            toast("请输入正确的手机号码");
            return;
        }
        ApiClient.getInstance().sendVerifyCode(username(), phone, 3, VERIFY_TYPE, "", "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                toast(ret(content) == 0 ? "验证码已发送" : "验证码发送失败");
            }
        });
    }

    void checkCode() {
        // The number is read once here and captured, so editing the field while the check is in
        // flight doesn't change what onVerified receives. Unlike sendCode, no format check runs on
        // this path; the server's answer alone decides.
        final String phone = phoneInput.getText().toString().trim();
        ApiClient.getInstance().checkVerifyCode(username(), codeInput.getText().toString().trim(), VERIFY_TYPE, phone,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (ret(content) == 0) {
                            onVerified(phone);
                        } else {
                            toast("验证码错误");
                        }
                    }
                });
    }

    /**
     * Reads the "ret" field of a JSON reply. A null reply, text that doesn't parse, or a reply
     * without "ret" all give -1, so callers treat only an explicit 0 as success.
     */
    static int ret(String content) {
        try {
            return content == null ? -1 : new JSONObject(content).optInt("ret", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Guarded because replies can arrive after the fragment is detached, when getActivity()
     * returns null.
     */
    void toast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
