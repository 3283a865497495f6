/*
 * Runs the launch screen: it asks for storage and then phone-state permission, starts auto-login,
 * fetches an ad list, and three seconds later either plays the ads with a skip countdown or moves
 * on. A Handler drives the timing. Message 1 makes the one start decision, and message 2 is a
 * one-second tick that moves the ViewFlipper through the ads. The tick uses the cumulative end
 * times built in createAdImage. The ad fields are filled by the loadAds network callback and read
 * by the handler, so ads only play if that response arrives before message 1 fires. Every exit
 * goes through startNextPage, handleShareIntent (VIEW deep links) or openAdLink when an ad is
 * tapped.
 */
package com.melsadex.join.homed.mobile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.log.AutoLoginHandler;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.log.VideoTvLauncher;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
	/**
	 * Created in onCreate before any permission request, because the permission callbacks post
	 * message 1 to it; what 1 is the start decision and what 2 is the per-second ad tick.
	 */
	Handler handler;
	ViewFlipper flipper;
	TextView timeView;
	ImageView defaultImage;// 默认启动图
	ImageView[] adImages;// 广告图片展示
	SharedPreferences preferences;// 存储是否需要跳过广告检查
	private List<AdListResp.AdItem> adList;// 存储广告列表
	/**
	 * Cumulative end second of each ad, e.g. show_time values 3 and 5 give {3, 8}; the tick
	 * compares elapsed against adEndTimes[currentIndex].
	 */
	private int[] adEndTimes;// 存储每个广告的播放时间节点
	private int totalTime = 0;// 广告总时间
	/**
	 * Seconds counted by ticks; it is incremented after each comparison, so the tick where it
	 * equals an end time is the one that switches ads.
	 */
	private int elapsed = 0;// 计算每个广告的播放时间节点
	private int currentIndex = 0;// 记录当前播放到第几个广告
	/**
	 * Set when a tapped ad has taken over navigation, so the final tick does not also call
	 * startNextPage.
	 */
	boolean skipLaunch = false;// 不启动广告，直接finish
	boolean hasAd = false;
	/**
	 * Read from preferences; onBackPressed stores true, and the next launch skips the ads once and
	 * then stores false again.
	 */
	boolean jumpAd = false;
	/**
	 * Set once autoLogin has already opened LoginActivity, so startNextPage does not open a second
	 * login screen.
	 */
	boolean loginRedirected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity 已存在 不需要重复启动 此判断避免click Icon 引起Activity重复处理逻辑
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashview);
		defaultImage = (ImageView) findViewById(R.id.default_img);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		timeView = (TextView) findViewById(R.id.time);
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pending messages are cancelled so that neither a later tick nor the start
				// decision runs startNextPage a second time after the user skips.
				if (handler != null) {
					handler.removeMessages(2);
					handler.removeMessages(1);
				}
				// A VIEW deep link takes priority; startNextPage only runs if handleShareIntent
				// did not claim the intent.
				if (handleShareIntent(getIntent()))
					return;

				startNextPage();
			}
		});

		preferences = getSharedPreferences("jumpAd", MODE_PRIVATE);
		jumpAd = preferences.getBoolean("jumpAd", false);
		Logger.info("SplashActivity", "-----jumpAD:" + jumpAd);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The previous launch was left with Back, so the ads are skipped this time and
					// the flag is cleared; only one launch is skipped.
					if (jumpAd) {
						skipLaunch = true;
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("jumpAd", false);
						editor.commit();
						Logger.debug("SplashActivity", "----line 121");

						startNextPage();
						return;
					}

					// Empty when loadAds has not answered within the three seconds, returned no
					// items, or login never reached loadAds.
					if (adList == null || adList.size() <= 0) {

						if (handleShareIntent(getIntent())) {
							Logger.info("SplashActivity", "----return SplashActivity");
							return;
						}
						Logger.debug("SplashActivity", "----line 155");

						startNextPage();
						return;
					}

					// Drops any duplicate start decision before the ads start.
					removeMessages(1);
					showAds();

					if (hasAd) {
						timeView.setVisibility(View.VISIBLE);
					}
					flipper.setVisibility(View.VISIBLE);
					defaultImage.setVisibility(View.GONE);
					// The first tick runs at once with elapsed 0, and each later tick is scheduled
					// one second after the previous one.
					sendEmptyMessage(2);
				} else {
					if (!hasAd) {
						timeView.setVisibility(View.GONE);
					}

					// Remaining seconds, e.g. totalTime 8 and elapsed 3 show "5 跳过广告>>".
					timeView.setText((totalTime - elapsed) + " 跳过广告>>");

					reloadMissingImages();

					// Trace with end times {3, 8}: ticks 0 to 2 reschedule; at 3 the index becomes
					// 1 and the next ad shows; ticks 4 to 7 reschedule; at 8 the last ad ends and
					// the activity leaves.
					if (elapsed == adEndTimes[currentIndex]) {
						if (currentIndex < adList.size() - 1) {
							currentIndex++;
							flipper.showNext();

							// The tag is the ad's index from createAdImage; showAds only gave the
							// first view a click listener, so each newly shown ad gets one here.
							if (flipper.getCurrentView().getTag() != null) {
								flipper.getCurrentView().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int p = (Integer)v.getTag();
										int linkType = adList.get(p).link_type;
										if (linkType <= 0)
											return;

										String url = adList.get(p).url;
										openAdLink(linkType, url);
										skipLaunch = true;
										finish();
									}
								});
							}

							handler.sendEmptyMessageDelayed(2, 1000);
						} else {
							if (handleShareIntent(getIntent()))
								return;

							// A tapped ad has already started its own target.
							if (skipLaunch) {
								return;
							}

							Logger.debug("SplashActivity", "----line 208");

							startNextPage();
						}
					} else {
						handler.sendEmptyMessageDelayed(2, 1000);
					}

					elapsed++;
				}
			}
		};

		// Starts the chain: storage permission, then phone state, then autoLogin, and finally the
		// start decision.
		applyStoragePermission();
	}

	/**
	 * If request 100 is granted it moves on to phone state; if it is denied, a dialog lets the
	 * user retry or close the app.
	 */
	private void applyStoragePermission() {
		AndPermission.with(this)
				.requestCode(100)
				.permission(Permission.STORAGE)
				.callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantPermissions) {
						Logger.debug("applyStoragePermission onSucceed");
						if (requestCode == 100) {
							applyPhoneStatePermission();
						}
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						Logger.debug("applyStoragePermission onFailed");
						if (requestCode == 100) {
							showStoragePermissionDialog();
						}
					}
				})
				.start();
	}

	/**
	 * The outcome does not block launch: granted and denied both run autoLogin and schedule the
	 * start decision after 3000 ms.
	 */
	private void applyPhoneStatePermission() {
		AndPermission.with(this)
				.requestCode(200)
				.permission(Manifest.permission.READ_PHONE_STATE)
				.callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantPermissions) {
						Logger.debug("applyPhoneStatePermission onSucceed");
						if (requestCode == 200) {
							autoLogin();
							handler.sendEmptyMessageDelayed(1, 3000);
						}
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						Logger.debug("applyPhoneStatePermission onFailed");
						if (requestCode == 200) {
							autoLogin();
							handler.sendEmptyMessageDelayed(1, 3000);
						}
					}
				})
				.start();
	}

	private void showStoragePermissionDialog() {
		Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show(); the window attributes below then size the dialog
		// to 80% of the screen width, e.g. 864 px on a 1080 px display.
		dialog.getWindow().setContentView(view);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (dm.widthPixels * 0.8);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		TextView tvMsg = (TextView) view.findViewById(R.id.msg);
		tvMsg.setText(String.format(Locale.getDefault(), "不开启存储权限将会关闭%s，\n确定不开启吗？", getResources().getString(R.string.app_name)));

		TextView btnRight = (TextView) view.findViewById(R.id.right);
		TextView btnLeft = (TextView) view.findViewById(R.id.left);
		btnLeft.setText("取消");
		btnRight.setText("确定");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel dismisses the dialog and asks for storage permission again, so the dialog
				// can reappear until the user grants it or closes the app.
				dialog.dismiss();
				applyStoragePermission();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * A loginState of 0 or more opens MainActivity as the new root task. Otherwise it opens
	 * LoginActivity, unless autoLogin already redirected there. In every case this activity
	 * finishes.
	 */
	public void startNextPage() {
		if (AppConfig.loginState >= 0) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (!loginRedirected) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			intent.putExtra("autoLoginFailed", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		finish();
	}

	public void autoLogin() {
		Logger.info("SplashActivity", "new version SplashActivity 2017.03.28");

		new AutoLoginHandler(new AutoLoginHandler.LoginCallback() {
			@Override
			public void onLoginResult(int code, String username, String password) {
				Logger.debug("SplashActivity", "---code  username:" + code + "  "
						+ username);
				// The login action is posted for every result code before the branches run.
				UserActionPoster.getInstance(SplashActivity.this).postLoginAction();
				// Codes other than 1 to 4 do nothing here; the start decision later sees no ads
				// and calls startNextPage.
				if (code == 3) { // 登录成功
					loadAds();
				} else if (code == 2) { // 需要验证
					Logger.debug("SplashActivity", "need validate");
					// The three-second start decision is cancelled so it cannot open another page
					// after this redirect.
					handler.removeMessages(1);
					loginRedirected = true;
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra("auto_validate", true);
					intent.putExtra("username", username);
					intent.putExtra("pwd", password);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				} else if (code == 1) { // 需要登录
					Logger.debug("SplashActivity", "need jump");
					handler.removeMessages(1);
					loginRedirected = true;
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra("autoLoginFailed", true);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				} else if (code == 4) { // 游客登录
					// Guest login loads ads only on success; on failure adList stays null and
					// message 1 falls through to startNextPage.
					GuestLoginManager.getInstance(SplashActivity.this).login(new LoginManager.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							Logger.debug("SplashActivity", "Tourist_V2 complete");
							loadAds();
							UserActionPoster.getInstance(SplashActivity.this).postLoginAction();
						}

						@Override
						public void onLoginFailed() {
							Logger.debug("SplashActivity", "Tourist_V2 onFailure");
							UserActionPoster.getInstance(SplashActivity.this).postLoginAction();
						}
					});
				}
			}
		}).autoLogin();
	}

	/*
	 * 将广告ImageView添加到ViewFlipper中播放，并为当前广告设置点击事件
	 */
	protected void showAds() {
		/**
		 * 这里是具体向ViewFlipper添加ImageView了
		 */
		for (int i = 0; i < adImages.length; i++) {
			// An image with no drawable yet gets a second load request before it is added; every
			// ad is added in list order, so child index equals list index.
			if (adImages[i].getDrawable() != null) {
				ImageView img = adImages[i];
				flipper.addView(img);
			} else {
				ImageLoader.getInstance(this).displayImage(adList.get(i).ad_url, adImages[i]);
				ImageView img = adImages[i];
				flipper.addView(img);
			}
		}

		// Only the first shown ad gets its listener here. A link_type of 0 or less makes the tap
		// do nothing; otherwise the link opens and the splash closes without a next page.
		flipper.getCurrentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer)v.getTag();
				int linkType = adList.get(p).link_type;
				if (linkType <= 0)
					return;

				String url = adList.get(p).url;
				openAdLink(linkType, url);
				skipLaunch = true;
				finish();
			}
		});
	}

	/**
	 * 重新加载ViewFlipper中尚未显示出来的广告图片
	 */
	protected void reloadMissingImages() {
		// A child still missing its image gets a new load request and is removed and re-added at
		// the same index. The flipper is then put back on currentIndex so the ad on screen stays
		// the same.
		for (int i = 0; i < flipper.getChildCount(); i++) {
			ImageView view = (ImageView) flipper.getChildAt(i);
			if (view.getDrawable() == null) {
				ImageLoader.getInstance(this).displayImage(adList.get(i).ad_url, adImages[i]);
				flipper.removeViewAt(i);
				flipper.addView(view, i);
				flipper.setDisplayedChild(currentIndex);
			}
		}
	}

	/**
	 * Link types: 5 plays a channel, 4 opens a series, 3 opens a program through launcher type 2,
	 * 2 opens the image viewer, and 1 opens a web page only if the url is not empty. Types 5, 4
	 * and 3 finish the activity here; any other value starts nothing.
	 */
	private void openAdLink(int linkType, String url) {
		if (linkType == 5) {
			VideoTvLauncher.playChannel(this, url, "", 10L, false);
			finish();
		} else if (linkType == 4) {
			Intent intent = new ProgramLauncher.LaunchBuilder(this, 4, url).setSeriesId(url).setActionParam(10L).build().getIntent();
			if (intent != null) {
				intent.putExtra("home", false);
				startActivity(intent);
				finish();
			}
		} else if (linkType == 3) {
			Intent intent = new ProgramLauncher.LaunchBuilder(this, 2, url).setSeriesId(url).setActionParam(10L).build().getIntent();
			if (intent != null) {
				intent.putExtra("home", false);
				startActivity(intent);
				finish();
			}
		} else if (linkType == 2) {
			Intent intent = new Intent(this, ImageScaleActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("home", false);
			startActivity(intent);
		} else if (linkType == 1) {
			if (TextUtils.isEmpty(url))
				return;

			Intent intent = new Intent(this, AdWebViewActivity.class);
			intent.putExtra("ad_url", url);
			intent.putExtra("home", false);
			startActivity(intent);
		}
	}

	/**
	 * A response with one or more items sets hasAd and builds adImages and adEndTimes; a null or
	 * empty response only sets hasAd to false and leaves adList unchanged.
	 */
	private void loadAds() {
		ApiClient.getInstance().getAdList("3011", null, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
			@Override
			public void onResponse(boolean success, AdListResp data) {
				if (data != null && data.list != null && data.list.size() > 0) {
					hasAd = true;
					adList = data.list;

					/**
					 * 以下是ImageView的初始化，相信看类名就知道是什么了
					 */
					adImages = new ImageView[adList.size()];
					adEndTimes = new int[adList.size()];
					for (int i = 0; i < adList.size(); i++) {
						createAdImage(i);
					}
				} else
					hasAd = false;
			}
		});
	}

	/**
	 * Each ad gets a full-size stretched ImageView, loaded at once and tagged with its index.
	 * Because totalTime accumulates, show_time must parse as an integer, or parseInt throws inside
	 * the response callback.
	 */
	private void createAdImage(int i) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance(this).displayImage(adList.get(i).ad_url, imageView);
		imageView.setTag(i);
		adImages[i] = imageView;
		totalTime += Integer.parseInt(adList.get(i).show_time);// 累计总播放时长
		adEndTimes[i] = totalTime;
	}

	/**
	 * 处理分享过来的Url，实现Push内容的直接播放or详情
	 */
	private boolean handleShareIntent(Intent intent) {
		// Returns true only after it has started a target, or for type 4 has started the detail
		// request. Returning false lets the caller continue the normal flow.
		if (!Intent.ACTION_VIEW.equals(intent.getAction()))
			return false;

		Uri uri = intent.getData();
		if (uri == null)
			return false;

		Logger.debug("SplashActivity", "url:" + uri.toString());

		String id = uri.getQueryParameter("id");
		String type = uri.getQueryParameter("type");
		Logger.debug("SplashActivity", "typeStr: " + type + "   id:" + id);
		if (TextUtils.isEmpty(id)) {
			Logger.error("SplashActivity", "share id is empty");
			return false;
		}

		// A missing or non-numeric type is treated like an unknown one: the method returns false.
		int t;
		try {
			t = Integer.parseInt(type);
		} catch (Exception e) {
			Logger.error("SplashActivity", "share type can not parse");
			return false;
		}

		if (t == 1) { // 单个直播
			VideoTvLauncher.playChannel(this, id, "", 24L, false);
			finish();
		} else if (t == 2) { // 单个点播
			Intent intent2 = new ProgramLauncher.LaunchBuilder(this, t, id).setActionParam(24L).build().getIntent();
			if (intent2 == null) {
				return false;
			}

			intent2.putExtra("home", false);
			startActivity(intent2);
			finish();
		} else if (t == 4) { // 多集电视剧
			// Asynchronous: the method returns true at once. The response later opens the series,
			// or falls back to startNextPage if the body is empty, ret is not 0 or no intent is
			// built.
			ApiClient.getInstance().getEventDetail(id, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String data) {
					if (TextUtils.isEmpty(data)) {
						startNextPage();
						return;
					}

					Gson gson = new Gson();
					EventDetail info = gson.fromJson(data, EventDetail.class);
					if (info.ret != 0) {
						startNextPage();
						return;
					}

					Intent intent2 = new ProgramLauncher.LaunchBuilder(SplashActivity.this, 4, id).setSeriesId(info.getSeries_id()).setActionParam(24L).build().getIntent();
					if (intent2 != null) {
						intent2.putExtra("home", false);
						startActivity(intent2);
						finish();
					} else {
						startNextPage();
					}
				}
			});
		} else if (t == 8) { // 新闻详情
			Intent intent2 = new Intent(this, ReadNewsActivity.class);
			intent2.putExtra("news_id", id);
			intent2.putExtra("EXTRA_FROM_HOME", false);
			startActivity(intent2);
			finish();
		} else if (t == 21) { // 专题
			Intent intent2 = new Intent(this, SubjectInfoActivity.class);
			intent2.putExtra("id", id);
			intent2.putExtra("EXTRA_FROM_HOME", false);
			startActivity(intent2);
			finish();
		} else if (t == 22) {
			// Type 22 hands the raw type string, the video id and the optional eventid to
			// MainActivity, which becomes the new root task.
			String eventId = uri.getQueryParameter("eventid");
			Logger.debug("SplashActivity", "eventId:" + eventId);
			Intent intent2 = new Intent(this, MainActivity.class);
			intent2.putExtra("jumpToPlay", true);
			intent2.putExtra("type", type);
			intent2.putExtra("videoid", id);
			intent2.putExtra("eventid", eventId);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Both the countdown and the pending start decision are cancelled before the activity
		// finishes.
		handler.removeMessages(2);
		handler.removeMessages(1);

		// Records the exit so the next launch skips the ads once.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("jumpAd", true);
		editor.commit();

		finish();
	}
}
