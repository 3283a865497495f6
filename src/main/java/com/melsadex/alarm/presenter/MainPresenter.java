/*
 * Drives the main screen. It checks the login state, syncs the user's info when needed, loads the
 * camera list and plays the first camera, loads the alarm types, and loads a paged program list.
 * start either syncs or applies a cached config. Syncing runs PhoneLogin and then loadUserInfo,
 * which saves the info before calling loadAll. loadAll fires three independent requests. The
 * program list is loaded only after the alarm-config request succeeds. The presenter keeps the
 * current programId, the next pageNo and the PhoneLogin in progress. Every AlarmApi and ContentApi
 * request is sent with tag, so detachView can cancel them together.
 */
package com.melsadex.alarm.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.PhoneLogin;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.api.ContentApi;
import com.melsadex.alarm.base.BasePresenter;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.alarm.data.alarm.AlarmUserInfoResponse;
import com.melsadex.alarm.data.alarm.QueryAllMonitorResponse;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.presenter.contract.MainContract;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.util.ApiClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter<MainContract.View> {

    private final String tag = "MainPresenter";

    /**
     * The channel id from the latest playProgram call, stored before its request returns.
     */
    private String programId;
    /**
     * Held so that detachView can stop a phone login that is still running.
     */
    private PhoneLogin phoneLogin;
    /**
     * The next page of programs to request. It is set to 1 on refresh and moves forward only after
     * a full page of 20.
     */
    private int pageNo = 1;//获取列表数据页码

    public void start(){
        if (AppConfig.loginState < 1) { // 未登陆
            view.showNotLogin();
        } else {
            // A sync runs when the current user differs from the one recorded after the last
            // successful sync, or when no config is saved. Otherwise the saved config is applied
            // and the user-info request is skipped.
            if (AppConfig.userId != AlarmConstants.lastUserId || TextUtils.isEmpty(AlarmConstants.savedConfig)) { // 当前账号设备未登录
                startSync();
            } else {
                AlarmConstants.applySavedConfig(AlarmConstants.savedConfig);
                loadAll();
            }
        }
    }

    private void startSync() {
        // The loading state is shown before the phone check. A missing phone leads to onSyncFailed
        // rather than showLoadFailed.
        view.showLoading();
        String currentPhone = AppConfig.phone;
        // An empty phone and the string "0" both count as having no bound phone.
        if (TextUtils.isEmpty(currentPhone) || "0".equals(currentPhone)) {
            Logger.info("您还没绑定手机号，不能使用该功能");
            view.onSyncFailed();
            return;
        }
        Logger.info("current telephone:" + currentPhone);
        phoneLogin = new PhoneLogin(BaseApplication.instance, currentPhone, new PhoneLogin.LoginCallback() {
            @Override
            public void onSuccess() {
                Logger.info("onLoginSuccess");
                loadUserInfo();
            }

            @Override
            public void onFail(int retCode, String retMessage) {
                Logger.error("onLoginFail 信息同步失败_" + retCode + "_" + retMessage);
                view.showLoadFailed(retMessage);
            }
        });
        // Success arrives later through the callback and continues with loadUserInfo; failure
        // shows the message from PhoneLogin.
        phoneLogin.start();
    }

    public void loadUserInfo() {
        AlarmApi.getInstance().getLoginInfo(tag, AlarmConstants.account, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                if (TextUtils.isEmpty(o.body())) {
                    view.showLoadFailed("信息同步失败");
                    return;
                }
                AlarmUserInfoResponse response = JsonUtil.fromJson(o.body(), AlarmUserInfoResponse.class);
                if (response == null) {
                    view.showLoadFailed("信息同步失败");
                    return;
                }
                // Only a code-0 reply saves the info and goes on to loadAll; an empty, unparsable
                // or other reply stops here and reports the failure.
                if (response.code == 0) {
                    // The homed user id is recorded only once the sync has succeeded, before the
                    // info is saved with it, so a later start with the same user depends only on
                    // whether cached info exists.
                    AlarmConstants.lastUserId = AppConfig.userId;
                    AlarmConstants.saveUserInfo(false, AlarmConstants.account, response.getData());
                    loadAll();

                } else {
                    view.showLoadFailed("信息同步失败");
                }
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.showLoadFailed("信息同步失败");
            }
        });
    }

    private void loadAll() {
        // The three requests are sent without waiting for one another, so their replies can arrive
        // in any order. Of the three, only loadMonitorList hides the loading state.
        loadMonitorList();
        loadAlarmTypes();
        loadAlarmConfig();
    }

    /**
     * 获取全部的摄像头，默认拿第一个摄像头来播放视频
     */
    public void loadMonitorList() {
        AlarmApi.getInstance().getMonitorAll(tag, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                // Loading is hidden before any check, so every successful reply clears it, even an
                // empty one.
                view.hideLoading();
                if (TextUtils.isEmpty(o.body())) {
                    view.showNoMonitor();
                    return;
                }
                QueryAllMonitorResponse response = JsonUtil.fromJson(o.body(), QueryAllMonitorResponse.class);
                if (response == null) {
                    view.showNoMonitor();
                    return;
                }
                // The list is stored even when it is null or empty, which replaces any earlier
                // list.
                AlarmConstants.monitors = response.data;
                List<AlarmMonitorInfo> list = response.data;
                if(list != null && list.size() > 0) {
                    view.showMonitorName(list.get(0).channelName);
                    // The first camera is the default: its channel id is turned into a string and
                    // played with reload false.
                    playProgram("" + list.get(0).channelId, false);
                } else {
                    view.showNoMonitor();
                }
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.hideLoading();
                view.showNoMonitor();
            }
        });
    }

    public void playProgram(String programId, final boolean reload) {
        // Inside the callback below, programId is the method parameter, which shadows this field.
        this.programId = programId;

        ContentApi.getInstance().getChannelInfo( tag, this.programId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                String o1 = o.body();
                // A null body or a reply Gson cannot parse returns without any view callback, so
                // no play result is reported.
                if (o1 == null) {
                    return;
                }
                MonitorInfo response = new GsonBuilder().create().fromJson(o1, MonitorInfo.class);
                if (response == null) {
                    return;
                }
                String posterAddress;

                String realUrl;
                if (response.getRet() == 0) {
                    posterAddress = response.getPoster();

                    Logger.info("posterAddress:" + posterAddress);
                    List<String> addressList = response.getPlayUrls();
                    String playToken = response.getPlayToken();
                    if (addressList == null || addressList.isEmpty()) {
                        view.onPlayFailed("获取信息失败");
                        return;
                    }
                    String  address = addressList.get(0);//默认选择第一个地址

                    List<String> downRates = response.getRates();
                    Uri.Builder b = Uri.parse(address).buildUpon();
                    b.appendQueryParameter("playtype","live");
                    b.appendQueryParameter("protocol", "http");
                    b.appendQueryParameter("accesstoken", AppConfig.accessToken);
                    b.appendQueryParameter("programid", programId);
                    // When the reply has no play token, the fixed literal is sent in its place.
                    if( TextUtils.isEmpty(playToken) ) {
                        b.appendQueryParameter("playtoken", "ABCDEFGHIGK");
                    } else {
                        b.appendQueryParameter("playtoken", playToken);
                    }
                    b.appendQueryParameter("auth", "no");
                    if (downRates != null && downRates.size() > 0) {
                        // The rate parameter is added only when pickRate returns a non-empty
                        // value.
                        String pickedRate = pickRate(downRates);
                        if (!TextUtils.isEmpty(pickedRate)) {
                            b.appendQueryParameter("rate", pickedRate);
                        }
                    }
                    realUrl =  b.build().toString();
                    view.showMonitorVideo(programId, realUrl, posterAddress, reload);
                } else {
                    view.onPlayFailed(response.getRet_msg());
                }
            }
            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.onPlayFailed("获取信息失败");
                view.showToast("获取信息失败");
            }
        });
    }

    /**
     * Picks the first rate found in this order: shd, hd, sd, org, ld. For ["sd","hd"] it returns
     * "hd". "org" returns "" and no match returns null, and playProgram adds no rate for either.
     * So ["ld","org"] gives "" and the URL has no rate.
     */
    private String pickRate(List<String> list) {
        if (list.contains("shd")) {
            return "shd";
        }
        if (list.contains("hd")) {
            return "hd";
        }
        if (list.contains("sd")) {
            return "sd";
        }
        if (list.contains("org")) {
            return "";
        }
        if (list.contains("ld")) {
            return "ld";
        }
        return null;
    }

    public void loadAlarmTypes() {//获取报警类型
        AlarmApi.getInstance().getAlarmTypes(tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                if (TextUtils.isEmpty(o.body())) {
                    return;
                }
                AlarmTypeResponse response = JsonUtil.fromJson(o.body(), AlarmTypeResponse.class);
                // The types are stored in AlarmConstants before the view shows them. An empty body
                // returns with no message at all.
                if (response != null && response.code == 0) {
                    AlarmConstants.alarmTypes = response.getData();
                    view.showAlarmTypes(response.getData());
                } else {
                    view.showToast("获取报警类型类别失败");
                }
            }

            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.showToast("获取报警类型类别失败");
            }
        });
    }

    public void loadAlarmConfig() {
        AlarmApi.getInstance().getContent( tag, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> o) {
                String o1 = o.body();
                // A null body, a reply that does not parse, and a non-zero code all return
                // silently. Only a network error shows an error.
                if (o1 == null) {
                    return;
                }
                TResponse<String> response = JsonUtil.fromJsonTResponse(o1, String.class);
                if (response != null && response.code == 0) {
                    AlarmConstants.saveTypeListUrl(response.getData());
                    // A refresh starts the program list again from page 1.
                    loadPrograms(true);
                }
            }
            @Override
            public void onError(Response<String> o) {
                super.onError(o);
                view.showError(-1, "获取信息失败");
            }
        });
    }

    /**
     * Each request asks for 20 items under AlarmConstants.programLabel. The loading state is shown
     * only for the first page.
     */
    public void loadPrograms( boolean isRefresh) {
        if(isRefresh)
            pageNo = 1;
        if (pageNo == 1) {
            view.showLoading();
        }
        ApiClient.getInstance().getProgramList(AlarmConstants.programLabel,pageNo,20, null,"10000",new ApiCallback<ProgramListObject>(ProgramListObject.class) {

            @Override
            public void onSuccess(ProgramListObject responseData) {
                onProgramsLoaded(responseData);
            }

            @Override
            public void onError(Throwable ex, int errno, String errmsg) {
                onProgramsFailed(ex, errno, errmsg);
            }
        });
    }

    private void onProgramsLoaded(ProgramListObject result) {
        view.hideLoading();
        List<ProgramListObject.ProgramListItem> programList = result.getList();
        if(programList == null) {
            programList = new ArrayList<ProgramListObject.ProgramListItem>();
        }
        int errorIdListSize = 0;
        if(result.errorIdList != null) {
            errorIdListSize = result.errorIdList.size();
        }
        Logger.info("errorIdListSize:" + errorIdListSize);
        // Failed ids count toward the page size. For example, 18 items plus 2 error ids gives 20,
        // which counts as a full page, so more pages are offered.
        int pageSize = programList.size() + errorIdListSize;
        Logger.info("pageSize:" + pageSize);
        if (pageNo == 1) {
            view.showPrograms(1, programList);
            // For example, a first page with 0 items and 5 error ids gives a pageSize of 5, which
            // is under 20. Because the list is empty, the view shows the no-data error instead of
            // no-more.
            if (pageSize == 0) {
                Logger.info(tag, "第一页都没有数据");
                view.showError(0, "暂无相关数据");
            } else if (pageSize < 20) {
                Logger.info(tag, "第一页加载完，没有更多了");
                if (programList.size() == 0) {
                    view.showError(0, "暂无相关数据");
                } else {
                    view.showNoMore();
                }
            } else {
                Logger.info(tag, "可以加载下一页");
                view.showHasMore();
                // Moving pageNo forward here makes the next loadPrograms(false) call fetch the
                // following page.
                pageNo++;
            }

        } else {
            // The page number is passed before it is incremented, so the view gets the number of
            // the page just loaded.
            view.showPrograms(pageNo, programList);
            if (pageSize < 20) { // 没有更多了
                Logger.info(tag, "没有更多了");
                view.showNoMore();
            } else {
                Logger.info(tag, "还可以加载下一页");
                view.showHasMore();
                pageNo++;
            }
        }
    }

    private void onProgramsFailed(Throwable ex, int errno, String errmsg) {
        if (pageNo == 1) {
            // When the first page fails, the list is cleared and the error is shown. When a later
            // page fails, the loaded items stay and only the load-more failure is reported.
            view.showPrograms(1, new ArrayList<ProgramListObject.ProgramListItem>()); // 让View清空数据
            view.showError(errno, errmsg);
        } else {
            view.showLoadMoreFailed();
        }
    }

    public void sendAlarm(String phone, int typeIndex, String typeContent, String content) {
        // The card code and the alarm source come from AlarmConstants and are filled during
        // user-info loading.
        AlarmApi.getInstance().callAlarm( tag, phone, AlarmConstants.appCode, typeIndex,typeContent, content, AlarmConstants.alarmSource,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> o) {
                        String o1 = o.body();
                        // An empty body gives no feedback at all. A non-zero code shows the
                        // server's msg as a toast.
                        if (TextUtils.isEmpty(o1)) {
                            return;
                        }
                        TResponse<String> response = JsonUtil.fromJsonTResponse(o1, String.class);
                        if (response.code == 0) {
                            view.showToast("报警成功，请保持电话通畅");
                        } else {
                            view.showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Response<String> o) {
                        super.onError(o);
                        view.showToast("连接服务器失败，请重试");
                    }
                });
    }

    @Override
    protected void detachView() {
        // Stops the phone login and cancels every OkGo request carrying tag before the base class
        // detaches the view, so no callbacks from them reach the view afterward.
        if (phoneLogin != null) {
            phoneLogin.stop();
        }
        OkGo.getInstance().cancelTag(tag);
        super.detachView();
    }
}
