// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which Maven Central does not serve:
// the hook that gets the caller's own picker layout once it is inflated. Written from the callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
