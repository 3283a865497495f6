/*
 * Shows a dialog at the bottom of the screen, with an optional title, a column of option buttons
 * and a bottom button that only dismisses. ActionSheetBuilder holds the settings and their
 * defaults. build() passes the builder to the constructor, which creates the Dialog, sizes its
 * window and sets up the bottom button from values it reads once, at that point. Title, button
 * styling and the option buttons are applied only in refreshViews, which runs from setItems, so
 * setItems has to be called before show for them to appear. The builder stays referenced, so the
 * item listener is looked up at click time.
 */
package com.melsadex.join.mobile.live.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.mobile.live.R;

import java.util.ArrayList;

/**
 * 底部点击对话框
 */
public class ActionSheetDialog {
    private Context context;
    private ActionSheetBuilder builder;
    private Dialog dialog;
    private View contentView;
    private TextView titleView;
    private LinearLayout buttonContainer;
    private Button bottomButton;

    /**
     * Null until setItems runs and never null afterwards; refreshViews dereferences it, which is
     * why refreshViews is reached only through setItems.
     */
    private ArrayList<String> items;
    /**
     * Set to the tapped option's index just before the item listener is called; it stays 0 until
     * the first tap.
     */
    private int selectedIndex;

    /**
     * 对话框构建器，主要将Dialog所需参数进行封装
     */
    public static class ActionSheetBuilder{
        private boolean titleVisible; // 标题是否可见
        private int titleHeight; // 标题高度
        private String title; // 标题内容
        private int titleColor; // 标题文字颜色
        private float titleSize; // 标题大小
        private DialogItemListener itemListener; // 菜单项的点击事件
        private int buttonHeight; // 按钮高度
        private float widthRatio; // 对话框宽度比例
        private int buttonTextColor; // 按钮文字颜色
        private float buttonTextSize; // 按钮文字大小
        private String bottomText; // 底部文字
        private boolean canceledOnTouchOutside; // 触摸屏幕外部是否取消
        private Context context; // 上下文

        /**
         * 构造函数
         * @param context 上下文
         */
        public ActionSheetBuilder(Context context) {
            this.context = context;
            // 默认值
            this.titleVisible = false;
            // Kept in dp and converted to px in refreshViews, unlike buttonHeight, which is stored
            // already in px.
            this.titleHeight = 65;
            this.title = "请选择";
            this.titleColor = context.getResources().getColor(R.color.black_light);
            // Text sizes go to TextView.setTextSize(float), which takes sp.
            this.titleSize = 13;
            this.itemListener = null;
            // buttonHeight always holds pixels, because both this default and setButtonHeight
            // convert from dp, so getButtonHeight returns px.
            this.buttonHeight = DensityUtil.dpToPx(45);
            this.widthRatio = 0.92f;
            this.buttonTextColor = context.getResources().getColor(R.color.black_light);
            this.buttonTextSize = 14;
            this.bottomText = "取消";
            canceledOnTouchOutside = true;
        }

        public boolean isTitleVisible() {
            return titleVisible;
        }

