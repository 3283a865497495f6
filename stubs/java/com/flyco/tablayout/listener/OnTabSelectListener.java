// Stand-in for FlycoTabLayout (com.flyco.tablayout), which Maven Central does not serve: the tab
// selection callback. Written from the callers.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
