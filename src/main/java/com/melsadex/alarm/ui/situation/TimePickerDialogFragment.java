/*
 * Builds the picker from initPicker into pickerContainer, shows it, and immediately calls
 * returnData so that pickedDate and the date label hold the starting hour before any tap. The
 * picker's select listener is the only place that writes pickedDate and the label; the finish
 * button reads pickedDate only after calling returnData again. Only the year, month, day and hour
 * wheels appear, limited to the span from one month before now up to now.
 */
package com.melsadex.alarm.ui.situation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.melsadex.alarm.R;
import cn.melsadex.android.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Full-screen dialog holding a date-and-hour picker; tapping the switch space or cancel closes it,
 * finish hands the picked hour to the OnTimePickListener and closes it.
 */
public class TimePickerDialogFragment extends DialogFragment {
    /**
     * Must be found before initPicker runs, because setDecorView hands it to the builder as the
     * picker's parent.
     */
    LinearLayout pickerContainer;
    View switchSpace;
    TextView dateText;
    TimePickerView pickerView;
    /**
     * Null until the select listener first runs, which happens at the returnData call in
     * onCreateView.
     */
    Date pickedDate;
    OnTimePickListener timePickListener;

    public void setOnTimePickListener(OnTimePickListener timePickListener) {
        this.timePickListener = timePickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置 ：无标题，沉浸式状态栏
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // setStyle only takes effect when the dialog is created later, so calling it here in
        // onCreate is early enough.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snow_dialog_fragment_time_picker, container, false);
        pickerContainer = (LinearLayout) view.findViewById(R.id.wrap_picker);
        switchSpace = view.findViewById(R.id.switch_space);
        switchSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after pickerContainer is assigned; in the reverse order, the builder would receive
        // a null decor view.
        initPicker();
        pickerView.show();
        // Looked up after the picker is shown; the select listener checks it for null, so the
        // label is only written once this lookup has run.
        dateText = (TextView) pickerContainer.findViewById(R.id.tv_date);
        // Fires the select listener with the current wheel values, which sets pickedDate and fills
        // the label with the starting hour.
        pickerView.returnData();

        return view;
    }

    private String formatDate(Date date) {
        // Minutes and seconds are literal zeros in the pattern, so a time of 14:37:52 prints
        // ending in 14:00:00; the default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        return format.format(date);
    }

    private void initPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Date time = new Date();
        startDate.setTime(time);
        // Seeds the start at the current time moved back one month; endDate stays at now, so
        // future hours cannot be picked.
        startDate.add(Calendar.MONTH, -1);

        Calendar endDate = Calendar.getInstance();

        // The callback runs on each returnData call, not on every wheel scroll.
        pickerView = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                pickedDate = date;
                String dateStr = formatDate(date);
                Logger.log("OnTimeSelectListener:" + dateStr);
                if (dateText != null) {
                    dateText.setText(dateStr);
                }
            }
        }).setOutSideColor(Color.parseColor("#80FFFFFF"))
                .setDate(selectedDate)  // 中心展示日期
                .setRangDate(startDate, endDate)  // 范围
                .setLayoutRes(R.layout.snow_layout_custom_picker, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        // This view is the finish button of the custom picker layout.
                        TextView tvScan = (TextView) view.findViewById(R.id.tv_finish);
                        final TextView cancel = (TextView) view.findViewById(R.id.iv_cancel);

                        tvScan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finish makes the same returnData() call used at creation,
                                // hands the hour to the listener and closes; cancel closes
                                // without it.
                                pickerView.returnData();
                                if (timePickListener != null) {
                                    timePickListener.onTimePicked(pickedDate);
                                }
                                dismiss();
                            }
                        });
                        // Cancel closes without calling returnData or the listener.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                    }
                }).setType(new boolean[]{true, true, true, true, false, false})  // 可显示的年月日时分秒
                .setLabel("", "", "", "", "", "")  // 视图单位
                .isCenterLabel(false)
                .setTextColorCenter(getResources().getColor(R.color.appThemeColor))
                .isCyclic(false)  // 是否循环滚动
                .setTextColorOut(Color.parseColor("#E0232323"))
                .setDecorView(pickerContainer)   // 显示容器
                .setLineSpacingMultiplier(2.0f)
                .setBgColor(-1)
                .build();
    }

    /** Gets the picked hour when the picker is finished. */
    public interface OnTimePickListener {
        /**
         * The Date comes straight from the picker, not from the formatted string.
         */
        void onTimePicked(Date date);
    }
}
