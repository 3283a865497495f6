/*
 * Maps a theme index to global theme state. setThemeColor stores a color resource in
 * AppConfig.themeColorRes, and applyTheme sets the matching style on a Context from
 * AppConfig.currentTheme. Indexes 1 to 13 pick numbered resources; any other value, including 0 or
 * a negative one, picks the base resource.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

public final class ThemeHelper {


	/**
	 * Only writes the global. For example, AutoLoginHandler turns color_id 3 into index 2 and gets
	 * homed_theme2 here.
	 */
	public static void setThemeColor(int colorValue) {
		switch (colorValue) {
			case 1:
				AppConfig.themeColorRes = R.color.homed_theme1;
				break;
			case 2:
				AppConfig.themeColorRes = R.color.homed_theme2;
				break;
			case 3:
				AppConfig.themeColorRes = R.color.homed_theme3;
				break;
			case 4:
				AppConfig.themeColorRes = R.color.homed_theme4;
				break;
			case 5:
				AppConfig.themeColorRes = R.color.homed_theme5;
				break;
			case 6:
				AppConfig.themeColorRes = R.color.homed_theme6;
				break;
			case 7:
				AppConfig.themeColorRes = R.color.homed_theme7;
				break;
			case 8:
				AppConfig.themeColorRes = R.color.homed_theme8;
				break;
			case 9:
				AppConfig.themeColorRes = R.color.homed_theme9;
				break;
			case 10:
				AppConfig.themeColorRes = R.color.homed_theme10;
				break;
			case 11:
				AppConfig.themeColorRes = R.color.homed_theme11;
				break;
			case 12:
				AppConfig.themeColorRes = R.color.homed_theme12;
				break;
			case 13:
				AppConfig.themeColorRes = R.color.homed_theme13;
				break;
		default:
			AppConfig.themeColorRes = R.color.homed_theme0;
			break;
		}
	}
	
	/**
	 * Context.setTheme only affects views inflated afterwards, so call it before setContentView.
	 * It reads AppConfig.currentTheme, which must already hold the index.
	 */
	public static void applyTheme(Context context){
		switch (AppConfig.currentTheme) {
		case 1:
			context.setTheme(R.style.AppTheme1);
			break;
		case 2:
			context.setTheme(R.style.AppTheme2);
			break;
		case 3:
			context.setTheme(R.style.AppTheme3);
			break;
		case 4:
			context.setTheme(R.style.AppTheme4);
			break;
		case 5:
			context.setTheme(R.style.AppTheme5);
			break;
		case 6:
			context.setTheme(R.style.AppTheme6);
			break;
		case 7:
			context.setTheme(R.style.AppTheme7);
			break;
		case 8:
			context.setTheme(R.style.AppTheme8);
			break;
		case 9:
			context.setTheme(R.style.AppTheme9);
			break;
		case 10:
			context.setTheme(R.style.AppTheme10);
			break;
		case 11:
			context.setTheme(R.style.AppTheme11);
			break;
		case 12:
			context.setTheme(R.style.AppTheme12);
			break;
		case 13:
			context.setTheme(R.style.AppTheme13);
			break;
	default:
			// Default Theme
			context.setTheme(R.style.AppTheme);
			break;
		}
	}
}
