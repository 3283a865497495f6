/*
 * Presenter for an alarm screen: it checks the login state, logs in by phone if needed and fetches
 * user info, then runs four separate loads (monitor, alarm types, settings, areas) that each
 * update their own part of the view. Shared state lives in static AlarmConstants fields such as
 * lastUserId, savedConfig, accountId, monitors, alarmTypes and typeListUrl, which later requests
 * read. Two loads chain further: the monitor list leads to a play URL, and settings lead to a type
 * list, then programs, then a news line. The AlarmApi and ContentApi requests carry the same tag,
 * so detachView can cancel them together.
 */
package com.melsadex.alarm.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.PhoneLogin;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.api.ContentApi;
import com.melsadex.alarm.bean.NewsTypeItem;
import com.melsadex.alarm.base.BasePresenter;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.alarm.data.alarm.AlarmUserInfoResponse;
import com.melsadex.alarm.data.alarm.AreaInfoResp;
import com.melsadex.alarm.data.alarm.QueryAllMonitorResponse;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.presenter.contract.main.AlarmMonitorView;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.util.ApiClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlarmMonitorPresenter extends BasePresenter<AlarmMonitorView> {

    /**
     * Passed with each AlarmApi and ContentApi request so OkGo.cancelTag in detachView can drop
     * all of them at once.
     */
    private final String tag = "SnowMainPresenter";

    /**
     * Entry point for the screen. A loginState below 1 stops here with a login prompt. A new user
     * id, or no saved config, goes through phone login and loadUserInfo. Otherwise the saved
     * config is applied again and loadAll runs at once, with no network login.
     */
    public void loadData() {
        if (AppConfig.loginState < 1) {
            view.showLoginRequired();
            return;
        }

        if ((AppConfig.userId != AlarmConstants.lastUserId) || TextUtils.isEmpty(AlarmConstants.savedConfig)) {
            login();
        } else {
            AlarmConstants.applySavedConfig(AlarmConstants.savedConfig);
            loadAll();
        }
    }

    /**
     * Kept in a field so detachView can stop a login that is still running.
     */
    private PhoneLogin phoneLogin;

    /**
     * Shows loading, then logs in only when a phone number is set and is not "0". Success
     * continues to loadUserInfo; failure or no phone ends in showLoginFailed.
     */
    private void login() {
        view.showLoading();
        String phone = AppConfig.phone;
        if(!TextUtils.isEmpty(phone) && !"0".equals(phone)){
            Logger.info("current telephone:"+ phone);
            phoneLogin = new PhoneLogin(BaseApplication.instance, phone, new PhoneLogin.LoginCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("onLoginSuccess");
                    loadUserInfo();
                }

                @Override
                public void onFail(int errCode, String msg) {
                    Logger.error("onLoginFail 信息同步失败_" + errCode + "_" + msg);
                    view.showLoginFailed();
                }
            });
            // The callback fires later, so login returns at once while loading stays shown.
            phoneLogin.start();
        }else {
            Logger.info("您还没绑定手机号，不能使用该功能");
            view.showLoginFailed();
        }
    }

    /**
     * On code 0 it saves the user data and calls loadAll, leaving the loading indicator up for
     * loadMonitor to hide. A non-zero code or a network error hides it and shows an error.
     */
    public void loadUserInfo() {
        AlarmApi.getInstance().getLoginInfo(tag, AlarmConstants.loginInfoUrl, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // An empty or unparsable body gives null and is reported like a failed reply.
                AlarmUserInfoResponse userInfo = JsonUtil.fromJson(response.body(), AlarmUserInfoResponse.class);
                if (userInfo != null && userInfo.code == 0) {
                    // The user is recorded once the login has succeeded, before the config is saved
                    // with it. A later loadData for the same user with a saved config then skips
                    // login.
                    AlarmConstants.lastUserId = AppConfig.userId;
                    // 保存信息
                    AlarmConstants.saveUserInfo(false, AlarmConstants.loginInfoUrl, userInfo.getData());
                    loadAll();
                } else {
                    view.hideLoading();
                    view.showError("获取信息失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                view.hideLoading();
                view.showError("获取信息失败");
            }
        });
    }

    /**
     * The four requests start back to back without waiting on each other, so their replies can
     * arrive in any order. Of the four, only loadMonitor calls hideLoading.
     */
    private void loadAll() {
        loadMonitor();
        loadAlarmTypes();
        loadSettings();
        loadAreas();
    }

    /**
     * Only the first monitor in the reply is shown and played. A missing reply, an empty list or a
     * network error shows the no-monitor state.
     */
    public void loadMonitor() {
        AlarmApi.getInstance().getMonitorAll(tag, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                view.hideLoading();
                QueryAllMonitorResponse allMonitors = JsonUtil.fromJson(response.body(), QueryAllMonitorResponse.class);
                if (allMonitors == null) {
                    view.showNoMonitor();
                    return;
                }
                // Stored before the emptiness check, so a null or empty list is cached as well.
                AlarmConstants.monitors = allMonitors.data;
                List<AlarmMonitorInfo> list = allMonitors.data;
                if (list != null && list.size() > 0) {
                    view.showChannelName(list.get(0).channelName);
                    // The numeric channelId is turned into a String by concatenation before it is
                    // passed on as the program id.
                    loadPlayUrl(list.get(0).channelId + "");
                } else {
                    view.showNoMonitor();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                view.hideLoading();
                view.showNoMonitor();
            }
        });
    }

    private String programId;

    /**
     * Requests channel info for the id and builds the play URL from the first play URL in the
     * reply, then passes the id, that URL and the poster to showPlayer. A null body or null parse
     * result ends silently, and a non-zero ret shows the server's ret_msg as a toast.
     */
    public void loadPlayUrl(final String id) {
        // The id is kept in a field; the callback uses its own id as the programid query
        // parameter.
        programId = id;
        ContentApi.getInstance().getChannelInfo(tag, programId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) return;

                Gson gson = new GsonBuilder().create();
                MonitorInfo monitorInfoResponse = gson.fromJson(response.body(), MonitorInfo.class);
                if (monitorInfoResponse == null) return;
                if (monitorInfoResponse.getRet() == 0) {
                    String posterAddress = monitorInfoResponse.getPoster();
                    Logger.info("posterAddress:" + posterAddress);
                    List<String> playUrls = monitorInfoResponse.getPlayUrls();
                    if (playUrls == null || playUrls.isEmpty()) {
                        view.showError("获取信息失败");
                        return;
                    }
                    String uri = playUrls.get(0);
                    String playToken = monitorInfoResponse.getPlayToken();
                    List<String> rates = monitorInfoResponse.getRates();
                    // Parameters are appended in a fixed order after any query the first play URL
                    // already has, and Uri.Builder encodes each value. The access token comes from
                    // AppConfig at the moment the reply arrives.
                    Uri.Builder builder = Uri.parse(uri).buildUpon();
                    builder.appendQueryParameter("playtype", "live");
                    builder.appendQueryParameter("protocol", "http");
                    builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                    builder.appendQueryParameter("programid", id);
                    // When the reply has no play token, a fixed literal is sent instead, so the
                    // playtoken parameter is always present.
                    if (TextUtils.isEmpty(playToken)) {
                        builder.appendQueryParameter("playtoken", "ABCDEFGHIGK");
                    } else {
                        builder.appendQueryParameter("playtoken", playToken);
                    }
                    builder.appendQueryParameter("auth", "no");
                    // The rate is added only when pickRate returns a non-empty string. For
                    // example, rates ["sd","hd"] give "hd", while ["org","ld"] give "" and no rate
                    // parameter at all.
                    if (rates != null && rates.size() > 0) {
                        String rateQS = pickRate(rates);
                        if (!TextUtils.isEmpty(rateQS))
                            builder.appendQueryParameter("rate", rateQS);//shd 超清; hd 高清; sd 标清
                    }

                    String urlContainParams = builder.build().toString();
                    view.showPlayer(id, urlContainParams, posterAddress);
                } else {
                    view.showToast(monitorInfoResponse.getRet_msg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network failure reports twice, once as a toast and once through showError.
                view.showToast("获取信息失败");
                view.showError("获取信息失败");
            }
        });
    }

    // Picks the best available rate; an empty or null result adds no rate parameter.
    private String pickRate(List<String> rateList) {
        // Checked in the fixed order shd, hd, sd, org, ld, and the first match wins. Because "org"
        // is checked before "ld", a list holding both returns "" and never "ld". A list matching
        // none of them returns null.
        if (rateList.contains("shd"))
            return "shd";
        if (rateList.contains("hd"))
            return "hd";
        if (rateList.contains("sd"))
            return "sd";
        if (rateList.contains("org"))
            return "";
        if (rateList.contains("ld"))
            return "ld";
        return null;
    }

    /**
     * On code 0 the same list is cached in AlarmConstants.alarmTypes and handed to the view, so
     * later screens can read the cached copy.
     */
    public void loadAlarmTypes() {
        AlarmApi.getInstance().getAlarmTypes(tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (TextUtils.isEmpty(response.body())) {
                    return;
                }
                AlarmTypeResponse alarmTypes = JsonUtil.fromJson(response.body(), AlarmTypeResponse.class);

                if (alarmTypes != null && alarmTypes.code == 0) {
                    AlarmConstants.alarmTypes = alarmTypes.getData();
                    view.showAlarmTypes(alarmTypes.getData());
                } else {
                    view.showError("获取报警类型类别失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                view.showError("获取报警类型类别失败");
            }
        });
    }

    /**
     * The reply's data is cast to a String and saved as the type list URL. loadTypeList reads
     * AlarmConstants.typeListUrl, so the save has to happen before that call. Non-zero codes and
     * network errors change nothing on screen.
     */
    public void loadSettings() {
        AlarmApi.getInstance().getContent(tag, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null)
                    return;
                TResponse urlResponse = JsonUtil.fromJsonTResponse(response.body(), String.class);
                if (urlResponse == null) return;
                if (urlResponse.code == 0) {
                    AlarmConstants.saveTypeListUrl((String) urlResponse.getData());
                    loadTypeList();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Uses only the children of the first top-level type, turning each child's id and name into a
     * NewsTypeItem. The name of the last child then becomes the oem argument for loadPrograms. For
     * example, children (1,"a") and (2,"b") show both items and call loadPrograms("b").
     */
    private void loadTypeList() {
        ApiClient.getInstance().get(AlarmConstants.typeListUrl, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject data) {
                // An empty or missing type list returns without updating the view.
                if (data.getType_list() == null || data.getType_list().size() <= 0) {
                    return;
                }
                List<NewsTypeItem> typeList = new ArrayList<>();
                TypeListObject.TypeChildren firstType = data.getType_list().get(0);
                if (firstType.getChildren() != null) {
                    for (TypeListObject.TypeChildren typePair : firstType.getChildren()) {
                        typeList.add(new NewsTypeItem(typePair.getId() + "", typePair.getName()));
                    }
                    view.showTypeList(typeList);
                    // A first type with no children still shows an empty list, but no programs are
                    // requested.
                    if (typeList.size() > 0) {
                        NewsTypeItem alarmTypeItem = typeList.get(typeList.size() - 1);
                        loadPrograms(alarmTypeItem.name);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, int httpCode, String errMsg) {

            }
        });
    }

    /**
     * Only the first program in the returned list is followed, and loadNews runs on it. A null
     * body or an empty list ends without updating the view.
     */
    public void loadPrograms(String oem) {
        ContentApi.getInstance().getProgramList(tag, oem, 1, 1, 10000, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null)
                    return;
                ProgramListObject programListResponse = JsonUtil.fromJson(response.body(), ProgramListObject.class);
                if (programListResponse.getList() != null && programListResponse.getList().size() > 0) {
                    ProgramListObject.ProgramListItem programListItem = programListResponse.getList().get(0);
                    loadNews(programListItem);
                }
            }
        });
    }

    /**
     * Uses the news title when the reply parses with ret 0 and carries info. Otherwise it falls
     * back to the program's own fields: the name alone, or the name and subtitle joined by a
     * colon, for example name "N" and subtitle "S" give "N:S".
     */
    private void loadNews(final ProgramListObject.ProgramListItem programListItem) {
        ContentApi.getInstance().getNewsInfo(tag, programListItem.getId(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null)
                    return;
                String info = null;
                NewsInfoObject newsInfoResponse = JsonUtil.fromJson(response.body(), NewsInfoObject.class);
                if (newsInfoResponse != null && newsInfoResponse.ret == 0 && newsInfoResponse.getInfo() != null) {
                    info = newsInfoResponse.getInfo().getTitle();
                } else {
                    if (TextUtils.isEmpty(programListItem.getSubtitle())) {
                        info = programListItem.getName();
                    } else {
                        info = programListItem.getName() + ":" + programListItem.getSubtitle();
                    }
                }
                view.showNews(programListItem, info);
            }
        });
    }


    /**
     * Failures return without touching the view, so the area picker keeps whatever it showed
     * before.
     */
    public void loadAreas() {
        AlarmApi.getInstance().getArea(tag, AlarmConstants.accountId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AreaInfoResp resp = JsonUtil.fromJson(response.body(), AreaInfoResp.class);
                if(resp == null || resp.code != 0 || resp.data == null) return;
                showArea(resp.data.parentNames, resp.data.parentIds);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Builds the names and ids lists that showAreas pairs by position, with the public-area entry
     * always last. For example, parentIds "1.2.3" and parentNames "A.B.C" become ids [3,2,1,-1]
     * and names [C,B,A,public area]. With parentNames empty, names become "区域-3", "区域-2", "区域-1"
     * and then the public-area entry.
     */
    private void showArea(String parentNames, String parentIds) {
        List<String> dataIds = new ArrayList<>();
        List<String> dataNames = new ArrayList<>();
        // Ids arrive dot-separated, and split takes a regex, so the dot is escaped. An empty
        // string is treated as no ids, so the public-area-only branch runs for it and when
        // parentIds is made of dots alone, such as "..".
        String[] idArr = TextUtils.isEmpty(parentIds) ? new String[0] : parentIds.split("\\.");
        if(idArr.length == 0){
            Logger.info("showArea ids is empty");
            dataIds.add("-1");
            dataNames.add("公共区域");
        }else {
            if(TextUtils.isEmpty(parentNames)) {
                for (String id: idArr) {
                    dataNames.add("区域-" + id);
                }
            }else {
                // Copied into an ArrayList because Arrays.asList has a fixed size, and the add of
                // the public-area entry below would otherwise throw UnsupportedOperationException.
                dataNames = new ArrayList<>(Arrays.asList(parentNames.split("\\.")));
            }
            dataIds = new ArrayList<>(Arrays.asList(idArr));
            // Both lists are reversed together, so each name stays at the same index as its id.
            Collections.reverse(dataIds);
            Collections.reverse(dataNames);
            // "-1" is appended after the reversal, so the public-area id and name always come
            // last.
            dataIds.add("-1");
            dataNames.add("公共区域");
        }
        view.showAreas(dataNames, dataIds);
    }

    /**
     * 发送告警
     */
    public void submitAlarm(String area, int type, String content, String audio) {
        // Sends the area, type, content and audio given by the caller, plus appCode and
        // alarmSource taken from AlarmConstants. An empty body ends silently. Code 0 shows the
        // success toast; any other code shows the server's msg.
        AlarmApi.getInstance().callAlarm(tag, area, AlarmConstants.appCode, type, content, audio, AlarmConstants.alarmSource, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (TextUtils.isEmpty(response.body())) {
                    return;
                }
                TResponse alarmResp = JsonUtil.fromJsonTResponse(response.body(), String.class);
                if (alarmResp.code == 0) {
                    view.showToast("报警成功，请保持电话通畅");
                } else {
                    view.showToast(alarmResp.msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                view.showToast("连接服务器失败，请重试");
            }
        });
    }

    @Override
    protected void detachView() {
        // Stops a phone login that is still in progress, then cancels every request sent with this
        // tag, and only then calls the base detach.
        if(phoneLogin != null) {
            phoneLogin.stop();
        }
        OkGo.getInstance().cancelTag(tag);
        super.detachView();
    }
}
