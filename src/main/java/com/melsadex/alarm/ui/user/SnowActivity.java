/*
 * Hosts a YangQuanSnowFragment inside fragment_holder and gives ActivityHelper the first chance to
 * handle each back press.
 */
package com.melsadex.alarm.ui.user;

import android.os.Bundle;

import com.melsadex.alarm.R;
import com.melsadex.alarm.base.ActivityHelper;
import com.melsadex.alarm.base.BaseActivity;

public class SnowActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.snow_activity_wrapper;
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is not checked, so each onCreate, including a recreation, puts a new
        // fragment in place of whatever the holder contained.
        YangQuanSnowFragment fragment = new YangQuanSnowFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // When the helper reports the press as handled, the default back behaviour, which would
        // finish the activity, is skipped.
        if (ActivityHelper.handleBackPressed(this))
            return;
        super.onBackPressed();
    }
}
