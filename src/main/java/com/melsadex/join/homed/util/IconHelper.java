/*
 * Maps provider names to glyph strings of an icon font and puts them on TextViews. A lazily
 * created singleton fills a shared static map on first use, and fills it again whenever it is
 * found empty. A few extra entries are added only when AppConfig.brandName matches one configured
 * value. setIcon shows the glyph in the icon font, or the plain name in the default font when no
 * glyph is mapped.
 */
package com.melsadex.join.homed.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;

import java.util.HashMap;

public class IconHelper {
	private static IconHelper instance;

	static HashMap<String,String> iconMap = new HashMap<String,String>();
	/**
	 * This method is synchronized, so concurrent first calls create a single instance and fill the
	 * map once.
	 */
	public static synchronized IconHelper getInstance(){
		if(null==instance){
			instance = new IconHelper();
			initIcons();
		}else if(iconMap.size()<=0){
			initIcons();
		}
		return instance;
	}
	private static void initIcons(){
		// The map is cleared first, so refilling it never leaves stale entries behind.
		iconMap.clear();
		iconMap.put("TTC","\u4f31");
		iconMap.put("CNTV","\uff6e");
		iconMap.put("WASU","\u4f33");
		iconMap.put("SITV","\uff8d");
		iconMap.put("YOUKU","\uff6d");
        if (AppConfig.brandName.equals("ipanel")) {
            iconMap.put("iPanel", "\u1f6c");
            iconMap.put("IPANEL", "\u1f6c");
            iconMap.put("iPanelDebugProject", "\u1f6c");
        }

	}
	/**
	 * 根据名称设置图标文字，没有对应图标时直接显示名称
	 * @param view 需要显示图标的TextView或者TextView的子类（例如Button)
	 * @param icon_code 图标对应的名称
	 */
	public void setIcon(TextView view,String icon_code)
	{
		if(view == null){
			Log.d(IconHelper.class.getSimpleName(),"can't apply icon,the view is null");
			return;
		}
		// An empty map or an empty name leaves the view blank instead of showing a name.
		if(iconMap == null || iconMap.size() <= 0 || TextUtils.isEmpty(icon_code)){
			view.setText("");
			return ;
		}
		// Unless that brand is configured, any name containing it, in any letter case, is blanked.
		if(!AppConfig.brandName.equals("ipanel") && icon_code.toLowerCase().contains("ipanel")){
			view.setText("");
			return;
		}
		String icon = iconMap.get(icon_code);
		if(!TextUtils.isEmpty(icon)) {
			view.setText(icon);
			ViewStyler.applyIconFont(view);
		}else{
			view.setText(icon_code);
			view.setTypeface(Typeface.DEFAULT);
		}
	}
	
	

}
