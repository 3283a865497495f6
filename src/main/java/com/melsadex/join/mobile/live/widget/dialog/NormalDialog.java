/*
 * Builds a centred Dialog from a DialogBuilder, with either a left/right button pair or one middle
 * button, an optional title and a content text. The constructor inflates the layout and looks up
 * the views. It then applies the minimum height, window width, dim and blur from the builder,
 * colours the divider and calls applyBuilder to copy texts, colours, sizes and cancel flags onto
 * the views. All three buttons send clicks to this object's onClick, which dispatches by view id
 * to listeners read from the builder at click time. None of the buttons dismisses the dialog by
 * itself.
 */
package com.melsadex.join.mobile.live.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.mobile.live.R;

/**
 * 功能描述:带顶部标题的对话框样式的封装
 */
public class NormalDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private DialogBuilder builder;

    private View contentView;
    private TextView titleView;
    private TextView contentText;
    private Button leftButton;
    private Button rightButton;
    private Button midButton;
    /**
     * The divider between the left and right buttons; single-button mode hides it.
     */
    private TextView lineView;

    /**
     * 功能描述:对话框构建器，主要将Dialog所需参数进行了封装
     */
    public static class DialogBuilder {
        /**
         * Read directly by the NormalDialog constructor; the builder's own code uses it only to
         * resolve the default colours.
         */
        private Context context;
        private String title; // 标题内容
        private int titleColor; // 标题颜色
        private int titleSize; // 标题大小
        private String content; // 内容
        private int contentColor; // 内容颜色
        private int contentSize;// 内容大小
        /**
         * When true, applyBuilder shows only the middle button; when false, applyBuilder changes
         * no button visibility, so the layout's own settings stay in effect.
         */
        private boolean singleButton; // 单个按钮
        private String midButtonText; // 中间按钮文字
        private int midButtonColor; // 中间按钮颜色
        private String leftButtonText; // 左侧按钮文字
        private int leftButtonColor; // 左侧按钮颜色
        private String rightButtonText; // 右侧按钮文字
        private int rightButtonColor; // 右侧按钮颜色
        private int buttonSize; // 按钮文字大小
        private DialogClickListener clickListener; // 两个按钮的点击事件
        /**
         * A plain View.OnClickListener: it receives the middle button but, unlike clickListener,
         * not the Dialog.
         */
        private View.OnClickListener midClickListener; // 中间按钮的点击事件
        private boolean titleVisible; // 标题是否显示
        private boolean canceledOnTouchOutside; // 触摸屏幕外部是否取消
        private boolean cancelable; // 是否可以取消
        /**
         * A fraction of screen height used as the content view's minimum height, so longer content
         * can still make the dialog taller.
         */
        private float heightRatio; // 对话框的高度比率
        /**
         * A fraction of the shorter screen side rather than of the width, so the dialog keeps the
         * same width in both orientations.
         */
        private float widthRatio; // 对话框的宽度比率
        private float dimAmount = -1; // 背景变暗程度，-1 为样式的默认值
        private int lineColor;
        /**
         * Off by default; the NormalDialog constructor reads the field directly, since no getter
         * exists.
         */
        private boolean backgroundBlur;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public DialogBuilder(Context context) {
            this.context = context;

            // 默认值
            this.title = "温馨提示";
            // The colour defaults are resolved colour values, not resource ids, which matches what
            // the setters expect and what setTextColor takes.
            this.titleColor = context.getResources().getColor(R.color.black_light);
            this.content = "";
            this.contentColor = context.getResources().getColor(R.color.black_light);
            this.singleButton = false;
            this.midButtonText = "确定";
            this.midButtonColor = context.getResources().getColor(R.color.black_light);
            this.leftButtonText = "取消";
            this.leftButtonColor = context.getResources().getColor(R.color.black_light);
            this.rightButtonText = "确定";
            this.rightButtonColor = context.getResources().getColor(R.color.black_light);
            this.clickListener = null;
            this.midClickListener = null;
            this.titleVisible = false;
            this.canceledOnTouchOutside = true;
            this.cancelable = true;
            this.heightRatio = 0.23f;
            this.widthRatio = 0.65f;
            // Sizes are passed to TextView.setTextSize, whose float form takes sp; the int values
            // widen to float.
            this.titleSize = 16;
            this.contentSize = 14;
            this.buttonSize = 14;
        }

        public String getTitle() {
            return title;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public int getTitleColor() {
            return titleColor;
        }

        /**
         * Expects a colour value, not a resource id, since applyBuilder passes it straight to
         * setTextColor.
         */
        public DialogBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public String getContent() {
            return content;
        }

        public DialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public int getContentColor() {
            return contentColor;
        }

        public DialogBuilder setContentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public boolean isSingleButton() {
            return singleButton;
        }

        public DialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public String getMidButtonText() {
            return midButtonText;
        }

        public DialogBuilder setMidButtonText(String midButtonText) {
            this.midButtonText = midButtonText;
            return this;
        }

        public int getMidButtonColor() {
            return midButtonColor;
        }

        public String getLeftButtonText() {
            return leftButtonText;
        }

        public DialogBuilder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public int getLeftButtonColor() {
            return leftButtonColor;
        }

        public DialogBuilder setLeftButtonColor(int leftButtonColor) {
            this.leftButtonColor = leftButtonColor;
            return this;
        }

        public String getRightButtonText() {
            return rightButtonText;
        }

        public DialogBuilder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public int getRightButtonColor() {
            return rightButtonColor;
        }

        public DialogBuilder setRightButtonColor(int rightButtonColor) {
            this.rightButtonColor = rightButtonColor;
            return this;
        }

        public DialogClickListener getClickListener() {
            return clickListener;
        }

        public DialogBuilder setClickListener(DialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public View.OnClickListener getMidClickListener() {
            return midClickListener;
        }

        public DialogBuilder setMidClickListener(View.OnClickListener midClickListener) {
            this.midClickListener = midClickListener;
            return this;
        }

        public boolean isTitleVisible() {
            return titleVisible;
        }

        public DialogBuilder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public boolean isCanceledOnTouchOutside() {
            return this.canceledOnTouchOutside;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public float getHeightRatio() {
            return heightRatio;
        }

        public DialogBuilder setHeightRatio(float heightRatio) {
            this.heightRatio = heightRatio;
            return this;
        }

        public float getWidthRatio() {
            return widthRatio;
        }

        public DialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public float getDimAmount() {
            return dimAmount;
        }

        /**
         * A negative value leaves the style's dim amount; a value from 0 to 1 replaces it.
         */
        public DialogBuilder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** Colour of the divider between the two buttons; 0 keeps the layout's. */
        public DialogBuilder setLineColor(int lineColor) {
            this.lineColor = lineColor;
            return this;
        }

        /** Whether the screen behind the dialog is blurred. */
        public DialogBuilder setBackgroundBlur(boolean backgroundBlur) {
            this.backgroundBlur = backgroundBlur;
            return this;
        }

        public int getTitleSize() {
            return titleSize;
        }


        public int getContentSize() {
            return contentSize;
        }

        public int getButtonSize() {
            return buttonSize;
        }

        /**
         * Each call makes a new dialog. Sizes, dim, blur, divider colour, texts and cancel flags
         * are copied at this point, while the listeners are read from this builder on every click,
         * so a listener set after build still takes effect.
         */
        public NormalDialog build() {
            return new NormalDialog(this);
        }
    }

    /**
     * 构造函数
     *
     * @param builder 对话框构造器
     */
    public NormalDialog(DialogBuilder builder) {
        this.builder = builder;
        this.context = builder.context;
        // NormalDialogStyle supplies the window defaults that the dim amount and the flags below
        // override.
        dialog = new Dialog(this.context, R.style.NormalDialogStyle);
        contentView = View.inflate(this.context, R.layout.widget_dialog_normal, null);
        // 获取控件
        titleView = (TextView) contentView.findViewById(R.id.dialog_normal_title);
        contentText = (TextView) contentView.findViewById(R.id.dialog_normal_content);
        leftButton = (Button) contentView.findViewById(R.id.dialog_normal_leftbtn);
        rightButton = (Button) contentView.findViewById(R.id.dialog_normal_rightbtn);
        midButton = (Button) contentView.findViewById(R.id.dialog_normal_midbtn);
        lineView = (TextView) contentView.findViewById(R.id.dialog_normal_line);
        // A minimum, not a fixed height: a 1920 px tall screen at the default 0.23 gives
        // (int)(441.6) = 441 px.
        contentView.setMinimumHeight((int) (ScreenUtils.getScreenHeight() * builder.getHeightRatio()));
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Takes the shorter screen side, so a 1080×1920 screen in either orientation gives
        // (int)(1080 × 0.65) = 702 px with the default ratio.
        layoutParams.width = (int) ((ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight() ?
                ScreenUtils.getScreenHeight() : ScreenUtils.getScreenWidth()) * builder.getWidthRatio());
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // The -1 default fails this test, so the style's dim amount is kept.
        if (builder.getDimAmount() >= 0) {
            layoutParams.dimAmount = builder.getDimAmount();
        }
        if (builder.backgroundBlur) {
            // ORs in the blur flag and keeps every flag already present in the window attributes.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        }
        dialogWindow.setAttributes(layoutParams);
        if (builder.lineColor != 0) {
            lineView.setBackgroundColor(builder.lineColor);
        }

        // 构建对话框
        applyBuilder(builder);
    }

    /**
     * 根据Builder来构建对话框
     *
     * @param builder 对话框构建器
     */
    private void applyBuilder(DialogBuilder builder) {
        // 对话框属性
        this.dialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        // With cancelable false, the back key no longer cancels the dialog.
        this.dialog.setCancelable(builder.isCancelable());
        // 标题是否可见
        if (builder.isTitleVisible()) {
            // Title visibility is set in both directions here, unlike the button visibilities
            // below.
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 显示单个按钮
        if (builder.isSingleButton()) {
            midButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        // 构建内容
        titleView.setText(builder.getTitle());
        titleView.setTextColor(builder.getTitleColor());
        titleView.setTextSize(builder.getTitleSize());
        contentText.setText(builder.getContent());
        contentText.setTextColor(builder.getContentColor());
        contentText.setTextSize(builder.getContentSize());
        leftButton.setText(builder.getLeftButtonText());
        leftButton.setTextColor(builder.getLeftButtonColor());
        leftButton.setTextSize(builder.getButtonSize());
        rightButton.setText(builder.getRightButtonText());
        rightButton.setTextColor(builder.getRightButtonColor());
        rightButton.setTextSize(builder.getButtonSize());
        midButton.setText(builder.getMidButtonText());
        midButton.setTextColor(builder.getMidButtonColor());
        midButton.setTextSize(builder.getButtonSize());
        // All three buttons share this object's onClick, and they are wired even while hidden.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        midButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a button whose listener is null does nothing when tapped, and the
        // dialog stays open. Example: a left tap with clickListener set calls
        // onLeftClick(leftButton, dialog), and the handler can use that Dialog to dismiss.
        int id = v.getId();
        if (id == R.id.dialog_normal_leftbtn && this.builder.getClickListener() != null) {
            this.builder.getClickListener().onLeftClick(leftButton, dialog);
        } else if (id == R.id.dialog_normal_rightbtn && this.builder.getClickListener() != null) {
            this.builder.getClickListener().onRightClick(rightButton, dialog);
        } else if (id == R.id.dialog_normal_midbtn && this.builder.getMidClickListener() != null) {
            // The middle listener gets only the button; to close the dialog from it, the caller
            // needs its NormalDialog reference and dismiss().
            this.builder.getMidClickListener().onClick(midButton);
        }
    }

    /**
     * 显示Dialog
     */
    public void show() {
        this.dialog.show();
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        this.dialog.dismiss();
    }
}
