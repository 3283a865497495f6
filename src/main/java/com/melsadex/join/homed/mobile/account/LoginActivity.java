/*
 * Checks the form, then hands the name and password to AutoLoginHandler and waits for its
 * callback, with the login button disabled while the request runs. When the callback reports state
 * 3, onLoggedIn stores the account in the local database, turns on the "autologin" preference,
 * sets the result and closes. Before closing it starts the main screen when entry is set. Any
 * other state only re-enables the button.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.AutoLoginHandler;
import com.melsadex.join.homed.style.ViewStyler;

/**
 * Log in with a user name or phone number and a password, the same way the auto-login does (its
 * messages, work-time rule and follow-up loads). The account is remembered for the next
 * auto-login. Extras: "username"/"pwd" prefill the form; "autoLoginFailed" or "out" mean the app
 * has no screen behind this one, so a login goes on to the main screen. A caller that started it
 * for a result gets result code 1 after a login. It is also the router's "/activity/login".
 */
@Route(path = "/activity/login")
public class LoginActivity extends BaseActivity {

    /** Result code of a successful login. */
    public static final int RESULT_LOGGED_IN = 1;
    /**
     * Started through setClassName with this app's package, not through a class reference.
     */
    private static final String MAIN_SCREEN = "com.melsadex.join.homed.mobile.MainActivity";

    public static boolean qqLoginSucceeded = false;
    public static boolean weixinLoginSucceeded = false;

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    /**
     * True when the caller set "autoLoginFailed" or "out". onLoggedIn reads it to decide whether
     * to start the main screen.
     */
    private boolean entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        entry = intent.getBooleanExtra("autoLoginFailed", false) || intent.getBooleanExtra("out", false);

        TextView back = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.login));
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (EditText) findViewById(R.id.input_password);
        // Each extra fills its field only when present. A missing extra leaves the layout's own
        // text.
        if (intent.getStringExtra("username") != null) {
            usernameInput.setText(intent.getStringExtra("username"));
        }
        if (intent.getStringExtra("pwd") != null) {
            passwordInput.setText(intent.getStringExtra("pwd"));
        }
        loginButton = (TextView) findViewById(R.id.login_or_next);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.find_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login() {
        // The name is trimmed but the password is not, so spaces count as part of a password.
        final String username = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Example: a name made only of spaces trims to empty and shows the empty-fields tip
        // without any request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showTipDialog(getResources().getString(R.string.name_password_empty));
            return;
        }
        // Disabled so a second tap cannot start another login. Every callback enables it again,
        // whatever the state.
        loginButton.setEnabled(false);
        new AutoLoginHandler(new AutoLoginHandler.LoginCallback() {
            @Override
            public void onLoginResult(int state, String user, String pwd) {
                loginButton.setEnabled(true);
                // Only state 3 counts as a login. What gets stored are the values typed here.
                if (state == 3) {
                    onLoggedIn(username, password);
                }
            }
        }).login(username, password);
    }

    private void onLoggedIn(String username, String password) {
        UserInfo remembered = new UserInfo();
        // Reads AppConfig.userId after the handler has reported success.
        remembered.setUserId("" + AppConfig.userId);
        remembered.setName(username);
        remembered.setToken(password);
        remembered.setStatus(1);
        dbHelper.getInstance(this).saveUser(remembered);
        getSharedPreferences("APP_LOGIN", MODE_PRIVATE).edit().putBoolean("autologin", true).apply();

        // Set before finish so the caller receives it, including when the main screen is started
        // as well.
        setResult(RESULT_LOGGED_IN);
        if (entry) {
            Intent main = new Intent().setClassName(this, MAIN_SCREEN);
            // NEW_TASK with CLEAR_TASK discards the current task, this screen included, so the
            // main screen becomes the only one in it.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
        }
        // Runs in both cases, after the main screen has been started when entry is set.
        finish();
    }
}
