/*
 * Shows an update prompt as a dialog fragment, driven by an UpdateAppBean passed in the arguments
 * under "update_dialog_values", and runs the download and install flow from it. onActivityCreated
 * reads the bean, applies the theme colour and wires the buttons; confirm checks for an already
 * downloaded package, then network and Wi-Fi state, and binds DownloadService, whose binder
 * reports progress back into the progress bar. When the bean is marked as a forced (constraint)
 * update, the dialog cannot be left: Back goes to the home screen, the close button exits the
 * process, and errors or finished downloads keep the dialog up with the buttons restored.
 * Otherwise closing cancels any download, can save the version as ignored, and notifies the
 * optional listener.
 */
package com.vector.update_app.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.vector.update_app.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;
import com.vector.update_app.view.NumberProgressBar;

import java.io.File;

public class HomedUpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set true in onCreate and false in onDestroyView; static, so it is shared by every instance
     * in the process.
     */
    public static boolean isShowing;

    /**
     * 默认主题色
     */
    private int defaultThemeColor = 0xfff28300;


    /**
     * 默认图片
     */
    private int defaultTopResId = R.mipmap.lib_update_app_top_bg;

    /**
     * 下载服务绑定
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            startDownload((DownloadService.DownloadBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * View references are filled by initViews in onViewCreated and must not be used before it.
     */
    private TextView updateInfoView, titleView, confirmButton, closeButton;
    private NumberProgressBar progressBar;
    private UpdateAppBean updateBean;
    private IUpdateDialogFragmentListener listener;

    public HomedUpdateDialogFragment setUpdateListener(IUpdateDialogFragmentListener updateListener) {
        this.listener = updateListener;
        return this;
    }

    // 暂不提示
    private View ignoreLayout, buttonLayout;
    private CheckBox ignoreCheckBox;
    private TextView versionView;
    private View lineView;
    /**
     * Captured in onCreate so the install callback can still launch the installer after the
     * fragment has been dismissed.
     */
    Activity activity;
    /**
     * A null bundle leaves the arguments unset, and bindData then fails on getArguments(), so
     * callers must pass a bundle.
     */
    public static HomedUpdateDialogFragment newInstance(Bundle bundle) {
        HomedUpdateDialogFragment dialog = new HomedUpdateDialogFragment();
        if (bundle != null) {
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateAppDialog);
        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the dialog never close it; only the buttons, or Back on a non-forced
        // update, do.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // For a forced update Back is consumed and the home screen is launched, so the
                // dialog stays in place behind it; otherwise returning false lets the dialog
                // handle Back and close.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (updateBean != null && updateBean.isConstraint()) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Both dimensions wrap the content, so the layout's own sizes decide the window size.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homed_update_app_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    private void initViews(View view) {
        updateInfoView = (TextView) view.findViewById(R.id.tv_update_info);
        updateInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleView = (TextView) view.findViewById(R.id.tv_title);
        confirmButton = (TextView) view.findViewById(R.id.btn_ok);
        progressBar = (NumberProgressBar) view.findViewById(R.id.npb);
        closeButton = (TextView) view.findViewById(R.id.tv_close);
        ignoreLayout = view.findViewById(R.id.ll_ignore);
        ignoreCheckBox = (CheckBox) view.findViewById(R.id.checkbox_ignore);
        versionView = (TextView) view.findViewById(R.id.tv_new_version);
        lineView = view.findViewById(R.id.line);
        buttonLayout = view.findViewById(R.id.ll_wrap_btn);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    private void bindData() {
        // The bean may be null, in which case no texts are set and no click listeners are bound,
        // leaving the buttons inert.
        updateBean = (UpdateAppBean) getArguments().getSerializable("update_dialog_values");

        resolveThemeColors();

        if (updateBean != null) {
            String versionName = updateBean.getUpdateDefDialogTitle(), appName = updateBean.getNewVersion(), updateSize = updateBean.getTargetSize(), updateTitle = updateBean.getUpdateLog();
            StringBuilder textBuilder = new StringBuilder();
            // With a size of "12M" and a log of "fix", the info text becomes the size label,
            // "12M", a blank line, then "fix"; an empty field simply drops its part.
            if (!TextUtils.isEmpty(updateSize)) {
                textBuilder.append("新版本大小：").append(updateSize).append("\n\n");
            }
            if (!TextUtils.isEmpty(updateTitle)) {
                textBuilder.append(updateTitle);
            }
            updateInfoView.setText(textBuilder);

            // When the bean gives no default title, the resource format string is filled with the
            // installed app's version name followed by the bean's new version.
            if (TextUtils.isEmpty(versionName)) {
                versionName = String.format(getResources().getString(R.string.homed_update_version_title), AppUpdateUtils.getVersionName(getContext()), appName);
            }
            versionView.setText(versionName);

            // 强制更新
            if (updateBean.isConstraint()) {
                ignoreLayout.setVisibility(View.GONE);
                closeButton.setText(getResources().getString(R.string.homed_update_exit_app));
                confirmButton.setText(getResources().getString(R.string.homed_update_now));
            } else {
                closeButton.setText(getResources().getString(R.string.homed_update_later));
                confirmButton.setText(getResources().getString(R.string.homed_update_now));
                if (updateBean.isShowIgnoreVersion()) {
                    ignoreLayout.setVisibility(View.VISIBLE);
                }
            }

            bindClickListeners();
        }
    }

    private void resolveThemeColors() {
        // -1 is the missing-value marker for both extras, so each falls back to its default
        // independently: no colour gives 0xfff28300, no image id gives the default top resource.
        int themeColor = getArguments().getInt("theme_color", -1);
        int topResId = getArguments().getInt("top_resId", -1);

        if (-1 == topResId) {
            if (-1 == themeColor) {
                applyColors(defaultThemeColor, defaultTopResId);
            } else {
                topResId = defaultTopResId;
                applyColors(themeColor, topResId);
            }
        } else {
            if (-1 == themeColor) {
                themeColor = defaultThemeColor;
                applyColors(themeColor, topResId);
            } else {
                applyColors(themeColor, topResId);
            }
        }
    }

    /**
     * The colour is applied to the progress bar text and reached bar, the title text and the
     * divider line; topResId is not applied to any view here.
     */
    private void applyColors(int themeColor, int topResId) {
        progressBar.setProgressTextColor(themeColor);
        progressBar.setReachedBarColor(themeColor);
        titleView.setTextColor(themeColor);
        lineView.setBackgroundColor(themeColor);
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ignoreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            startUpdate();
        } else if (v.getId() == R.id.tv_close) {
            // Close on a forced update disables itself against double taps, stops any download,
            // dismisses, and then terminates the whole process with System.exit(0).
            if (updateBean.isConstraint()) {
                closeButton.setClickable(false);
                stopDownload();
                dismiss();
                System.exit(0);
            } else {
                cancelDownload();
                // The ignore checkbox is read only here, on close, and stores the bean's new
                // version through AppUpdateUtils.
                if (ignoreCheckBox.isChecked()) {
                    AppUpdateUtils.saveIgnoreVersion(getActivity(), updateBean.getNewVersion());
                }
                if (listener != null) {
                    listener.onUpdateNotifyDialogCancel(updateBean);
                }
                dismiss();
            }
        } else if (v.getId() == R.id.ll_ignore) {
            // The whole ignore row acts as a larger tap target that toggles the checkbox.
            ignoreCheckBox.setChecked(!ignoreCheckBox.isChecked());
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Both stop methods do nothing until a download has started and the binder was stored by
        // startDownload; this one passes a message string to the binder.
        if (downloadBinder != null) {
            downloadBinder.stop("取消下载");
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        if (downloadBinder != null) {
            downloadBinder.stop();
        }
    }

    private void startUpdate() {
        // An already downloaded package is installed right away; a forced update then keeps the
        // dialog and re-arms the confirm button to launch the installer again.
        if (AppUpdateUtils.appIsDownloaded(updateBean)) {
            AppUpdateUtils.installApp(this, AppUpdateUtils.getAppFile(updateBean));

            if (!updateBean.isConstraint()) {
                dismiss();
            } else {
                installApk(AppUpdateUtils.getAppFile(updateBean));
            }
        } else {
            // Order matters: no network shows an error and stops, Wi-Fi downloads at once, and any
            // other connection asks before using mobile data.
            if (!HttpUtil.isNetworkAvailable(getContext())) {
                HttpUtil.logWarn("网络不可用");
                showNetworkErrorDialog();
                return;
            }
            // WIFI 情况下直接下载，否则提示用户
            if (AppUpdateUtils.isWifi(getContext())) {
                bindDownloadService();
                // With isHideDialog on a normal update, the download continues in the service and
                // the dialog closes after a toast; a forced update always stays visible.
                if (updateBean.isHideDialog() && !updateBean.isConstraint()) {
                    Toast.makeText(getContext().getApplicationContext(), "app后台更新", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            } else {
                HttpUtil.logWarn("使用的不是WIFI");
                showWifiDialog();
            }
        }
    }

    private void showWifiDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.homed_update_alert_dialog, null);
        TextView   title = (TextView)       view.findViewById(R.id.tv_title);
        TextView   message = (TextView)       view.findViewById(R.id.tv_message);
        Button left = (Button)view.findViewById(R.id.btn_dialog_left);
        Button right = (Button)view.findViewById(R.id.btn_dialog_right);
        alertDialog.setCanceledOnTouchOutside(false);
        // The custom layout is placed on the window only after show(), once the dialog has been
        // created, and the background is made fully transparent so the layout draws its own frame.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // The alert is 80% of the screen width, e.g. 864 px on a 1080 px wide display, with height
        // following its content.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        title.setText("温馨提示");
        message.setText("当前网络使用的是运营商流量数据\n是否继续下载？");
        right.setText("土豪随意");
        left.setText("暂不升级");
        // Continuing on mobile data follows the same path as the Wi-Fi branch of startUpdate.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                bindDownloadService();
                if (updateBean.isHideDialog() && !updateBean.isConstraint()) {
                    Toast.makeText(getContext().getApplicationContext(), "app后台更新", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Declining on a forced update only closes this alert and leaves the update dialog
                // open; on a normal update it acts like the close button, without saving an
                // ignored version.
                if (!updateBean.isConstraint()) {
                    cancelDownload();
                    if (listener != null) {
                        listener.onUpdateNotifyDialogCancel(updateBean);
                    }
                    dismiss();
                }
            }
        });
    }

    private void showNetworkErrorDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.homed_update_alert_dialog, null);
        TextView   title = (TextView)       view.findViewById(R.id.tv_title);
        TextView   message = (TextView)       view.findViewById(R.id.tv_message);
        Button left = (Button)view.findViewById(R.id.btn_dialog_left);
        Button right = (Button)view.findViewById(R.id.btn_dialog_right);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        title.setText("温馨提示");
        message.setText("当前网络不可用，请检查网络连接！");
        // Only one button is shown, and it just closes this alert, leaving the update dialog as it
        // was.
        left.setVisibility(View.GONE);
        right.setText("确定");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 1, a granted or refused result both call startUpdate again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUpdate();
            } else {
                startUpdate();
            }
        }
    }

    /**
     * 绑定服务
     */
    private void bindDownloadService() {
        // The binding uses the application context, and the connection object is not kept for
        // unbinding; the binder arrives in onServiceConnected and starts the download.
        DownloadService.bindService(getActivity().getApplicationContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                startDownload((DownloadService.DownloadBinder) service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /**
     * 开始下载
     */
    private void startDownload(DownloadService.DownloadBinder service) {
        // The binder is stored before starting so that cancelDownload and stopDownload can reach
        // the running download.
        if (updateBean != null) {
            downloadBinder = service;
            service.start(updateBean, new DownloadService.DownloadCallback() {
                /**
                 * 开始
                 */
                @Override
                public void onStart() {
                    // Each callback checks isRemoving() so views are not touched while the
                    // fragment is being removed; starting hides the buttons and ignore row and
                    // shows the bar.
                    if (!isRemoving()) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (ignoreLayout.getVisibility() == View.VISIBLE) {
                            ignoreLayout.setVisibility(View.GONE);
                        }
                        buttonLayout.setVisibility(View.GONE);
                    }
                }

                /**
                 * 下载中
                 */
                @Override
                public void onProgress(float progress, long totalSize) {
                    if (!isRemoving()) {
                        // progress is a 0 to 1 fraction scaled to a 0 to 100 bar, e.g. 0.456
                        // becomes 46.
                        progressBar.setProgress(Math.round(progress * 100));
                        progressBar.setMax(100);
                    }
                }

                /**
                 * 下载完毕
                 */
                @Override
                public boolean onFinish(final File file) {
                    // A forced update keeps the dialog and turns the confirm button into an
                    // install button; a normal update closes it allowing state loss, since the
                    // callback can arrive after the state was saved. The return value is always
                    // true.
                    if (!isRemoving()) {
                        if (updateBean.isConstraint()) {
                            installApk(file);
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                    return true;
                }

                @Override
                public void setMax(long alreadyDownload) {

                }

                /**
                 * 下载出错
                 */
                @Override
                public void onError(String msg) {
                    // A failed normal update simply closes the dialog; a forced update shows the
                    // buttons again and points confirm back at onClick, so pressing it runs
                    // startUpdate from the beginning.
                    if (!isRemoving()) {
                        if (!updateBean.isConstraint()) {
                            dismissAllowingStateLoss();
                        } else {
                            // 强制升级
                            progressBar.setVisibility(View.GONE);
                            if (!updateBean.isConstraint() && updateBean.isShowIgnoreVersion()) {
                                ignoreLayout.setVisibility(View.VISIBLE);
                            }
                            buttonLayout.setVisibility(View.VISIBLE);
                            confirmButton.setOnClickListener(HomedUpdateDialogFragment.this);
                        }
                    }
                }

                /**
                 * 下载完毕
                 */
                @Override
                public boolean onInstallAppAndAppOnForeground(File file) {

                    // Installs through the activity captured in onCreate and returns true only
                    // when that activity is non-null; a normal update is dismissed first.
                    if (!updateBean.isConstraint()) {
                        dismiss();
                    }

                    if (activity != null) {
                        AppUpdateUtils.installApp(activity, file);
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Does not install by itself: it hides the bar, shows the buttons and makes confirm launch the
     * installer for the given file on each press.
     */
    private void installApk(final File file) {
        progressBar.setVisibility(View.GONE);
        if (!updateBean.isConstraint() && updateBean.isShowIgnoreVersion()) {
            ignoreLayout.setVisibility(View.VISIBLE);
        }
        buttonLayout.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpdateUtils.installApp(HomedUpdateDialogFragment.this, file);
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // FragmentManager.isDestroyed exists only from API 17, so older versions skip that check;
        // on a destroyed manager show returns silently.
        if (Build.VERSION.SDK_INT > 16) {
            if (manager.isDestroyed()) {
                return;
            }
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            ExceptionHandler exceptionHandler = ExceptionHandlerHelper.getInstance();
            if (exceptionHandler != null) {
                exceptionHandler.onException(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Reset before super so the flag is cleared even when the dialog's view is torn down
        // without a full destroy.
        isShowing = false;
        super.onDestroyView();
    }

}
