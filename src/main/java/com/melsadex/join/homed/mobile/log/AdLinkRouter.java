/*
 * Turns an ad's link type and link value into a screen launch. Type 5 opens VideoView_TV with the
 * value as channel id, types 4 and 3 open VideoView_Movie, type 2 opens ImageScaleActivity, and
 * type 1 hands the value to AdWebViewActivity.start. routeAdLinkArray reads only the first element
 * of each array and otherwise follows the same table as routeAdLink. Neither method adds intent
 * flags, so startActivity is called on the passed context exactly as given. Any other type value
 * misses every branch, and nothing is started.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;

public class AdLinkRouter {
    /**
     * Both arrays are read only at index 0. data must hold at least one element whenever type
     * does, because data[0] is read without a length check. An empty type array, or an empty or
     * null data[0], returns before any intent is built.
     */
    public static void routeAdLinkArray(Context context, int[] type, String[] data) {
        if (type.length < 1)
            return;
        if (TextUtils.isEmpty(data[0]))
            return;
        if (type[0] == 5) { // 直播频道
            Intent intent = new Intent(context, VideoView_TV.class);
            intent.putExtra("channelid", data[0]);
            intent.putExtra("type", 1);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type[0] == 4) {// 电影或系列剧
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("series_id", data[0]);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type[0] == 3) { // 分集或短视频
            // Unlike type 4, the same value goes out as both vodid and series_id, so the player
            // receives one id under two keys.
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("vodid", data[0]);
            intent.putExtra("series_id", data[0]);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type[0] == 2) {// 跳转图集页
            Intent intent = new Intent(context, ImageScaleActivity.class);
            intent.putExtra("url", data[0]);
            context.startActivity(intent);
        } else if (type[0] == 1) { // 外链
            if (TextUtils.isEmpty(data[0]))
                return;
            AdWebViewActivity.start(context, data[0], "", false, true);
        }
    }

    /**
     * Single-value form of routeAdLinkArray with no emptiness check up front.
     */
    public static void routeAdLink(Context context, int type, String data) {
        if (type == 5) { // 直播频道
            Intent intent = new Intent(context, VideoView_TV.class);
            intent.putExtra("channelid", data);
            intent.putExtra("type", 1);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type == 4) {// 电影或系列剧
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("series_id", data);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type == 3) { // 分集或短视频
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("vodid", data);
            intent.putExtra("series_id", data);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10);
            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type == 2) {// 跳转图集页
            Intent intent = new Intent(context, ImageScaleActivity.class);
            intent.putExtra("url", data);
            context.startActivity(intent);
        } else if (type == 1) { // 外链
            // Only type 1 rejects an empty or null value. The other branches put it into the
            // intent unchecked.
            if (TextUtils.isEmpty(data))
                return;
            // The title argument is an empty string. The two booleans are false then true, which
            // is the reverse of the order ViewTagRouter passes for module and circle links.
            AdWebViewActivity.start(context, data, "", false, true);
        }
    }
}
