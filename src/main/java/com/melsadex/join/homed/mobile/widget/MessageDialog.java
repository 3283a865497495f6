/*
 * Shows a single-message dialog whose text and buttons depend on a numeric type held in static
 * fields. A caller picks the type and message through one of the newInstance factories, then shows
 * the fragment. When the view is inflated, initView reads those statics, wires the buttons and
 * runs the matching show method. Plain buttons dismiss the dialog and report a result code to a
 * static DialogCallback, while the login, token and network types replace the left and right
 * handlers with their own actions. Type 106 closes itself after one second through a Handler
 * message.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.widget.DialogCallback;

public class MessageDialog extends DialogFragment {
    private TextView contentView;
    private Button leftButton, centerButton, rightButton;
    private View bottomView;
    /**
     * Holds the most recently created dialog. onDestroy clears it only when the destroyed dialog
     * is still this one, so destroying an older dialog leaves a newer one in place.
     */
    private static MessageDialog instance;
    /**
     * initView reads this when the view is built, so the type from the last newInstance call
     * applies to any dialog inflated afterwards, not per instance.
     */
    public static int dialogType = 100;
    public static String message = "";
    public static CharSequence messageText;
    /**
     * Static, so a listener set on one dialog stays in effect for every later dialog until
     * setListener replaces it.
     */
    private static DialogCallback listener;

    private Handler handler;

    public static MessageDialog newInstance(int type) {
        // Only this factory resets message. The String factory leaves messageText as it was, and
        // the CharSequence factory leaves message as it was.
        message = "";
        instance = new MessageDialog();
        dialogType = type;
        return instance;
    }

    public static MessageDialog newInstance(int type, String msg) {
        instance = new MessageDialog();
        dialogType = type;
        message = msg;
        return instance;
    }

    public static MessageDialog newInstance(int type, CharSequence msg) {
        instance = new MessageDialog();
        dialogType = type;
        messageText = msg;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE,0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("MessageDialog,onCreateView");
        View view = inflater.inflate(R.layout.dialog_message, container,false);

        initView(view);

        return view;
    }

    private void initView(View view){
        System.out.println("MessageDialog,initUI");

        contentView = (TextView)view.findViewById(R.id.dialog_content);
        leftButton = (Button)view.findViewById(R.id.dialog_left);
        centerButton = (Button)view.findViewById(R.id.dialog_center);
        rightButton = (Button)view.findViewById(R.id.dialog_right);

        leftButton.setOnClickListener(clickListener);
        centerButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        bottomView = view.findViewById(R.id.dialog_bottom);
        // Types 106 and 107 show text only, so the button bar is hidden; every other type keeps it
        // visible.
        if (dialogType == 106 || dialogType == 107) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }

        // Created before the switch below because type 106 calls dismissDelayed, which posts to
        // this handler. A message with what 1 dismisses the dialog only if it is still visible.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && isVisible()) {
                    dismiss();
                }
                super.handleMessage(msg);
            }
        };

        // Any type without a case, such as the initial 100, leaves the texts and buttons as the
        // layout defines them.
        switch (dialogType) {
            case 101:
                showNoNetwork();
                break;
            case 103:
                showTokenError();
                break;
            case 104:
                showLoginPrompt();
                break;
            case 105:
                showMessage();
                break;
            case 106:
                showAutoDismissMessage();
                break;
            case 107:
                showContentText();
                break;
            case 108:
                showNetworkDisconnected();
                break;
            default:
                break;
        }
    }

    public void showNoNetwork() {
        setTexts(getResources().getString(R.string.error_no_internet), null, getResources().getString(R.string.sure), null);
        setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }

    public void showTokenError() {
        setTexts(getResources().getString(R.string.error_token_error), "马上登陆", null, "游客身份");
        setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        // Replaces the shared clickListener, so these two buttons no longer report to the
        // DialogCallback; only the actions below run.
        leftButton.setOnClickListener(null);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                dismiss();
            }
        });
        rightButton.setOnClickListener(null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand choice clears every stored login preference and marks the current
                // user's database record with status 0 when one exists. It then reloads AppConfig
                // from the emptied preferences before closing.
                SharedPreferences.Editor loginSettings = getActivity().getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit();
                loginSettings.clear();
                loginSettings.commit();
                UserInfo ui = dbHelper.getInstance(getActivity()).getUser("" + AppConfig.userId);
                if (ui != null) {
                    ui.setStatus(0);
                    dbHelper.getInstance(getActivity()).saveUser(ui);
                }
                AppConfig.loadSavedConfig(getActivity(), false);
                dismiss();
            }
        });
    }

    public void showLoginPrompt() {
        // A caller-supplied message replaces the default login prompt; an empty or null message
        // falls back to the string resource.
        if (TextUtils.isEmpty(message))
            setTexts(getResources().getString(R.string.dialog_login), "立即登录", "", "继续浏览");
        else
            setTexts(message, "立即登录", "", "继续浏览");
        setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        leftButton.setOnClickListener(null);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                dismiss();
            }
        });
        rightButton.setOnClickListener(null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showNetworkDisconnected() {
        setTexts(getResources().getString(R.string.network_disconnection), "取消", "", "设置");
        setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        rightButton.setOnClickListener(null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                dismiss();
            }
        });
        leftButton.setOnClickListener(null);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showMessage() {
        // Type 105 shows the caller's message with one confirm button in the center, which keeps
        // the shared clickListener and so reports 103.
        setTexts(message, null, getResources().getString(R.string.sure), null);
        setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }

    public void showAutoDismissMessage() {
        setTexts(message,null,null,null);
        setVisibilities(View.VISIBLE,View.GONE,View.GONE,View.GONE);
        dismissDelayed();
    }

    public void showContentText(){
        // Uses messageText, so text from the CharSequence factory keeps its spans. No buttons are
        // shown, so the dialog stays until dismissed some other way.
        setCharSequenceTexts(messageText, null, null, null);
        setVisibilities(View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    public void setTexts(String content, String left, String middle, String right) {
        contentView.setText(content);
        leftButton.setText(left);
        centerButton.setText(middle);
        rightButton.setText(right);
    }

    public void setCharSequenceTexts(CharSequence content, String left, String middle, String right) {
        contentView.setText(content);
        leftButton.setText(left);
        centerButton.setText(middle);
        rightButton.setText(right);
    }

    public void setVisibilities(int contentVisi, int leftVisi, int middleVisi, int rightVisi) {
        contentView.setVisibility(contentVisi);
        leftButton.setVisibility(leftVisi);
        centerButton.setVisibility(middleVisi);
        rightButton.setVisibility(rightVisi);
    }

    /**
     * Maps the clicked button's id to a result code: left 102, center 103, right 104, and 101 for
     * any other id. For example, tapping the center button in a type 101 dialog dismisses it and
     * then calls onButtonClick(103).
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int result = 101;
            switch (v.getId()) {
                case R.id.dialog_left:
                    result = 102;
                    break;
                case R.id.dialog_center:
                    result = 103;
                    break;
                case R.id.dialog_right:
                    result = 104;
                    break;
                default:
                    break;
            }
            // Dismisses before calling back, so the listener runs while the dialog is already
            // closing.
            dismiss();
            if (listener != null)
                listener.onButtonClick(result);
        }
    };

    public void setListener(DialogCallback listener) {
        MessageDialog.listener = listener;
    }

    public void dismissDelayed() {
        postDismiss(1000);
    }

    public void postDismiss(long delay) {
        // Removing any pending message first means repeated calls restart the delay instead of
        // stacking; dismissDelayed passes 1000 ms.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
