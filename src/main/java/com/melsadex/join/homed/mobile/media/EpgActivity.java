/*
 * Sets the title bar to the "channel_name" extra and makes the back control finish the activity.
 * On first creation it places an EventListFragment built from the "channel_id" extra.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

/**
 * The programme guide of one channel (extras "channel_id", "channel_name"): the channel's name
 * over EventListFragment's day tabs.
 */
public class EpgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("channel_name"));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Skipped on recreation because the fragment manager brings back the existing fragment,
        // and a new one would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, EventListFragment.newInstance(getIntent().getStringExtra("channel_id")))
                    .commit();
        }
    }
}
