/*
 * Runs the screen where an anchor prepares a broadcast: a camera preview on a SurfaceView, a
 * poster that is shot or picked and then cropped, a category, a subject, share buttons and a start
 * button. onCreate fetches the user info; for role 1006 or 1008 with a positive room id it then
 * fetches the room info to prefill the poster, category and title. Clicks on the poster, share,
 * subject and start views go through onClick or the subject touch listener, which reload missing
 * user info and then call handleViewClick. Starting runs a chain: audio permission, an optional
 * poster upload reported through handler2, modifyRoom in adjustRoom, then startLive, after which
 * the camera is released and LiveMainActivity is opened. The surface callbacks, the permission
 * listener and the switch button share the camera, cameraPosition and cameraConfigured fields.
 */
package com.melsadex.join.mobile.live.anchor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.share.QqShareManager;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WxShareManager;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.LiveServiceActivity;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.FileUtils;
import com.melsadex.join.mobile.live.util.CameraConfigurer;
import com.melsadex.join.mobile.live.util.CameraUtils;
import com.melsadex.join.mobile.live.util.KeyboardUtils;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.util.PosterUploader;
import com.melsadex.join.mobile.live.certification.CertificateTipActivity;
import com.melsadex.join.mobile.live.certification.CertificationActivity;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.entity.RoomInfoRequest;
import com.melsadex.join.mobile.live.entity.RoomInfoResponse;
import com.melsadex.join.mobile.live.entity.StartLiveResponse;
import com.melsadex.join.mobile.live.image.RoundedCornersTransformation;
import com.melsadex.join.mobile.live.message.MessageSender;
import com.melsadex.join.mobile.live.widget.dialog.ActionSheetDialog;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog.DialogBuilder;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.DialogItemListener;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上传海报 的 Activity
 */

