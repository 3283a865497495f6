/*
 * Builds dialogs for the UI. showWheelDialog shows a bottom-anchored wheel picker right away and
 * reports the chosen index through OnWheelSelectListener when the OK view is tapped. The two
 * loading-dialog factories inflate a layout, take its dialog_view as content with the
 * loading_dialog style, and return the dialog without showing it, so the caller decides when to
 * show and dismiss it.
 */
package com.melsadex.join.homed.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.widget.WheelView;

import java.util.List;

public class DialogUtil
{
	/**
	 * Called with the index the wheel shows at the moment OK is tapped.
	 */
	public interface OnWheelSelectListener{
         public void onItemSelected(int index);
    }
	public static void showWheelDialog(Context context,String title,List<String> items,int defaultIndex,final OnWheelSelectListener listener){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView on the window. An AlertDialog installs its own
		// default layout when first shown, which would replace a content view set earlier.
		dialog.show();
		
		Window windows = dialog.getWindow();
		windows.setContentView(R.layout.dialog_mycenter);
		windows.setGravity(Gravity.BOTTOM);
		windows.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// OK is tinted with the app theme colour. The dialog_cancel view only displays the title
		// here and gets no click handler.
		TextView okText = ((TextView) windows.findViewById(R.id.dialog_ok));
		TextView cancelText = ((TextView) windows.findViewById(R.id.dialog_cancel));
		okText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
		cancelText.setText(title);
		final WheelView wheelView = (WheelView) windows.findViewById(R.id.wheel_view);
		wheelView.setItems(items);
		// The wheel starts at defaultIndex.
		wheelView.setSeletion(defaultIndex);
		okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed first, then the listener, if there is one, gets the
				// selected index; with a null listener, OK only closes the dialog.
				dialog.cancel();
				if(null!=listener){
					listener.onItemSelected(wheelView.getSeletedIndex());
				}
			}
		});
		
		
	}
	/**
	 * 创建对话框
	 */
	public static Dialog createLoadingDialog(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v  = inflater.inflate(R.layout.layout_loading_dialog, null);
		// The view with id dialog_view, not the inflated root, becomes the dialog content, sized
		// to wrap its content.
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
		// 自定义Dialog布局设置大小
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key and touches outside the dialog both dismiss it.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;

	}

	/**
	 * 创建带有文字的对话框
	 */
	public static Dialog createLoadingDialogWithText(Context context,String title){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v  = inflater.inflate(R.layout.dialog_loading_and_text, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
		// The text passed in as title goes into tv_loading_tip, under the loading indicator.
		TextView textView = (TextView) v.findViewById(R.id.tv_loading_tip);
		textView.setText(title);
		// 自定义Dialog布局设置大小
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;

	}

}
