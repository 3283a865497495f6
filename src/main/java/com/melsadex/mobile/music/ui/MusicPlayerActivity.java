/*
 * Music playback screen that shows the current track from the shared MusicPlayerManager, with a
 * spinning poster, a blurred background, scrolling lyrics, a seek bar and playback buttons.
 * onResume uses the launch intent to decide whether to start a track or only redraw the current
 * one. It also binds MusicService so that seeks and the progress task can read and move the
 * playback position. PlayerEventHub notifications drive the redraws: one state switches the
 * play/pause look, and another delivers a track's detail, which starts the 200 ms progress task
 * and the lyric load. Lyrics come from the manager's saved text, a one-song SharedPreferences
 * cache or a background download, and each path ends by posting message 0 so the main-thread
 * handler parses them into the lyric view.
 */
package com.melsadex.mobile.music.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.widget.CircleView;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.event.PlayerEventHub;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.MP3player.LyricController;
import com.melsadex.join.homed.mobile.widget.MP3player.LyricLine;
import com.melsadex.join.homed.mobile.widget.MP3player.LyricParser;
import com.melsadex.join.homed.widget.HProgressBar;
import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.service.MusicService;
import com.melsadex.mobile.music.ui.widget.LyricView;
import com.melsadex.mobile.music.ui.widget.PlaylistPopup;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐播放页
 *
 */

public class MusicPlayerActivity extends BaseActivity implements LyricView.OnPlayerClickListener, Observer {

    public static String TAG = "MusicPlayerActivity";

    public static final String LYRIC_DIR = Environment.getExternalStorageDirectory() + "/HomedMobile_v5/lyric/";

    /**
     * Set only while MusicService is connected; the seek listener, onPlayerClicked and
     * ProgressUpdater return early while it is null.
     */
    private MusicService musicService;



    private PlaylistPopup playlistPopup;

    LinearLayout playRoot;// 播放器层
    FrameLayout musicFrame;
    /**
     * Spins the poster one full turn every 20 seconds without end; loadLyric recreates it and
     * update pauses, resumes or cancels it.
     */
    ObjectAnimator posterAnimator;

    private ImageView posterView;// 海报
    private TextView titleView;//标题
    private TextView singerView;//演唱者
    private TextView albumView;//集
    private LyricView lyricView;//歌词
    private CircleView pauseButton;  //播放暂停
    private CircleView fontButton; //上一首
    private CircleView nextButton; //下一首
    private TextView backButton;
    private TextView titleText;
    private TextView rightButton;  //播放列表
    private View title;
    private TextView startTimeView;// 当前是被时间
    private TextView endTimeView;
    private TextView downloadButton;
    private TextView favoriteButton;
    private HProgressBar seekBar;   //搜索进度条
    /**
     * Raw lyric text handed to the handler; the download thread writes it and the main thread
     * reads it on message 0, so it must be set before the message is sent.
     */
    private String lyricText = "";

    private Handler handler;// 处理歌词数据解析

    /**
     * Single worker thread that runs ProgressUpdater at a fixed rate; shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor scheduler;// 定时器，更新进度条

    /**
     * Inverted flag: true while the controls are disabled (disableControls) and false after
     * enableControls; the previous and next handlers return while it is true.
     */
    private Boolean controlsEnabled = Boolean.valueOf(true);// 按钮能被是否可用
    /**
     * Track length in milliseconds, set in showMusicDetail from the detail's seconds; while it is
     * 0, ProgressUpdater sets the bar to 0.
     */
    long duration = 0;
    /**
     * 0 means not a favorite and any other value colors the button red; each successful server
     * call flips it between 0 and 1.
     */
    int favoriteState = 0;

    /**
     * 获取另外的Activity跳转过来的首页
     */
    private boolean newIntentPending = false;

    /**
     * Guards bindService so the connection is bound at most once, and unbindService so it is
     * released once; cleared on back press and on destroy.
     */
    private boolean serviceBound = false;

    boolean initialized = true;

