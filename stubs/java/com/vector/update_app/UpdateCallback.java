// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): what an update
// check reports: parseJson turns the answer into an UpdateAppBean; hasNewApp follows for a newer
// version, noNewApp for none or for a failed check.
package com.vector.update_app;

public class UpdateCallback {
    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