public class SetPosterActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static String TAG = SetPosterActivity.class.getSimpleName();
    /**
     * Requested together with request code 1 from the poster action sheet when write access is
     * missing; in that branch no capture or pick is started.
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    private View authorityView;
    private View switchCameraView;//切换前后摄像头
    private View closeView;//关闭页面

    /**
     * Its visibility doubles as the "poster present" flag that the start checks read: VISIBLE
     * after a room poster or crop result is set, GONE after a Glide failure or a delete.
     */
    private ImageView posterView;//海报，静态拍摄的图片
    private ImageView addPosterIcon;
    private View addPosterLayout;
    /**
     * The reload and delete layouts are set GONE in initViews and on each poster change, and
     * nothing in this class makes them visible.
     */
    private View reloadPosterLayout;
    private View deletePosterLayout;

    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    /**
     * At most one Camera is held; every path that opens one first stops and releases the previous
     * instance and nulls the field.
     */
    private Camera camera;

    private CameraConfigurer cameraConfigurer;
    /**
     * Guards configureCamera so openCamera runs it once per activity instance, while
     * applyDisplaySettings runs on every open; switchCamera ignores this flag and configures on
     * each switch.
     */
    private boolean cameraConfigured;

    /**
     * Input is capped at 14 characters by the filter set in initViews.
     */
    private EditText subjectEdit;//直播的主题
    private TextView subjectView;//直播标签
    private TextView startLiveButton;//开始直播按钮
    private TextView liveProvideView; //直播提供者

    /**
     * Stays null until a getUserInfo response parses; onClick and the subject touch listener fetch
     * it again when it is still null.
     */
    private UserInfoObject anchorInfo; //主播的信息
    RoomInfoResponse roomInfo;
    Bitmap shareBitmap;

    /**
     * Built in adjustRoom, given newPosterPath on a successful start, and passed to
     * LiveMainActivity as the "room_info" extra, so RoomInfoRequest has to be Serializable or
     * Parcelable.
     */
    RoomInfoRequest roomRequest;

    ActionSheetDialog photoDialog;
    Uri photoUri;
    File photoFile;
    /**
     * Non-null means a freshly cropped local poster exists; startLive then uploads it before
     * modifying the room, and onDestroy deletes the file it points to.
     */
    Uri cropUri;//裁剪海报 的 Uri
    PopupWindow sharePopup;
    View sharePopupView;
    TextView sharePopupText;

    /**
     * The three arrays are parallel by index (QQ, Qzone, circle of friends, WeChat);
     * setShareIconChecked finds a view's index by its id and picks the normal or pressed drawable
     * at that index.
     */
    private int[] shareIconIds = new int[]{R.id.tv_share_to_qq_icon, R.id.tv_share_to_weibo_icon, R.id.tv_share_to_circle_icon, R.id.tv_share_to_wechat_icon};
    private int[] shareIconPressedRes = new int[]{R.drawable.live_icon_qq_press, R.drawable.live_icon_qqzone_press, R.drawable.live_icon_circle_of_friends_press, R.drawable.live_icon_wechat_press};
    private int[] shareIconRes = new int[]{R.drawable.live_icon_qq, R.drawable.live_icon_qqzone, R.drawable.live_icon_circle_of_friends, R.drawable.live_icon_wechat};


    /**
     * -1 means no category is chosen yet, and the start checks refuse to continue; otherwise it
     * indexes LiveConstants.categoryNames and categoryIds.
     */
    private int channelIndex = -1;
    /**
     * Holds -1 until user info arrives, then anchorInfo.getRoomId(); it is sent as a string to
     * every room request and used to build the upload URL.
     */
    private long roomId = -1;
    /**
     * Set from the room's large poster, from the upload response's "url", or to null by a delete;
     * adjustRoom sends it to modifyRoom and the share dialog uses it as the image.
     */
    private String posterUrl = "";

    /**
     * The listener is declared raw and forwards to typed helpers with casts; both helpers return
     * false, so Glide keeps its default handling and, on success, puts the drawable into
     * posterView.
     */
    private RequestListener<String, GlideDrawable> glideListener = new RequestListener() {
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            return handleException(e, (String) model, target, isFirstResource);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            return handleResourceReady((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
        }

        // On a failed load the poster view is hidden, so the start checks treat the room as having
        // no poster and the add layout invites a new one.
        public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource){
            posterView.setVisibility(View.GONE);
            addPosterLayout.setVisibility(View.VISIBLE);
            reloadPosterLayout.setVisibility(View.GONE);
            deletePosterLayout.setVisibility(View.GONE);
            return false;
        }
        public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_set_poster);

        // The configurer exists before any surface callback can reach openCamera or switchCamera,
        // which both use it.
        cameraConfigurer = new CameraConfigurer(this);

        initViews();
        // Runs after initViews because its callbacks write to subjectView, subjectEdit and
        // posterView.
        loadAnchorInfo();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        // Push buffers were needed for camera preview surfaces on very old platforms; newer ones
        // ignore this value.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this activity as the callback makes surfaceCreated check the camera
        // permission and start the preview.
        surfaceHolder.addCallback(this);

        authorityView = findViewById(R.id.tv_authority);
        switchCameraView = findViewById(R.id.tv_switch_camera);
        switchCameraView.setOnClickListener(switchCameraClick);
        closeView = findViewById(R.id.tv_colse);


        // Clicks on the authority view still go through onClick, so they can trigger the user info
        // fetch and the eligibility routing even though their own branch does nothing.
        authorityView.setOnClickListener(this);

        addPosterLayout = findViewById(R.id.layout_add_poster);
        addPosterIcon = (ImageView) findViewById(R.id.tv_add_poster_icon);

        addPosterLayout.setOnClickListener(this);

        reloadPosterLayout = findViewById(R.id.reload_poster_layout);
        deletePosterLayout = findViewById(R.id.delete_poster_layout);
        deletePosterLayout.setOnClickListener(this);
        reloadPosterLayout.setOnClickListener(this);
        reloadPosterLayout.setVisibility(View.GONE);
        deletePosterLayout.setVisibility(View.GONE);

        subjectEdit = (EditText) findViewById(R.id.edit_live_subject);
        // EditText input filters also apply to setText, so a saved room title longer than 14
        // characters is cut to 14 when loaded.
        subjectEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        subjectView = (TextView) findViewById(R.id.tv_live_subject);
        subjectView.setOnClickListener(this);

        startLiveButton = (TextView) findViewById(R.id.tv_start_live);
        startLiveButton.setOnClickListener(this);
        // setBackground needs API 16; the cast assumes the layout gives the button a shape
        // drawable, which is tinted with the app's theme color. Older devices keep the layout's
        // color.
        if (Build.VERSION.SDK_INT >= 16) {
            GradientDrawable bg = (GradientDrawable) startLiveButton.getBackground();
            bg.setColor(getResources().getColor(AppConfig.themeColorRes));
            startLiveButton.setBackground(bg);
        }

        liveProvideView = (TextView) findViewById(R.id.tv_ipanel_live_provide);
        for (int shareIconId:shareIconIds) {
            findViewById(shareIconId).setOnClickListener(this);
        }


        // The share row shows only when sharing is enabled and at least one of QQ or WeChat is;
        // the QQ pair (QQ, Qzone) and the WeChat pair (circle, chat) are then shown or hidden
        // together.
        if (LiveConstants.shareEnabled && (LiveConstants.qqShareEnabled || LiveConstants.wechatShareEnabled)) {
            findViewById(R.id.share_icon_layout).setVisibility(View.VISIBLE);

            if (LiveConstants.qqShareEnabled) {
                findViewById(R.id.tv_share_to_qq_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_share_to_weibo_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_share_to_qq_icon).setVisibility(View.GONE);
                findViewById(R.id.tv_share_to_weibo_icon).setVisibility(View.GONE);
            }

            if (LiveConstants.wechatShareEnabled) {
                findViewById(R.id.tv_share_to_circle_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_share_to_wechat_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_share_to_circle_icon).setVisibility(View.GONE);
                findViewById(R.id.tv_share_to_wechat_icon).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.share_icon_layout).setVisibility(View.GONE);
        }

        posterView = (ImageView) findViewById(R.id.poster);

        bindListeners();
    }

    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // releaseCamera only hides the soft keyboard; the camera itself is closed by
                // surfaceDestroyed and onDestroy as the activity goes away.
                releaseCamera();
                finish();
            }
        });

        liveProvideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPosterActivity.this, LiveServiceActivity.class);
                SetPosterActivity.this.startActivity(intent);
            }
        });

        subjectEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // Only ACTION_DOWN is handled, and returning false lets the EditText still process
                // the touch for focus and cursor placement.
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;

                if (anchorInfo == null) {
                    view.setClickable(false);
                    LiveApiClient.getInstance().getUserInfo(0, "", new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String json) {
                            if (json != null) {
                                anchorInfo = JsonUtil.fromJson(json, UserInfoObject.class);
                                // The touched view is the subject EditText, whose id matches no
                                // branch in handleViewClick, so for an eligible anchor nothing
                                // happens; for anyone else the same routing to certification
                                // screens runs.
                                handleViewClick(view);
                            } else {
                                view.setClickable(true);
                                ToastUtils.show(SetPosterActivity.this, "连接服务器失败，请重试");
                            }
                        }
                    });
                } else {
                    handleViewClick(view);
                }

                return false;
            }
        });
    }

    /**
     * A null response or ret other than 0 shows a toast and finishes two seconds later; on success
     * roomId is stored, and room info is fetched only for role 1006 or 1008 with a positive room
     * id.
     */
    private void loadAnchorInfo() {
        LiveApiClient.getInstance().getUserInfo(0, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                Logger.debug(TAG, "获取主播信息: " + json);

                if (json != null) {
                    anchorInfo = JsonUtil.fromJson(json, UserInfoObject.class);
                    if (anchorInfo == null || anchorInfo.ret != 0) {

                        ToastUtils.show(SetPosterActivity.this, "访问服务器异常");
                        // The two-second delay keeps the toast visible before the screen closes;
                        // posterView only supplies a handler for the delayed task.
                        posterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseCamera();
                                finish();
                            }
                        }, 2000);
                    }else {
                        roomId = anchorInfo.getRoomId();
                        int role = anchorInfo.role;
                        if ((role == 1006 || role == 1008) && anchorInfo.getRoomId() > 0) {
                            loadRoomInfo(anchorInfo.getRoomId() + "");
                        }
                    }
                } else {
                    ToastUtils.show(SetPosterActivity.this, "访问服务器异常");
                    posterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseCamera();
                            finish();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * A parsed room with ret 0 fills the poster, the category label and the title; a null or
     * failed response closes the screen after two seconds, like loadAnchorInfo.
     */
    private void loadRoomInfo(String id) {
        LiveApiClient.getInstance().getRoomInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                Logger.debug(TAG, "获取房间状态信息: " + json);

                if (json != null) {
                    roomInfo = JsonUtil.fromJson(json, RoomInfoResponse.class);
                    if (roomInfo == null || roomInfo.ret != 0) {
                        Logger.info(TAG, "获取房间状态信息失败 ");
                        ToastUtils.show(SetPosterActivity.this, "访问服务器异常");
                        posterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseCamera();
                                finish();
                            }
                        }, 2000);
                    } else {
                        posterUrl = roomInfo.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge);
                        if (!TextUtils.isEmpty(posterUrl)) {
                            // The "?time=<millis>" suffix makes each load a distinct model, so
                            // Glide's caches keyed by the URL never return an older image stored
                            // under the same poster URL; SOURCE still caches the original download
                            // under that model.
                            Glide.with(SetPosterActivity.this)
                                    .load(posterUrl + "?time=" + System.currentTimeMillis())
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .listener(glideListener)
                                    .transform(new RoundedCornersTransformation(SetPosterActivity.this, 6))
                                    .into(posterView);
                            // The view is marked visible before the image arrives; if loading
                            // fails, glideListener hides it again.
                            posterView.setVisibility(View.VISIBLE);
                            addPosterLayout.setVisibility(View.VISIBLE);
                            reloadPosterLayout.setVisibility(View.GONE);
                            deletePosterLayout.setVisibility(View.GONE);
                        }


                        // The server's sub_type is mapped to a local index, which drives the
                        // "#name#" label (a category "Music" shows as "#Music#") and later
                        // adjustRoom's subtype.
                        channelIndex = LiveConstants.getCategoryIndexById(roomInfo.sub_type);
                        subjectView.setText(String.format(Locale.getDefault(), "#%s#", LiveConstants.categoryNames[channelIndex]));

                        if (roomInfo.title != null) {
                            subjectEdit.setText(roomInfo.title);
                        }


                        // The status values are only logged; none of them blocks the start flow on
                        // this screen.
                        if (roomInfo.status == 1) {//没有开播
                            Logger.info(TAG, "hehe 房间状态异常，没有开播，status=1");
                        } else if (roomInfo.status == 2) {//被冻结
                            Logger.info(TAG, "您的直播间已被冻结，status=2");
                        } else if (roomInfo.status == 0) {
                            Logger.info(TAG, " 房间状态处于未开播状态");
                        }
                    }
                } else {
                    Logger.info(TAG, "获取房间状态信息失败");
                    ToastUtils.show(SetPosterActivity.this, "访问服务器异常");
                    posterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseCamera();
                            finish();
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is reopened each time the surface is created, for example on return from the
        // camera app, because surfaceDestroyed closed it.
        Logger.debug(TAG, "surfaceCreated");

        checkCameraPermission();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceDestroyed");
        System.out.println("surfaceDestroyed");
        // Closing the camera here frees it whenever the preview surface goes away, so another app
        // or screen can open it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * With permission the camera opens at once; otherwise request code 101 routes the grant to
     * openCamera and a denial finishes the activity through permissionListener.
     */
    private void checkCameraPermission() {
        Logger.info(TAG, "检查相机权限");

        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
            Logger.info(TAG, "有权限 打开相机");
            openCamera();
        } else {
            AndPermission.with(this).requestCode(101)
                    .permission(Manifest.permission.CAMERA)
                    .callback(permissionListener).start();
        }
    }

    /**
     * Opens the chosen camera into surfaceHolder, sets orientation, applies the configurer and
     * starts the preview. The surface must already exist, which is why it is driven from
     * surfaceCreated.
     */
    private void openCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            int cameraId;

            // cameraPosition 0 prefers the front camera and falls back to the back one when
            // findFrontCameraId gives -1. Any other value opens the back camera, as switchCamera
            // and LiveMainActivity read it.
            if (cameraPosition == 0) {
                cameraId = CameraUtils.findFrontCameraId();
                if (cameraId == -1) {
                    cameraId = CameraUtils.findBackCameraId();
                }
            } else {
                cameraId = CameraUtils.findBackCameraId();
            }

            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(surfaceHolder);

            Camera.Parameters parameters = camera.getParameters();
            // The same fixed pair is used whichever camera is open: portrait screens get display
            // orientation 90 and JPEG rotation 90, landscape gets 0 for both. The "orientation"
            // key is a raw parameter string passed to the driver as-is.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                parameters.set("orientation", "portrait");
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            } else {
                parameters.set("orientation", "landscape");
                camera.setDisplayOrientation(0);
                parameters.setRotation(0);
            }
            camera.setParameters(parameters);

            // Initial configuration runs only on the first successful open in this activity;
            // display settings are reapplied for every new Camera instance.
            if (!cameraConfigured) {
                cameraConfigured = true;
                cameraConfigurer.configureCamera(camera);
            }
            cameraConfigurer.applyDisplaySettings(camera);

            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
            camera.release();
            camera = null;
        } catch (Exception e) {
            Toast.makeText(this, "您未授权本应该调用相机\n请在“安全中心 -授权管理”中更改设置", Toast.LENGTH_LONG).show();
            camera = null;
            onBackPressed();
        }
    }

    /**
     * Request codes: 101 opens the camera, 102 switches it, 105 continues starting the live. A
     * denial of any of them finishes the activity.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 101 || requestCode == 102) {
                Logger.info(TAG, "相机-未授权");
                ToastUtils.show(SetPosterActivity.this, "您未授权本应用调用相机功能\n请在“安全中心 -授权管理”中更改设置");
                finish();
            } else if (requestCode == 105) {
                Logger.info(TAG, "录音-未授权");
                ToastUtils.show(SetPosterActivity.this, "您未授权本应用使用录音功能\n请在“安全中心 -授权管理”中更改设置");
                finish();
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 101) {
                Logger.info(TAG, "相机-授权成功");
                openCamera();
            } else if (requestCode == 102) {
                switchCamera();
            } else if (requestCode == 105) {
                Logger.info(TAG, "录音-授权成功");
                startLiveButton.setClickable(false);
                startLiveButton.setText("正在请求...");
                if (cropUri != null) {
                    String path = FileUtils.getPath(SetPosterActivity.this, cropUri);
                    uploadPoster(path);
                } else {
                    adjustRoom();
                }
            }
        }
    };


    /**
     * cameraPosition 1 means the back camera is in use, so the loop looks for a front-facing one
     * and sets 0; otherwise it looks for a back-facing one and sets 1. The first matching camera
     * wins and the loop breaks; if none matches, the current camera and position are left
     * unchanged.
     */
    private void switchCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    try {
                        camera = Camera.open(i);
                        camera.setPreviewDisplay(surfaceHolder);

                        Camera.Parameters parameters = camera.getParameters();
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            parameters.set("orientation", "portrait");
                            camera.setDisplayOrientation(90);
                            parameters.setRotation(90);
                        } else {
                            parameters.set("orientation", "landscape");
                            camera.setDisplayOrientation(0);
                            parameters.setRotation(0);
                        }
                        camera.setParameters(parameters);

                        // Unlike openCamera, initial configuration runs on every switch, so each
                        // newly opened camera gets it.
                        cameraConfigurer.configureCamera(camera);
                        cameraConfigurer.applyDisplaySettings(camera);
                        camera.startPreview();
                        // The position is updated only after the preview starts, so it keeps
                        // describing the camera that is actually open.
                        cameraPosition = 0;
                        break;
                    } catch (Exception e) {
                        Toast.makeText(this, "您未授权本应该调用相机\n请在“安全中心 -授权管理”中更改设置", Toast.LENGTH_LONG).show();
                        camera = null;
                        onBackPressed();
                        break;
                    }
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    try {
                        camera = Camera.open(i);
                        camera.setPreviewDisplay(surfaceHolder);

                        Camera.Parameters parameters = camera.getParameters();
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            parameters.set("orientation", "portrait");
                            camera.setDisplayOrientation(90);
                            parameters.setRotation(90);
                        } else {
                            parameters.set("orientation", "landscape");
                            camera.setDisplayOrientation(0);
                            parameters.setRotation(0);
                        }
                        camera.setParameters(parameters);

                        cameraConfigurer.configureCamera(camera);
                        cameraConfigurer.applyDisplaySettings(camera);
                        camera.startPreview();
                        cameraPosition = 1;
                        break;
                    } catch (Exception e) {
                        Toast.makeText(this, "您未授权本应该调用相机\n请在“安全中心 -授权管理”中更改设置", Toast.LENGTH_LONG).show();
                        camera = null;
                        onBackPressed();
                        break;
                    }
                }
            }

        }
    }

    /**
     * 0 is the starting front preference, 1 the back camera; it is passed to LiveMainActivity as
     * "cameraPosition".
     */
    private int cameraPosition = 0;//摄像头朝向

    /**
     * Camera permission is checked again here because the user can tap switch before granting;
     * request code 102 makes a later grant perform the switch.
     */
    View.OnClickListener switchCameraClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AndPermission.hasPermission(SetPosterActivity.this, Manifest.permission.CAMERA)) {
                Logger.info(TAG, "有权限 打开相机");
                switchCamera();
            } else {
                AndPermission.with(SetPosterActivity.this).requestCode(102)
                        .permission(Manifest.permission.CAMERA)
                        .callback(permissionListener).start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The crop output was written to the public pictures folder by cropPhoto, so it is removed
        // here to avoid leaving it behind; FileUtils turns the file Uri back into a path.
        if (cropUri != null) {
            String path = FileUtils.getPath(this, cropUri);
            File file = new File(path);
            if (file.exists()) {
                boolean success = file.delete();
                Log.i(TAG, "delete crop file success:" + success);
            }
        }

        // The camera is released before super.onDestroy in case surfaceDestroyed did not run
        // first.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        super.onDestroy();
    }


    /**
     * shareToId selects the target: 1 QQ and 2 Qzone, both needing the QQ package; 3 circle and 4
     * WeChat, both needing the WeChat package, go through shareImage because they need a
     * downloaded bitmap.
     */
    private void showShareDialog(final String shareTo, final int shareToId) {
        new DialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setBackgroundBlur(false)//设置背景是否模糊显示
                .setContentColor(getResources().getColor(R.color.black_light))
                .setContent(getString(R.string.comfirm_share_bo_to_somewhere, shareTo))
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(View v, Dialog d) {
                        ShareContent content = new ShareContent();
                        // anchorInfo is non-null here because this dialog is reached only from
                        // handleViewClick after its ret check passed.
                        content.description = getString(R.string.share_bo_des, anchorInfo.getNick_name());
                        content.title = getString(R.string.share_bo_title, anchorInfo.getNick_name());
                        content.contentId = roomId + "";
                        // The share content carries the room id as its contentId, and its image is
                        // whatever posterUrl holds at confirm time.
                        content.type = 22;
                        content.imageUrl = posterUrl;

                        if (shareToId == 1) {//分享到QQ
                            if (!ActivityLauncher.isAppInstalled(SetPosterActivity.this, "com.tencent.mobileqq")) {
                                ToastUtils.show(SetPosterActivity.this, "您没有安装QQ客户端");
                            } else {
                                QqShareManager.getInstance(SetPosterActivity.this).shareToQQ(SetPosterActivity.this, content);
                            }
                        } else if (shareToId == 2) {//分享到QQ空间
                            if (!ActivityLauncher.isAppInstalled(SetPosterActivity.this, "com.tencent.mobileqq")) {
                                ToastUtils.show(SetPosterActivity.this, "您没有安装QQ客户端");
                            } else {
                                QqShareManager.getInstance(SetPosterActivity.this).shareToQzone(SetPosterActivity.this, content);
                            }
                        } else {
                            if (!ActivityLauncher.isAppInstalled(SetPosterActivity.this, "com.tencent.mm")) {
                                ToastUtils.show(SetPosterActivity.this, "您没有安装微信客户端");

                            } else {
                                shareImage(shareToId, content, posterUrl);
                            }
                        }

                        d.dismiss();
                    }
                }).build().show();

    }

    /**
     * The download runs on the executor so network work stays off the main thread; id 3 calls
     * shareToWx(true) and id 4 calls shareToWx(false).
     */
    private void shareImage(final int shareToId, final ShareContent content, final String url) {
        Toast.makeText(this, "请稍等", Toast.LENGTH_SHORT).show();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    shareBitmap = downloadBitmap(url);
                    content.bitmap = shareBitmap;
                    if (shareToId == 3) {
                        WxShareManager.getInstance(SetPosterActivity.this).shareToWx(true, content);
                    } else if (shareToId == 4) {
                        WxShareManager.getInstance(SetPosterActivity.this).shareToWx(false, content);
                    }
                } catch (IOException e) {
                    // A failed download is only logged, so the share is dropped after the "please
                    // wait" toast.
                    e.printStackTrace();
                }
            }

            // Uses a 3-second connect timeout and decodes the response stream directly into a
            // Bitmap; decodeStream returns null for data it cannot decode.
            private Bitmap downloadBitmap(String url) throws IOException {
                Log.i(TAG, "image source comes from network,url:\n" + url);
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(3000);
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // The clicked view is disabled while user info loads; success dispatches the click, while
        // a null response re-enables it and shows a retry toast.
        if (anchorInfo == null) {
            v.setClickable(false);
            LiveApiClient.getInstance().getUserInfo(0, "", new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String json) {
                    if (json != null) {
                        anchorInfo = JsonUtil.fromJson(json, UserInfoObject.class);
                        handleViewClick(v);
                    } else {
                        v.setClickable(true);
                        ToastUtils.show(SetPosterActivity.this, "连接服务器失败，请重试");
                    }
                }
            });
        } else {
            handleViewClick(v);
        }
    }

    /**
     * Checks eligibility first and dispatches by view id only for an anchor with role 1006 or 1008
     * and a positive room id. Trace: role 1006, roomId 0, apply status 50198 shows the waiting
     * dialog; the same with roomId -1 opens CertificateTipActivity, because that branch requires
     * roomId == 0.
     */
    private void handleViewClick(View v) {
        if (anchorInfo == null || anchorInfo.ret != 0) {
            v.setClickable(true);
            showDialogAndFinish("获取用户信息异常");
            return;
        }


        roomId = anchorInfo.getRoomId();
        int role = anchorInfo.role;

        if (!(role == 1006 || role == 1008) || roomId <= 0) {//未认证的主播，或者不是主播
            v.setClickable(true);
            if (anchorInfo.getApplyStatus() == 50150) {//申请已提交
                showDialogAndFinish(getString(R.string.apply_already_submit));
            } else if (anchorInfo.getApplyStatus() == 50199) {//申请被拒绝
                showApplyRejected();
            } else if (anchorInfo.getApplyStatus() == 50198 && roomId == 0) {//申请通过，但是房间不存在
                showDialogAndFinish("审核已通过，直播间尚未创建，请耐心等待");
            } else {//否则就跳转到认证提示页面，让他去申请成为主播
                startActivity(new Intent(this, CertificateTipActivity.class));
                finish();
            }
        } else {
            if (v.getId() == R.id.tv_share_to_qq_icon) {//分享到QQ
                // The icon stays unclickable and shows its pressed image until showSharePopup
                // restores it one second later through setShareIconChecked(v, true).
                v.setClickable(false);
                setShareIconChecked(v, false);
                showSharePopup(v, getResources().getString(R.string.share_to_QQ));

                showShareDialog(getString(R.string.qq_text), 1);
            } else if (v.getId() == R.id.tv_share_to_weibo_icon) {//分享到QQ空间
                setShareIconChecked(v, false);
                showSharePopup(v, getResources().getString(R.string.share_to_qq_zone));

                showShareDialog(getString(R.string.qq_zone_text), 2);
            } else if (v.getId() == R.id.tv_share_to_circle_icon) {//分享到朋友圈
                setShareIconChecked(v, false);
                showSharePopup(v, getResources().getString(R.string.share_to_circle_of_friends));

                showShareDialog(getString(R.string.circle_of_friends_text), 3);
            } else if (v.getId() == R.id.tv_share_to_wechat_icon) {//分享到微信
                setShareIconChecked(v, false);
                showSharePopup(v, getString(R.string.share_to_wechat));

                showShareDialog(getString(R.string.wechat_text), 4);
            } else if (v.getId() == R.id.layout_add_poster || v.getId() == R.id.reload_poster_layout) {
                showPosterDialog();
                v.setClickable(true);
            } else if (v.getId() == R.id.delete_poster_layout) {
                showDeletePosterDialog();
                v.setClickable(true);
            } else if (v.getId() == R.id.tv_authority) {
                // 无操作
            } else if (v.getId() == R.id.tv_live_subject) {//选择直播类型
                Intent intent = new Intent(this, SelectRoomTypeActivity.class);
                SetPosterActivity.this.startActivityForResult(intent, requestSelectRoomType);
                v.setClickable(true);
            } else if (v.getId() == R.id.tv_start_live) {//开始直播
                // Checks run in order (category, non-empty subject, length, poster visible); each
                // failure re-enables the button and stops before any request.
                if (channelIndex == -1) {
                    ToastUtils.show(this, getString(R.string.please_select_a_channel));
                    v.setClickable(true);
                    return;
                }
                if (TextUtils.isEmpty(subjectEdit.getText().toString())) {
                    ToastUtils.show(this, "请写个直播主题吧");
                    v.setClickable(true);
                    return;
                }
                if (subjectEdit.getText().toString().length() > 14) {
                    ToastUtils.show(this, "直播主题不能超过14个字");
                    v.setClickable(true);
                    return;
                }
                // A visible posterView counts as having a poster, whether it came from the room
                // info or a new crop.
                if (posterView.getVisibility() != View.VISIBLE) {
                    ToastUtils.show(this, "请上传海报");
                    v.setClickable(true);
                    return;
                }
                startLive();
            }
        }
    }

    /**
     * Uses the server's rejection text when present and a fixed reason otherwise; cancel just
     * finishes, confirm opens CertificationActivity and finishes.
     */
    private void showApplyRejected() {
        String content;

        if (!TextUtils.isEmpty(anchorInfo.getRejection())) {
            content = getString(R.string.apply_reject, anchorInfo.getRejection());
        } else {
            content = getString(R.string.apply_reject, "相关信息未完善");
        }

        new DialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setBackgroundBlur(false)//设置背景是否模糊显示
                .setContentColor(getResources().getColor(R.color.black_light))
                .setContent(content)
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog d) {
                        d.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClick(View v, Dialog d) {
                        d.dismiss();
                        Intent intent = new Intent(SetPosterActivity.this, CertificationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).build().show();
    }

    /**
     * Recording audio is required before going live. The button is disabled and relabeled so
     * repeated taps cannot start parallel requests; each failure callback later restores it.
     */
    private void startLive() {

        if (!AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            AndPermission.with(this).requestCode(105)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .callback(permissionListener).start();
        } else {
            startLiveButton.setClickable(false);
            startLiveButton.setText("正在请求...");
            // A pending crop is uploaded first so the room is modified with the new poster URL;
            // without one, the current posterUrl is sent unchanged.
            if (cropUri != null) {
                String path = FileUtils.getPath(this, cropUri);
                uploadPoster(path);
            } else {
                adjustRoom();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Also reached from the camera failure paths in openCamera and switchCamera, where it is
        // used to leave the screen.
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the modify request from posterUrl, the subject text, roomId and the category id at
     * channelIndex (index 2 sends categoryIds[2]); ret 0 continues to requestStartLive, while a
     * null response or other ret restores the start button.
     */
    private void adjustRoom() {
        roomRequest = new RoomInfoRequest();
        roomRequest.posterUrl = posterUrl;
        roomRequest.title = subjectEdit.getText().toString();
        roomRequest.roomid = roomId + "";
        roomRequest.subtype = LiveConstants.categoryIds[channelIndex];

        LiveApiClient.getInstance().modifyRoom(roomRequest.roomid, roomRequest.posterUrl, roomRequest.subtype, roomRequest.title, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean success, BaseResponse response) {
                if (response == null) {
                    Logger.info("adjustRoom onSuccess " + "修改房间信息 无法连接到服务器");
                    ToastUtils.show(SetPosterActivity.this, "无法连接到服务器，请重试");
                    startLiveButton.setClickable(true);
                    startLiveButton.setText(getString(R.string.start_live));
                    return;
                }

                if (response.ret == 0) {//成功
                    Logger.info("adjustRoom onSuccess " + "修改房间信息成功");
                    requestStartLive();
                } else {//出错
                    Logger.info("adjustRoom onSuccess " + "修改房间信息失败 ret=" + response.ret);
                    ToastUtils.show(SetPosterActivity.this, "修改房间信息失败");
                    startLiveButton.setClickable(true);
                    startLiveButton.setText(getString(R.string.start_live));
                }
            }
        });
    }

    private void requestStartLive() {
        // allowRoom is sent before the start request, whatever that request's outcome.
        MessageSender.getInstance().allowRoom(roomId + "");
        LiveApiClient.getInstance().startLive(roomId + "", 0, StartLiveResponse.class, new ServiceHelper.ResponseCallback<StartLiveResponse>() {
            @Override
            public void onResponse(boolean success, StartLiveResponse data) {
                // Only the response object and its ret are checked; the success flag is not read.
                if (data == null) {
                    Logger.info(TAG, "调用开播失败，无法连接到服务器");
                    ToastUtils.show(SetPosterActivity.this, "无法连接到服务器，请重试");
                    startLiveButton.setClickable(true);
                    startLiveButton.setText(getString(R.string.start_live));
                    return;
                }

                if (data.ret == 0) {
                    // ret 0 with an empty push address is treated as a server error, since the
                    // next screen needs the address.
                    if (TextUtils.isEmpty(data.address)) {
                        Logger.info(TAG, "调用开播成功，TM的推流地址却是空的");
                        ToastUtils.show(SetPosterActivity.this, "服务器异常，请重试");
                        startLiveButton.setClickable(true);
                        startLiveButton.setText(getString(R.string.start_live));

                    } else {
                        Logger.info(TAG, "调用开播成功");
                        if (cropUri != null) {
                            // The local crop path travels with the room data so the next screen
                            // gets the new poster file.
                            roomRequest.newPosterPath = FileUtils.getPath(SetPosterActivity.this, cropUri);
                        }
                        // The preview callback is cleared and the camera released so the device
                        // camera is free when the next screen starts.
                        if (camera != null) {
                            camera.setPreviewCallback(null);
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }

                        // These extra keys are read by name on the next screen; the access token
                        // is turned into a string by concatenation.
                        Intent intent = new Intent(SetPosterActivity.this, LiveMainActivity.class);
                        intent.putExtra("room_info", roomRequest);
                        intent.putExtra("anchorInfo", anchorInfo);
                        intent.putExtra("cameraPosition", cameraPosition);
                        intent.putExtra("rtmp_url", data.address);
                        intent.putExtra("accesstoken", AppConfig.accessToken + "");
                        intent.putExtra("userid", AppConfig.userId);
                        startActivity(intent);

                        finish();
                    }
                } else if (data.ret == 9243) {//被禁播
                    Logger.info(TAG, "调用开播失败，房间被禁播，ret=" + data.ret);
                    ToastUtils.show(SetPosterActivity.this, "您的直播间已被禁止开播");
                    startLiveButton.setClickable(true);
                    startLiveButton.setText(getString(R.string.start_live));
                } else {//出错
                    Logger.info(TAG, "调用开播失败，TM的ret=" + data.ret);
                    ToastUtils.show(SetPosterActivity.this, "请求失败，请重试_" + data.ret);
                    startLiveButton.setClickable(true);
                    startLiveButton.setText(getString(R.string.start_live));
                }
            }
        });
    }

    /**
     * false shows the pressed drawable and makes the icon unclickable; true restores the normal
     * drawable and clickability. Example: the WeChat icon is index 3, so false sets
     * live_icon_wechat_press. The cast assumes share icons are ImageViews.
     */
    private void setShareIconChecked(View v, boolean b) {
        v.setClickable(b);
        if (b) {
            for (int i = 0; i < shareIconIds.length; i++) {
                if (shareIconIds[i] == v.getId()) {
                    ((ImageView) v).setImageResource(shareIconRes[i]);
                }
            }
        } else {
            for (int i = 0; i < shareIconIds.length; i++) {
                if (shareIconIds[i] == v.getId()) {
                    ((ImageView) v).setImageResource(shareIconPressedRes[i]);
                }
            }
        }
    }

    private void showPosterDialog() {
        // The sheet is built once and reused on later taps.
        if (photoDialog == null) {
            createPosterDialog();
        }
        photoDialog.show();
    }

    private boolean hasExternalStorage() {
        boolean flag = false;
        // Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false and the
        // capture tap does nothing.
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            return true;
        }
        return flag;
    }

    /**
     * Item positions follow the list order: 0 takes a picture, 1 picks a local image.
     */
    private void createPosterDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.take_a_picture));
        items.add(getResources().getString(R.string.select_local_image));

        photoDialog = new ActionSheetDialog.ActionSheetBuilder(this)
                .setButtonHeight(50)//设置高度dp
                .setWidthRatio(0.9f)//设置按钮宽度比例
                .setButtonTextColor(getResources().getColor(R.color.color_blue))//按钮颜色
                .setButtonTextSize(16)//按钮字体大小
                .setBottomText(getResources().getString(R.string.cancel))
                .setItemListener(new DialogItemListener() {//点击回调
                    @Override
                    public void onItemClick(Button b, int position) {
                        photoDialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(SetPosterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // We don't have permission so prompt the user
                            ActivityCompat.requestPermissions(
                                    SetPosterActivity.this,
                                    storagePermissions,
                                    1
                            );
                        } else {
                            if (position == 0) {
                                if (!hasExternalStorage()) {//没有外置SDCard
                                    return;
                                }


                                // The preview holds the device camera, so it is released before
                                // the camera app is launched; surfaceCreated reopens it when this
                                // screen returns.
                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }

                                takePhoto();

                            } else if (position == 1) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, requestPick);
                            }
                        }
                    }
                }).setCanceledOnTouchOutside(true).build();

        photoDialog.setItems(items);
    }

    private void takePhoto() {
        // A fixed file name in the external cache, so each capture overwrites the previous one.
        photoFile = new File(getExternalCacheDir(), "live_bo_01.jpg");

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".BoFileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//同时为读权限

            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Log.e(TAG, photoUri.getPath());
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // These extras are hints that some camera apps read; the photo itself is written to
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // Without an app that handles the capture intent, nothing is launched and no feedback is
        // given.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCapture);
        }
    }

    /**
     * The activity request codes 1001 to 1004 are kept apart from the permission codes 101, 102
     * and 105 and the storage code 1.
     */
    private final int requestCapture = 1001;
    private final int requestCrop = 1002;
    private final int requestPick = 1003;
    private final int requestSelectRoomType = 1004;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture and pick both feed cropPhoto (capture from photoUri, since EXTRA_OUTPUT means
        // the result intent carries no image; pick from the returned Uri); the crop result becomes
        // cropUri and the new poster.
        switch (requestCode) {
            case requestCapture:
                if (resultCode == RESULT_OK) {
                    cropPhoto(photoUri);
                }
                break;
            case requestCrop:
                if (RESULT_OK == resultCode) {
                    cropUri = UCrop.getOutput(data);

                    // Both caches are bypassed so the newly written crop file is decoded and shown
                    // as it is now.
                    Glide.with(this)
                            .load(cropUri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new RoundedCornersTransformation(this, 6))
                            .skipMemoryCache( true )
                            .into(posterView);
                    posterView.setVisibility(View.VISIBLE);
                    addPosterLayout.setVisibility(View.VISIBLE);
                    reloadPosterLayout.setVisibility(View.GONE);
                    deletePosterLayout.setVisibility(View.GONE);
                }
                break;
            case requestPick:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case requestSelectRoomType:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives -1, which skips the label update and makes the start
                    // checks ask for a category.
                    channelIndex = data.getIntExtra("selectChannelIndex", -1);

                    if (channelIndex >= 0 && channelIndex < LiveConstants.categoryNames.length) {
                        subjectView.setText(String.format(Locale.getDefault(), "#%s#", LiveConstants.categoryNames[channelIndex]));
                    }
                }
                break;
        }
    }


    /**
     * Writes the crop to "<millis>.jpg" in the public pictures folder with a fixed 16:9 ratio,
     * quality 80 and a 640x338 bound; since 640 wide at 16:9 would be 360 high, the height bound
     * wins and the result is about 600x338. Callers ignore the returned path and read the output
     * from UCrop.getOutput instead.
     */
    private String cropPhoto(Uri uri) {
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!dir.exists())
            dir.mkdirs();
        File saveFile =
                new File(dir, System.currentTimeMillis() + ".jpg");
        String path = saveFile.getAbsolutePath();

        Uri coverUri = Uri.fromFile(saveFile);

        UCrop crop = UCrop.of(uri, coverUri);
        UCrop.Options options = new UCrop.Options();

        options.setAllowedGestures(1, 2, 3);
        options.setHideBottomControls(true);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary));

        options.setFreeStyleCropEnabled(false);
        options.setShowCropGrid(false);
        options.setCompressionQuality(80);

        crop.withOptions(options);
        crop.withAspectRatio(16, 9);
        crop.withMaxResultSize(640, 338);
        crop.start(this, requestCrop);
        return path;
    }

    private void uploadPoster(String path) {
        // The upload target is derived from the room id, so the poster is stored per room.
        String coverUrl = LiveConstants.buildCoverUrl(roomId + "");

        PosterUploader.upload(path, coverUrl, new PosterUploader.UploadCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("上传成功" + response);
                try {
                    // The response must be JSON with a "url" field; a parse failure is handled
                    // like an upload failure.
                    JSONObject responseObj = new JSONObject(response);
                    posterUrl = responseObj.getString("url");
                    Message msg = new Message();
                    msg.what = 0;
                    // The outcome goes through handler2, which was created on the main thread with
                    // the activity, so adjustRoom and the UI updates run there.
                    handler2.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    // The failure message is delayed by two seconds before the toast appears and
                    // the button is restored.
                    handler2.sendMessageDelayed(msg, 2000);
                    Logger.error(TAG, "上传失败" + e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Message msg = new Message();
                msg.what = 1;
                handler2.sendMessageDelayed(msg, 2000);

                Logger.error(TAG, "上传失败" + e);
            }
        });
    }

    private void showDeletePosterDialog() {
        new DialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setBackgroundBlur(false)//设置背景是否模糊显示
                .setContentColor(getResources().getColor(R.color.black_light))
                .setContent(getResources().getString(R.string.comfire_delete_poster))
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(View v, Dialog d) {
                        d.dismiss();
                        // Clearing posterUrl and hiding the view makes the start checks demand a
                        // new poster.
                        posterUrl = null;
                        posterView.setVisibility(View.GONE);
                        addPosterLayout.setVisibility(View.VISIBLE);
                        deletePosterLayout.setVisibility(View.GONE);
                        reloadPosterLayout.setVisibility(View.GONE);
                    }
                }).build().show();
    }

    /**
     * The popup is built and measured once; measure(0, 0) gives its wrap size for centering. x =
     * icon left + half icon width − half popup width (left 100, width 60, popup 120 gives 70), and
     * y puts it just above the icon.
     */
    private void showSharePopup(final View v, String shareTo) {
        if (sharePopup == null) {
            sharePopupView = LayoutInflater.from(this).inflate(R.layout.popwindow_share_tip, null);
            sharePopupText = (TextView) sharePopupView.findViewById(R.id.tv_share_tip);
            sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.getContentView().measure(0, 0);
        }

        sharePopupText.setText(shareTo);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        sharePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - sharePopupView.getMeasuredWidth() / 2, location[1] - sharePopupView.getMeasuredHeight());

        // After one second the tip closes and the icon gets its normal drawable and clickability
        // back.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharePopup.dismiss();

                setShareIconChecked(v, true);
            }
        }, 1000);
    }

    /**
     * Only hides the soft keyboard, and only when some view holds focus.
     */
    private void releaseCamera() {
        if(getCurrentFocus() != null){
            KeyboardUtils.hideSoftInput(SetPosterActivity.this);
        }
    }

    /**
     * A cached pool runs the share image downloads.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * what 0 means the poster upload succeeded and continues with adjustRoom; what 1 reports the
     * failure and re-enables the start button.
     */
    private Handler handler2 = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                adjustRoom();
            } else if (msg.what == 1) {
                ToastUtils.show(SetPosterActivity.this, "封面上传失败，请重试");
                startLiveButton.setClickable(true);
                startLiveButton.setText(getString(R.string.start_live));
            }
        }
    };
}
