package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The "my home" pages, one per extra "type": 111 the programmes the family shared with me
 * (HomeTVFragment), 113 the ones I shared with the family (FragmentToFamilyMember). Each page has
 * its own title bar; the activity only holds it.
 */
public class MyHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        if (savedInstanceState != null) {
            return;
        }
        Fragment page = pageFor(getIntent().getIntExtra("type", 0));
        if (page == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, page).commit();
    }

    private static Fragment pageFor(int type) {
        switch (type) {
            case 111:
                return new HomeTVFragment();
            case 113:
                return new FragmentToFamilyMember();
            default:
                return null;
        }
    }
}
