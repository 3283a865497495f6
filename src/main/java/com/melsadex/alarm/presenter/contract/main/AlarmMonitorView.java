package com.melsadex.alarm.presenter.contract.main;

import com.melsadex.alarm.base.MvpView;
import com.melsadex.alarm.bean.NewsTypeItem;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.join.homed.entity.ProgramListObject;

import java.util.List;

/**
 * The resident's monitor screen (SnowActivity) as its presenter drives it.
 */
public interface AlarmMonitorView extends MvpView {
    void showLoginRequired();

    void showLoading();

    /** Signing in to the alarm server failed (or no phone is bound). */
    void showLoginFailed();

    void hideLoading();

    void showNoMonitor();

    void showChannelName(String name);

    void showPlayer(String channelCode, String videoUrl, String posterUrl);

    void showError(String msg);

    void showToast(String msg);

    void showAlarmTypes(List<AlarmTypeResponse.AlarmTypeInfo> alarmTypes);

    void showTypeList(List<NewsTypeItem> newsTypes);

    void showNews(ProgramListObject.ProgramListItem program, String news);

    /** Area tab titles and area ids, paired by index. */
    void showAreas(List<String> names, List<String> areaIds);
}
