/*
 * Gathers a confirm dialog's texts, colours, sizes and input settings through chained setters. The
 * setters only store values; build() inflates the layout, fills it and sizes the window. build()
 * reads every value once, except the button listener, which each click reads again from the
 * builder. Every build() call makes a fresh dialog and view, so one builder can produce several
 * dialogs. Neither button closes the dialog. The listener gets the typed text, the inflated view
 * and the dialog, and decides whether to dismiss.
 */
package com.melsadex.alarm.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.alarm.R;
import com.melsadex.alarm.weight.DialogButtonListener;
import com.melsadex.join.homed.util.ScreenUtils;

/**
 * A centred confirm dialog of the alarm screens: a title, an optional second line (a phone
 * number), a message, an optional text input (shown once a hint, label or text is given) and a
 * cancel and a confirm button. The buttons hand the typed text to the listener and do not close
 * the dialog themselves.
 */
public class AlertDialogBuilder {
    private final Context context;
    /**
     * A negative value means the window keeps the theme's dim amount, because build() applies only
     * values of 0 or more.
     */
    private float dimAmount = -1;
    /**
     * The default is 0, so the view gets no minimum height unless a ratio is set.
     */
    private float heightRatio;
    /**
     * A share of the screen's shorter side.
     */
    private float widthRatio = 0.7f;
    private boolean cancelable = true;
    private String title;
    private int titleColor;
    private String subContent;
    private boolean subContentVisible = true;
    private boolean subContentSelectable;
    private String content;
    private int contentColor;
    private boolean contentVisible = true;
    /**
     * Turned on by setInputHint, setInputLabel or setInputText and never turned off again. This
     * flag alone decides whether the input row shows.
     */
    private boolean input;
    private String inputHint;
    private String inputLabel;
    private String inputText;
    private int inputGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private boolean inputSingleLine = true;
    private String cancelText = "取消";
    private int cancelTextColor;
    private String confirmText = "确定";
    private int confirmTextColor;
    private DialogButtonListener buttonListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        // One colour, read once here, is the default for the title, the message and both buttons.
        // The sub content keeps the layout's own colour.
        int text = context.getResources().getColor(R.color.black_light);
        titleColor = text;
        contentColor = text;
        cancelTextColor = text;
        confirmTextColor = text;
    }

    public AlertDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** The least height, as a share of the screen height. */
    public AlertDialogBuilder setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        return this;
    }

    /** The width, as a share of the screen's shorter side. */
    public AlertDialogBuilder setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public AlertDialogBuilder setSubContent(String subContent) {
        this.subContent = subContent;
        return this;
    }

    public AlertDialogBuilder setSubContentVisible(boolean subContentVisible) {
        this.subContentVisible = subContentVisible;
        return this;
    }

    public AlertDialogBuilder setSubContentSelectable(boolean subContentSelectable) {
        this.subContentSelectable = subContentSelectable;
        return this;
    }

    public AlertDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public AlertDialogBuilder setContentColor(int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public AlertDialogBuilder setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;
        return this;
    }

    public AlertDialogBuilder setInputHint(String inputHint) {
        this.inputHint = inputHint;
        this.input = true;
        return this;
    }

    /** The word in front of the input, e.g. "电话". */
    public AlertDialogBuilder setInputLabel(String inputLabel) {
        this.inputLabel = inputLabel;
        this.input = true;
        return this;
    }

    public AlertDialogBuilder setInputText(String inputText) {
        this.inputText = inputText;
        this.input = true;
        return this;
    }

    public AlertDialogBuilder setInputGravity(int inputGravity) {
        this.inputGravity = inputGravity;
        return this;
    }

    public AlertDialogBuilder setInputSingleLine(boolean inputSingleLine) {
        this.inputSingleLine = inputSingleLine;
        return this;
    }

    public AlertDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AlertDialogBuilder setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public AlertDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public AlertDialogBuilder setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
        return this;
    }

    public AlertDialogBuilder setButtonListener(DialogButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context, R.style.AlarmAlertDialog);
        final View view = View.inflate(context, R.layout.snow_dialog_alert, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView subContentView = (TextView) view.findViewById(R.id.tv_sub_content);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        View inputLayout = view.findViewById(R.id.input_layout);
        TextView inputLabelView = (TextView) view.findViewById(R.id.tv_input_label);
        final EditText inputView = (EditText) view.findViewById(R.id.et_input);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        // The title shows whenever it is non-empty, since it has no visibility switch of its own.
        show(titleView, title, true);
        titleView.setTextColor(titleColor);
        show(subContentView, subContent, subContentVisible);
        // When true, the user can select the text of the second line (the phone number).
        subContentView.setTextIsSelectable(subContentSelectable);
        show(contentView, content, contentVisible);
        contentView.setTextColor(contentColor);
        // The row hides the label and the field together. A hidden field still exists, and since
        // setInputText was never called, the listener then gets an empty string.
        inputLayout.setVisibility(input ? View.VISIBLE : View.GONE);
        // The label hides on its own when it is empty, even inside a shown row.
        show(inputLabelView, inputLabel, true);
        inputView.setHint(inputHint);
        inputView.setText(inputText);
        inputView.setGravity(inputGravity);
        inputView.setSingleLine(inputSingleLine);
        cancelButton.setText(cancelText);
        cancelButton.setTextColor(cancelTextColor);
        confirmButton.setText(confirmText);
        confirmButton.setTextColor(confirmTextColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after build() still receives the
                // clicks. With no listener set, a click does nothing and the dialog stays open.
                if (buttonListener != null) {
                    buttonListener.onCancelClick(inputView.getText().toString(), view, dialog);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onConfirmClick(inputView.getText().toString(), view, dialog);
                }
            }
        });

        // With heightRatio 0.3 and a 1920 px tall screen, the view is at least 576 px tall; its
        // content can still make it taller.
        view.setMinimumHeight((int) (ScreenUtils.getScreenHeight() * heightRatio));
        dialog.setContentView(view);
        // False leaves the dialog open on back and outside touches, so only a listener can close
        // it.
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Using the shorter side keeps the width the same in portrait and landscape. At the
        // default 0.7 on a 1080 by 1920 screen, the width is 756 px.
        params.width = (int) (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * widthRatio);
        // The height follows the content, within the minimum height set on the view above.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        if (dimAmount >= 0) {
            params.dimAmount = dimAmount;
        }
        window.setAttributes(params);
        return dialog;
    }

    private static void show(TextView view, String text, boolean visible) {
        view.setText(text);
        // A view shows only when its flag is true and its text is non-empty; null counts as empty.
        view.setVisibility(visible && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }
}