        public ActionSheetBuilder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public int getTitleHeight() {
            return titleHeight;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public float getTitleSize() {
            return titleSize;
        }

        public DialogItemListener getItemListener() {
            return itemListener;
        }

        public ActionSheetBuilder setItemListener(DialogItemListener itemListener) {
            this.itemListener = itemListener;
            return this;
        }

        public int getButtonHeight() {
            return buttonHeight;
        }

        public ActionSheetBuilder setButtonHeight(int buttonHeight) {
            // Takes dp and stores px; passing a value that is already in pixels converts it a
            // second time.
            this.buttonHeight = DensityUtil.dpToPx(buttonHeight);
            return this;
        }

        public float getWidthRatio() {
            return widthRatio;
        }

        /**
         * A fraction of the screen width, read once in the ActionSheetDialog constructor; changing
         * it after build has no effect on that dialog.
         */
        public ActionSheetBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public int getButtonTextColor() {
            return buttonTextColor;
        }

        public ActionSheetBuilder setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public float getButtonTextSize() {
            return buttonTextSize;
        }

        public ActionSheetBuilder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public String getBottomText() {
            return bottomText;
        }

        public ActionSheetBuilder setBottomText(String bottomText) {
            this.bottomText = bottomText;
            return this;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public ActionSheetBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder, so later setter calls still reach
         * built dialogs wherever they read the builder again, in refreshViews or on a click.
         */
        public ActionSheetDialog build(){
            return new ActionSheetDialog(this);
        }
    }

    /**
     * Reads bottomText, widthRatio and canceledOnTouchOutside now; the other builder values are
     * read later, by refreshViews and createButton.
     */
    public ActionSheetDialog(ActionSheetBuilder builder){
        this.builder = builder;
        this.context = builder.context;
        dialog = new Dialog(context, R.style.bottomDialogStyle);
        contentView = View.inflate(context, R.layout.widget_bottom_dialog, null);
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // With a 1080 px wide screen and the default 0.92 this gives (int)(1080 × 0.92) = 993 px;
        // gravity puts the window at the bottom edge.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * builder.getWidthRatio());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);

        // 获取基本视图
        titleView = (TextView) contentView.findViewById(R.id.action_dialog_title);
        buttonContainer = (LinearLayout) contentView.findViewById(R.id.action_dialog_linearlayout);
        bottomButton = (Button) contentView.findViewById(R.id.action_dialog_botbtn);
        bottomButton.setText(builder.getBottomText());
        // The bottom button only dismisses the dialog; no listener is told about the tap.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
    }

    /**
     * 刷新视图
     */
    private void refreshViews(){
        // 显示标题
        if (builder.isTitleVisible()){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.getTitle());
            titleView.setTextColor(builder.getTitleColor());
            titleView.setTextSize(builder.getTitleSize());
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.height = DensityUtil.dpToPx(builder.getTitleHeight());
            titleView.setLayoutParams(titleParams);
            // The title takes the top background only when option buttons follow it; with no items
            // it stands alone and takes the single background.
            if (items.size() != 0){
                titleView.setBackgroundResource(R.drawable.selector_widget_actiondialog_top);
            } else
                titleView.setBackgroundResource(R.drawable.selector_widget_actiondialog_single);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // 设置底部按钮
        bottomButton.setTextColor(builder.getButtonTextColor());
        bottomButton.setTextSize(builder.getButtonTextSize());
        // The bottom button's params are rebuilt on each setItems call; topMargin 10 is in pixels,
        // because LayoutParams margins are not converted from dp.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT , builder.getButtonHeight());
        buttonParams.topMargin = 10;
        bottomButton.setLayoutParams(buttonParams);

        // 根据item数量设置显示内容
        if (items.size() == 1){
            // 只有一项
            Button button = createButton(items.get(0), 0);
            // With a title above it, a lone option closes the group and takes the bottom
            // background; without a title it is the whole group and takes the single one.
            if (builder.isTitleVisible())
                button.setBackgroundResource(R.drawable.selector_widget_actiondialog_bottom);
            else
                button.setBackgroundResource(R.drawable.selector_widget_actiondialog_single);
            buttonContainer.addView(button);
        } else if (items.size() > 1){
            // Backgrounds follow each option's place in the group. With a title, every option
            // except the last is middle and the last is bottom; without one, the first is top. For
            // three items and no title that gives top, middle, bottom, and with a title middle,
            // middle, bottom; an empty list adds nothing.
            for (int i = 0; i < items.size(); i++){
                Button button = createButton(items.get(i), i);
                if (builder.isTitleVisible()){
                    if (i == items.size() - 1)
                        button.setBackgroundResource(R.drawable.selector_widget_actiondialog_bottom);
                    else
                        button.setBackgroundResource(R.drawable.selector_widget_actiondialog_middle);
                } else {
                    if (i == 0)
                        button.setBackgroundResource(R.drawable.selector_widget_actiondialog_top);
                    else if (i == items.size() -1)
                        button.setBackgroundResource(R.drawable.selector_widget_actiondialog_bottom);
                    else
                        button.setBackgroundResource(R.drawable.selector_widget_actiondialog_middle);
                }
                buttonContainer.addView(button);
            }
        }
    }

    /**
     * 创建按钮
     * @param text 文字
     * @param tag 索引
     * @return Button对象
     */
    private Button createButton(String text, int tag){
        final Button button = new Button(context);
        button.setText(text);
        // The tag holds the option's index in items, so the click handler below can report it.
        button.setTag(tag);
        button.setTextColor(builder.getButtonTextColor());
        button.setTextSize(builder.getButtonTextSize());
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, builder.getButtonHeight()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no item listener a tap does nothing. The dialog is not dismissed in either
                // case, so the listener has to call dismiss if the sheet should close.
                if (builder.getItemListener() != null) {
                    // The tag was set to an int index in createButton, so toString followed by
                    // parseInt gives back the same value, e.g. 2 becomes "2" and then 2.
                    selectedIndex = Integer.parseInt(button.getTag().toString());
                    builder.getItemListener().onItemClick(button, selectedIndex);
                }
            }
        });
        return button;
    }

    /**
     * 设置按钮内容
     * @param items 字符串列表
     */
    public void setItems(ArrayList<String> items){
        // 先清空
        int childCount = buttonContainer.getChildCount();
        // Removes every child after index 0, so option buttons added by an earlier call do not
        // pile up; the first child is left in place.
        if (childCount > 1) {
            buttonContainer.removeViewsInLayout(1, childCount - 1);
        }
        // Null becomes an empty list, so refreshViews adds no options. A non-null list is kept by
        // reference, not copied.
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
        // 再刷新
        refreshViews();
    }

    /**
     * 显示Dialog
     */
    public void show(){
        // Shows what setItems last built; without a prior setItems call, the builder's title and
        // option settings have not been applied.
        this.dialog.show();
    }

    /**
     * 关闭Dialog
     */
    public void dismiss(){
        this.dialog.dismiss();
    }
}
