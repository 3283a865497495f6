/*
 * Shows a theme picker made of a paged strip of colour swatches, five per screen, above a preview
 * title bar and tab row that recolour as swatches are tapped. Tapping changes only the fragment's
 * pending choice in currentTheme. "完成" commits that choice to AppConfig, ThemeHelper, the server's
 * user info and shared preferences, while "取消" leaves without saving. The pager adapter and
 * selectTheme share currentTheme and the tagged check mark on each page, so the mark follows the
 * pending choice whether a page already exists or is built later.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.ThemeHelper;
import com.melsadex.join.homed.widget.IconTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//手机换肤页
public class ThemeSetFragment extends BaseFragment {
	public static String TAG = "ThemeSetFragment";

	/**
	 * Parallel to THEME_BACKGROUNDS, with index i naming the same theme in both; the pager's page
	 * count comes from this array's length, so both arrays need the same number of entries.
	 */
	public static final int THEME_COLORS[] = new int[]{
		R.color.homed_theme0,
		R.color.homed_theme1,
		R.color.homed_theme2,
		R.color.homed_theme3,
		R.color.homed_theme4,
		R.color.homed_theme5,
		R.color.homed_theme6,
		R.color.homed_theme7,
		R.color.homed_theme8,
		R.color.homed_theme9,
		R.color.homed_theme10,
		R.color.homed_theme11,
		R.color.homed_theme12,
		R.color.homed_theme13
	};

	public static final int THEME_BACKGROUNDS[] = new int[]{
		R.drawable.background_textview_theme_0,
		R.drawable.background_textview_theme_1,
		R.drawable.background_textview_theme_2,
		R.drawable.background_textview_theme_3,
		R.drawable.background_textview_theme_4,
		R.drawable.background_textview_theme_5,
		R.drawable.background_textview_theme_6,
		R.drawable.background_textview_theme_7,
		R.drawable.background_textview_theme_8,
		R.drawable.background_textview_theme_9,
		R.drawable.background_textview_theme_10,
		R.drawable.background_textview_theme_11,
		R.drawable.background_textview_theme_12,
		R.drawable.background_textview_theme_13
	};

	private ViewPager viewPager;
	ThemePagerAdapter pagerAdapter;

	List<IconTextView> tabs;

	String[] categories;
	private TextView changeTitleView;
	/**
	 * Pending selection, seeded from AppConfig.currentTheme; it can differ from the applied theme
	 * until the finish button commits it.
	 */
	private int currentTheme;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_set_theme, container, false);
		currentTheme = AppConfig.currentTheme;
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		TextView cancelView = (TextView) view.findViewById(R.id.title_back);
		cancelView.setText("取消");
		cancelView.setTextSize(15);

		TextView titleView = (TextView) view.findViewById(R.id.title_text);
		titleView.setText("手机换肤");

		TextView rightView = (TextView) view.findViewById(R.id.title_right);
		rightView.setText("完成");
		rightView.setVisibility(View.VISIBLE);
		rightView.setTextSize(15);

		viewPager = (ViewPager) view.findViewById(R.id.theme_viewpager);
		pagerAdapter = new ThemePagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		changeTitleView = (TextView) view.findViewById(R.id.changetitle);
		changeTitleView.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));

		categories = getResources().getStringArray(R.array.portal_categories); //选项卡
		tabs = new ArrayList<IconTextView>();
		tabs.add((IconTextView) view.findViewById(R.id.titlebar_textview0));	//选项卡1
		tabs.add((IconTextView) view.findViewById(R.id.titlebar_textview1));	//选项卡2
		tabs.add((IconTextView) view.findViewById(R.id.titlebar_textview2));	//选项卡3
		tabs.add((IconTextView) view.findViewById(R.id.titlebar_textview3));
		tabs.add((IconTextView) view.findViewById(R.id.titlebar_textview4));
		//初始化选项卡信息
		for (int i = 0; i < categories.length;i++) {
			tabs.get(i).setText(categories[i]);
			tabs.get(i).setTextSize(18, 11);
			tabs.get(i).setPadding(1);
			tabs.get(i).setIcon(getResources().getString(MainActivity.tabIconIds[i]));
			tabs.get(i).setSelected(false);
		}
		//默认选中选项卡1
		tabs.get(0).setTextColor(getResources().getColor(AppConfig.themeColorRes));

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});

		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is saved or sent when the pending theme equals the applied one, for
				// example when finish is pressed without tapping a swatch.
				if (currentTheme != AppConfig.currentTheme) {
					AppConfig.currentTheme = currentTheme;
					ThemeHelper.setThemeColor(currentTheme);

					//since theme from user info start from 1
					adjustUserInfo("colorid", AppConfig.currentTheme + 1);
					//save current theme position
					SharedPreferences prefs = getActivity().getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current_theme", AppConfig.currentTheme);
					editor.putInt("current_theme_color", AppConfig.themeColorRes);
					// commit writes the preferences synchronously before the fragment is popped.
					editor.commit();
				}
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Posts one property of the current user's info, together with the access token, as a JSON
	 * body to account/user/adjust_info; the only visible result is a failure message when the
	 * reply's ret is not zero.
	 */
	public void adjustUserInfo(String property, long id) {
		String url = AppConfig.accessServerUrl + "account/user/adjust_info";

		JSONObject root = new JSONObject();
		HttpRequester requester = new HttpRequester();
		StringEntity entity = null;
		try {
			root.put("accesstoken", AppConfig.accessToken);
			root.put(property, id);
			entity = new StringEntity(root.toString(), "UTF-8");
			System.out.println("adjust: " + property + "=" + id);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requester.post(getActivity(), url, entity, "text/html", new HttpResponseListener() {

			@Override
			public void onResponse(String response) {
				try {
					Log.d(TAG, response);
					JSONObject root = new JSONObject(response);

					// A reply that is not JSON or has no ret only prints the exception, so no
					// failure message appears in that case.
					if (root.getInt("ret") != 0) {
						showMessage("修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onResponse(response);
			}
		});
	}

	private void selectTheme(int position) {
		if (position == currentTheme) {
			return;
		}

		// Check marks are found by the Integer position tag set in instantiateItem. A page the
		// pager has not built yet gives null and takes its visibility from currentTheme when it is
		// created.
		TextView currentView = (TextView) viewPager.findViewWithTag(position);
		TextView previousView = (TextView) viewPager.findViewWithTag(currentTheme);

		if (currentView != null) {
			currentView.setVisibility(View.VISIBLE);
		}
		if (previousView != null) {
			previousView.setVisibility(View.GONE);
		}

		currentTheme = position;
		// Only the preview widgets are recoloured here; the applied theme in AppConfig stays
		// unchanged until the finish button is pressed.
		changeTitleView.setBackgroundColor(getResources().getColor(THEME_COLORS[position]));
		tabs.get(0).setTextColor(getResources().getColor(THEME_COLORS[position]));
		// getItemPosition is not overridden, so pages that already exist are kept, which is why
		// the marks are toggled directly above.
		pagerAdapter.notifyDataSetChanged();
	}

	class ThemePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return THEME_COLORS.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_set_theme, container, false);

			TextView colorView = (TextView) itemView.findViewById(R.id.color);
			TextView selectView = (TextView) itemView.findViewById(R.id.select);
			ViewStyler.apply(selectView);

			// Only the page that matches the pending theme shows its check mark.
			if (currentTheme == position) {
				selectView.setVisibility(View.VISIBLE);
			} else {
				selectView.setVisibility(View.GONE);
			}

			selectView.setTag(position);
			colorView.setBackgroundResource(THEME_BACKGROUNDS[position]);
			// The first swatch is the default theme and carries a text label on top of its colour.
			if (position == 0) {
				colorView.setText("官方\n默认");
			}

			colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// position is captured for each page, so each swatch selects its own index.
					selectTheme(position);
				}
			});

			container.addView(itemView, 0);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes a fifth of the pager's width, so five of the fourteen swatches are
			// visible at once.
			return 0.2f;
		}
	}
}
