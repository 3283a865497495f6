/*
 * Returns true only when the package name matches a fixed value and TimeUtil's formatting of the
 * current time, in seconds, equals a fixed date string.
 */
package com.melsadex.join.homed.util;

import android.text.TextUtils;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.format.TimeUtil;

public class PackageDateChecker {
	public static String logPrefix = "SummaryLog_";
	public static boolean isSpecialDate(){
		if(!"com.melsadex.join.homed.mobile".equals(BaseApplication.instance.getPackageName())){
			return false;
		}
		String date = TimeUtil.formatDate(System.currentTimeMillis() / 1000);
		if(TextUtils.equals(date, "2018-02-03"))
			return true;
		return false;
	}
}
