package com.vector.update_app.custom;

import java.util.List;

/**
 * The answer of the update check (Gson; the field names are the JSON keys): the released version
 * per store channel, the lowest version still allowed to run, and the change log with its title.
 */
public class HomedUpdateInfo {
    private List<StoreVersion> storeVersions;
    private StoreVersion supportMinVersion;
    private List<String> updateLogs;
    private String updateTitle;

    public List<StoreVersion> getStoreVersions() {
        return storeVersions;
    }

    public StoreVersion getSupportMinVersion() {
        return supportMinVersion;
    }

    public List<String> getUpdateLogs() {
        return updateLogs;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public static class StoreVersion {
        private String channel;
        private int versionCode;
        private String versionName;
        private String apkUrl;

        public String getChannel() {
            return channel;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
