/*
 * Holds a parsed advertisement list response and can reorder its items by their insert_time text.
 * Each AdItem can return its ad_url passed through UrlUtil.replaceDomainAndPort with
 * AppConfig.replacementHost.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class AdListResp extends BaseResponse {
	public int total;
	public int ad_type;
	public List<AdItem> list;
	public int is_vip;
	public int version;

	/**
	 * Rebuilds list in three stable passes: first items whose insert_time is "0", then any other
	 * non-empty value except "-1", then "-1". Items with a null or empty insert_time are dropped,
	 * so ["-1","5",null,"0"] becomes ["0","5","-1"]. list must be non-null.
	 */
	public void sortAdByInsertTime() {
		List<AdListResp.AdItem> templist = new ArrayList<AdListResp.AdItem>();
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("0")) {
				templist.add(list.get(i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time)
					&& !list.get(i).insert_time.equals("0") && !list.get(i).insert_time.equals("-1")) {
				templist.add(list.get(i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("-1")) {
				templist.add(list.get(i));
			}
		}
		// When no item has a non-empty insert_time, the list is left untouched rather than
		// emptied.
		if (templist.size() > 0) {
			list.clear();
			list.addAll(templist);
		}
	}

	public static  class AdItem {

		public String adid;
		public String url;
		public String ad_url;
		public String[] urls;
		public String duration;
		public int link_type;
		public int[] link_types;
		public String insert_time;
		public String show_time;
		public int[] url_times;
		public int is_vip;

		public String getAdUrl() {
			return UrlUtil.replaceDomainAndPort(AppConfig.replacementHost, ad_url);
		}
	}
}
