/*
 * Shows a borderless dialog card about one user in a live room, built from a user id and room id
 * passed in its argument bundle. onCreateView reads those arguments, wires the close, report and
 * home-page actions, hides the report row when asked, and requests the user's info, whose reply
 * fills in the avatar, nickname and gender icon. onStart then sizes the window and turns off
 * dimming. The report action opens ComfirmReportFragment and the home-page action opens
 * UserInformationActivity, and both dismiss this dialog first.
 */
package com.melsadex.join.mobile.live.audience;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.UserInformationActivity;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.mobile.live.widget.CircleImageView;

public class AnchorFragment extends DialogFragment {
	private ImageView closeButton; 
	private CircleImageView headerImage;
	private LinearLayout reportLayout;
	private TextView nameText;
	private ImageView sexIcon;
	private Button homePageButton;
	private String anchorUserId;
	private UserInfoObject anchorInfo;
	private String roomId; 
	private boolean hideReport; 
	 
	@Override 
	public void onStart() {
		super.onStart(); 
		final Dialog dialog = getDialog(); 
		
		if (dialog != null) { 
			final int screenWidth; 
			DisplayMetrics metrics = new DisplayMetrics();   
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			screenWidth = metrics.widthPixels; 
			// Width is 80% of the display width, truncated toward zero: a 1080-pixel-wide screen
			// gives 864 pixels, while the height follows the content.
			dialog.getWindow().setLayout((int) (screenWidth * 0.80),
			WindowManager.LayoutParams.WRAP_CONTENT); 
			
			// no background dimming
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();  
			params.dimAmount = 0;  
			window.setAttributes(params); 
		}
	} 
	
	/**
	 * No hideReport flag is stored here, so onCreateView's default of false keeps the report row
	 * visible.
	 */
	public static AnchorFragment newInstance(String roomId, String toUserid) {
		AnchorFragment f = new AnchorFragment();
		Bundle bundle = new Bundle();
		// Stored with putSerializable but read back with getString in onCreateView, which works
		// because the stored value is a String.
		bundle.putSerializable("target_anchor_userid", toUserid);
		bundle.putSerializable("target_roomid", roomId);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Same keys as newInstance, plus the flag that onCreateView checks before hiding the report
	 * row.
	 */
	public static AnchorFragment newInstanceHideReport(String roomId, String toUserid, boolean hideReport) {
		AnchorFragment f = new AnchorFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("target_anchor_userid", toUserid);
		bundle.putSerializable("target_roomid", roomId);
		bundle.putBoolean("hideReport", hideReport);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window changes come before inflation because requestFeature must be called before the
		// dialog's content is set, or the platform throws.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		View view = inflater.inflate(R.layout.dialog_fragment_anchor, container,
				false);
		closeButton = (ImageView) view.findViewById(R.id.image_close);
		headerImage = (CircleImageView) view.findViewById(R.id.image_header);
		reportLayout = (LinearLayout) view.findViewById(R.id.layout_report);
		nameText = (TextView) view.findViewById(R.id.tv_name);
		sexIcon = (ImageView) view.findViewById(R.id.tv_icon_sex);
		homePageButton = (Button) view.findViewById(R.id.btn_home_page);
		
		// The listeners read roomId and anchorUserId only when clicked, so assigning those fields
		// after this call still works.
		bindClickListeners();
		
		roomId = getArguments().getString("target_roomid");
		anchorUserId = getArguments().getString("target_anchor_userid");
		hideReport = getArguments().getBoolean("hideReport", false);
		if (hideReport){
			reportLayout.setVisibility(View.GONE);
		}
		// Must run after anchorUserId is assigned, since the request is built from it.
		loadAnchorInfo();
		
		return view;
	}
	
	private void bindClickListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				dismiss(); 
			}
		});
		reportLayout.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// Closes this card first, then shows the report dialog on the same fragment
				// manager with only the user id.
				dismiss();
				ComfirmReportFragment comfirmReportFragment = ComfirmReportFragment.newInstance(anchorUserId);
				comfirmReportFragment.show(getFragmentManager(), "ComfirmReportFragment");
			}
		}); 
		homePageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(getActivity() , UserInformationActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("userid", anchorUserId);
				// A room id that is null, empty or "0" is left out, so the activity gets only the
				// type and user id.
				if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, "0")) {
					intent.putExtra("PARAM_ROOM_ID", roomId);
				}
				getActivity().startActivity(intent);
			}
		});
	}

	private void loadAnchorInfo(){
		LiveApiClient.getInstance().getUserInfo(1, anchorUserId, new JSONApiHelper.StringResponseListener() { 
			
			@Override
			public void onResponse(String response) {
				// On a null, unparsable or non-zero-ret response the views keep their inflated
				// defaults. A reply after the dialog is gone returns.
				if (getActivity() == null || response == null){
					return;
				}
				anchorInfo = JsonUtil.fromJson(response, UserInfoObject.class);
				if (anchorInfo == null || anchorInfo.ret != 0){
					return;
				}
				// Loads the 140 size of the icon into the circular avatar, and Glide keeps the
				// downloaded source on disk for reuse.
				Glide.with(getActivity()).load(anchorInfo.getIcon_url().getIcon_140())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(headerImage);
				
				nameText.setText(anchorInfo.getNick_name());
				// Only gender 1 gets the male icon, and every other value, unknown ones included,
				// gets the female icon.
				if (anchorInfo.getGender() ==1){
					sexIcon.setImageResource(R.drawable.live_icon_sex_male);
				}else{
					sexIcon.setImageResource(R.drawable.live_icon_sex_female);
				}
			}
		} ); 
	}
}
