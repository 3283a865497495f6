// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which Maven Central does not serve:
// the caller's layout with one wheel (a NumberPicker) per shown field, kept within the range;
// returnData() hands the wheels' time to the listener. Written from the callers.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder builder;
    private final View root;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        root = LayoutInflater.from(builder.context).inflate(builder.layoutRes, builder.decorView, false);
        if (builder.outSideColor != -1) {
            root.setBackgroundColor(builder.outSideColor);
        }
        LinearLayout wheelRow = new LinearLayout(builder.context);
        wheelRow.setBackgroundColor(builder.bgColor);
        Calendar start = builder.startDate;
        Calendar end = builder.endDate;
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(builder.context);
            int field = FIELDS[i];
            if (field == Calendar.YEAR) {
                wheel.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
                wheel.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
            } else {
                wheel.setMinValue(date.getActualMinimum(field));
                // The day wheel always runs to 31 in this stub, whatever the month; in the library
                // the day wheel's length follows the picked month. Here getTime caps the day to
                // the month's length instead.
                wheel.setMaxValue(field == Calendar.DAY_OF_MONTH ? 31 : date.getActualMaximum(field));
            }
            final boolean month = field == Calendar.MONTH;
            final String label = builder.labels[i] == null ? "" : builder.labels[i];
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (month ? value + 1 : value) + label;
                }
            });
            wheel.setWrapSelectorWheel(builder.cyclic);
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), date.get(field))));
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(wheelRow, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.customListener != null) {
            builder.customListener.customLayout(root);
        }
    }

    /** Puts the picker into its decor view. */
    public void show() {
        if (builder.decorView != null && root.getParent() == null) {
            builder.decorView.addView(root);
        }
    }

    /** The time the wheels show, within the range; hours without minute or second wheels start at 00:00. */
    public Date getTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        Calendar base = builder.date != null ? builder.date : Calendar.getInstance();
        time.set(base.get(Calendar.YEAR), base.get(Calendar.MONTH), 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                int value = wheels[i].getValue();
                if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                    value = Math.min(value, time.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                time.set(FIELDS[i], value);
            } else if (i < 3) {
                time.set(FIELDS[i], base.get(FIELDS[i]));
            }
        }
        if (builder.startDate != null && time.before(builder.startDate)) {
            return builder.startDate.getTime();
        }
        if (builder.endDate != null && time.after(builder.endDate)) {
            return builder.endDate.getTime();
        }
        return time.getTime();
    }

    /** Hands the wheels' time to the listener. */
    public void returnData() {
        if (builder.timeSelectListener != null) {
            // This stub passes the inflated root as the view; the library passes the view given to
            // show(View), which is null after a plain show().
            builder.timeSelectListener.onTimeSelect(getTime(), root);
        }
    }
}
