/*
 * Hosts one sub-page chosen by an integer type from the launching intent, shown in the single
 * container fragment_changeinfo. onCreate only reads the type, which defaults to 0, and the
 * optional data bundle. The fragment is created in onResume and only when the container is empty,
 * so resuming again, or a fragment already restored in place, keeps what is shown. Each type
 * builds its fragment either from keys in the data bundle or with no arguments, and unknown types
 * leave the container empty.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.KeyEvent;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.account.ChangeNickFragment;
import com.melsadex.join.homed.mobile.account.ChangePwdFragment;
import com.melsadex.join.homed.mobile.account.CommentListFragment;
import com.melsadex.join.homed.mobile.account.EnterCodeFragment;
import com.melsadex.join.homed.mobile.account.FragmentFindPWD1;
import com.melsadex.join.homed.mobile.account.MultiScreenHelpFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment2;
import com.melsadex.join.homed.mobile.account.ThemeSetFragment;
import com.melsadex.join.homed.mobile.media.ChannelSetFragment;
import com.melsadex.join.homed.mobile.media.FullScreenUseFragment;
import com.melsadex.join.homed.mobile.parent.AddMemberFragment;
import com.melsadex.join.homed.mobile.pay.MyPackageFragemnt;
import com.melsadex.join.homed.mobile.setting.AboutFragment;
import com.melsadex.join.homed.mobile.setting.FeedBackFragment;
import com.melsadex.join.homed.mobile.setting.HelpUseFragment;
import com.melsadex.join.homed.mobile.setting.ServiceAgreeFragment;

/**
 * 根据 type 显示对应的子页面
 */
public class ChangeInfoActivity extends BaseActivity {
    private int fragmentType;
    private Bundle extras;

    public static String TAG = ChangeInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeinfo);
        fragmentType = getIntent().getIntExtra("type", 0);
        // Null when the intent carries no data bundle; types 0, 1, 22, 4, 12, 14 and 19 read from
        // it and need it to be present.
        extras = getIntent().getBundleExtra("data");

    }

    @Override
    protected void onResume() {
        // Checking the container first keeps the current sub-page when the activity resumes again
        // or is recreated with its fragment restored, instead of replacing it with a fresh one.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) == null) {
            showFragment(fragmentType);
        }
        super.onResume();
    }

    public void showFragment(int type) {
        // Every case calls replace on the same container, so a later call swaps out whatever
        // sub-page is shown; the order of cases does not matter, which is why 22 can sit between 1
        // and 2.
        switch (type) {
        case 0:
            // Type 0 takes the member flag and user id from the bundle; a missing boolean reads as
            // false and a missing string as null.
            boolean isMember = extras.getBoolean("member");
            String userId = extras.getString("userid");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangeNickFragment.newInstance(isMember, userId)).commit();
            break;
        case 1:
            boolean isBind = extras.getBoolean("bind");
            String number = extras.getString("number");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, PhoneBindFragment.newInstance(isBind, number)).commit();
            break;
        // Type 22 passes the user name and password from the bundle on to the second phone binding
        // page.
        case 22:
            String user = extras.getString("username");
            String pass =extras.getString("password");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo,
                    PhoneBindFragment2.newInstance(user,pass)).commit();
            break;
        case 2:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangePwdFragment.newInstance(this)).commit();
            break;
        case 4:
            // Type 4 reuses the member and userid keys from type 0 and also needs a serializable
            // channel item under the data key inside the bundle.
            ChannelListObject.ChannelListItem childs = (ChannelListObject.ChannelListItem) extras.getSerializable("data");
            Boolean isMemberSet = extras.getBoolean("member");
            String parentid = extras.getString("userid");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChannelSetFragment.newInstance(childs, isMemberSet, parentid)).commit();
            break;
        case 5:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AddMemberFragment()).commit();
            break;
        case 6:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ServiceAgreeFragment()).commit();
            break;
        case 7:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FeedBackFragment()).commit();
            break;
        case 8:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new HelpUseFragment()).commit();
            break;
        case 9:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AboutFragment()).commit();
            break;
        case 11:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ThemeSetFragment()).commit();
            break;
        case 12:
            String assetId = extras.getString("id");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, CommentListFragment.newInstance(assetId)).commit();
            break;
        case 14:
            String typename = extras.getString("name");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, MultiScreenHelpFragment.newInstance(typename)).commit();
            break;
        case 15:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new EnterCodeFragment()).commit();
            break;
        case 19:
             // A missing package_type reads as 0.
             int packageType=extras.getInt("package_type");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, MyPackageFragemnt.newInstance(packageType)).commit();
            break;
        case 20:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FullScreenUseFragment()).commit();
            break;
        case 21:
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FragmentFindPWD1()).commit();
            break;
        // Types with no case, such as 3 or 10, leave the container empty.
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Leaving the feedback page with the back key clears its stored text and calls
            // deleteTable for table_image before the normal back handling.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) instanceof FeedBackFragment) {
                FeedBackFragment.content = "";
                dbHelper.getInstance(this).deleteTable("table_image");
                super.onKeyDown(keyCode, event);
                return super.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

}
