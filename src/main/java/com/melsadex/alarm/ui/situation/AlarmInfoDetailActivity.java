/*
 * Shows one handled alarm record as a list of labelled rows. In mode 0 it also lets the user edit
 * the alarm person and type, call the phone number, or open the camera stream. The record and mode
 * arrive as intent extras written by start and read in initListeners; buildDetailItems then turns
 * the record into DetailItem rows, which DetailAdapter renders. Row clicks are routed by itemId: 1
 * opens EditAlarmManActivity, whose result rewrites row 0; 2 dials after confirmation; 4 picks a
 * type and sends it to the server through updateAlarmField; 8 opens the full-screen monitor. Edits
 * update the cached rows and refresh the adapter instead of reloading the record.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.base.BaseTitleActivity;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.data.alarm.TreatedListResponse;
import com.melsadex.alarm.call.AlarmActionHandler;
import com.melsadex.alarm.util.DateUtil;
import com.melsadex.alarm.util.JsonUtil;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoDetailActivity extends BaseTitleActivity {

    /**
     * Created in initCaller with an empty listener and used only to dial the reporter's phone from
     * row 2.
     */
    AlarmActionHandler phoneCaller;

    /**
     * 0 makes rows editable and clickable; 1, the default when the extra is missing, leaves only
     * the camera row active.
     */
    int viewMode = 1;

    TreatedListResponse.TreatedList.TreatedInfo treatedInfo;
    /**
     * Copied from treatedInfo so that updateAlarmField can build its request id; stays 0 when no
     * record was passed.
     */
    long treatedId;

    @BindView(R.id.lvDetail)
    ListView mListView;

    DetailAdapter detailAdapter;

    /**
     * Packs the action type as the view mode and the record as a Serializable; the keys must match
     * those read in initListeners.
     */
    public static void start(Context context, int actionType, TreatedListResponse.TreatedList.TreatedInfo alarm) {
        Intent intent = new Intent(context, AlarmInfoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", actionType);
        bundle.putSerializable("AlarmListItem", alarm);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildDetailItems reads treatedInfo, which only initListeners sets, so the base onCreate
        // must already have called initListeners; otherwise the screen closes at once.
        buildDetailItems();
        initCaller();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.snow_activity_alarm_info_detail;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        Bundle bd = getIntent().getExtras();
        // Extras are expected as written by start; a missing type falls back to 1, the read-only
        // mode.
        viewMode = bd.getInt("type", 1);
        treatedInfo = (TreatedListResponse.TreatedList.TreatedInfo) bd.getSerializable("AlarmListItem");
        if(treatedInfo != null) {
            treatedId = treatedInfo.getId();
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        mTitleText.setText("报警详情");
    }

    /**
     * The first seven entries always come in a fixed order, so index 0 is always the alarm person
     * and index 3 the alarm type; updateAlarmField and onActivityResult rely on these positions.
     */
    List<DetailItem> detailItems = new ArrayList<>();

    private void buildDetailItems(){
        // Without a record the screen closes and no adapter is set.
        if(treatedInfo == null){
            onBackPressed();
            return;
        }
        detailItems.add(new DetailItem(1, "报警人", treatedInfo.getAlarmMan(),
                DetailAdapter.DETAIL_ITEM_TYPE_EDIT, 1));
        detailItems.add(new DetailItem(2, "联系方式", treatedInfo.getPhone(),
                DetailAdapter.DETAIL_ITEM_TYPE_INFO, 2));
        detailItems.add(new DetailItem(3, "报警地点", treatedInfo.getAddress(),
                DetailAdapter.DETAIL_ITEM_TYPE_INFO, 3));
        detailItems.add(new DetailItem(4, "报警类型", treatedInfo.getAlarmType(),
                DetailAdapter.DETAIL_ITEM_TYPE_EDIT, 4));
        detailItems.add(new DetailItem(5, "报警时间", DateUtil.format(treatedInfo.getAlarmTime()),
                DetailAdapter.DETAIL_ITEM_TYPE_INFO, 5));
        detailItems.add(new DetailItem(6, "报警终端类型", treatedInfo.getTerminalType(),
                DetailAdapter.DETAIL_ITEM_TYPE_INFO, 6));
        detailItems.add(new DetailItem(7, "智能卡号", treatedInfo.ca,
                DetailAdapter.DETAIL_ITEM_TYPE_INFO, 7));
        // The camera row exists only when a serial is present. It comes after index 3, so the
        // fixed indexes above are unaffected.
        if(!TextUtils.isEmpty(treatedInfo.getCameraSerial())){
            detailItems.add(new DetailItem(8, "摄像头序列号", treatedInfo.getCameraSerial(),
                    DetailAdapter.DETAIL_ITEM_TYPE_ENTER, 8));
        }
        // An untitled row renders as a spacer. This one keeps the default spacer height, while the
        // closing one below becomes a 40 dp white divider.
        detailItems.add(new DetailItem(9, null, null, DetailAdapter.DETAIL_ITEM_TYPE_INFO, 0));
        // A treat time of 0 marks an untreated alarm, so both handling rows show empty text
        // instead of a formatted 0.
        if(treatedInfo.getTreatTime() == 0){
            detailItems.add(new DetailItem(10, "处理时间", "", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
            detailItems.add(new DetailItem(11, "处理人", "", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }else{
            detailItems.add(new DetailItem(10, "处理时间", DateUtil.format(treatedInfo.getTreatTime()), DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
            detailItems.add(new DetailItem(11, "处理人", treatedInfo.getTreater(), DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }
        // Unreported alarms show empty text in both report rows, while the release row always
        // shows a yes or no value.
        if(treatedInfo.isReported()){
            detailItems.add(new DetailItem(12, "是否上报", "是", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
            detailItems.add(new DetailItem(13, "上报时间", DateUtil.format(treatedInfo.getReportTime()), DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }else{
            detailItems.add(new DetailItem(12, "是否上报", "", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
            detailItems.add(new DetailItem(13, "上报时间", "", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }

        if(!treatedInfo.isReleased()){
            detailItems.add(new DetailItem(14, "解除报警", "否", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }else{
            detailItems.add(new DetailItem(14, "解除报警", "是", DetailAdapter.DETAIL_ITEM_TYPE_INFO, 1));
        }
        detailItems.add(new DetailItem(9, null, null, DetailAdapter.DETAIL_ITEM_TYPE_DIVIDER, 0));


        detailAdapter = new DetailAdapter();
        mListView.setAdapter(detailAdapter);
    }

    private void initCaller() {
        phoneCaller = new AlarmActionHandler(this, new AlarmActionHandler.ActionListener() {
        });
    }

    /**
     * One list row. itemId selects the click action and the getItemId value, an empty title makes
     * the row a spacer, and itemType selects the icon.
     */
    class DetailItem{
        int itemId;
        String title;
        String content;
        int itemType;
        int clickAction;

        public DetailItem(int itemId, String title, String content, int itemType, int clickAction) {
            this.itemId = itemId;
            this.title = title;
            this.content = content;
            this.itemType = itemType;
            this.clickAction = clickAction;
        }
    }

    class DetailAdapter extends BaseAdapter {

        /**
         * DIVIDER marks the tall white spacer. In mode 0, EDIT and ENTER rows get a pencil or
         * arrow icon, and INFO rows get no icon.
         */
        public static final int DETAIL_ITEM_TYPE_INFO = 0;
        public static final int DETAIL_ITEM_TYPE_EDIT = 1;
        public static final int DETAIL_ITEM_TYPE_DIVIDER = -1;
        public static final int DETAIL_ITEM_TYPE_ENTER = 2;



        @Override
        public int getCount() {
            return detailItems == null ? 0 : detailItems.size();
        }

        public DetailItem getItemAt(int position) {
            return detailItems.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return detailItems.get(position).itemId;
        }

        /**
         * The passed view is not reused; each call inflates a fresh row, so no state carries over
         * between rows.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final DetailItem item = getItemAt(i);
            if(TextUtils.isEmpty(item.title)) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.snow_list_item_space, viewGroup, false);
                if (item.itemType == DETAIL_ITEM_TYPE_DIVIDER) {
                    // Inflating with the ListView as parent gives the view ListView layout params,
                    // which is what makes this cast and the height change work.
                    ListView.LayoutParams params = (ListView.LayoutParams) v.getLayoutParams();
                    params.height = DensityUtil.dpToPx(40);
                    v.setLayoutParams(params);
                    v.setBackgroundColor(ContextCompat.getColor(AlarmInfoDetailActivity.this, R.color.white));
                }
                return v;
            }else{
                View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.snow_list_item_alarm_info_detail, viewGroup, false);
                TextView title = (TextView) view1.findViewById(R.id.tv_title);
                TextView content = (TextView) view1.findViewById(R.id.tv_content);
                ImageView icon = (ImageView) view1.findViewById(R.id.img_icon);
                title.setText(item.title);
                content.setText(item.content);
                // In edit mode the phone number is tinted in the theme colour, since tapping it
                // offers a call.
                if(item.itemId == 2 && viewMode == 0){
                    content.setTextColor(ContextCompat.getColor(AlarmInfoDetailActivity.this, R.color.appThemeColor));
                }

                if(viewMode == 0){
                    if(item.itemType == DETAIL_ITEM_TYPE_INFO){
                        icon.setVisibility(View.GONE);
                    }else{
                        icon.setVisibility(View.VISIBLE);
                        if(item.itemType == DETAIL_ITEM_TYPE_EDIT){
                            icon.setImageResource(R.drawable.ic_common_edit);
                        }else{
                            icon.setImageResource(R.drawable.ic_common_enter);
                        }
                    }
                }else{
                    // Outside mode 0, only the camera row, id 8 of type ENTER, shows an arrow
                    // icon.
                    if(item.itemId == 8 && item.itemType == DETAIL_ITEM_TYPE_ENTER){
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.ic_common_enter);
                    }else{
                        icon.setVisibility(View.GONE);
                    }
                }

                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera row is handled before the mode check, so it responds in every
                        // mode. In mode 0 it opens only when the record has a playback stream;
                        // otherwise it just logs.
                        if(item.itemId == 8){
                            if(viewMode == 0 && !treatedInfo.playBack){
                                Logger.warn("AlarmInfoDetailActivity", "该报警信息对应的监控没有录流啊");
                                return;
                            }else {
                                MonitorFullScreenBActivity.start(AlarmInfoDetailActivity.this, treatedInfo, viewMode);
                                return;
                            }
                        }
                        // Any mode other than 1 falls through to the edit actions below.
                        if(viewMode == 1){
                            return;
                        }
                        if(item.itemId == 1){
                            // Passes the record id as a string, its type id and the current
                            // person; request code 100 is matched in onActivityResult.
                            Intent intent = EditAlarmManActivity.createIntent(AlarmInfoDetailActivity.this,
                                    treatedInfo.getId()+"", treatedInfo.getAlarmTypeId(), item.content);
                            startActivityForResult(intent,100);
                        }else if(item.itemId == 2){
                            new NormalDialog.DialogBuilder(AlarmInfoDetailActivity.this)
                                    .setHeightRatio(0.2f)
                                    .setWidthRatio(0.7f)
                                    .setCancelable(false)
                                    .setTitleColor(getResources().getColor(R.color.black_light))
                                    .setContent("确定拨打"+treatedInfo.getPhone()+"吗?")
                                    .setContentColor(getResources().getColor(R.color.black_light))
                                    .setLeftButtonText(getResources().getString(R.string.cancel))
                                    .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                                    .setRightButtonText(getResources().getString(R.string.sure))
                                    .setRightButtonColor(getResources().getColor(R.color.color_blue))
                                    .setClickListener(new DialogClickListener() {
                                        @Override
                                        public void onLeftClick(View v, Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick(View v, Dialog dialog) {
                                            dialog.dismiss();
                                            phoneCaller.dial(treatedInfo.getPhone());
                                        }
                                    }).build().show();
                        }else if(item.itemId == 4){
                            AlarmTypePopup alarmTypePopup = new AlarmTypePopup(AlarmInfoDetailActivity.this);
                            alarmTypePopup.setTypeListener(new AlarmTypePopup.OnTypeSelectListener() {
                                @Override
                                public void onTypeSelected(int pos, String type, int id) {
                                    // Sends the chosen type together with the current person from
                                    // row 0, since the change request carries both.
                                    updateAlarmField(id, detailItems.get(0).content, type);
                                }
                            });
                            alarmTypePopup.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
                return view1;
            }
        }
    }

    /**
     * Sends the new type and person for this record under the logged-in account. Only a parsed
     * reply with code 0 writes the type name into row 3 and refreshes the list, so the view
     * changes only after the server accepts.
     */
    private void updateAlarmField(int alarmTypeId, String alarmMan, final String typeName){
        AlarmApi.getInstance().changeAlarm(activity, treatedId + "", AlarmConstants.account,
                alarmTypeId, alarmMan, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> resp) {
                        // An empty body ends the callback with no message and no change.
                        if (TextUtils.isEmpty(resp.body())) {
                            return;
                        }
                        Logger.debug(resp.body());
                        TResponse response = JsonUtil.fromJsonTResponse(resp.body(), Boolean.class);
                        // A null parse result and a non-zero code both count as failure.
                        if (response != null && response.code == 0) {
                            ToastUtils.show(activity, "操作成功");
                            detailItems.get(3).content = typeName;
                            detailAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(activity, "修改失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.show(activity, "连接服务器失败");
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit-person request with an OK result and data updates the list; an empty
        // nickname is ignored, so the current name is kept.
        if(resultCode== Activity.RESULT_OK && requestCode==100 && data!=null){
            String nickName = data.getStringExtra("nickname");
            Logger.debug("nickName:" + nickName);
            if(TextUtils.isEmpty(nickName)){
                return;
            }
            detailItems.get(0).content = nickName;
            detailAdapter.notifyDataSetChanged();
        }
    }
}
