/*
 * Hosts one fragment in R.id.fragment_holder, chosen by the launching intent's integer "type"
 * extra. Type 6, also used when the extra is absent, shows the settings fragment. Type 7 shows the
 * statistics fragment, with arguments copied from the intent's extras. Any other value leaves the
 * holder as it is, apart from clearing the back stack.
 */
package com.melsadex.join.mobile.live.anchor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.R;

public class SelectFragmentActivity extends BaseActivity {

	/**
	 * onCreate always overwrites this, and a missing extra yields 6, so the initial 1 never
	 * selects a fragment.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_fragment_holder);
		type = getIntent().getIntExtra("type", 6);
		showFragment(type);
	}

	/**
	 * 对fragment进行切换
	 */
	private void showFragment(int showType) {
		// The current fragment is looked up first so that one of the requested type already in the
		// holder is kept instead of replaced.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// Pops every back stack entry, so nothing is left to return to beneath the shown fragment.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (showType) {
		case 6:// 设置
			if (!(fragment instanceof LiveSetFragment)) {
				LiveSetFragment setFragment = new LiveSetFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, setFragment).commit();
			}
			break;
		case 7:// 承载的StatisticsFragment
			if (!(fragment instanceof StatisticsFragment)) {
				Bundle arguments = new Bundle();
				// A missing liveTime becomes 0, which StatisticsFragment shows as a duration of
				// 00:00.
				arguments.putLong("liveTime", getIntent().getLongExtra("liveTime", 0));
				arguments.putString("view_num", getIntent().getStringExtra("view_num"));
				arguments.putSerializable("anchorInfo", getIntent().getSerializableExtra("anchorInfo"));
				StatisticsFragment statisticsFragment = new StatisticsFragment();
				statisticsFragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, statisticsFragment).commit();
			}

			break;
		}
	}

}
