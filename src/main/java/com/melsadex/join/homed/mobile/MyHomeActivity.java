package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.setting.SetFragment;
import com.melsadex.join.homed.mobile.user.FavoriteListFragment;
import com.melsadex.join.homed.mobile.user.HistoryListFragment;

/**
 * The "my home" pages, one per extra "type": 101 watch history (HistoryListFragment), 102
 * favourites (FavoriteListFragment), 103 offline downloads (DownloadListFragment), 104 my
 * bookings (BookingListFragment), 105 the home's members (FamilyMemberListFragment), 110 system
 * settings (SetFragment), 111 the programmes the family shared with me (HomeTVFragment), 113 the
 * ones I shared with the family (FragmentToFamilyMember). Each page has its own title bar; the
 * activity only holds it.
 */
public class MyHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        if (savedInstanceState != null) {
            return;
        }
        Fragment page = pageFor(this, getIntent().getIntExtra("type", 0));
        if (page == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, page).commit();
    }

    private static Fragment pageFor(Context context, int type) {
        switch (type) {
            case 101:
                return new HistoryListFragment();
            case 102:
                return new FavoriteListFragment();
            case 103:
                return new DownloadListFragment();
            case 104:
                return new BookingListFragment();
            case 105:
                return new FamilyMemberListFragment();
            case 110:
                return SetFragment.newInstance(context);
            case 111:
                return new HomeTVFragment();
            case 113:
                return new FragmentToFamilyMember();
            default:
                return null;
        }
    }
}
