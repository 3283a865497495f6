/*
 * Shows a full-width dialog with no title bar, a toolbar, a sliding tab strip and a pager of
 * settings lists for one room. onCreateView reads the room id and manager flag from the arguments
 * set by either factory, and initViews picks the tab titles from that flag. The pager adapter then
 * maps each tab position to a list fragment built from the same room id. With the flag at 0 there
 * are two tabs; any other value adds a third tab for room managers.
 */
package com.melsadex.join.mobile.live.anchor;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

public class LiveSetFragment extends DialogFragment {

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private String roomId;
	private LiveSetPagerAdapter adapter;
	NormalToolBar toolBar;
	/**
	 * Any nonzero value makes initViews build three titles and so three pages.
	 */
	private int managerFlag = 0;// 默认不是管理员，1表示是管理员

	/**
	 * This overload stores a flag of 1, so the dialog opens with all three tabs.
	 */
	public static LiveSetFragment newInstance(String roomId) {
		LiveSetFragment fragment = new LiveSetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("roomid", roomId);
		bundle.putInt("isManger", 1);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static LiveSetFragment newInstance(String roomId, int manager) {
		LiveSetFragment fragment = new LiveSetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("roomid", roomId);
		bundle.putInt("isManger", manager);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_set, container, false);
		// ColorDrawable(0) is fully transparent, so the default dialog frame does not show behind
		// the layout. requestFeature has to run before the dialog's content is set, which
		// DialogFragment does only after onCreateView returns.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		roomId = getArguments().getString("roomid");
		// If the key is missing this falls back to 0, which gives two tabs.
		managerFlag = getArguments().getInt("isManger", 0);// 1为管理员
		initViews(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog() returns null when the fragment is embedded rather than shown as a dialog, so
		// the resize is skipped then.
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The width is the display's full pixel width and the height wraps the content, so the
			// dialog spans the screen edge to edge.
			dialog.getWindow().setLayout(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	private void initViews(View view) {
		toolBar = (NormalToolBar) view.findViewById(R.id.toolbar);
		toolBar.setTitleText(getResources().getString(R.string.live_setting));
		toolBar.setBackText(getResources().getString(R.string.back_text));
		toolBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.segment_tablayout);
		viewPager = (ViewPager) view.findViewById(R.id.live_pager);
		String[] titles = null;
		// The length of this array becomes the adapter's page count, so this branch decides
		// whether position 2 can ever be requested.
		if (managerFlag == 0) {
			titles = new String[2];
			titles[0] = getResources().getString(R.string.gag_list);
			titles[1] = getResources().getString(R.string.title_backlist);
		} else {
			titles = new String[3];
			titles[0] = getResources().getString(R.string.gag_list);
			titles[1] = getResources().getString(R.string.title_backlist);
			titles[2] = getResources().getString(R.string.room_manger_list);
		}
		adapter = new LiveSetPagerAdapter(getChildFragmentManager(), titles);
		viewPager.setAdapter(adapter);
		tabLayout.setViewPager(viewPager);
	}

	/**
	 * FragmentStatePagerAdapter may destroy off-screen pages and ask for them again, so each
	 * getItem call builds a fresh fragment from roomId.
	 */
	class LiveSetPagerAdapter extends FragmentStatePagerAdapter {
		String[] titles;

		public LiveSetPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 and 1 use the same fragment class, told apart by the first argument, in
			// the same order as the titles array.
			if (position == 0) {
				return BackListFragment.newInstance(0, roomId);
			} else if (1 == position) {
				return BackListFragment.newInstance(1, roomId);
			} else if (2 == position) {
				return RoomMangerFragment.newInstance(roomId);
			}
			// Reached only for positions past 2, which getCount never produces.
			return null;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
