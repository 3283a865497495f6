/*
 * Shows a no-network notice with a button that opens the system settings. It is visible only while
 * NetworkUtil reports network type 0. A connectivity broadcast receiver, registered in the
 * constructor and again on re-attach, updates the visibility as the network changes, and detaching
 * unregisters it.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.mobile.R;

public class NetworkNoticeView extends LinearLayout{
	Button settingButton;
	TextView iconView;
	BroadcastReceiver networkReceiver;
	boolean receiverRegistered;
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The flag stops the receiver from being registered twice. The constructor already
		// registers it, so only a re-attach after onDetachedFromWindow registers it again.
		if(!receiverRegistered&&networkReceiver!=null){
			getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered=true;
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		if(receiverRegistered){
			getContext().unregisterReceiver(networkReceiver);
			receiverRegistered=false;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView,int visibility){
		super.onVisibilityChanged(changedView, visibility);
		if(NetworkUtil.getNetworkType(getContext())!=0)
			NetworkNoticeView.this.setVisibility(View.GONE);
		else
			NetworkNoticeView.this.setVisibility(View.VISIBLE);
	}
	
	public NetworkNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.network_tips,this,true);
		
		settingButton=(Button)findViewById(R.id.to_setting);
		iconView=(TextView)findViewById(R.id.no_network_icon);
		ViewStyler.applyStyle(iconView);
		
		GradientDrawable gd=new GradientDrawable();
		gd.setCornerRadius(15);
		// If the theme color resource cannot be resolved, the stroke and button text fall back to
		// the homed_theme0 color.
		try{
			gd.setStroke(1, getResources().getColor(AppConfig.themeColorRes));
			settingButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		} catch (Exception e) {
			gd.setStroke(1, getResources().getColor(R.color.homed_theme0));
			settingButton.setTextColor(getResources().getColor(R.color.homed_theme0));
		}
		settingButton.setBackgroundDrawable(gd);
		settingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				getContext().startActivity(intent);
			}
		});
		
		// Only the no-network case is set here. Otherwise the visibility from the layout stays
		// until a broadcast or a visibility change arrives.
		if(NetworkUtil.getNetworkType(context)==0)
			NetworkNoticeView.this.setVisibility(View.VISIBLE);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Runs on each connectivity change and hides the notice whenever the network type is
		// anything but 0.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d("NetworkNoticeView", "onReceive action=" + action);
				if(NetworkUtil.getNetworkType(context)!=0)
					NetworkNoticeView.this.setVisibility(View.GONE);
				else
					NetworkNoticeView.this.setVisibility(View.VISIBLE);
			}
		};
		context.registerReceiver(networkReceiver, filter);
		receiverRegistered=true;
	}
	
}
