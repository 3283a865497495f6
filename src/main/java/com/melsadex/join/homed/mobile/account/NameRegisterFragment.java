/*
 * Registers an account by username and password. bindViews wires the clear buttons, the show/hide
 * toggles, the agreement toggle and the text and focus listeners to a single shared click
 * listener. Submitting runs local checks in a fixed order, sets registering, and calls
 * checkUsername. A successful uniqueness response then goes on to register only while registering
 * is true; otherwise it just shows a tip. register sends the MD5 of the password and, once the
 * user confirms the success dialog, hands the credentials to the hosting RegisterActivity.
 * showMessage and showTip both reset registering to false.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.widget.DialogCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NameRegisterFragment extends BaseFragment {

    private TextView nameText;
    private TextView clearAccount;
    private TextView clearPass;
    private TextView clearPass2;
    private TextView iconPassword;
    private TextView iconRepeatPassword;
    private TextView showPassword;
    private TextView showRepeatPassword;
    private TextView agreeRegister;
    private TextView loginOrNext;
    private TextView nameErrorText;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private TextView agreeProtocol;
    /**
     * True only from a submit that passed every local check until the next message or tip. It
     * decides whether a successful uniqueness check goes on to register.
     */
    boolean registering=false;
    /**
     * Set the first time the username field gains focus, so the format error on blur appears only
     * after the user has been in the field.
     */
    boolean nameFocused=false;
    private String tag=this.getClass().getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_register_by_name2, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Must run before any listener fires, because every handler below reads the fields assigned
     * here.
     */
    public void bindViews(View v) {
        nameText = (TextView) v.findViewById(R.id.register_by_name_name);
        ViewStyler.apply(nameText);

        clearAccount = (TextView) v.findViewById(R.id.clear_account);
        ViewStyler.apply(clearAccount);
        // Each clear button starts hidden, and its text watcher shows it once its field has text.
        clearAccount.setVisibility(View.GONE);
        clearAccount.setOnClickListener(clickListener);

        clearPass = (TextView) v.findViewById(R.id.clear_pass);
        clearPass.setVisibility(View.GONE);
        ViewStyler.apply(clearPass);
        clearPass.setOnClickListener(clickListener);

        clearPass2 = (TextView) v.findViewById(R.id.clear_pass2);
        ViewStyler.apply(clearPass2);
        clearPass2.setVisibility(View.GONE);
        clearPass2.setOnClickListener(clickListener);

        iconPassword = (TextView) v.findViewById(R.id.icon_password);
        if(iconPassword==null){
        	Log.d("devuser", "true");
        }
        ViewStyler.apply(iconPassword);
        iconPassword.setOnClickListener(clickListener);
        iconRepeatPassword = (TextView) v.findViewById(R.id.icon_repeat_password);
        ViewStyler.apply(iconRepeatPassword);

        showPassword = (TextView) v.findViewById(R.id.register_show);
        ViewStyler.apply(showPassword);
        showPassword.setOnClickListener(clickListener);

        showRepeatPassword = (TextView) v.findViewById(R.id.register_repeat_show);
        ViewStyler.apply(showRepeatPassword);
        showRepeatPassword.setOnClickListener(clickListener);

        agreeRegister = (TextView) v.findViewById(R.id.register_agree);
        ViewStyler.apply(agreeRegister);
        agreeRegister.setOnClickListener(clickListener);

        usernameInput = (EditText) v.findViewById(R.id.register_username);
        passwordInput = (EditText) v.findViewById(R.id.register_password);
        repeatPasswordInput = (EditText) v.findViewById(R.id.repeat_password);

        loginOrNext = (TextView) v.findViewById(R.id.login_or_next);
        loginOrNext.setText(getResources().getString(R.string.register));
        nameErrorText = (TextView) v.findViewById(R.id.register_name_error_text);
        loginOrNext.setOnClickListener(clickListener);

        agreeProtocol = (TextView) v.findViewById(R.id.agree_protocol);
        agreeProtocol.setOnClickListener(clickListener);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the username also empties the password field.
                if (TextUtils.isEmpty(s.toString())) {
                    clearAccount.setVisibility(View.GONE);
                    passwordInput.setText("");
                } else {
                	clearAccount.setVisibility(View.VISIBLE);
                }
            }
        });
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = usernameInput.getText().toString();
                // On blur, a non-empty name that fails the format shows the error. Any other
                // non-empty name is checked for uniqueness with a null password; because
                // registering is normally false at that point, a success only shows a tip.
                if (!hasFocus) {
                    if (username != null && !username.equals("") && !isValidUsername(username) && nameFocused) {
                    	nameErrorText.setVisibility(View.VISIBLE);
                    } else {
                    	nameErrorText.setVisibility(View.INVISIBLE);
                        if (username != null && !username.equals("")) {
                            checkUsername(username, null);
                        }

                    }
                } else {
                    nameFocused = true;
                    nameErrorText.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearPass.setVisibility(View.VISIBLE);
                    // The show/hide toggle appears with the first typed character and is not
                    // hidden again when the field is emptied.
                    showPassword.setVisibility(View.VISIBLE);
                } else{
                	clearPass.setVisibility(View.GONE);
                }
            }
        });
        repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearPass2.setVisibility(View.VISIBLE);
                    showRepeatPassword.setVisibility(View.VISIBLE);
                } else
                	clearPass2.setVisibility(View.GONE);
            }
        });
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent;
            String username;
            String password;
            String repeatPassword;
            switch (v.getId()) {
                case R.id.register_agree:
                    // tag "1" means the agreement is not accepted
                    if (agreeRegister.getTag().equals("1")) {
                    	// The view's tag must already be set in the layout, because
                    	// getTag().equals would throw on a null tag. Each tap switches it between
                    	// "1" and "2" and changes the text color to match.
                    	agreeRegister.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    	agreeRegister.setTag("2");
                    } else {
                    	agreeRegister.setTextColor(getResources().getColor(R.color.white));
                    	agreeRegister.setTag("1");
                    }
                    break;
                case R.id.register_show:
                    // The label works as the state: if it equals icon_show, the field switches to
                    // a masked password and the label to icon_hide, and the reverse happens
                    // otherwise.
                    if (showPassword.getText().toString().equals(getString(R.string.icon_show))) {
                    	showPassword.setText(R.string.icon_hide);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    } else {
                    	showPassword.setText(R.string.icon_show);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                    break;
                case R.id.register_repeat_show:
                    if (showRepeatPassword.getText().toString().equals(getString(R.string.icon_show))) {
                    	showRepeatPassword.setText(R.string.icon_hide);
                        repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        repeatPasswordInput.setSelection(repeatPasswordInput.getText().toString()
                                .length());
                    } else {
                    	showRepeatPassword.setText(R.string.icon_show);
                        repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        repeatPasswordInput.setSelection(repeatPasswordInput.getText().toString()
                                .length());
                    }
                    break;
                case R.id.registerView:
                    SystemUtil.hideKeyboard(getActivity());
                    break;
                case R.id.clear_account:
                	usernameInput.setText("");
                    break;
                case R.id.clear_pass:
                	passwordInput.setText("");
                    break;
                case R.id.clear_pass2:
                	repeatPasswordInput.setText("");
                    break;
                case R.id.login_or_next:

                    // The checks run in order and the first failure shows its message and returns.
                    // For example, username "abc" with matching passwords "123456" fails at the
                    // format check, before length is checked.
                    username = usernameInput.getText().toString();
                    password = passwordInput.getText().toString();
                    repeatPassword = repeatPasswordInput.getText().toString();

                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                            || TextUtils.isEmpty(repeatPassword)) {
                    
                        showMessage(getResources().getString(R.string.name_password_empty));
                        return;
                    }else if(!isValidUsername(username)){
                        showMessage(getResources().getString(R.string.invalid_name_format));
                        return;
                    } else if (password.length() < 6) {
                        showMessage(getResources().getString(R.string.invalid_password_format));
                        return;
                    } else if (!password.equals(repeatPassword)) {
                        showMessage(getResources().getString(R.string.invalid_repeat_password));
                        return;
                    } else if (agreeRegister.getTag().equals("1")) {
                        showMessage(getResources().getString(R.string.protocal_agreement));
                        return;
                    }
                    // Set before the asynchronous check so that its success response calls
                    // register instead of showing a tip.
                    registering=true;
                    checkUsername(username, password);
                    break;
                case R.id.agree_protocol:
                    intent = new Intent(getActivity(), ChangeInfoActivity.class);
                    intent.putExtra("type", 6);
                    startActivity(intent);
                    break;

            }
        }
    };
    /**
     * The first character must be a letter, followed by 3 to 13 letters, digits or underscores,
     * giving 4 to 14 characters in all. "a_12" matches, while "1abc" (starts with a digit) and
     * "abc" (too short) do not.
     */
    boolean isValidUsername(String name) {
        Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,13}$");
        Matcher m = pattern.matcher(name);
        return m.matches();
    }

    void checkUsername(final String username, final String password) {
        // The access token and the raw username are joined into the query string of the uniqueness
        // endpoint.
        String uri = AppConfig.accessServerUrl + "account/user/name_is_uniqueness?accesstoken="
                + AppConfig.accessToken + "&username=" + username;
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, uri, null,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(final String s) {
                        // A null activity means the fragment is detached, so the response is
                        // dropped before any resource or fragment-manager access.
                        if (getActivity() == null) {
                            return;
                        }
                        if (s != null) {
                            try {
                                JSONObject json = new JSONObject(s);
                                // A ret of 0 leads to register or a tip, and any other value shows
                                // the name-taken message, which also resets registering.
                                if (json.getInt("ret") == 0) {
                                		if(registering){
                                       register(username, password);

                                		}else{
                                            showTip(Html.fromHtml("该账号可以注册"));

                                		}
                                } else {
                                    showMessage(getResources().getString(
                                            R.string.invalid_repeat_username));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null body is treated as a connection failure and reported through
                            // showMessage.
                            showMessage("无法连接服务器，请检查网络");
                        }
                    }
                });
    }

    void register(final String username, final String password) {
        // The password is sent as SystemUtil.md5(password), and the icon id, birthday and type are
        // sent as fixed values.
        String uri = AppConfig.accessServerUrl + "account/user/register?username=" + username
                + "&iconid=1" + "&birthday=" + 1970 + "-" + 1 + "-" + 1 + "&pwd="
                + SystemUtil.md5(password) + "&type=" + 1;

        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, uri, null,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(final String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (s != null) {
                            try {
                                Log.i(tag, s);
                                JSONObject json = new JSONObject(s);
                                if (json.getInt("ret") == 0) {
                                    MessageDialog dialog =MessageDialog.newInstance(100, s);
                                    dialog.show(getFragmentManager(), "tipDialog");
                                    // Commits the show transaction immediately, before setTexts,
                                    // setVisibilities and setListener configure the dialog.
                                    getFragmentManager().executePendingTransactions();
                                    dialog.setTexts(getResources().getString(R.string.register_success), "", getResources().getString(R.string.ok),"");
                                    dialog.setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
                                    dialog.setListener(new DialogCallback()
                                    {

                                        @Override
                                        public void onButtonClick(int type)
                                        {
                                            switch (type)
                                            {
                                                // Only button type 103 acts, and the cast requires
                                                // the fragment to be hosted by RegisterActivity.
                                                case 103:
                                                    ((RegisterActivity) getActivity()).onRegisterSuccess(username, password);
                                                    break;
                                            }
                                            
                                            
                                        }
                                    });

                                } else {
                                    // The server's ret_msg is appended to the failure text, and
                                    // focus returns to the username field so it can be corrected.
                                    showMessage(getResources().getString(R.string.register_failed)
                                            + json.getString("ret_msg"));
                                    usernameInput.requestFocus();
                                }

                            } catch (JSONException e) {
                                showMessage("注册失败！");
                                e.printStackTrace();
                            }
                        } else {
                            showMessage("无法连接服务器，请检查网络");
                        }
                    }
                });

    }
    /**
     * Every error path ends here, so clearing registering stops a later blur-time uniqueness check
     * from starting a registration.
     */
    @Override
    public void showMessage(String tip)
    {
        MessageDialog dialog = MessageDialog.newInstance(105,tip);
        dialog.show(getFragmentManager(), "tipDialog");
        registering=false;
    }
    /**
     * Takes a CharSequence so that Html.fromHtml spans can be passed in, and it resets registering
     * just as showMessage does.
     */
    public void showTip(CharSequence info)
    {
    	MessageDialog dialog = MessageDialog.newInstance(107,info);
    	dialog.show(getFragmentManager(), "tipDialog");
    	registering=false;
    }

}