    /**
     * The binder is cast to MusicService.LocalBinder, so this is an in-process binding that hands
     * back the service object itself.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * called when connection is broken
         */
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "service disconnect");
            // Dropping the reference makes the seek handlers and the progress task leave the
            // service alone until it reconnects.
            musicService = null;
        }

        /**
         * called when connection is established
         */
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService.LocalBinder) binder).getService();
            Log.i(TAG, "service connect");
        }
    };

    /**
     * One listener shared by every clickable view registered in initViews, dispatching on the view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.title_back) {
                onBackPressed();
            } else if (id == R.id.music_pause) {
                MusicPlayerManager.getInstance().toggleMode();
            } else if (id == R.id.music_font) {
                // Previous and next are ignored until showMusicDetail calls enableControls, and
                // again after a mode 0 notification calls disableControls.
                if (controlsEnabled) return;
                MusicPlayerManager.getInstance().playPrevious();
            } else if (id == R.id.music_next) {
                if (controlsEnabled) return;
                MusicPlayerManager.getInstance().playNext();
            } else if (id == R.id.music_download) {

            } else if (id == R.id.music_favorite) {

                String url = "";
                // Pick set or cancel from the current state; the state only flips after the server
                // answers ret_msg success, so a failed call leaves the color as it was.
                if (favoriteState == 0) {
                    url = AppConfig.slaveServerUrl + "favorite/set?accesstoken=" + AppConfig.accessToken + "&id=" + MusicPlayerManager.getInstance().getCurrentId();
                } else {
                    url = AppConfig.slaveServerUrl + "favorite/cancel?accesstoken=" + AppConfig.accessToken + "&id=" + MusicPlayerManager.getInstance().getCurrentId();
                }
                JSONApiHelper.callJSONAPI(
                        BaseApplication.instance
                        , JSONApiHelper.CallbackType.NoCache
                        , url
                        , null
                        , new JSONApiHelper.StringResponseListener() {

                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    String msg = obj.getString("ret_msg");
                                    if (msg.equals("success")) {
                                        // (state + 1) % 2 turns 0 into 1 and 1 into 0.
                                        favoriteState = (favoriteState + 1) % 2;
                                        updateFavoriteColor();
                                        return;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached for any reply whose ret_msg is not success and for
                                // unparseable JSON, including a missing ret_msg key.
                                Toast.makeText(BaseApplication.instance, "操作失败", Toast.LENGTH_SHORT).show();

                            }
                        });
            } else if (id == R.id.title_right) {
                // The popup is only built when the manager holds a non-empty playlist; each tap
                // creates a new popup that marks the current id.
                List<MusicPlayObject.MusicPlayItem> items = MusicPlayerManager.getInstance().getPlaylist();
                if (items == null || items.size() == 0) {
                    return;
                }
                playlistPopup = new PlaylistPopup(MusicPlayerActivity.this, items, MusicPlayerManager.getInstance().getCurrentId());
                playlistPopup.showAtLocation((View) findViewById(R.id.musicplay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                playlistPopup.setOnItemSelectedListener(new PlaylistPopup.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(String musicId) {
                        // Plays the chosen track from position 0 and binds the service if this
                        // screen has not done so yet.
                        MusicPlayerManager.getInstance().play(musicId, 0);
                        if (!serviceBound) {
                            Intent intent = new Intent(MusicPlayerActivity.this, MusicService.class);
                            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                            serviceBound = true;
                        }
                    }
                });
            } else if (id == R.id.music_frame) {
                // Tapping the frame swaps poster and lyrics; a poster in the GONE state matches
                // neither branch and is left alone.
                if (posterView.getVisibility() == View.VISIBLE) {
                    lyricView.setVisibility(View.VISIBLE);
                    posterView.setVisibility(View.INVISIBLE);
                    posterView.clearAnimation();
                } else if (posterView.getVisibility() == View.INVISIBLE) {
                    lyricView.setVisibility(View.INVISIBLE);
                    posterView.setVisibility(View.VISIBLE);
                }

            } else if (id == R.id.music_lrc) {

                // Tapping the lyrics returns to the poster.
                lyricView.setVisibility(View.INVISIBLE);
                posterView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Seek bar progress is per mille of the track: 0 to 1000 maps onto 0 to duration.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seek) {
            // Example: duration 240000 ms and progress 500 give 120000 ms.
            long time = duration * seek.getProgress() / 1000;
            if (MusicPlayerManager.getInstance() == null) {
                return;
            }
            // The seek goes through the manager but is dropped until the service is connected.
            if (musicService == null) {
                return;
            }
            MusicPlayerManager.getInstance().seekTo((int) time);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {
        }

        @Override
        public void onProgressChanged(SeekBar seek, final int value, boolean fromUser) {
            // Converts the same per-mille value to seconds for the label, e.g. 240000 * 500 / 1000
            // / 1000 = 120 s; it also fires for programmatic setProgress, so ProgressUpdater
            // refreshes this label too.
            long time = duration * value / 1000 / 1000;
            startTimeView.setText(TimeUtil.formatMinSecWrapped(time));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // initViews looks up views in this layout, so it must be inflated first.
        setContentView(R.layout.activity_music_player);
        initViews();

    }

    private void initViews() {
        playRoot = (LinearLayout) findViewById(R.id.musicplay);
        posterView = (ImageView) findViewById(R.id.music_poster);
        musicFrame = (FrameLayout) findViewById(R.id.music_frame);
        // Started here so the poster spins at once; loadLyric later replaces it with a fresh
        // animator.
        posterAnimator = ObjectAnimator.ofFloat(posterView, "rotation", 0f, 360f);
        posterAnimator.setDuration(20000);
        posterAnimator.setInterpolator(new LinearInterpolator());
        posterAnimator.setRepeatCount(ValueAnimator.INFINITE);
        posterAnimator.setRepeatMode(ValueAnimator.RESTART);
        posterAnimator.start();

        titleView = (TextView) findViewById(R.id.music_title);
        lyricView = (LyricView) findViewById(R.id.music_lrc);
        pauseButton = (CircleView) findViewById(R.id.music_pause);
        ViewStyler.apply(pauseButton);
        fontButton = (CircleView) findViewById(R.id.music_font);
        ViewStyler.apply(fontButton);
        nextButton = (CircleView) findViewById(R.id.music_next);
        ViewStyler.apply(nextButton);
        singerView = (TextView) findViewById(R.id.music_singer);
        albumView = (TextView) findViewById(R.id.music_album);
        backButton = (TextView) findViewById(R.id.title_back);
        ViewStyler.apply(backButton);
        titleText = (TextView) findViewById(R.id.title_text);
        rightButton = (TextView) findViewById(R.id.title_right);
        ViewStyler.apply(rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("\u4e96");
        title = findViewById(R.id.newtitle1);
        // Transparent title bar so the blurred background shows through.
        title.setBackgroundColor(0x00000000);
        startTimeView = (TextView) findViewById(R.id.music_starttime);
        endTimeView = (TextView) findViewById(R.id.music_sendtime);
        downloadButton = (TextView) findViewById(R.id.music_download);
        favoriteButton = (TextView) findViewById(R.id.music_favorite);
        ViewStyler.apply(downloadButton);//icon_download
        ViewStyler.apply(favoriteButton);//icon_favorite
        seekBar = (HProgressBar) findViewById(R.id.music_seek);
        // Enabled here, but disableControls below turns it off again until a track is shown.
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(seekListener);

        backButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        musicFrame.setOnClickListener(clickListener);
        lyricView.setOnClickListener(clickListener);


        // ---------增加歌词效果
        lyricView.setOnPlayerClickListener(this);// 歌词显示拖动

        // 设置歌词默认配置
        lyricView.setLineSpace(12.0f);
        lyricView.setTextSize(15f);
        lyricView.setHighLightTextColor(Color.parseColor("#4FC5C7"));
        // 歌词控制器,控制滚动歌词
        lyricView.setListener(new LyricController.OnLrcSeekListener() {
            @Override
            public void onLrcSeeked(int newPosition, LyricLine lrc) {
                // 在此处控制音乐播放位置
                Log.d(TAG, "onLrcSeeked:" + lrc.time + ",newPosition=" + newPosition);
                MusicPlayerManager.getInstance().seekTo((int) lrc.time);
            }
        });
        // ---------

        disableControls();

        // One thread is enough because ProgressUpdater is the only task scheduled on it.
        scheduler = new ScheduledThreadPoolExecutor(1);
        // Created on the main thread in onCreate, so its messages run there and may touch the
        // lyric view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:// 主控制器刷新歌词
                        // Saving the text on the manager lets resumePlayer pass it back to
                        // loadLyric, which then skips the cache and the download.
                        MusicPlayerManager.getInstance().setPendingSource(lyricText);
                        LyricParser lrcAction = new LyricParser();
                        List<LyricLine> Listlrc = lrcAction.parse(lyricText);
                        lyricView.setLrc(Listlrc);
                        // Jumps back to the first line so that new lyrics do not keep the old
                        // scroll position.
                        lyricView.seekToLine(0, false);// 拖动到指定歌词位置后，恢复滚动
                        break;
                }

                super.handleMessage(msg);
            }
        };

        // Listens for player state changes; onDestroy removes this observer.
        PlayerEventHub.getInstance().addObserver(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // getIntent keeps returning the first intent because setIntent is not called here, so this
        // flag makes the next onResume redraw the current track instead of replaying the old
        // intent.
        this.newIntentPending = true;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // Runs on every resume, including a return from the background; the branches in
        // playFromIntent keep this from restarting a track that is already playing.
        playFromIntent();
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // shutdownNow stops the fixed-rate progress task so it posts no more UI updates once the
        // activity is gone.
        scheduler.shutdownNow();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        PlayerEventHub.getInstance().deleteObserver(this);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

    }

    /**
     * With no current track, the intent's musicid starts at its offtime. A pending new intent, a
     * missing musicid, or a running service whose musicid ends with the current id only redraws
     * through resumePlayer. Any other id starts that track. Example: current id 42, musicid 42 and
     * a running service, so the screen redraws without restarting. The flag is cleared at the end,
     * so only the first resume after onNewIntent is affected.
     */
    private void playFromIntent() {
        String mCuurenteId = MusicPlayerManager.getInstance().getCurrentId();
        String musicId = getIntent().getStringExtra("musicid");
        int desPosition;
        if (mCuurenteId == null || mCuurenteId.equals("")) {
            desPosition = getIntent().getIntExtra("offtime", 0);
            MusicPlayerManager.getInstance().play(musicId, desPosition);
            if (!serviceBound) {
                Intent intent = new Intent(MusicPlayerActivity.this, MusicService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
        } else if (newIntentPending || musicId == null || (MusicService.running && musicId.endsWith(mCuurenteId))) {
            resumePlayer();
        } else {
            desPosition = getIntent().getIntExtra("offtime", 0);
            MusicPlayerManager.getInstance().play(musicId, desPosition);
            if (!serviceBound) {
                Intent intent = new Intent(MusicPlayerActivity.this, MusicService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
        }
        newIntentPending = false;

    }

    /**
     * 返回播放器
     */
    private void resumePlayer() {
        Log.i(TAG, "resume");
        // Redraws from the manager's current detail and the lyric text it saved earlier.
        MusicPlayerManager manager = MusicPlayerManager.getInstance();
        showMusicDetail(manager.getCurrentDetail(), manager.getPendingSource());
    }

    private void showMusicDetail(MusicDetail musicDetail, String lric) {

        // The detail gives seconds: 240 becomes 240000 ms, and the end label below shows 240 s.
        duration = musicDetail.getDuration() * 1000;
        enableControls();
        endTimeView.setText(TimeUtil.formatMinSecWrapped(duration / 1000));
        titleView.setText(musicDetail.getMusic_name());
        singerView.setText("演唱：" + musicDetail.getSinger_name());
        albumView.setText("专辑：" + musicDetail.getAlbum_name());
        titleText.setText(musicDetail.getMusic_name());
        pauseButton.setText("\u4eaa");
        favoriteState = musicDetail.getIs_favorite();
        updateFavoriteColor();
        Log.i(TAG, musicDetail.getLyric_url());
        if (!serviceBound) {
            Intent intent = new Intent(MusicPlayerActivity.this, MusicService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        // The background and the round poster are only loaded when the detail has a poster URL.
        if (!TextUtils.isEmpty(musicDetail.getPoster_list().getPostUrl())) {
            /*获取背景图*/
            Picasso.with(this).load(musicDetail.getPoster_list().getPostUrl()).into(new Target() {
                // The downloaded poster's top-left quarter (for example 200x150 pixels of an
                // 800x600 image) is desaturated, blurred and set as the background of the whole
                // player layout; a failed load keeps the current background.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    //截取左上角四分之一大小的像素块作为背景
                    Bitmap bg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 4, bitmap.getHeight() / 4);
                    //灰调,如果效果不好可以将这个方法注释
                    Bitmap desaturateBmp = desaturateBitmap(MusicPlayerActivity.this, bg);
                    //毛玻璃效果
                    Bitmap background = blurBitmap(desaturateBmp);

                    BitmapDrawable drawable = new BitmapDrawable(background);

                    playRoot.setBackground(drawable);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }


                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            // The round, rotating poster is loaded separately through ImageLoader.
            ImageLoader.getInstance(this).displayImage(musicDetail.getPoster_list().getPostUrl(), posterView);
        }
        Log.i(TAG, musicDetail.getPoster_list().getPostUrl());

        // First run after 1 s, then every 200 ms, moving the seek bar, the time label and the
        // lyric highlight.
        scheduler.scheduleAtFixedRate(new ProgressUpdater(), 1000, 200, TimeUnit.MILLISECONDS);//定时刷新播放进度
        //下载lyric数据
        loadLyric(musicDetail.getLyric_url() + "?decode=1", lric);


    }

    /**
     * Sources are tried in order: lyric text passed in, then the single cached entry in the lyric
     * preferences when its name equals the current song name, then a download on a new thread.
     * Each path ends by posting message 0, which parses lyricText into the view.
     */
    private void loadLyric(final String lryic_url, String lyr) {
        if (!TextUtils.isEmpty(lyr)) {
            this.lyricText = lyr;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            return;
        }
        // Only the cache and download paths restart the spin from 0 degrees; the old animator is
        // cancelled first.
        if (posterAnimator != null) {
            posterAnimator.cancel();
        }
        posterAnimator = ObjectAnimator.ofFloat(posterView, "rotation", 0f, 360f);
        posterAnimator.setDuration(20000);
        posterAnimator.setInterpolator(new LinearInterpolator());
        posterAnimator.setRepeatCount(ValueAnimator.INFINITE);
        posterAnimator.setRepeatMode(ValueAnimator.RESTART);
        posterAnimator.start();
        final SharedPreferences preferences = MusicPlayerActivity.this.getSharedPreferences("lyric", MODE_PRIVATE);
        // The cache holds one song keyed by name, so another song with the same name reuses that
        // text.
        String name = preferences.getString("name", "-1");
        if (name.equals(MusicPlayerManager.getInstance().getCurrentDetail().getMusic_name())) {
            this.lyricText = preferences.getString("lyr", "-1");
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            return;
        }
        Log.i(TAG, "getLyric:" + lryic_url);
        Runnable lycRunnable = new Runnable() {
            String mLyricUrl = lryic_url;

            @Override
            public void run() {
                StringBuffer stb = null;
                InputStream is = null;
                try {
                    URL url = new URL(mLyricUrl);
                    is = new BufferedInputStream(url.openStream());
                    BufferedReader br;
                    // The encoding is chosen from the URL text: .krc and .lrc are read as UTF-8,
                    // and everything else, .lyc included, as GBK.
                    if (lryic_url.contains(".krc") || lryic_url.contains(".lrc")) {
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));//添加指定编码
                    } else if (lryic_url.contains(".lyc")) {
                        br = new BufferedReader(new InputStreamReader(is, "GBK"));//添加指定编码
                    } else {
                        br = new BufferedReader(new InputStreamReader(is, "GBK"));//添加指定编码
                    }

                    Log.i(TAG, "br.toString:" + br.toString());
                    stb = new StringBuffer();

                    String line = "";


                    while ((line = br.readLine()) != null) {
                        // For .krc and .lyc, each line becomes a timed line: the first number of
                        // its [start,length] tag becomes a time prefix, and the <...> word tags
                        // are stripped. Example: [1000,2500]<0,300,0>Hi becomes Hi with a prefix
                        // made by TimeUtil.formatMinSecMillis(1000).
                        if (lryic_url.contains(".krc") || lryic_url.contains(".lyc")) {
                            Pattern pGinfo = Pattern.compile("\\[(\\d+),(\\d+)\\]");//[      ]匹配这个中括号
                            Pattern pWord = Pattern.compile("<(.*?)>");
                            String lineExtra = "";
                            Matcher mGinfo = pGinfo.matcher(line);
                            // Every bracket tag is removed from the line, and the start value of
                            // the last one wins.
                            while (mGinfo.find()) {
                                String temp = mGinfo.group(1);//获取中括号里面的内容
                                String[] matchLine = temp.split(",");//以逗号为分割 如果matchLine等于2说明有两个值，第一个是时间
                                if (matchLine != null && matchLine.length > 0) {
                                    lineExtra = matchLine[0];//取第一个值作为时间
                                }
                                line = line.replace(mGinfo.group(0), "");//把匹配到的中括号全部节点
                            }

                            Matcher mWord = pWord.matcher(line);
                            while (!mWord.hitEnd() && mWord.find()) {
                                line = line.replace("<" + mWord.group(1) + ">", "").trim();
                            }

                            // A line without a numeric start value keeps its text and gets no time
                            // prefix.
                            if (!TextUtils.isEmpty(lineExtra) && TextUtils.isDigitsOnly(lineExtra)) {
                                line = "[" + TimeUtil.formatMinSecMillis(Long.parseLong(lineExtra)) + "]" + line;//设置为[03:20:03] 歌词的格式
                            }
                        }


                        // Lines in other formats pass through unchanged, each ended with CRLF.
                        stb.append(line + "\r\n");
                    }
                    // The whole text is cached under the current song name before the view is
                    // notified; commit writes synchronously on this background thread.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("name", MusicPlayerManager.getInstance().getCurrentDetail().getMusic_name());
                    editor.putString("lyr", stb.toString());
                    editor.commit();
                    lyricText = stb.toString();
                    Log.i(TAG, "lyric:" + lyricText);
                    is.close();

                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    // Any network or read error leaves empty lyrics and still notifies the
                    // handler, so the view is cleared rather than showing the previous song.
                    Log.i("TAG", "Exception:" + e.getMessage());
                    lyricText = "";
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };

        // A new thread is started for each download, and nothing waits for it.
        Thread lycThread = new Thread(lycRunnable);
        lycThread.start();// 执行下载
    }

    /**
     * Used only as a Runnable by the scheduler. It reads the position on the scheduler thread and
     * switches to the UI thread to change views.
     */
    class ProgressUpdater extends Thread {


        @Override
        public void run() {
            // Updates only while mode is 1; in any other mode the bar stays where it is.
            if (musicService == null || MusicPlayerManager.getInstance().getMode() != 1) {
                return;
            }
            final long timePassed = musicService.getCurrentPosition();

            // Positions below zero or beyond the service's duration are logged and skipped.
            if ((timePassed < 0) || (timePassed > musicService.getDuration())) {
                Log.i(TAG, "timePassed:" + timePassed);
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 必须是运行在主线程UI上的
                    lyricView.setCurrentTimeMillis(timePassed);

                    // Example: timePassed 60000 ms and duration 240000 ms give progress 250 of
                    // 1000 and a 60 s label. A zero duration sets 0 instead of dividing, and a
                    // position at or past duration leaves the bar unchanged.
                    if (duration == 0) {
                        seekBar.setProgress(0);
                    } else if (timePassed < duration) {
                        int sp = (int) (timePassed * 1000 / duration);
                        seekBar.setProgress(sp);
                        startTimeView.setText(TimeUtil.formatMinSecWrapped(timePassed / 1000));
                    }
                }
            });
        }
    }


    /**
     * Greys the previous, play/pause, next and playlist buttons and disables seeking; setting the
     * flag to true makes previous and next clicks return early. Called from initViews and when the
     * player reports mode 0.
     */
    private void disableControls() {
        controlsEnabled = true;
        fontButton.setTextColor(getResources().getColor(R.color.color_999999));
        pauseButton.setTextColor(getResources().getColor(R.color.color_999999));
        nextButton.setTextColor(getResources().getColor(R.color.color_999999));
        rightButton.setTextColor(getResources().getColor(R.color.color_999999));
        seekBar.setEnabled(false);
    }

    /**
     * Reverses disableControls: white buttons, seeking on, and previous and next accepted again.
     */
    private void enableControls() {
        controlsEnabled = false;
        fontButton.setTextColor(getResources().getColor(R.color.white));
        pauseButton.setTextColor(getResources().getColor(R.color.white));
        nextButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setTextColor(getResources().getColor(R.color.white));
        seekBar.setEnabled(true);
    }

    /**
     * Any non-zero state counts as a favorite.
     */
    void updateFavoriteColor() {
        if (favoriteState != 0) {
            favoriteButton.setTextColor(Color.parseColor("#F46868"));
        } else {
            favoriteButton.setTextColor(Color.parseColor("#FEF2E6"));
        }
    }


    /**
     * PlayerEventHub 监听播放器状态
     * 刷新播放器界面
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only notifications that carry the MusicPlayerManager itself are handled. State 1000
        // adjusts the animator, controls and play/pause glyph for modes 0, 1 and 2; state 1004
        // shows the manager's current detail.
        if (data instanceof MusicPlayerManager) {
            MusicPlayerManager manager = (MusicPlayerManager) data;
            Log.i(TAG, "type:" + manager.getState() + ",status:" + manager.getMode());
            switch (manager.getState()) {

                case 1000:
                    if (manager.getMode() == 0) {//停止
                        if (posterAnimator != null) {
                            Log.i("devlog", "pause()");
                            posterAnimator.cancel();
                        }
                        disableControls();
                    } else if (manager.getMode() == 1) {//播放
                        if (posterAnimator != null) {
                            Log.i("devlog", "resume()");
                            // Animator pause and resume exist only from API 19, so on older
                            // devices the poster keeps spinning while playback is paused.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                posterAnimator.resume();
                            }
                        }
                        pauseButton.setText("\u4eaa");//播放暂停icon_pause
                    } else if (manager.getMode() == 2) {//暂停
                        if (posterAnimator != null) {
                            Log.i("devlog", "pause()");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                posterAnimator.pause();
                            }
                        }
                        pauseButton.setText("\u4e7b");//播放暂停icon_play
                    } else {
                        manager.getMode();
                    }
                    break;

                case 1004:
                    this.showMusicDetail(manager.getCurrentDetail(), manager.getPendingSource());
                    break;


            }

        }
    }

    //模糊处理
    public Bitmap blurBitmap(Bitmap bitmap) {
        //用需要创建高斯模糊bitmap创建一个空的bitmap
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // 初始化Renderscript，该类提供了RenderScript context，创建其他RS类之前必须先创建这个类，其控制RenderScript的初始化，资源管理，释放
        RenderScript rs = RenderScript.create(getApplicationContext());
        //创建高斯模糊对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //创建Allocations，此类是将数据传递给RenderScript内核的主要方法，并制定一个后备类型存储给定类型
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // Input and output allocations wrap bitmaps of the same size, and forEach writes the
        // blurred pixels from one to the other.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        //设定模糊度(注：Radius最大只能设置25.f)
        blurScript.setRadius(25.f);
        //将输入数据填充到Allocation中
        blurScript.setInput(allIn);
        //将来自blurScript任务的数据输入所分配的内存
        blurScript.forEach(allOut);
        //将数据复制到bitmap中
        allOut.copyTo(outBitmap);

        //释放资源
        rs.destroy();
        // A RenderScript context is created and destroyed on each call, so the returned bitmap is
        // all that is kept.
        return outBitmap;

    }

    /**
     * Unbinds and resets the shared player manager before the default back handling finishes the
     * activity; onDestroy then skips unbinding because the flag has been cleared.
     */
    @Override
    public void onBackPressed() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (MusicPlayerManager.getInstance() != null)
            MusicPlayerManager.getInstance().reset();//置零
        super.onBackPressed();

    }


    /**
     * Called by LyricView when a lyric line is clicked; once the service is connected, it resumes
     * playback and then seeks to that line's time.
     */
    @Override
    public void onPlayerClicked(final long time, String content) {
        Log.i(TAG, time + "onPlayerClicked" + content);
        if (MusicPlayerManager.getInstance() == null) {
            return;
        }
        if (musicService == null) {
            return;
        }
        MusicPlayerManager.getInstance().resume();
        MusicPlayerManager.getInstance().seekTo((int) time);
    }

    /**
     * 灰化指定的 Bitmap
     *
     * @param bitmap 需要灰化的 Bitmap
     * @return 返回灰化后 bitmap 对象。
     */
    public Bitmap desaturateBitmap(Context context, Bitmap bitmap) {
        // Draws the whole source through a saturation color matrix onto a new ARGB_8888 bitmap of
        // the same size; if anything throws, the error is printed and whatever bitmap was created
        // so far is returned, possibly null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap bmpDesaturate = null;
        try {
            bmpDesaturate = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpDesaturate);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(-0.1f); // 0表示灰色，1表示原色
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bitmap, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpDesaturate;
    }
}
