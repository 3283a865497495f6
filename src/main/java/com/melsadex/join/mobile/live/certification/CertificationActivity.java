/*
 * Runs a real-name verification form: the user enters a name, an ID number and, where required, an
 * invite code, fills three photo slots and submits. Each slot is filled by a chain of activity
 * results. The camera or gallery returns an image, uCrop crops it to a square file, and the crop
 * is then shown and marked as chosen in uploadStates. On submit the form is checked, each slot not
 * yet uploaded is sent by PosterUploader, and each result is posted to resultHandler. Once all
 * three slots have settled, resultHandler either calls submitCertification with the three URLs or
 * reports which slots failed and re-enables the button.
 */
package com.melsadex.join.mobile.live.certification;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.LiveServiceActivity;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.FileUtils;
import com.melsadex.join.mobile.live.util.KeyboardUtils;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.mobile.live.util.ValidateUtils;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.util.PosterUploader;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.image.RoundedCornersTransformation;
import com.melsadex.join.mobile.live.widget.NormalToolBar;
import com.melsadex.join.mobile.live.widget.dialog.DialogItemListener;
import com.melsadex.join.mobile.live.widget.dialog.ActionSheetDialog;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CertificationActivity extends BaseActivity {

    private static String TAG = CertificationActivity.class.getSimpleName();

    ActionSheetDialog actionSheet;
    /**
     * Asked for as a pair with request code 1 before either photo source is used; the check itself
     * only tests the write permission.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    NormalToolBar toolbar;
    EditText nameEdit;
    EditText idCardEdit;
    EditText inviteCodeEdit;
    View roomTypeLayout;
    View roomNumLayout;
    TextView roomTypeText;
    TextView roomNumText;
    ImageView roomTypeIcon;
    ImageView roomNumIcon;
    ImageView agreementIcon;
    TextView serviceText;
    TextView submitText;
    ScrollView scrollView;

    LinearLayout certifiedLayout1;
    LinearLayout certifiedLayout2;
    LinearLayout certifiedLayout3;
    ImageView certifiedImage1;
    ImageView certifiedImage2;
    ImageView certifiedImage3;

    /**
     * The label arrays come from LiveConstants; roomNumNames and roomNumValues are parallel, so
     * the index chosen in the wheel dialog picks both the label shown and the capacity sent.
     */
    private String[] roomTypeNames = LiveConstants.roomTypeNames;
    private String[] roomNumNames = LiveConstants.viewerCountLabels;
    private int[] roomNumValues = LiveConstants.viewerCounts;
    /**
     * -1 means nothing chosen, which the submit listener rejects; initViews presets both indexes,
     * so the dialogs and these checks only matter if those rows are shown again.
     */
    private int roomTypeIndex = -1;
    private int roomNumIndex = -1;

    /**
     * Keyed by slot "1", "2" or "3"; holds the URL the upload server returned for that slot, read
     * in slot order by submitCertification.
     */
    Map<String, String> uploadUrls = new HashMap<>();
    /**
     * Same keys as uploadUrls; the value follows the legend in initUploadStates and moves -1 → 0
     * on crop, 0 or 2 → 1 when an upload starts, and 1 → 3 or 2 when it ends. Re-cropping a slot
     * sets it back to 0, so that photo is uploaded again.
     */
    Map<String, Integer> uploadStates  = new HashMap<>();
    /**
     * Where the camera writes its photo; kept across instance-state saves because the activity may
     * be recreated while the camera app is in front, and onActivityResult then still needs it.
     */
    Uri cameraImageUri;
    /**
     * Output of the last crop for slots 1, 2 and 3; used for the thumbnail, as the upload source
     * and for deletion on destroy.
     */
    private Uri cropUri1;
    private Uri cropUri2;
    private Uri cropUri3;

    /**
     * Opens the wheel picker with the current choice preselected, or the first item when nothing
     * has been chosen.
     */
    View.OnClickListener roomTypeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showOptionDialog(0, "直播类型", roomTypeNames, roomTypeIndex == -1 ? 0 : roomTypeIndex);
        }
    };

    View.OnClickListener roomNumClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showOptionDialog(1, "直播人数", roomNumNames, roomNumIndex == -1 ? 0 : roomNumIndex);
        }
    };

    /**
     * When true, a tap on submit only repeats the success toast and does nothing else.
     */
    boolean submitted = false;
    View.OnClickListener submitClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (submitted){
                ToastUtils.show(CertificationActivity.this, getString(R.string.certificate_success));
                return;
            }

            // The agreement icon's tag carries its checked state as an Integer, 1 for checked and
            // 0 for unchecked, set in initViews and toggled by its click listener.
            int agreementChecked = (int) agreementIcon.getTag();
            String name = nameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            String inviteCode = inviteCodeEdit.getText().toString();
            // Fields are checked in screen order and the first failure scrolls to the offending
            // field and stops, so only one message shows per tap.
            if (TextUtils.isEmpty(name)){
                ToastUtils.show(CertificationActivity.this, "请填写姓名");
                scrollToView(nameEdit);
                return;
            } else if (!ValidateUtils.isValidName(name)){
                ToastUtils.show(CertificationActivity.this, "姓名输入有误");
                scrollToView(nameEdit);
                return;
            }

            if (TextUtils.isEmpty(idCard)){
                ToastUtils.show(CertificationActivity.this, "请填写身份证信息");
                scrollToView(idCardEdit);
                return;
            } else if (!ValidateUtils.isValidIdCard(idCard)){
                ToastUtils.show(CertificationActivity.this, "身份证号输入有误");
                scrollToView(idCardEdit);
                return;
            }

            if (LiveConstants.needInviteCode) {
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtils.show(CertificationActivity.this, "请填写邀请码");
                    scrollToView(inviteCodeEdit);
                    return;
                } else if (!TextUtils.equals(inviteCode, "INVITE_CODE_PLACEHOLDER")) {
                    ToastUtils.show(CertificationActivity.this, "邀请码无效");
                    scrollToView(inviteCodeEdit);
                    return;
                }
            }

            if (roomTypeIndex == -1){
                ToastUtils.show(CertificationActivity.this, "请选择直播房间类型");
                scrollToView(roomTypeText);
                return;
            } else if (roomNumIndex == -1){
                ToastUtils.show(CertificationActivity.this, "请选择直播房间人数");
                scrollToView(roomNumText);
                return;
            }
            else if (uploadStates.get("3") == -1){
                ToastUtils.show(CertificationActivity.this, "请选择上传的手持身份证照");
                return;
            } else if (uploadStates.get("1") == -1){
                ToastUtils.show(CertificationActivity.this, "请选择上传的身份证正面照");
                return;
            } else if (uploadStates.get("2") == -1){
                ToastUtils.show(CertificationActivity.this, "请选择上传的身份证反面照");
                return;
            } else if (agreementChecked == 0){
                ToastUtils.show(CertificationActivity.this, "需要同意使用协议");
                return;
            }

            // Disables the button while uploads run; resultHandler or the submit response turns it
            // back on.
            submitText.setText("提交中");
            submitText.setClickable(false);
            // Each slot not already at 3 is uploaded, whether it is freshly chosen (0) or failed
            // last time (2). For example, if the front photo succeeded but the back failed, a new
            // tap only re-sends slots 2 and 3's non-3 entries and reuses the stored front URL.
            if (uploadStates.get("1") != 3) {
                uploadImage(1, FileUtils.getPath(CertificationActivity.this, cropUri1));
            }
            if (uploadStates.get("2") != 3) {
                uploadImage(2, FileUtils.getPath(CertificationActivity.this, cropUri2));
            }
            if (uploadStates.get("3") != 3) {
                uploadImage(3, FileUtils.getPath(CertificationActivity.this, cropUri3));
            }


            // When every slot is already uploaded, no upload was started and resultHandler will
            // not fire, so the request is sent here directly; this is the path after the server
            // rejected an earlier submission.
            if (uploadStates.get("1") == 3 && uploadStates.get("2") == 3 && uploadStates.get("3") == 3){
                submitCertification();
            }
        }
    };

    /**
     * A slot's empty placeholder layout and its thumbnail image both open the source picker for
     * that slot, since the placeholder is hidden once a crop is shown.
     */
    View.OnClickListener certifiedImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == certifiedLayout1.getId() || v.getId() == certifiedImage1.getId()){
                showImageSourceDialog(1);
            }

            if (v.getId() == certifiedLayout2.getId() || v.getId() == certifiedImage2.getId()){
                showImageSourceDialog(2);
            }

            if (v.getId() == certifiedLayout3.getId() || v.getId() == certifiedImage3.getId()){
                showImageSourceDialog(3);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built so a camera result that arrives after recreation can
        // still find the photo file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_certification);
        initViews();
        initListeners();
        initUploadStates();
    }

    private void initViews() {
        toolbar = (NormalToolBar) findViewById(R.id.toolbar);
        toolbar.setTitleText("实名认证");
        toolbar.setBackText(getResources().getString(R.string.back_text));
        nameEdit = (EditText) findViewById(R.id.et_realName);
        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);

        roomTypeText = (TextView) findViewById(R.id.tv_room_type);
        roomNumText = (TextView) findViewById(R.id.tv_live_room_max_num);
        roomTypeIcon = (ImageView) findViewById(R.id.icon_dropdown_roomtype);
        roomNumIcon = (ImageView) findViewById(R.id.icon_drapdown_room_max_num);

        agreementIcon = (ImageView) findViewById(R.id.image_read_service);
        // Tag 1 with the selected icon means the agreement starts out checked.
        agreementIcon.setImageResource(R.drawable.icon_live_select);
        agreementIcon.setTag(1);
        serviceText = (TextView) findViewById(R.id.tv_service);
        submitText = (TextView) findViewById(R.id.tv_sumbit);
        // setBackground needs API 16; the cast assumes the layout gives the submit button a shape
        // background, which is then tinted with the app's theme colour.
        if (Build.VERSION.SDK_INT >= 16) {
            GradientDrawable drawable = (GradientDrawable) submitText.getBackground();
            drawable.setColor(getResources().getColor(AppConfig.themeColorRes));
            submitText.setBackground(drawable);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        certifiedLayout1 = (LinearLayout) findViewById(R.id.add_certified_layout1);
        certifiedLayout2 = (LinearLayout) findViewById(R.id.add_certified_layout2);
        certifiedLayout3 = (LinearLayout) findViewById(R.id.add_certified_layout3);
        certifiedLayout1.setOnClickListener(certifiedImageClickListener);
        certifiedLayout2.setOnClickListener(certifiedImageClickListener);
        certifiedLayout3.setOnClickListener(certifiedImageClickListener);

        certifiedImage1 = (ImageView) findViewById(R.id.image_certified_id1);
        certifiedImage2 = (ImageView) findViewById(R.id.image_certified_id2);
        certifiedImage3 = (ImageView) findViewById(R.id.image_certified_id3);
        certifiedImage1.setOnClickListener(certifiedImageClickListener);
        certifiedImage2.setOnClickListener(certifiedImageClickListener);
        certifiedImage3.setOnClickListener(certifiedImageClickListener);

        roomTypeLayout = findViewById(R.id.rl_room_type);
        roomNumLayout = findViewById(R.id.rl_room_num);



        // The room type and room size rows are hidden and preset to indexes 0 and 1. So the -1
        // checks in the submit listener never fire, and submitCertification uses roomNumValues[1]
        // and LiveConstants.businessTypes[0].
        roomNumLayout.setVisibility(View.GONE);
        roomTypeLayout.setVisibility(View.GONE);
        roomTypeIndex = 0;
        roomNumIndex = 1;
        inviteCodeEdit.setVisibility(LiveConstants.needInviteCode ? View.VISIBLE : View.GONE);

    }

    /**
     * All three slots start at -1 so the submit listener can tell that no photo has been chosen
     * yet.
     */
    private void initUploadStates() {
        uploadStates.put("1", -1); //-1：未操作；0:已选择；1:上传中；2:上传失败；3：上传成功
        uploadStates.put("2", -1);
        uploadStates.put("3", -1);

    }

    private void initListeners(){
        toolbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });

        roomTypeText.setOnClickListener(roomTypeClickListener);
        roomTypeIcon.setOnClickListener(roomTypeClickListener);
        roomNumText.setOnClickListener(roomNumClickListener);
        roomNumIcon.setOnClickListener(roomNumClickListener);

        agreementIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips tag and icon together so the submit listener's read of the tag matches
                // what the user sees.
                if((Integer) v.getTag() == 0){
                    v.setTag(1);
                    agreementIcon.setImageResource(R.drawable.icon_live_select);
                }else {
                    v.setTag(0);
                    agreementIcon.setImageResource(R.drawable.icon_live_unselect);
                }
            }
        });
        serviceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(CertificationActivity.this, LiveServiceActivity.class);
                startActivity(it);
            }
        });
        submitText.setOnClickListener(submitClickListener);

    }

    /**
     * Sends the form with the three uploaded URLs in slot order 1, 2, 3; by the time it runs every
     * slot is at state 3, so each URL is present in uploadUrls.
     */
    private void submitCertification(){
        String name = nameEdit.getText().toString();
        String idCard = idCardEdit.getText().toString();
        String[] images = {uploadUrls.get("1"), uploadUrls.get("2"), uploadUrls.get("3")};
        // With roomNumIndex preset to 1 in initViews, this sends roomNumValues[1] unless the user
        // picked another entry.
        int capacity = roomNumValues[roomNumIndex];
        // LiveConstants.businessTypes is indexed by room type position, so it must line up with
        // roomTypeNames.
        int bussinessType = LiveConstants.businessTypes[roomTypeIndex];
        // Where an invite code is asked for, the server gets it to check.
        String inviteCode = LiveConstants.needInviteCode ? inviteCodeEdit.getText().toString() : null;
        // The reply is handled in the callback below, which always re-enables the button first so
        // a failed submission can be retried.
        LiveApiClient.getInstance().requestCertification(CertificationActivity.this, 0, name, idCard, images, capacity, bussinessType, inviteCode, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean ok, BaseResponse payload) {
                submitText.setText("提交");
                submitText.setClickable(true);
                if(null != payload){
                    // ret 0 is the only success; the activity then finishes, and onDestroy removes
                    // the crop files.
                    if(payload.ret == 0){
                        ToastUtils.show(CertificationActivity.this, getString(R.string.certificate_success));
                        finish();
                    }
                    else{
                        ToastUtils.show(CertificationActivity.this, "提交失败，请重试！");
                    }
                }else {
                    Logger.debug("实名认证 content==null");
                    ToastUtils.show(CertificationActivity.this, "提交失败，请重试！");
                }
            }
        });
    }

    /**
     * type is the slot number 1 to 3 and is folded into the request code so onActivityResult knows
     * which slot to fill: gallery uses codes 1 to 3, camera uses 7 to 9.
     */
    private void showImageSourceDialog(final int type){
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.take_a_picture));
        list.add(getResources().getString(R.string.select_local_image));
        actionSheet = new ActionSheetDialog.ActionSheetBuilder(this).setCanceledOnTouchOutside(false)
                .setButtonHeight(50)
                .setWidthRatio(0.9f)
                .setButtonTextColor(getResources().getColor(R.color.color_blue))
                .setButtonTextSize(16)
                .setBottomText(this.getResources().getString(R.string.cancel))
                .setItemListener(new DialogItemListener() {

                    @Override
                    public void onItemClick(Button button, int position) {
                        actionSheet.dismiss();
                        // Storage permission is checked before either option; when it is missing
                        // the request is made and the tap ends, so the user must choose the option
                        // again after granting.
                        if (ActivityCompat.checkSelfPermission(CertificationActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CertificationActivity.this, storagePermissions, 1);
                            return;
                        }
                        if (position == 0) {
                            // 检查拍照权限
                            if (ActivityCompat.checkSelfPermission(CertificationActivity.this,
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // Camera permission uses request code 2; as with storage, the user
                                // must start the action again after granting.
                                ActivityCompat.requestPermissions(CertificationActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 2);
                                return;
                            }
                            // 执行拍摄
                            if (!isSdCardMounted()) {
                                return;
                            }
                            // One shared file in the external storage root is deleted and
                            // recreated for every shot; only the last photo taken is kept there.
                            File tempFile = new File(Environment.getExternalStorageDirectory(),
                                    "tempImage.jpg");
                            try {
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                tempFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                cameraImageUri = FileProvider.getUriForFile(CertificationActivity.this,
                                        getApplicationContext().getPackageName() + ".BoFileProvider",
                                        tempFile);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                cameraImageUri = Uri.fromFile(tempFile);
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            // Example: the camera for slot 2 uses request code 8, which
                            // onActivityResult turns into crop code 5.
                            startActivityForResult(cameraIntent, 6 + type);
                        } else if (position == 1) {
                            // 执行选择相册操作
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Gallery request codes equal the slot number, 1 to 3.
                            startActivityForResult(intent, 0 + type);
                        }
                    }
                }).build();
        actionSheet.setItems(list);
        actionSheet.show();
    }

    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only also stops the camera path.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * Routes results by request code range. Gallery 1 to 3 and camera 7 to 9 both start a crop
     * with codes 4 to 6, and crop results 4 to 6 fill slots 1 to 3. For example, gallery result 3
     * crops with code 6, and crop result 6 sets cropUri3 and marks slot "3" as chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.i(TAG, "requestCode:" + requestCode);
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
            if (data != null) {
                Uri sourceImageUri = data.getData();
                // A gallery result with no data is ignored and the slot keeps its previous state.
                cropImage(sourceImageUri, requestCode + 3);
            }
        } else if ((requestCode == 4 || requestCode == 5 || requestCode == 6) && resultCode == RESULT_OK) {
            System.out.println("crop return ");
            if (requestCode == 4){
                cropUri1 = UCrop.getOutput(data);
                String thumbPath = FileUtils.getPath(CertificationActivity.this, cropUri1);
                certifiedLayout1.setVisibility(View.GONE);
                // Disk and memory caching are off because each slot's crop file keeps the same
                // path, so a cache would show the previous crop after re-cropping.
                Glide.with(this).load(thumbPath).transform(new RoundedCornersTransformation(this, 4))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(certifiedImage1);
            }
            else if (requestCode == 5){
                cropUri2 = UCrop.getOutput(data);
                String thumbPath = FileUtils.getPath(CertificationActivity.this, cropUri2);
                certifiedLayout2.setVisibility(View.GONE);
                Glide.with(this).load(thumbPath).transform(new RoundedCornersTransformation(this, 4))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(certifiedImage2);
            }
            else if (requestCode == 6){
                cropUri3 = UCrop.getOutput(data);
                String thumbPath = FileUtils.getPath(CertificationActivity.this, cropUri3);
                certifiedLayout3.setVisibility(View.GONE);
                Glide.with(this).load(thumbPath).transform(new RoundedCornersTransformation(this, 4))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(certifiedImage3);
            }
            // Crop codes 4 to 6 map to slot keys "1" to "3"; state 0 marks the slot as chosen but
            // not uploaded.
            uploadStates.put("" + (requestCode - 3), 0);
        } else if ((requestCode == 7 || requestCode == 8 || requestCode == 9) && resultCode == RESULT_OK){
            // The camera returns no URI for EXTRA_OUTPUT, so the stored cameraImageUri is cropped;
            // camera codes 7 to 9 map to crop codes 4 to 6.
            cropImage(cameraImageUri, requestCode - 3);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * excutePhotoPostion is both the request code for uCrop's result and part of the output name,
     * so slot 1's crop always lands in crop_4.jpg and a new crop replaces the old one.
     */
    private String cropImage(Uri imageUri, int excutePhotoPostion) {
        File dirs = new File(getCacheDir(), Environment.DIRECTORY_PICTURES);
        if (!dirs.exists())
            dirs.mkdirs();
        // Each crop overwrites one file per slot in the app's private cache folder. That file is
        // deleted on destroy.
        File imageFile = new File(dirs, "crop_" + excutePhotoPostion + ".jpg");
        final String originalImagePath = imageFile.getAbsolutePath();
        // The output URI is a plain file URI into the app's own cache directory, so no
        // FileProvider is needed here.
        UCrop uCrop = UCrop.of(imageUri, Uri.fromFile(imageFile));
        UCrop.Options options = new UCrop.Options();
        // 裁剪页面手势可旋转、缩放、移动
        options.setAllowedGestures(1, 2, 3);
        // 隐藏去掉底部的布局
        options.setHideBottomControls(true);
        // 设置裁剪工具图标颜色
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        // 设置裁剪顶部颜色
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        // 不使用自由裁剪
        options.setFreeStyleCropEnabled(false);
        // 去掉裁剪线
        options.setShowCropGrid(false);

        uCrop = uCrop.withOptions(options);
        // A 1:1 ratio with free-style cropping off keeps every ID photo square.
        uCrop = uCrop.withAspectRatio(1, 1);
        options.setCompressionQuality(90);
        // Starts the crop screen; its result comes back through onActivityResult under
        // excutePhotoPostion.
        uCrop.start(this, excutePhotoPostion);
        return originalImagePath;
    }


    /**
     * Marks the slot as uploading (1) before the transfer starts; every outcome, including a reply
     * without a "url" field, ends in exactly one message to resultHandler, so the handler's wait
     * for all three slots always ends.
     */
    private void uploadImage(final int index, String localImagePath) {
        uploadStates.put("" + index, 1);
        // The target name is fixed per user and slot; for example, user 42's slot 2 goes to
        // .../httpdocsup/ius/certified/42_ID2.jpg on the slave server.
        final String posterUrl = AppConfig.slaveServerUrl + "httpdocsup/ius/certified/" + AppConfig.userId + "_ID"+ index + ".jpg";
        PosterUploader.upload(localImagePath, posterUrl, new PosterUploader.UploadCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    Logger.info(TAG, "照片" + index + "上传成功" + resp);
                    // The server reply must be JSON with a "url" string; a parse error or missing
                    // key is handled by the catch below as a failed upload.
                    JSONObject contentJson = new JSONObject(resp);
                    String url = contentJson.getString("url");
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("key", "" + index);
                    bundle.putBoolean("success", true);
                    message.setData(bundle);
                    resultHandler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "" + index);
                    bundle.putBoolean("success", false);
                    message.setData(bundle);
                    resultHandler.sendMessage(message);
                    Logger.error(TAG, "照片" + index + "上传失败" + e);
                }
            }


            // A transport failure sends the same failure message as a bad reply, marking the slot
            // 2.
            @Override
            public void onFailure(Exception exception) {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("key", "" + index);
                bundle.putBoolean("success", false);
                message.setData(bundle);
                resultHandler.sendMessage(message);
                Logger.error(TAG, "照片" + index + "上传失败" + exception);
            }
        });

    }

    /**
     * Built as a field, so it is bound to the main thread's looper; each upload callback posts
     * here and all map and view updates run on the UI thread.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                Bundle data = msg.getData();
                String key = data.getString("key");
                boolean success = data.getBoolean("success");
                Logger.debug(TAG, "key:" + key + "---success:" + success);
                if (success){
                    String url = data.getString("url");
                    Logger.debug(TAG, "key:" + key + "---url:" + url);
                    uploadUrls.put(key, url);
                    // Stores the URL before the state so that by the time a slot reads 3 its URL
                    // is already present for submitCertification.
                    uploadStates.put(data.getString("key"), 3);
                }else {
                    uploadStates.put(data.getString("key"), 2);
                }
                // States 2 and 3 are final, so this waits until no slot is still uploading. For
                // example, with slots at 3, 2 and 1 nothing happens until slot 3's result arrives.
                if (uploadStates.get("1") >= 2 && uploadStates.get("2") >= 2 && uploadStates.get("3") >= 2){
                    if (uploadStates.get("1") == 3 && uploadStates.get("2") == 3 && uploadStates.get("3") == 3) {
                        submitCertification();
                    } else {
                        // Builds one toast that names each failed slot, in the order hand-held,
                        // front, back, then re-enables the button so the user can retry the failed
                        // slots.
                        String msgText = "";
                        if (uploadStates.get("3") == 2)
                            msgText = msgText + "手持身份证照、";
                        if (uploadStates.get("1") == 2)
                            msgText = msgText + "身份证正面照、";
                        if (uploadStates.get("2") == 2)
                            msgText = msgText + "身份证反面照";
                        msgText = msgText + "上传失败";
                        ToastUtils.show(CertificationActivity.this, msgText);
                        submitText.setText("提交");
                        submitText.setClickable(true);
                    }
                }

            }
        }
    };




    /**
     * Removes the three crop outputs through their resolved paths; one try block covers all three,
     * and each file that is deleted is logged.
     */
    private void deleteTempCropFiles(){
        try {
            if (cropUri1 != null) {
                String path = FileUtils.getPath(CertificationActivity.this, cropUri1);
                File file = new File(path);
                if (file.exists()) {
                    boolean ok = file.delete();
                    Log.i(TAG, "Delete temp crop file1：" + ok);
                }
            }
            if (cropUri2 != null) {
                String path = FileUtils.getPath(CertificationActivity.this, cropUri2);
                File file = new File(path);
                if (file.exists()) {
                    boolean ok = file.delete();
                    Log.i(TAG, "Delete temp crop file2：" + ok);
                }
            }
            if (cropUri3 != null) {
                String path = FileUtils.getPath(CertificationActivity.this, cropUri3);
                File file = new File(path);
                if (file.exists()) {
                    boolean ok = file.delete();
                    Log.i(TAG, "Delete temp crop file3：" + ok);
                }
            }
        } catch (Exception e){
            Log.i(TAG, "Delete temp crop file error");
            e.printStackTrace();

        }
    }

    /**
     * Posted so the scroll happens after the current layout pass. The target is the view's screen
     * Y minus the scroll view's height, clamped at 0; for example, a field at Y 1500 in a
     * 1200-pixel scroll view scrolls to 300.
     */
    private void scrollToView(final View v){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                v.findFocus();

                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                int animateOffset = loc[1] - scrollView.getMeasuredHeight();
                if (animateOffset < 0) {
                    animateOffset = 0;
                }
                scrollView.smoothScrollTo(0, animateOffset);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the camera output URI so onCreate can restore it if the activity is destroyed while
     * the camera app is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        // Crop files are deleted before super.onDestroy while the crop URIs are still set.
        deleteTempCropFiles();
        super.onDestroy();
    }

    /**
     * type 0 sets the room type, any other value sets the room count; def is the preselected wheel
     * position.
     */
    private void showOptionDialog(final int type, String title, final String[] items, int def){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default alert content that show builds.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_certification_select_type);

        window.setGravity(Gravity.BOTTOM);
        // 设置窗口大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView positiveBtn = (TextView) window.findViewById(R.id.dialog_ok);
        TextView negativeBtn = (TextView) window.findViewById(R.id.dialog_cancel);
        TextView titleTV = (TextView) window.findViewById(R.id.dialog_title);
        titleTV.setText(title);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        wheelView.setItems(Arrays.asList(items));
        wheelView.setSeletion(def);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // The wheel index is used directly on items, which is the same array passed
                    // in, so the index stays in range.
                    roomTypeIndex = wheelView.getSeletedIndex();
                    roomTypeText.setText(items[roomTypeIndex]);
                } else {
                    roomNumIndex = wheelView.getSeletedIndex();
                    roomNumText.setText(items[roomNumIndex]);
                }
                dialog.cancel();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Only hides the keyboard when some view holds focus.
     */
    private void hideKeyboard(){
        if (getCurrentFocus() != null){
            KeyboardUtils.hideSoftInput(this);
        }

    }

}
