/*
 * Handles a click by reading the clicked view's tag and opening the screen that tag describes. The
 * tag's runtime class picks the branch. Module and circle items open a web page or a news list.
 * Program and recommendation items are routed by their numeric type to news, monitoring, movie,
 * live TV or topic screens. Ads are routed by link_type, and a bare String or Integer opens a news
 * list. Activities are started from the application context rather than the view's context, which
 * is why each intent built here carries FLAG_ACTIVITY_NEW_TASK. A null tag, or one of any other
 * class, does nothing.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.activity.MultiWebUrlActivity;
import com.melsadex.join.homed.mobile.activity.NewsListActivity;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.bean.WisdomCircleObj;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.mobile.application.MobileApplication;

public class ViewTagRouter {
    public static void routeTagClick(View v) {
        Context context = MobileApplication.appContext;
        Object obj = v.getTag();
        // Precedence for a module item: a non-empty link opens the web view with the module name.
        // Otherwise, attached link info opens MultiWebUrlActivity with the whole item as an extra.
        // Otherwise, a non-zero label opens the news list, and a zero label does nothing.
        if (obj instanceof AppModuleItem) {
            AppModuleItem item = (AppModuleItem) obj;
            if (!TextUtils.isEmpty(item.getAppModuleLink())) {
                AdWebViewActivity.start(context, item.getAppModuleLink(), item.getAppModuleName(), true, false);
            } else if (item.appModuleLinkInfo != null) {
                Intent i = new Intent(context, MultiWebUrlActivity.class);
                i.putExtra("AppModuleItem", item);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                if (item.appModuleLable == 0)
                    return;
                Intent intent = new Intent(context, NewsListActivity.class);
                // The extra key is spelled lable, and the module name goes along under name.
                intent.putExtra("lable", item.appModuleLable);
                intent.putExtra("name", item.getAppModuleName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (obj instanceof ProgramListObject.ProgramListItem) {
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) obj;
            // Type values not handled below, such as 3 or 5, miss every branch and start nothing.
            int type = item.getType();
            // Every ProgramListItem branch sends item.getId() as its main identifier, except the
            // movie branches, which rely on the series id.
            if (type == 8) {// 跳转新闻跳转阅读页
                Intent intent = new Intent(context, ReadNewsActivity.class);
                intent.putExtra("news_id", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 9) {// 播放监控视频
                Intent intent = new Intent(context, MonitorPlayActivity.class);
                intent.putExtra("channelid", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 4 || type == 99) { // 电影或系列剧
                Intent playAct = new Intent(context, VideoView_Movie.class);
                // Both 4 and 99 are normalised to player type 3, and only the series id is passed.
                playAct.putExtra("type", 3);
                playAct.putExtra("series_id", item.getSeries_id());
                playAct.putExtra("action_param", (long) 10);
                playAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playAct);
            } else if (type == 2 || type == 98) {// 分集或短视频
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("type", 98);
                intent.putExtra("series_id", item.getSeries_id());
                // getSeries_id() must not be null here. vodid is added only when the item's own id
                // differs from its series id: series_id 100 with id 100 sends no vodid, while id
                // 101 sends vodid 101.
                if (!item.getSeries_id().equals(item.getId()))
                    intent.putExtra("vodid", item.getId());
                intent.putExtra("action_param", (long) 10);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 1) { // 直播频道
                Intent intent = new Intent(context, VideoView_TV.class);
                intent.putExtra("channelid", item.getId());
                intent.putExtra("type", 1);
                intent.putExtra("action_param", (long) 10);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 21) {// 专题跳转专题页
                Intent intent = new Intent(context, SubjectInfoActivity.class);
                intent.putExtra("id", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (obj instanceof RecommendData.RecommendInfo) {
            // Recommendation items follow the same type table as program items. The one difference
            // is that the series branch passes action_param 13 instead of 10.
            RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) obj;
            int type = item.getType();
            if (type == 8) {// 跳转新闻跳转阅读页
                Intent intent = new Intent(context, ReadNewsActivity.class);
                intent.putExtra("news_id", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 9) {// 播放监控视频
                Intent intent = new Intent(context, MonitorPlayActivity.class);
                intent.putExtra("channelid", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 4 || type == 99) { // 电影或系列剧
                Intent playAct = new Intent(context, VideoView_Movie.class);
                playAct.putExtra("series_id", item.getSeries_id());
                playAct.putExtra("type", 3);
                playAct.putExtra("action_param", (long) 13);
                playAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playAct);
            } else if (type == 2 || type == 98) {// 分集或短视频
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("type", 98);
                intent.putExtra("series_id", item.getSeries_id());
                // Same non-null series id requirement and vodid rule as for program items.
                if (!item.getSeries_id().equals(item.getId()))
                    intent.putExtra("vodid", item.getId());
                intent.putExtra("action_param", (long) 10);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 1) { // 直播频道
                Intent intent = new Intent(context, VideoView_TV.class);
                intent.putExtra("channelid", item.getId());
                intent.putExtra("type", 1);
                intent.putExtra("action_param", (long) 10);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type == 21) {// 专题跳转专题页
                Intent intent = new Intent(context, SubjectInfoActivity.class);
                intent.putExtra("id", item.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (obj instanceof String) {
            // A String tag is passed only as the list name, with no label extra. The Integer tag
            // below is the reverse, a label with no name.
            Intent intent = new Intent(context, NewsListActivity.class);
            intent.putExtra("name", obj.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (obj instanceof Integer) {
            Intent intent = new Intent(context, NewsListActivity.class);
            // The cast unboxes the Integer, so the extra is stored as an int.
            intent.putExtra("lable", (int) obj);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (obj instanceof WisdomCircleObj.WisdomCircleItem) {
            WisdomCircleObj.WisdomCircleItem item = (WisdomCircleObj.WisdomCircleItem) obj;
            // An empty or null circle link falls back to the label route, where a zero label
            // starts nothing. A non-empty link opens the web view titled with the circle name.
            if (TextUtils.isEmpty(item.wisdomCircleLink)) {
                if (item.wisdomCircleLable == 0)
                    return;
                Intent intent = new Intent(context, NewsListActivity.class);
                intent.putExtra("lable", item.wisdomCircleLable);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                AdWebViewActivity.start(context, item.wisdomCircleLink, item.wisdomCircleName, true, false);
            }
        } else if (obj instanceof AdListResp.AdItem) {
            AdListResp.AdItem item = (AdListResp.AdItem) obj;
            // link_type picks the branch, and url carries the value the branch sends: a channel
            // id, series or video id, image address or web address.
            int ad_type = item.link_type;
            String ad_url = item.url;
            // These branches mirror AdLinkRouter.routeAdLink, with NEW_TASK added because the
            // context is the application context.
            if (ad_type == 5) { // 跳转直播频道
                Intent intent = new Intent(context, VideoView_TV.class);
                intent.putExtra("channelid", ad_url);
                intent.putExtra("type", 1);
                intent.putExtra("finish", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (ad_type == 4) {// 电影或系列剧
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("series_id", ad_url);
                intent.putExtra("type", 98);
                intent.putExtra("action_param", 10);
                intent.putExtra("finish", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (ad_type == 3) {// 分集或短视频
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("vodid", ad_url);
                intent.putExtra("series_id", ad_url);
                intent.putExtra("type", 98);
                intent.putExtra("action_param", 10);
                intent.putExtra("finish", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (ad_type == 2) {// 跳转图集页
                Intent intent = new Intent(context, ImageScaleActivity.class);
                intent.putExtra("url", ad_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (ad_type == 1) {// 外链地址
                if (TextUtils.isEmpty(ad_url))
                    return;
                // Unlike AdLinkRouter, type 1 builds the web view intent directly with only the
                // ad_url extra, instead of calling AdWebViewActivity.start.
                Intent intent = new Intent(context, AdWebViewActivity.class);
                intent.putExtra("ad_url", ad_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (obj instanceof AppModuleItem.AppModuleInfo) {
            AppModuleItem.AppModuleInfo item = (AppModuleItem.AppModuleInfo) obj;
            if (!TextUtils.isEmpty(item.appModuleLink)) {
                AdWebViewActivity.start(context, item.appModuleLink, item.appModuleInfoName, true, false);
            }
        }
    }
}
