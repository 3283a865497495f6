package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

/**
 * Registers by user name (NameRegisterFragment); a new account goes back to the login screen
 * with its name and password filled in.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new NameRegisterFragment()).commit();
        }
    }

    public void onRegisterSuccess(String username, String password) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("pwd", password);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
