/*
 * Hosts ChannelListFragment_2 in the shared single-fragment layout. It passes the intent's
 * "typeid" extra on as the fragment's argument of the same name.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

/**
 * The channel categories: ChannelListFragment_2 opened on the category of the extra "typeid"
 * (0, the first, when absent).
 */
public class ChannelTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        // After recreation the fragment manager restores the page itself; adding another here
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        ChannelListFragment_2 page = new ChannelListFragment_2();
        Bundle args = new Bundle();
        args.putInt("typeid", getIntent().getIntExtra("typeid", 0));
        page.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, page).commit();
    }
}
