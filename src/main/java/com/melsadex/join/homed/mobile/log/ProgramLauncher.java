/*
 * Turns a content type code and an id into an Android Intent for the matching screen.
 * LaunchBuilder gathers the parameters, build() copies them into a ProgramLauncher whose
 * constructor runs buildIntent() at once, and launch() or getIntent() then hands out the prepared
 * Intent. Some cases never set that Intent: when a series id or an album's track list must first
 * be fetched, the response listener starts the activity itself. Types that require login report a
 * refusal through ActionCallback instead. Some target activities are found by class name at
 * runtime, and the music cases replace the shared MusicPlayerManager playlist before any activity
 * starts.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.mobile.music.MusicPlayerManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProgramLauncher {

    private static final String TAG = "o";
    private final boolean ready       = true;
    private int  type;
    private String                    programId;
    private long                      actionParam;
    private String                    label;
    private String                    seriesId;
    private int                       offTime;
    private String                    anchorId;       //主播id
    private int                       roomStatus;     //房间状态
    private MusicPlayObject.MusicPlayItem musicItem;
    /**
     * Package-visible; only playAlbum's listener fills it with the album's tracks, and reads it
     * there to pick the first track id.
     */
    List<AlbumDetail.MusicInfo_Album>            musicList;
    private LaunchBuilder             builder;
    private Context                   context;
    /**
     * Stays null when buildIntent returns early, reaches the default case, or a class lookup by
     * name fails; launch() and getIntent() check for this.
     */
    private Intent                    intent;
    /**
     * May be null; only cases 5, 9 and 22 call it, each time with result true, when the login
     * check fails.
     */
    private ActionCallback            listener;

    /**
     * Every value is copied from the builder, so builder setters called later have no effect here;
     * the Intent is built in this constructor, so the network requests and toasts for some types
     * happen at build() time, not at launch().
     */
    public ProgramLauncher(LaunchBuilder builder) {
        this.builder = builder;
        this.context = this.builder.context;
        this.type = this.builder.getType();
        this.programId = this.builder.getProgramId();
        this.actionParam = this.builder.getActionParam();
        this.label = this.builder.getLabel();
        this.seriesId = this.builder.getSeriesId();
        this.musicItem = this.builder.getMusicItem();
        this.offTime = this.builder.getOffTime();

        this.anchorId = this.builder.getAnchorId();
        this.roomStatus = this.builder.getRoomStatus();
        this.listener = builder.listener;

        Logger.info(TAG, "Type:" + type + " ProgramId:" + programId + " SeriesId:" + seriesId + " ActionParam:" + actionParam + " LabelParam:" + label);

        //创建intent
        buildIntent();
    }

    private void buildIntent() {
        switch (this.type) {
            case 4: /* 回看 */
            case 99:/*相同的处理逻辑*/
                // Without a series id, the event detail is fetched by programId; the Intent made
                // in the listener carries type 3 and puts the label even when it is empty or null,
                // unlike the branch below.
                if (TextUtils.isEmpty(seriesId)) {
                    Logger.warn(TAG, "program's type is 4 or 99,need seriesId,try to get SERIES_ID ...");
                    ApiClient.getInstance().getEventDetail(programId, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                Gson gson = new Gson();
                                EventDetail detail = gson.fromJson(response, EventDetail.class);
                                // A local Intent, separate from the field, so launch() never sees
                                // it.
                                Intent intent = new Intent(context, VideoView_Movie.class);
                                intent.putExtra("vodid", programId);
                                intent.putExtra("series_id", detail.getSeries_id());
                                intent.putExtra("type", 3);
                                intent.putExtra("offtime", offTime);
                                intent.putExtra("action_param", actionParam);
                                intent.putExtra("label", label);
                                context.startActivity(intent);
                            }
                        }
                    });
                    return; //注意直接返回了，异步回来的时候会重新创建新的Intent，上面的代码就废弃了
                }
                
                // Types 4 and 99 produce identical extras here, including type 3.
                intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("vodid", programId);
                intent.putExtra("series_id", seriesId);
                intent.putExtra("type", 3);
                intent.putExtra("action_param", actionParam);
                intent.putExtra("offtime", offTime);
                // The label extra is left out entirely when the label is null or empty.
                if (!TextUtils.isEmpty(label))
                    intent.putExtra("label", label);

                break;

            case 1: /* 直播 */
                // Live content needs no series lookup; programId is passed as the channel id.
                intent = new Intent(context, VideoView_TV.class);
                intent.putExtra("channelid", programId);
                intent.putExtra("type", 1);
                intent.putExtra("action_param", actionParam);
                if (!TextUtils.isEmpty(label))
                    intent.putExtra("label", label);
                break;

            case 2: /* 点播 */
            case 98:/*相同的处理逻辑*/
                if (TextUtils.isEmpty(seriesId)) {
                    Logger.warn(TAG, "program's type is 2 or 98,need seriesId,try to get SERIES_ID ...");
                    ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                Logger.info(TAG, "getVideoInfo:" + response);
                                Gson gson = new Gson();
                                VideoDetail detail = gson.fromJson(response, VideoDetail.class);
                                Intent intent = new Intent(context, VideoView_Movie.class);
                                intent.putExtra("series_id", detail.getSeries_id());
                                intent.putExtra("type", 98);
                                // The vodid extra is added only when the fetched series id differs
                                // from programId: series "S1" with programId "E5" sends both,
                                // while programId "S1" sends only series_id.
                                if (!detail.getSeries_id().equals(programId)) {
                                    intent.putExtra("vodid", programId);
                                }
                                intent.putExtra("offtime", offTime);
                                intent.putExtra("action_param", actionParam);
                                intent.putExtra("label", label);
                                context.startActivity(intent);
                            }
                        }
                    });
                    return; //注意直接返回了，异步回来的时候会重新创建新的Intent，上面的代码就废弃了
                } 
                // seriesId is non-empty from here on, which the equals call further down relies
                // on.
                intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("type", 98);

                if (!TextUtils.isEmpty(seriesId)) {
                    intent.putExtra("series_id", seriesId);
                }

                if (!TextUtils.isEmpty(label)) {
                    intent.putExtra("label", label);
                }

                //判定如果是系列的点播，走这个分支.
                if (!seriesId.equals(programId)) {
                    intent.putExtra("vodid", programId);
                }
                intent.putExtra("offtime", offTime);
                intent.putExtra("action_param", actionParam);
                break;

            case 8: /* 资讯 */
                // Writes static fields on ProgramActivity before the news screen opens, using the
                // raw news id as the subtitle.
                ProgramActivity.pageTitle = "";
                ProgramActivity.pageSubtitle = programId;
                intent = new Intent(context, ReadNewsActivity.class);
                intent.putExtra("news_id", programId);
                break;

            case 9: /* 智能监控 */
                // Requires AppConfig.loginState > 0; otherwise no Intent is built and the
                // listener, if present, receives (9, true).
                if (!isAccessible()) {
                    if (listener != null)
                        listener.onAction(9, true);
                    return;
                }
                intent = new Intent(context, MonitorPlayActivity.class);
                intent.putExtra("channelid", programId);
                break;

            case 21: /* 专题 */
                intent = new Intent(context, SubjectInfoActivity.class);
                intent.putExtra("id", programId);
                break;
            case 5:  // 音乐
                if (!isAccessible()) {
                    if (listener != null)
                        listener.onAction(5, true);
                    return;
                }
                // A null item leaves the intent null and calls no callback, but only after the
                // login check has passed.
                if (musicItem == null) {
                    Logger.warn(TAG, "MusicPlayItem is null");
                    return;
                }
                List<MusicPlayObject.MusicPlayItem> list = new ArrayList<>();
                list.add(musicItem);
                // The shared playlist is replaced by this single track before the player class is
                // looked up, so it changes even if that lookup fails.
                MusicPlayerManager.getInstance().setPlaylist(list);//更新播放列表

                try {
                    // Loaded by name so this code does not reference the music module directly; a
                    // missing class is caught and logged and leaves the intent null.
                    Class<?> cls = Class.forName("com.melsadex.mobile.music.ui.MusicPlayerActivity");
                    intent = new Intent(context, cls);
                    intent.putExtra("musicid", programId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("HomedApplication", "class not found , may need to compile MobileMusic library");
                }
                break;

            case 22: // 直播互动
                if (!isAccessible()) {
                    if (listener != null)
                        listener.onAction(22, true);
                    return;
                }
                // An empty anchor id yields no Intent and no callback.
                if (TextUtils.isEmpty(anchorId)) {
                    return;
                }
                try {
                    Class<?> cls = Class.forName("com.melsadex.join.mobile.live.BoDispatchActivity");
                    intent = new Intent(context, cls);
                    // The room id extra is programId, and the room status is the builder value,
                    // which defaults to 0.
                    intent.putExtra("EXTRA_ACTION_TYPE", 3);
                    intent.putExtra("EXTRA_ANCHOR_ID", anchorId);
                    intent.putExtra("EXTRA_ROOM_ID", programId);
                    intent.putExtra("EXTRA_ROOM_STATUS", roomStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 7:
                // Album playback starts the player from its own response listener, so the intent
                // field stays null for type 7.
                playAlbum(programId);
                break;

            case 13:// 影人详情
                try {
                    Class<?> cls = Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity");
                    // Invokes a static newIntent(Context, String) factory; a return value that is
                    // not an Intent, or any reflection failure, leaves the intent null.
                    Method method = cls.getMethod("newIntent", Context.class, String.class);
                    Object obj = method.invoke(null, context, programId);
                    if (obj instanceof Intent) {
                        intent = (Intent) obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Unknown types show the toast at build time and leave the intent null.
                showUnderDevelopment();
                Logger.info(TAG, "this program's type is " + type + ",application can not handle");
                break;
        }
    }

    
    /**
     * Starts the prepared activity with the builder's context; it only logs for types whose
     * activity is started from a response listener or could not be resolved.
     */
    public void launch() {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Returns the Intent without starting it, and returns null in the same cases where launch()
     * does nothing.
     */
    public Intent getIntent() {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
        }
        return intent;
    }

    /*******
     * 是否已登录
     */
    private boolean isAccessible() {
        // Any positive loginState counts as logged in; zero or a negative value does not.
        return AppConfig.loginState > 0;
    }

    private void showUnderDevelopment() {
        ToastUtils.show(Gravity.CENTER, context, "正在开发中，请在后续版本中体验", Toast.LENGTH_SHORT);
    }

    /**
     * Only context, type and programId are required. Every other field keeps its default (0 for
     * the numbers, null for the strings, item and listener) unless a setter is called, and each
     * setter returns the builder for chaining.
     */
    public static class LaunchBuilder {
        private Context                   context;
        private int                       type;
        private String                    programId;
        private long                      actionParam;
        private String                    label;
        private String                    seriesId;
        private int                       offTime;
        private MusicPlayObject.MusicPlayItem musicItem;
        private String                    anchorId;     //主播id
        private int                       roomStatus;   //房间状态
        private ActionCallback            listener;

        public LaunchBuilder(Context context, int type, String programId) {
            this.context = context;
            this.type = type;
            this.programId = programId;

            //默认值
            this.offTime = 0;
            this.musicItem = null;
            
            this.anchorId = null;
            this.roomStatus = 0;
        }

        public int getType() {
            return type;
        }

        public String getProgramId() {
            return programId;
        }

        public long getActionParam() {
            return actionParam;
        }

        public LaunchBuilder setActionParam(long actionParam) {
            this.actionParam = actionParam;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public LaunchBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public LaunchBuilder setSeriesId(String seriesId) {
            this.seriesId = seriesId;
            return this;
        }

        public MusicPlayObject.MusicPlayItem getMusicItem() {
            return musicItem;
        }

        public LaunchBuilder setMusicItem(MusicPlayObject.MusicPlayItem musicItem) {
            this.musicItem = musicItem;
            return this;
        }

        public int getOffTime() {
            return offTime;
        }

        public LaunchBuilder setOffTime(int offTime) {
            this.offTime = offTime;
            return this;
        }

        public String getAnchorId() {
            return anchorId;
        }

        public LaunchBuilder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public int getRoomStatus() {
            return roomStatus;
        }

        public LaunchBuilder setRoomStatus(int roomStatus) {
            this.roomStatus = roomStatus;
            return this;
        }
        
        public LaunchBuilder setListener(ActionCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new launcher and so rebuilds the Intent, repeating any network
         * request or toast.
         */
        public ProgramLauncher build() {
            return new ProgramLauncher(this);
        }
    }

    public static LaunchBuilder newBuilder(Context context, int type, String programId) {
        return new LaunchBuilder(context, type, programId);
    }

    /**
     * Nothing happens when the response, the parsed detail or its music_list is null; otherwise
     * each track becomes a playlist item in the same order, and the player opens on the first
     * track's id.
     */
    private void playAlbum(String id) {
        //获取专辑列表
        ApiClient.getInstance().getAlbumInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new GsonBuilder().create();
                    AlbumDetail detail = gson.fromJson(response, AlbumDetail.class);
                    if (detail != null && detail.music_list != null) {
                        musicList = detail.music_list;
                        List<MusicPlayObject.MusicPlayItem> list = new ArrayList<>();
                        for (AlbumDetail.MusicInfo_Album item : musicList) {
                            list.add(new MusicPlayObject.MusicPlayItem(item));
                        }
                        MusicPlayerManager.getInstance().setPlaylist(list);//更新播放列表
                        try {
                            Class<?> cls = Class.forName("com.melsadex.mobile.music.ui.MusicPlayerActivity");
                            Intent intent = new Intent(context, cls);
                            intent.putExtra("musicid", musicList.get(0).getMusic_id());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("HomedApplication", "class not found , may need to compile MobileMusic library");
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Receives the type code and a flag; in the code here it is called only with true, when a type
     * that requires login is refused.
     */
    public interface ActionCallback {
        void onAction(int type, boolean result);
    }
    
}
