/*
 * Collects a new family member's username, nickname, gender and birthday, then creates the account
 * on the access server. The access token and home id come from the arguments set in newInstance. A
 * text watcher enables the apply button only while both text fields are filled. Moving focus away
 * from the username runs an availability check, and apply validates the name locally and then runs
 * the same check with account creation chained to a ret of 0. addAccount sends the MD5 of a random
 * six-digit initial password and, on success, offers to log in with it. Errors shown through
 * showMessage close the activity, while showAutoTip errors leave the form open for correction.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountFragment extends BaseFragment {
	public final String TAG = AddAccountFragment.class.getSimpleName();
	/**
	 * Zero means no home id was supplied, and submit refuses to proceed in that case.
	 */
	private int homeId = 0;
	private String accessToken = "";
	private TextView backButton;
	private TextView titleView;
	private EditText usernameInput;
	private EditText nicknameInput;
	private TextView genderView;
	private TextView birthdayView;
	private TextView infoView;
	private Button applyButton;
	private View rootView;
	/**
	 * Set by the dialog's positive button and read and cleared by dateSetListener, so only a
	 * confirmed pick writes the birthday.
	 */
	public Boolean dateConfirmed = false;
    /**
     * Index 0 and 1 are both the wheel selection and the order behind the gender codes "1" and "2"
     * sent in addAccount.
     */
    public String[] genderOptions = {"男", "女"};

	public static AddAccountFragment newInstance(String accessToken, int homeId) {
		AddAccountFragment fragment = new AddAccountFragment();
		Bundle args = new Bundle();
		args.putInt("homeid", homeId);
		args.putString("accesstoken", accessToken);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must exist, which means the fragment has to be built through newInstance.
		accessToken = getArguments().getString("accesstoken");
		homeId = getArguments().getInt("homeid");
		View plainview = inflater.inflate(R.layout.fragment_addaccount, container, false);
		bindViews(plainview);
		return plainview;
		
	}

	private void bindViews(View v) {
		backButton = (TextView) v.findViewById(R.id.title_back);
		// INVISIBLE hides the back button but keeps its space in the title bar.
		backButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) v.findViewById(R.id.title_text);
		titleView.setText("填写信息");
		usernameInput = (EditText) v.findViewById(R.id.input_username);
		nicknameInput = (EditText) v.findViewById(R.id.input_nickname);
		genderView = (TextView) v.findViewById(R.id.gender);
		birthdayView = (TextView) v.findViewById(R.id.birthday);
		applyButton = (Button) v.findViewById(R.id.apply_family);
		infoView = (TextView) v.findViewById(R.id.info);
		rootView = v.findViewById(R.id.addaccountView);
		
		usernameInput.addTextChangedListener(textWatcher);
		nicknameInput.addTextChangedListener(textWatcher);
		usernameInput.setOnFocusChangeListener(focusListener);
		genderView.setOnClickListener(clickListener);
		birthdayView.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);
		// Taps on the background reach the click listener, which hides the soft keyboard.
		rootView.setOnClickListener(clickListener);
	}
	
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String usernameStr = usernameInput.getText().toString();
			if (!hasFocus) {
				// The check runs only when the name is non-empty and no result is on display;
				// because the watcher hides the result on each username edit, an edited name is
				// checked again on the next focus loss and an unchanged one is not.
				if (!TextUtils.isEmpty(usernameStr) && infoView.getVisibility() != View.VISIBLE) {
					checkUsernameAvailable(usernameStr, false);
				}
			}
		}
	};
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String usernameStr = usernameInput.getText().toString();
			String nicknameStr = nicknameInput.getText().toString();
			// This is how the watcher tells which field changed; if the nickname holds the same
			// text as the username, a nickname edit also hides the result.
			if (s.toString().equals(usernameStr)) {
				infoView.setVisibility(View.INVISIBLE);
			}
			// The button is disabled and greyed while either field is empty, and it takes the
			// theme colour once both have text.
			if (TextUtils.isEmpty(usernameStr) || TextUtils.isEmpty(nicknameStr)) {
				applyButton.setTextColor(getResources().getColor(R.color.color_6));
				applyButton.setEnabled(false);
			} else {
				applyButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				applyButton.setEnabled(true);
			}
		}
	};
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.birthday:
				Calendar c = Calendar.getInstance();
				// The picker opens at 1970-01-01 unless the birthday text holds a parsable date.
				int maxYear = 1970;
				int maxMonth = 1;
				int maxDay = 1;
				String maxDateStr = birthdayView.getText().toString();
				// The "0000-00-00" placeholder and text with fewer than three parts keep the
				// defaults; "1985-7-3" opens the picker at 1985, July, 3rd.
				if (!maxDateStr.equals("0000-00-00") && maxDateStr.split("-").length >=3) {
					maxYear = Integer.valueOf(maxDateStr.split("-")[0]);
					maxMonth = Integer.valueOf(maxDateStr.split("-")[1]);
					maxDay = Integer.valueOf(maxDateStr.split("-")[2]);
				}
				final DatePickerDialog dialog = new DatePickerDialog(
		                new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
		                dateSetListener,
		                maxYear,
			             	maxMonth - 1,
		                maxDay);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				DatePicker datePicker = dialog.getDatePicker();
				Calendar minDate = Calendar.getInstance();
				minDate.set(0, 0, 0);
				datePicker.setMinDate(minDate.getTimeInMillis());
				// Dates after the moment the dialog opens cannot be picked.
				datePicker.setMaxDate(c.getTimeInMillis());
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dateConfirmed = true;
							// The flag is set first, then the press is forwarded to the dialog's
							// own handler so it reports the picked date to dateSetListener, which
							// now accepts it.
							dialog.onClick(dialogInterface, which);
						} 
					});    
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface arg0, int arg1) {
							// Cancelling leaves the flag false, so the birthday text stays as it
							// was.
							dateConfirmed = false;
						} 
					});    
				dialog.show();
				break;
			case R.id.gender:
				// Any text other than "男" (male), including the initial one, preselects index 1.
				int genderIndex  = !genderView.getText().toString().equals("男")? 1 : 0;
				showGenderDialog(genderOptions, genderIndex);
				break;
			case R.id.apply_family:
				submit();
				break;
			case R.id.addaccountView://点击布局
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				}
				break;
			}
			
		}
	};
	
	public void showAutoTip(String msg) {
		// Auto-tip dialogs leave the activity open, unlike showMessage.
		MessageDialog dialog = MessageDialog.newInstance(106, msg);
		dialog.show(getFragmentManager(), "autotipDialog");
	}
	
	@Override
	public void showMessage(String msg) {
		MessageDialog dialog = MessageDialog.newInstance(105, msg);
		dialog.show(getFragmentManager(), "tipDialog");
		// Any button closes the hosting activity. Every message shown this way ends the flow.
		dialog.setListener(new DialogCallback() {
				@Override
				public void onButtonClick(int type) {
					getActivity().finish();
				}
			});
	}
	
	/**
	 * addaccount is true only on the submit path, where a positive check goes on to create the
	 * account.
	 */
	private void checkUsernameAvailable(String username, final Boolean addaccount) {
		String legal = AppConfig.accessServerUrl + "account/user/name_is_uniqueness?"
				 + "accesstoken=" + accessToken + "&username=" + Uri.encode(username);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, legal, null, new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String result) {
				if (result != null) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						// A ret of 0 means the name is free; any other value marks it taken and
						// sends focus back to the input.
						if (json.getInt("ret") == 0){
							infoView.setVisibility(View.VISIBLE);
							infoView.setText("用户名可用");
							if (addaccount) {
								addAccount();
							}
						} else {
							infoView.setVisibility(View.VISIBLE);
							infoView.setText("用户名不可用");
							usernameInput.requestFocus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showAutoTip("服务器返回数据异常！");
					}
				} else {
					// A null result is reported as a connection failure, and through showMessage
					// this closes the activity.
					showMessage("无法连接服务器！");
				}
			}
	    });
	}
	
	private void submit() {
		// Both values come from the arguments; without them the flow ends here, since showMessage
		// finishes the activity.
		if (TextUtils.isEmpty(accessToken) || homeId == 0) {
			showMessage("二维码获取信息不足！");
			return;
		}
		
		String usernameStr = usernameInput.getText().toString();
		String nicknameStr = nicknameInput.getText().toString();
		if (TextUtils.isEmpty(usernameStr)) {
			showAutoTip("用户名不能为空！");
		} else if (TextUtils.isEmpty(nicknameStr)) {
			showAutoTip("昵称不能为空！");
		} else {
			// Invalid names have already shown a tip here, and the form stays for a correction.
			if(!isValidUsername(usernameStr)) {return;}
			// Passing true means the account is created only after the server confirms that the
			// name is free.
			checkUsernameAvailable(usernameStr, true);
		}
	}
	
	private static String generateInitialPassword() {
		// nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, so 4217 becomes
		// "004217".
		return String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
	}

	private void addAccount() {
		final String initialPwd = generateInitialPassword();
		String api = AppConfig.accessServerUrl + "account/user/add";
		RequestParams param = new RequestParams();
		param.put("username", usernameInput.getText().toString());
		param.put("homeid", "" + homeId);
		param.put("nickname", nicknameInput.getText().toString());
		param.put("iconid", "1");
		// Any text other than "男" (male) is sent as code "2".
		param.put("gender", genderView.getText().toString().equals("男") ? "1" : "2");
		// The birthday goes out exactly as displayed, without zero padding, such as "1985-7-3".
		param.put("birthday", birthdayView.getText().toString());
		// Only the MD5 hash is sent; the plain password is kept for the dialog text and the login
		// intent.
		param.put("pwd",  SystemUtil.md5(initialPwd));
		param.put("accesstoken", accessToken);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, api, param, new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String result) {
				if (result != null) {
					Log.i(TAG+"addCount", result);
					JSONObject json;
					try {
						json = new JSONObject(result);
						if (json.getInt("ret") == 0){
							Long userId = json.getLong("user_id");
							MessageDialog dialog = MessageDialog.newInstance(100);
							dialog.show(getFragmentManager(), "clearcache");
							// Running the pending show transaction now attaches the dialog before
							// its texts, visibilities and listener are set below.
							getFragmentManager().executePendingTransactions();
							dialog.setTexts("新成员添加成功，初始密码为" + initialPwd + "，是否立即登录？", "否", "", "是");
							dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
							dialog.setListener(new DialogCallback() {
					    		@Override
					    		public void onButtonClick(int type) {
									if (type == 102) {//否,关闭成员添加
										getActivity().finish();
									} else if (type == 104) {
										// LoginActivity receives the new username and the plain
										// initial password as extras, and this activity is then
										// finished.
										Intent intent = new Intent(getActivity(), LoginActivity.class);
										intent.putExtra("username", usernameInput.getText().toString());
										intent.putExtra("pwd", initialPwd);
									    startActivity(intent);
									    getActivity().finish();//关闭成员添加
									}
					    		}
					    	});
						} else {
							// The server's ret_msg is appended to the failure text, and
							// showMessage then closes the activity.
							showMessage("添加失败:" +json.getString("ret_msg"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage("添加失败");
					}
				}
			}
		});		
	}
	
	 /**
	  * Accepts a letter followed by letters, digits or underscores, 4 to 14 characters long:
	  * "a_12" passes, "1abc" fails the pattern and "abc" fails the length; each failure shows its
	  * own tip.
	  */
	 boolean isValidUsername(String username){
		 if(Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]*$", username)){
			 if(username.length() < 4){
				 showAutoTip("用户名不能少于4个字符");
				 return false;
			 }else if(username.length() > 14){
				 showAutoTip("用户名不能超过14个字符");
				 return false;
			 } else {
				 return true;
			 }
		 } else {
			 showAutoTip("用户名必须以字母开头且只能包含字母数字下划线");
			 return false;
		 }
	}
	 
	 DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {   
		    @Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		       if (dateConfirmed) {
				// Adding one converts the zero-based month; July 3rd 1985 is written "1985-7-3", a
				// form the birthday click handler parses back.
				birthdayView.setText(year + "-" + (month+1) + "-" + day);
				dateConfirmed = false;
		       }
		    }
	};
	
	private void showGenderDialog(String[] txts, int sel) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown first so the custom layout set on its window replaces the default
		// alert content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView ok = (TextView)window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView)window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView)window.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(txts));
		wheelView.setSeletion(sel);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				int selpos = wheelView.getSeletedIndex();
				// The bounds check keeps a wheel index outside the two options from reaching the
				// array.
				if (selpos < genderOptions.length) {
					genderView.setText(genderOptions[selpos]);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
}
