/*
 * Binds a list of treated alarm records to rows showing address, reporter, alarm type and
 * formatted time, and keeps track of one highlighted row. setSelectedPosition redraws both the
 * previously highlighted row and the new one, so that bindInfo can set the selected state of the
 * four text views on each. getSelectedItem returns the record at the highlighted position, or null
 * when there is none.
 */
package com.melsadex.alarm.ui.situation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.TreatedListResponse;
import com.melsadex.alarm.util.DateUtil;

import java.util.List;

public class AlarmListAdapter extends BaseQuickAdapter {

    /**
     * Holds -1 when no row is highlighted. Both range checks below treat any out-of-range value as
     * "no selection".
     */
    int selectedPosition = -1;

    public AlarmListAdapter(List data) {
        super(R.layout.snow_list_item_alarm_info, data);
    }

    public void setSelectedPosition(int position){
        // Redraws the old row only while it still exists, since the list may have shrunk since it
        // was selected.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()){
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public TreatedListResponse.TreatedList.TreatedInfo getSelectedItem(){
        // Returns null both when nothing has been picked and when the stored position now lies
        // past the end of the list.
        if(selectedPosition >= 0 && selectedPosition<=getItemCount()-1) {
            return (TreatedListResponse.TreatedList.TreatedInfo) getItem(selectedPosition);
        }else {
            return null;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindInfo(helper, (TreatedListResponse.TreatedList.TreatedInfo) item);
    }

    protected void bindInfo(BaseViewHolder viewHolder, TreatedListResponse.TreatedList.TreatedInfo item) {
        viewHolder.setText(R.id.tv_alarm_address, item.getAddress());
        viewHolder.setText(R.id.tv_alarm_man, item.getAlarmMan());
        viewHolder.setText(R.id.tv_alarm_type, item.getAlarmType());
        viewHolder.setText(R.id.tv_alarm_date, DateUtil.formatTime(item.getAlarmTime()));

        // Compares against the holder's current layout position, so a recycled view is restyled
        // from the row it now shows and not the one it showed before.
        if (selectedPosition == viewHolder.getLayoutPosition()) {
            viewHolder.getView(R.id.tv_alarm_address).setSelected(true);
            viewHolder.getView(R.id.tv_alarm_man).setSelected(true);
            viewHolder.getView(R.id.tv_alarm_type).setSelected(true);
            viewHolder.getView(R.id.tv_alarm_date).setSelected(true);
        } else {
            viewHolder.getView(R.id.tv_alarm_address).setSelected(false);
            viewHolder.getView(R.id.tv_alarm_man).setSelected(false);
            viewHolder.getView(R.id.tv_alarm_type).setSelected(false);
            viewHolder.getView(R.id.tv_alarm_date).setSelected(false);
        }
    }

}
