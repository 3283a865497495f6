/*
 * Hosts the programme screen. When the "type" extra is 2 it places a VideoFragment2 in
 * fragment_program, built from "typeid" and "label" when typeid is non-zero, or from "label" alone
 * otherwise. Any other type leaves the container empty.
 */
package com.melsadex.join.homed.mobile.media;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

@Route(path = "/activity/program")
public class ProgramActivity extends BaseActivity {
	public static String TAG = "ProgramActivity";
	
	/**
	 * Static, so these values outlive the activity; onBackPressed resets both to empty strings
	 * after the base back handling.
	 */
	public static String pageTitle = "";
	public static String pageSubtitle = "";

	private int type = 0;
	private int label = 0;
	private int typeId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
        type = getIntent().getIntExtra("type", 0);
		label = getIntent().getIntExtra("label", 0);
        typeId = getIntent().getIntExtra("typeid", 0);
        if(type == 2) {
			if(typeId!=0){
				VideoFragment2 videoFragment = VideoFragment2.newInstance(typeId, label);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, videoFragment).commit();
			}else{
				VideoFragment2 videoFragment = VideoFragment2.newInstance(label);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, videoFragment).commit();
			}
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pageTitle = "";
		pageSubtitle = "";
	}
}
