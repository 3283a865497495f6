// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which Maven Central does not serve:
// the callback that gets the picked time. Written from the callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
