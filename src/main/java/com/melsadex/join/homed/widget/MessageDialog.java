/*
 * Shows a message dialog in one of two prepared looks: a confirm box with a single centre button,
 * or a toast-like box with no button row that closes itself after one second. create() stores the
 * new dialog and its mode in static fields. The static message must be set before the view is
 * built, because bindViews reads both mode and message to choose texts and visibility. A button
 * click dismisses the dialog first, then reports a numeric type to the listener.
 */
package com.melsadex.join.homed.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class MessageDialog extends DialogFragment {

    //Must set before show
    public static final int MODE_INVALID = 100;
    public static final int MODE_CONFIRM = 105;
    public static final int MODE_TOAST = 106;

    /**
     * Static and shared by every instance: a later create changes mode for any dialog whose view
     * is not yet built.
     */
    public static MessageDialog instance = null;
    public static int mode = MODE_INVALID;
    public static String message = "";

    private TextView contentView;
    private Button leftButton;
    private Button centerButton;
    private Button rightButton;
    private View bottomView;
    private DialogCallback listener;
    private Handler handler;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Types sent to the callback: 102 left, 103 centre, 104 right, and 101 for the content
            // id or any other view.
            int type = 101;
            if(v.getId() == R.id.dialog_content) {
                type = 101;
            } else if(v.getId() == R.id.dialog_left) {
                type = 102;
            } else if(v.getId() == R.id.dialog_center) {
                type = 103;
            } else if(v.getId() == R.id.dialog_right) {
                type = 104;
            }
            dismiss();
            if(listener != null)
                listener.onButtonClick(type);
        }
    };

    public static MessageDialog create(int m){
        instance = new MessageDialog();
        mode = m;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is created, so this comes before super.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container,false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        leftButton = (Button) view.findViewById(R.id.dialog_left);
        centerButton = (Button) view.findViewById(R.id.dialog_center);
        rightButton = (Button) view.findViewById(R.id.dialog_right);
        leftButton.setOnClickListener(clickListener);
        centerButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        bottomView = view.findViewById(R.id.dialog_bottom);
        if(mode == MODE_TOAST) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
        // The handler is only created here, so scheduleDismiss works only after the view has been
        // built.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if(isVisible()) {
                        dismiss();
                    }
                }

                super.handleMessage(msg);
            }
        };
        // MODE_INVALID keeps the texts and button visibility from the layout, with the button row
        // shown.
        switch(mode) {
            case MODE_CONFIRM:
                showConfirm();
                break;
            case MODE_TOAST:
                showToast();
                break;
        }
    }

    public void showConfirm() {
        // The centre button gets the fixed confirm caption; the left and right buttons are hidden.
        setTexts(message,null,"确定",null);
        setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }

    public void showToast() {
        setTexts(message,null,null,null);
        setVisibilities(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        scheduleAutoDismiss();
    }

    public void setTexts(String content, String left, String center, String right) {
        contentView.setText(content);
        leftButton.setText(left);
        centerButton.setText(center);
        rightButton.setText(right);
    }

    public void setVisibilities(int ctVisible, int leftVisible, int centerVisible, int rightVisible) {
        contentView.setVisibility(ctVisible);
        leftButton.setVisibility(leftVisible);
        centerButton.setVisibility(centerVisible);
        rightButton.setVisibility(rightVisible);
    }

    public void setListener(DialogCallback callback) {
        listener = callback;
    }

    public void scheduleAutoDismiss() {
        scheduleDismiss(1000);//1s
    }

    public void scheduleDismiss(long delayMillis) {
        // Removing the pending message first restarts the timer. Example: calls at 0ms and 500ms
        // with 1000ms dismiss once, at 1500ms.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delayMillis);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A dialog that is already showing is not shown again.
        if(isVisible()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only when no newer instance has replaced it.
        if(instance == this) {
            instance = null;
        }
    }
}
