/*
 * Hosts BoListFragment in a wrapper layout, adding it only on first creation, since on recreation
 * the fragment manager restores the existing fragment.
 */
package com.melsadex.join.mobile.live;

import android.os.Bundle;

public class BoListWrapperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_activity_wrapper);
        if (savedInstanceState != null) return;

        BoListFragment fragment = new BoListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_program, fragment)
                .commitAllowingStateLoss();
    }
}
