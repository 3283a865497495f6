/*
 * Hosts SituationFragment in a wrapper layout and publishes itself through the static instance
 * field while it is alive. Back presses go to ActivityHelper first, and onDestroy clears instance.
 */
package com.melsadex.alarm.ui.situation;

import android.os.Bundle;

import com.melsadex.alarm.R;
import com.melsadex.alarm.base.ActivityHelper;
import com.melsadex.alarm.base.BaseActivity;

public class SituationActivity extends BaseActivity {

    /**
     * Other code can reach the live activity through this field. It is null before onCreate and
     * after onDestroy.
     */
    public static SituationActivity instance;
    @Override
    protected int getLayoutId() {
        return R.layout.snow_activity_wrapper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SituationFragment situationFragment = new SituationFragment();
        // commitAllowingStateLoss lets this run even after state has been saved, instead of
        // throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, situationFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // When the helper returns true, the back press is consumed and the activity stays open.
        if(ActivityHelper.handleBackPressed(this))
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
