package com.melsadex.alarm.presenter.contract;

import com.melsadex.alarm.base.MvpView;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.join.homed.entity.ProgramListObject;

import java.util.List;

/**
 * The older resident screen: monitor video, alarm types and a paged news list.
 */
public interface MainContract {

    interface View extends MvpView {
        void showNotLogin();

        /** The resident has no phone bound, so the alarm server cannot be used. */
        void onSyncFailed();

        /** Signing in to the alarm server failed with this message. */
        void showLoadFailed(String msg);

        void showLoading();

        void hideLoading();

        void showNoMonitor();

        void showMonitorName(String name);

        void showMonitorVideo(String alarmId, String path, String coverUrl, boolean play);

        void onPlayFailed(String msg);

        void showAlarmTypes(List<AlarmTypeResponse.AlarmTypeInfo> types);

        void showPrograms(int page, List<ProgramListObject.ProgramListItem> data);

        void showError(int code, String msg);

        void showNoMore();

        void showHasMore();

        void showLoadMoreFailed();

        void showToast(String msg);
    }
}
