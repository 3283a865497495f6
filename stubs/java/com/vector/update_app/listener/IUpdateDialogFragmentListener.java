// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): told when the
// user turns the update down.
package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

public interface IUpdateDialogFragmentListener {
    void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
}
