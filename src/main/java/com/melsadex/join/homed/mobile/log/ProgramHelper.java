/*
 * Static helpers for program lists and their images. They cover playback progress from the first
 * pf_info entry, a cache-busting query parameter, filtering out hidden items, rendering a Drawable
 * to a Bitmap, and choosing a poster URL by type, icon or poster use, orientation, and app style.
 * The helpers share no state.
 */
package com.melsadex.join.homed.mobile.log;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.PosterList;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.AppStyleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProgramHelper {

	/**
	 * 当前节目的播放进度
	 * @return  0~100
	 */
	public static int getProgressPercent(ProgramListItem obj) {

		// Times are in seconds. The product is taken as a long before dividing and then clamped to
		// 0..100. For example, start 1000, end 4600, now 2800 gives 100*1800/3600 = 50. A zero or
		// negative duration gives 0.
		List<PFinfo> pfinfoList = obj.getPf_info();
		if(pfinfoList == null || obj.getPf_info().size()==0){
			return 0;
		}

		if(obj.getPf_info().get(0).getEnd_time()-obj.getPf_info().get(0).getStart_time()>0){
			return (int)Math.max(0L, Math.min(100L, 100L*(TimeUtil.currentTimeSeconds()-obj.getPf_info().get(0).getStart_time())/(obj.getPf_info().get(0).getEnd_time()-obj.getPf_info().get(0).getStart_time())));
		}else {
			return 0;
		}
	}
	
	public static String appendJackTime(String url){
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		//增加jackTime防缓存参数
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		Logger.debug("minute:"+minute);
		// Rounds the minute down to a multiple of three, so the URL stays the same for a
		// three-minute window. For example, minute 17 becomes 15. The minute is appended unpadded
		// after yyyyMMddHH, so minute 3 appends "3" and minute 0 appends "0".
		int jackTimeMinute = (minute/3)*3;
		
		String date= "yyyyMMddHH";
		SimpleDateFormat sdf = new SimpleDateFormat(date);
		String jackSdf = TimeUtil.formatWith(calendar.getTime().getTime(), sdf);
		
		String jackTime = jackSdf+jackTimeMinute;
		if (url.contains("?")) {
			url = url + "&jackTime="+jackTime;
		}else {
			url = url + "?jackTime="+jackTime;
		}
		return url;
	}
	
	/**
	 * A null or empty input is returned as is. Otherwise a new list keeps only items with is_hide
	 * equal to 0.
	 */
	public static List<ProgramListItem> filterHidden(List<ProgramListItem> source){
		if (source == null || source.size() == 0) {
			return source;
		}
		List<ProgramListItem> result = new ArrayList<ProgramListObject.ProgramListItem>();
		for (ProgramListItem item : source) {
			if (item.getIs_hide()==0) {
				result.add(item);
			}
		}
		return result;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables use RGB_565, with no alpha; others use ARGB_8888. Bitmap.createBitmap
        // throws for a width or height of zero or less, which includes drawables without an
        // intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight(),
                                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                                                : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
}
	
	/**
	 * A null posterList gives "". With type 1 and a no-logo style, realtime URLs are used;
	 * otherwise the regular sized URLs are used.
	 */
	public static String getPosterUrl(PosterList posterList,int type,boolean isIcon,boolean isHorizontal){

		String img_url="";
		if (posterList==null) {
			return img_url;
		}
		if(isIcon){
			if(type==1){
				if(AppStyleHelper.getInstance().isNotLogoStyle())
					img_url=posterList.getRealtimePostUrlBySize(AppConfig.iconSizeSmall);
				else img_url=posterList.getPostUrlBySize(AppConfig.avatarSize);
			}
			else{
				img_url=posterList.getPostUrlBySize(AppConfig.iconSizeSmall);
			}

		}
		else {
			if(type==1){
				if(AppStyleHelper.getInstance().isNotLogoStyle())
					img_url=isHorizontal?posterList.getRealtimePostUrlBySize(AppConfig.posterSizeLarge):posterList.getRealtimePostUrl();
				else img_url=isHorizontal?posterList.getPostUrlBySize(AppConfig.avatarSize):posterList.getPostUrlBySize(AppConfig.avatarSize);
			}
			else {
				img_url=isHorizontal?posterList.getPostUrlBySize(AppConfig.posterSizeLarge):posterList.getPostUrl();
			}
		}
		return img_url;
	}

	public static int getItemBackground(boolean isSelected) {
		return R.drawable.bg_item;
	}
}
