/*
 * Edits a nickname and posts it as a UTF-8 JSON body to the server's adjust_info endpoint. The
 * request carries the global access token and the new nickname, plus the userid from the arguments
 * as a number when the member argument is true. A clear button appears only while the input holds
 * text, and saving empty input shows a message instead of sending. After a response the fragment
 * shows a success or failure message and navigates back, unless the fragment is no longer
 * attached.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickFragment extends BaseFragment {
	public static String TAG = "ChangeNickFragment";
	private View rootView ;
	private TextView backButton;
	private TextView titleView;
	private TextView rightButton;
	private EditText nickInput;
	private TextView clearButton;
	private String userId;
	/**
	 * Unboxed in changeNick; when it is true, userId must parse as a long.
	 */
	private Boolean isMember;

	public static ChangeNickFragment newInstance(Boolean member, String userid) {
		ChangeNickFragment fragment = new ChangeNickFragment();
		Bundle args = new Bundle();
		args.putBoolean("member", member);
		args.putString("userid", userid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isMember = getArguments().getBoolean("member");
		userId = getArguments().getString("userid");
		View plainview = inflater.inflate(R.layout.fragment_changenick, container, false);
		bindViews(plainview);
		return plainview;
	}

	public void bindViews(View v){
		rootView = v.findViewById(R.id.changenickView);
		backButton = (TextView) v.findViewById(R.id.title_back);
		titleView = (TextView) v.findViewById(R.id.title_text);
		titleView.setText("昵称");
		rightButton = (TextView) v.findViewById(R.id.title_right);
		rightButton.setText("保存");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setTextSize(15);
		ViewStyler.applyStyle(backButton);
		nickInput = (EditText) v.findViewById(R.id.input_nick);
		clearButton = (TextView) v.findViewById(R.id.input_delete);
		ViewStyler.applyStyle(clearButton);
		// Hidden at first because the input starts empty; the watcher below shows it while there
		// is text.
		clearButton.setVisibility(View.GONE);
		
		backButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		rootView.setOnClickListener(clickListener);
		nickInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				String nick = nickInput.getText().toString();
				// Empty input is rejected before any request, and focus returns to the field.
				if(TextUtils.isEmpty(nick)){
					showMessage("输入昵称为空，请重新输入！");
					nickInput.requestFocus();
				}else{
					changeNick(nick);
				}
				break;
			case R.id.input_delete:
				 // Clearing the text fires the watcher, which hides this button again.
				 nickInput.setText(""); 
				break;
			case R.id.changenickView://点击布局
				SystemUtil.hideKeyboard(getActivity());
				break;
			}
		}
	};

	public void changeNick(String nick){
		String url = AppConfig.accessServerUrl+ "account/user/adjust_info";
		JSONObject request = new JSONObject();
    	HttpRequester http = new HttpRequester();
    	StringEntity entity = null;
		try {
			// The token comes from the global AppConfig, not from the fragment arguments.
			request.put("accesstoken", AppConfig.accessToken);
			request.put("nickname", nick);
			if(isMember){
				// userId must be a decimal long here; the catch blocks below cover only JSON and
				// encoding errors.
				request.put("userid", Long.parseLong(userId));
			}
			entity = new StringEntity(request.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	http.post(getActivity(), url, entity, "text/html", new HttpResponseListener(){
			@Override
			public void onSuccess(String response) {
				// A response that arrives after the fragment has detached is passed to the base
				// handler and otherwise ignored.
				if (getActivity() == null) {
					super.onSuccess(response);
					return;
				}
				try {
					Log.d(TAG, response);
					JSONObject json = new JSONObject(response);
					if(json.getInt("ret") == 0){
						showMessage("修改成功!");
					}else {
						showMessage("修改失败!");
					}
					// Back navigation follows both the success and the failure message; only a
					// JSON parse error keeps the screen open.
					getActivity().onBackPressed();
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage("修改失败!");
				}
				// The base onSuccess runs on every path, including the early return above.
				super.onSuccess(response);
			}
    	});
	}
}
