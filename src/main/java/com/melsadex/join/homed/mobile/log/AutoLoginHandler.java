/*
 * Logs a user in, either from the newest account in the local user database or from credentials
 * the caller passes, and reports the outcome once through LoginCallback. On a successful login it
 * chains four asynchronous steps: the login request, then onLoginSuccess (fetches global rights
 * and checks allowed work periods), then loadThemeColor, then loadTypeList. Only that last step
 * reports state 3. Along the way it writes shared static state in AppConfig (accessToken, iconUrl,
 * loginState, currentTheme, homeName) and in PreferenceStore. Every failure path reports state 1
 * instead and stops the chain.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.view.Gravity;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.PreferenceStore;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class AutoLoginHandler {
	
	private String TAG = "AutoLoginHandler";
	private LoginCallback callback;
	private Context context;
	
	public AutoLoginHandler() {}
	
	/**
	 * Takes the context from MobileApplication.appContext rather than from the caller. Only this
	 * constructor sets context and callback.
	 */
	public AutoLoginHandler(LoginCallback callback) {
		this.context = MobileApplication.appContext;
		this.callback = callback;
	}
	
	/**
	 * Implementations are optional: every report in this class first checks that callback is not
	 * null.
	 */
	public interface LoginCallback{
		/**
		 * 
		 * @param state 1:登录失败，2:需要验证，3:成功,4:不能自动登陆
		 */
		void onLoginResult(int state,String username,String password);
	}

	/**
	 * The "autologin" preference is read as true when it was never stored. So auto-login is
	 * attempted unless it was explicitly switched off, and state 4 is reported only when it is off
	 * or no user is stored.
	 */
	public void autoLogin(){
		List<UserInfo> userInfoList = dbHelper.getInstance(context).getAllUsers();
		
		boolean autoLogin = context.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).getBoolean("autologin", true);
		
		if (!autoLogin || userInfoList ==null || userInfoList.size() == 0) {
			if (callback != null) {
				callback.onLoginResult(4,null,null);
			}
			
			return;
		}
		
		// Takes the last entry of getAllUsers. Its stored token is passed to login as the password
		// argument, so it is MD5-hashed and sent like a typed password.
		UserInfo lastUserInfo = userInfoList.get(userInfoList.size()-1);
		login(lastUserInfo.getName(), lastUserInfo.getToken());
	}
	
	public void login(final String username,final String password){
		// Without a network no request is made and no stored data is touched. The caller gets
		// state 1 with null credentials.
		if(!NetworkUtils.isNetworkAvailable()){
			ToastUtils.show(Gravity.CENTER,context, context.getResources().getString(R.string.network_disconnection));
			if (callback != null) {
				callback.onLoginResult(1,null,null);
			}
			return;
		}


		// clear() wipes the whole store, including any earlier login info, before the new request
		// is even sent. Only the MD5 of the password survives until a later success saves the new
		// login info.
		PreferenceStore.getInstance(context).clear();
		PreferenceStore.getInstance(context).putString("password", SystemUtil.md5(password));
		PreferenceStore.getInstance(context).commit();
		
		// 区分账号类型：手机号为3，其他为2
		int account_type = 2;
		// 手机号正则表达式
		String regex = "^1[0-9]{10}$";
		// The pattern is "1" followed by exactly ten digits. For example, "13800000000" gives type
		// 3, while "+8613800000000" or "12345" give type 2.
		if (Pattern.matches(regex, username))
			account_type = 3;
		
		// 用户登录
		ApiClient.getInstance().login(context, "yuj", account_type, username, password,"", Logininfo.class, new ServiceHelper.ResponseCallback<Logininfo>() {
			@Override
			public void onResponse(boolean success, Logininfo response) {

                // A null response is treated as a lost connection. State 1 is reported with null
                // credentials, unlike the ret-code failures below, which pass the credentials
                // back.
                if (response == null) {
                    ToastUtils.show(Gravity.CENTER,context, context.getResources().getString(R.string.network_disconnection));
                    if (callback != null) {
                        callback.onLoginResult(1, null, null);
                    }

                    return ;
                }
				
				// Only ret 0 continues the chain. Codes 9220 and 9102 report state 2 with the
				// credentials so the caller can start verification. Every other code reports state
				// 1.
				if (response.getRet() == 0) {
					onLoginSuccess(response);
				}else if(response.getRet() == 9220 || response.getRet() == 9102){
					ToastUtils.show(Gravity.CENTER,context, "登录密码已被锁定，请先通过验证");
					if (callback != null) {
						callback.onLoginResult(2,username,password);
					}
				}else if(response.getRet() == 9201) {
					ToastUtils.show(Gravity.CENTER,context, "用户名或密码错误，请重新输入");
					if (callback != null) {
						callback.onLoginResult(1,username,password);
					}
				}else if(response.getRet() == 9041) {
					ToastUtils.show(Gravity.CENTER,context, "用户名或密码错误，请重新输入");
					if (callback != null) {
						callback.onLoginResult(1,username,password);
					}
				}else if(response.getRet() == 9205) {
					ToastUtils.show(Gravity.CENTER,context, "登录失败，请稍后重试");
					if (callback != null) {
						callback.onLoginResult(1,username,password);
					}
				}else if(response.getRet() == 9243){
					ToastUtils.show(Gravity.CENTER,context, "登录密码已被锁定，30分钟后自动解锁");
					if (callback != null) {
						callback.onLoginResult(1,username,password);
					}
				}else{
					
					ToastUtils.show(Gravity.CENTER,context, "登录失败：" + response.getRet());
					if (callback != null) {
						callback.onLoginResult(1,username,password);
					}
				}

			}
		});

	}
	
	private void onLoginSuccess(final Logininfo logininfo) {

		// The previous token is kept so that each refusal below can restore it. The new token is
		// installed before the rights request.
		final String previousToken = AppConfig.accessToken;
		AppConfig.accessToken = logininfo.getAccess_token();
		final PreferenceStore sp = PreferenceStore.getInstance(context);
		// 获取全局权限
		ApiClient.getInstance().getGlobalRight(logininfo.getAccess_token(), logininfo.getUser_id(), new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
                // null for a null or unreadable answer
                GlobalRightObject globalRightObject = JsonUtil.fromJson(response, GlobalRightObject.class);

                if(globalRightObject == null){
                    AppConfig.accessToken = previousToken;
                    ToastUtils.show(Gravity.CENTER,context, context.getResources().getString(R.string.network_disconnection));
                    if (callback != null) {
                        callback.onLoginResult(1, null, null);
                    }
                    return;
                }

				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so now_day is 0 to 6. now_minute counts
				// minutes since midnight; for example, 14:30 gives 14*60+30 = 870.
				int now_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;// 当前日期
				int now_minute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE); // 当前分钟

				// A null or empty work-time list means login is allowed at any time, so the
				// success state is written straight away.
				if (globalRightObject.getWorktimeList() == null || globalRightObject.getWorktimeList().size() == 0) {
					// 将登陆状态置为1，增加全局用户权限
					sp.putInt("login", 1);
					sp.putInt("identity", 1);

					sp.saveLoginInfo(logininfo);
					
					AppConfig.iconUrl = logininfo.getIcon_url().getIcon_140();
					
					AppConfig.loginState = 1;
				}else {
					List<GlobalRightObject.WorktimeItem> selectWorktimes = globalRightObject.getWorktimeList();
					
					boolean state = false;
					for (GlobalRightObject.WorktimeItem worktimeItem : selectWorktimes) {
						// A day value of 0 matches every day. Periods include both ends: a period
						// from 480 to 1080 accepts now_minute 870. The break leaves only the inner
						// loop, but state stays true.
						if (worktimeItem.getDay()==0 || worktimeItem.getDay()==now_day) {
							List<GlobalRightObject.WorkperiodItem> selectWorkPeriods = worktimeItem.getWorkperiodList();							
							for (GlobalRightObject.WorkperiodItem workperiodItem : selectWorkPeriods) {
								if (workperiodItem.getStart_time()<=now_minute && workperiodItem.getEnd_time() >=now_minute) {
									state = true;
									break;
								}
							}
						}
					}
					
					if (!state) {
						AppConfig.accessToken = previousToken;
						// Outside every allowed period the login is refused: the caller is told,
						// so it does not wait for a result.
						ToastUtils.show(Gravity.CENTER,context, "当前时段不允许登录");
						if (callback != null) {
							callback.onLoginResult(1, null, null);
						}
						return;
					}
					
					// 将登陆状态置为1，增加全局用户权限
					sp.putInt("login", 1);
					sp.putInt("identity", 1);

					sp.saveLoginInfo(logininfo);

					AppConfig.iconUrl = logininfo.getIcon_url().getIcon_140();

					AppConfig.loginState = 1;
				}
				// 成功之后获取主题颜色
				loadThemeColor(logininfo.getAccess_token());

			}
		});
	}
	
	/**
	 * 获取配置主题颜色,userInfo
	 */
	private void loadThemeColor(final String access_token) {
		// getUserInfo is called with null; access_token is only forwarded to loadTypeList. The
		// type list is loaded whether or not this step succeeds, so a theme failure shows a toast
		// but does not stop login.
		ApiClient.getInstance().getUserInfo(null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				// Gson returns null for a null or empty response, which takes the else branch
				// below.
				UserInfoObject userInfoObject = new Gson().fromJson(response, UserInfoObject.class);
				if (userInfoObject != null) {
					if (userInfoObject.getRet() == 0) {
						// color_id is shifted down by one and never goes below 0. For example,
						// color_id 3 gives theme index 2, while color_id 0 or a negative value
						// gives 0.
						AppConfig.currentTheme = userInfoObject.getColor_id()>0?userInfoObject.getColor_id()-1:0;
						ThemeHelper.setThemeColor(AppConfig.currentTheme);
						PreferenceStore.getInstance(context).saveUserInfo(userInfoObject);
						PreferenceStore.getInstance(context).saveUserProfile(userInfoObject);
						if (userInfoObject.getHome_list()!=null && userInfoObject.getHome_list().size()>0) {
							AppConfig.homeName = userInfoObject.getHome_list().get(0).getHome_name();
						}
						
					} else {
						ToastUtils.show(Gravity.CENTER,context, "获取手机主题颜色失败!");
					}

				} else {
					ToastUtils.show(Gravity.CENTER,context, "获取手机主题颜色失败!");
				}
				// 获取主页分屏列表
				loadTypeList(access_token);
			}
		});
	}
	
	/**
	 * 获取主页分屏，类型为0
	 */
	private void loadTypeList(String access_token) {
		
		// Requests type "0". The first returned entry becomes the current type, saved config is
		// reloaded, and only then is state 3 reported. This is the single success report of the
		// whole chain.
		ApiClient.getInstance().getTypeList("0", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				TypeListObject typeListObject = new Gson().fromJson(response, TypeListObject.class);
				if (typeListObject != null && typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
					MobileApplication.setCurrentType(typeListObject.getType_list().get(0));
				}
				AppConfig.loadSavedConfig(context, true);
				if (callback != null) {
					callback.onLoginResult(3, null, null);
				}
			}
		});
	}
}
