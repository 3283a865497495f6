/*
 * Hosts the bottom tab bar and its fragments, keeping tabViews, fragments and tabIconIds aligned
 * by index: 0 home page, 1 main, 2 wisdom, 3 live, 4 HomeFragment_2, with tab 3's view hidden.
 * initViews builds the tabs and then calls initFragments, which removes fragments the manager
 * restored, adds tabs 0, 1 and 4 hidden and shows tab 0; the others are added on their first
 * switchTab. The last tab shows a dot when an app update or a new newest favorite is found. Child
 * fragments use titleBarListener to show or hide the title bar and to request a tab. onResume
 * restarts the activity when the theme or user changed since onCreate, and two back presses within
 * three seconds exit and log out.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.homepage.MainFragment;
import com.melsadex.join.homed.widget.IconTextView;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.CacheUtils;
import com.melsadex.join.homed.util.PreferenceStore;
import com.melsadex.join.mobile.application.MobileApplication;
import com.vector.update_app.custom.UpdateCheckCallback;
import com.vector.update_app.custom.UpdateHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	long lastBackPressTime;
	Toast exitToast;

	/**
	 * One icon per tab in tab order; initViews reads one entry for each title, so
	 * portal_categories may hold at most five titles.
	 */
	public static final int tabIconIds[] = new int[] { R.string.icon_home, R.string.icon_channel_homed,
			R.string.icon_wisdom, R.string.icon_live,R.string.icon_mine};
	String[] tabTitles;
	List<IconTextView> tabViews;
	private int currentTab = 0;
	List<BaseFragment> fragments;
	View titleBar;

	/**
	 * Snapshots taken in onCreate; onResume compares them with AppConfig to detect a theme or user
	 * change.
	 */
	private long savedUserId;
	private int savedAppId;

	public boolean resumed = false;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		savedAppId = AppConfig.currentTheme;
		savedUserId = AppConfig.userId;
		initViews();
		// 检查应用更新，显示红点和隐藏红点
		checkAppUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// With the same theme and user the cache is checked and favorites reloaded; otherwise the
		// activity relaunches itself with CLEAR_TOP.
		if (savedAppId == AppConfig.currentTheme && savedUserId == AppConfig.userId) {
			try{
				// The limit is 50.0*1024*1024 = 52,428,800 bytes of cache directory; above it the
				// image cache is cleared, and any failure is only logged.
				if(CacheUtils.getFolderSize(getCacheDir()) > 50.0*1024*1024)
					ImageLoader.clearCache(this);
			}catch(Exception e){
					e.printStackTrace();
			}
			// The dot is cleared first; loadFavorites may set it again once its response arrives.
			tabViews.get(tabViews.size() - 1).setDotVisible(View.GONE);
			loadFavorites();
		} else {
			Intent intent = new Intent(MainActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 检查收藏是否有更新，显示红点
	 */
	private void loadFavorites() {
		// Returns with no request when loginState is below 1.
		if (AppConfig.loginState < 1)
			return;
		// The saved record holds the id of the newest favorite seen last time for this user.
		final UpdateInfo updateInfo = dbHelper.getInstance(this).getUpdate(dbHelper.UpdateType.UpdateFavorite,
				AppConfig.userId + "");
		ApiClient.getInstance().getFavoriteList(1, 1, "2|4|5", new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (null != content) {
					Gson gson = new GsonBuilder().create();
					FavoriteListObject bookedListObject = gson.fromJson(content, FavoriteListObject.class);

					// A missing or empty list leaves both the dot and the saved record untouched.
					if (!(null == bookedListObject.getFavoriteList() || bookedListObject.getFavoriteList().size() <= 0)) {

							// Same newest id: the record is saved again with flag 0 and the
							// current time. A different id, or no record yet, shows the dot and
							// saves the new id with flag 1; for example stored "A" against newest
							// "B" shows the dot.
							if(updateInfo != null && updateInfo.getValue().equals(bookedListObject.getFavoriteList().get(0).getId())){//最近收藏无变化
								dbHelper.getInstance(MainActivity.this).saveUpdate(
										dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "",
										updateInfo.getValue(), TimeUtil.currentTimeSeconds() + "", 0);
							}else{
								tabViews.get(tabViews.size() - 1).setDotVisible(View.VISIBLE);
								dbHelper.getInstance(MainActivity.this).saveUpdate(
										dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "",
										bookedListObject.getFavoriteList().get(0).getId(),
										TimeUtil.currentTimeSeconds() + "", 1);
							}
					}
				}
			}
		});
	}

	private void checkAppUpdate() {
		UpdateHelper.setThemeColor(getResources().getColor(AppConfig.themeColorRes));
		UpdateHelper.checkUpdate(MainActivity.this, false, new UpdateCheckCallback() {
			@Override
			public void onUpdateChecked(String url, String version, boolean isMandatory) {
				// The dot and a record with flag 1 mark a found update; onCheckFailed hides the
				// dot and saves flag 0.
				if (tabViews != null && tabViews.size() != 0) {
					tabViews.get(tabViews.size() - 1).setDotVisible(View.VISIBLE);
				}
				dbHelper.getInstance(MainActivity.this).saveUpdate(dbHelper.UpdateType.UpdateVersion, "null", "null",
						TimeUtil.currentTimeSeconds() + "", 1);
			}

			@Override
			public void onCheckFailed() {
				if (tabViews != null && tabViews.size() != 0) {
					tabViews.get(tabViews.size() - 1).setDotVisible(View.GONE);
				}
				dbHelper.getInstance(MainActivity.this).saveUpdate(dbHelper.UpdateType.UpdateVersion, "null", "null",
						TimeUtil.currentTimeSeconds() + "", 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "homed mobile has exit");
		super.onDestroy();
	}

	private void initViews() {
		Log.i(TAG, "initUI");
		titleBar = findViewById(R.id.titlebar);

		tabTitles = getResources().getStringArray(R.array.portal_categories);
		tabViews = new ArrayList<IconTextView>();
		tabViews.add((IconTextView) findViewById(R.id.titlebar_textview0));
		tabViews.add((IconTextView) findViewById(R.id.titlebar_textview1));
		tabViews.add((IconTextView) findViewById(R.id.titlebar_textview2));
		tabViews.add((IconTextView) findViewById(R.id.titlebar_textview3));
		tabViews.add((IconTextView) findViewById(R.id.titlebar_textview4));
		for (int i = 0; i < tabTitles.length; i++) {
			tabViews.get(i).setOnClickListener(tabClickListener);
			tabViews.get(i).setText(tabTitles[i]);
			tabViews.get(i).setIcon(getResources().getString(tabIconIds[i]));
			tabViews.get(i).setSelected(false);
		}
		// The fourth tab stays in the lists for index alignment but is never visible.
		tabViews.get(3).setVisibility(View.GONE);
		initFragments();
	}

	private void initFragments() {
		Log.i(TAG, "initFragment");
		fragments = new ArrayList<BaseFragment>();
		WisdomFragment wisdom = new WisdomFragment();
		HomePageFragment homePage = new HomePageFragment();
		MainFragment mainfragment = new MainFragment();
		HomedLiveFragment homedLive = new HomedLiveFragment();

		homePage.setMainCallback(titleBarListener);
		mainfragment.setActivityListener(titleBarListener);
		homedLive.setNavigationListener(titleBarListener);
		fragments.add(homePage);

		fragments.add(mainfragment);
		fragments.add(wisdom);
		fragments.add(homedLive);
		fragments.add(new HomeFragment_2());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		List<Fragment> list = getSupportFragmentManager().getFragments();
		// Removing fragments the manager restored, for example after recreation, leaves the
		// instances in fragments as the only ones attached.
		if (list != null && list.size() > 0) {
			for (Fragment f : list) {
				if (f != null) {
					Log.i(TAG, "remove fragment:" + f.getClass().getSimpleName());
					ft.remove(f);
				}
			}
		}
		// Only tabs 0, 1 and 4 are added here, all hidden; tabs 2 and 3 are added by switchTab on
		// first visit.
		ft.add(R.id.fragment_holder, fragments.get(0)).hide(fragments.get(0));// add首页
		ft.add(R.id.fragment_holder, fragments.get(1)).hide(fragments.get(1));
		ft.add(R.id.fragment_holder, fragments.get(4)).hide(fragments.get(4));

		ft.commitAllowingStateLoss();
		selectTab(0);
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_textview0:
				switchTab(currentTab, 0);
				break;
			case R.id.titlebar_textview1:
				switchTab(currentTab, 1);
				break;
			case R.id.titlebar_textview2:
				switchTab(currentTab, 2);
				break;
			case R.id.titlebar_textview3:
				switchTab(currentTab, 3);
				break;
			case R.id.titlebar_textview4:
				switchTab(currentTab, 4);
				break;
			}
		}
	};

	private void selectTab(int index) {
		// Indexes outside the title count are ignored.
		if (index < 0 || index >= tabTitles.length) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Shows the fragment without hiding others, so it suits only the first selection, when
		// every added fragment is hidden.
		ft.show(fragments.get(index)).commitAllowingStateLoss();
		try {
			if (!AppConfig.isTestMode) {
				tabViews.get(index).setTextColor(getResources().getColor(AppConfig.themeColorRes));
			} else {
				tabViews.get(index).setTextColor(getResources().getColor(R.color.homed_theme0));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		tabViews.get(index).setSelected(true);
		currentTab = index;
	}

	public void switchTab(int from, int to) {
		// A repeat tap on the current tab or an out-of-range index does nothing.
		if (from == to || to < 0 || to >= tabTitles.length) {
			return;
		}

		Log.i(TAG, "textViews.size:" + tabViews.size());

		BaseFragment fromFrag = fragments.get(from);
		BaseFragment toFrag = fragments.get(to);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment not yet added is added on its first visit instead of shown.
		if (!toFrag.isAdded()) {
			ft.add(R.id.fragment_holder, toFrag).hide(fromFrag).commitAllowingStateLoss();
		} else {
			ft.show(toFrag).hide(fromFrag).commitAllowingStateLoss();
		}
		// Show and hide do not move a fragment through its lifecycle, so onResume is called
		// directly on the target.
		fragments.get(to).onResume();
		IconTextView fromTab = tabViews.get(from);
		IconTextView toTab = tabViews.get(to);
		// The old tab turns gray; the new tab's colour is then settled by the test-mode branch
		// below.
		fromTab.setTextColor(getResources().getColor(R.color.gray_textcolor));
		toTab.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		if (!AppConfig.isTestMode) { 
			toTab.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		} else {
			toTab.setTextColor(getResources().getColor(R.color.homed_theme0));
		}
		fromTab.setSelected(false);
		toTab.setSelected(true);
		currentTab = to;
	}

	TitleBarListener titleBarListener = new TitleBarListener() {

		@Override
		public void showTitleBar() {
			// The visibility checks skip setVisibility calls that would change nothing.
			if (titleBar.getVisibility() != View.VISIBLE)
				titleBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideTitleBar() {
			if (titleBar.getVisibility() != View.GONE)
				titleBar.setVisibility(View.GONE);
		}

		@Override
		public void onTabRequested(int index) {
			switchTab(currentTab, index);
		}
	};

	public interface TitleBarListener {
		public void showTitleBar();

		public void hideTitleBar();

		public void onTabRequested(int index);
	}
	 
	 @Override
	 public void onBackPressed() {
		// More than 3000 ms since the last recorded press shows the toast and records the time;
		// for example presses at 10,000 and 11,500 ms are 1,500 ms apart, so the second one exits.
		if (SystemClock.elapsedRealtime()-lastBackPressTime>3000) {
			if (exitToast == null) {
				exitToast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
			}
			exitToast.show();
			lastBackPressTime = SystemClock.elapsedRealtime();
		}else{
			super.onBackPressed();
			//注销退出时处理
			long savedDeviceId = AppConfig.deviceId;
			String savedAccessToken = AppConfig.accessToken;
			PreferenceStore.getInstance(this).clearLogin();
			AppConfig.loadSavedConfig(MainActivity.this,false);
			// Logout is called only when isLoggedIn reports true after the config reload.
			if(isLoggedIn()){
				logout(savedDeviceId,savedAccessToken);
			}
			UserActionPoster.getInstance(this).flush();
			MobileApplication.instance.currentType = null;
		}
	}

	/**
	 * <p>
	 * 注销操作,调用注销接口，判断是否为游客登陆
	 * <p>
	 */
	public void logout(long deviceId, String accessToken) {
		// Posts deviceid and accesstoken to the access server's account/logout with no caching;
		// the reply is only logged.
		String apiUrl = AppConfig.accessServerUrl + "account/logout";
		RequestParams requestParams = new RequestParams();
		requestParams.put("deviceid", deviceId + "");
		requestParams.put("accesstoken", accessToken);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, apiUrl, requestParams,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, "content:" + content);
						}
						Log.i(TAG, "check for Tourist login");
						com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance(AppConfig.qqAppId,
								MainActivity.this.getApplicationContext());
						// Runs whatever the reply, and ends the QQ SDK session only when a QQ
						// login succeeded earlier and the session is still valid.
						if (LoginActivity.qqLoginSucceeded && mTencent.isSessionValid()) {
							mTencent.logout(MainActivity.this.getApplicationContext());
						}
					}
				});
	}

}
