/*
 * Fetches one ad per ad slot on a background thread and delivers the outcomes to a callback on the
 * main thread. doInBackground requests the slots one after another, building each URL from
 * AppConfig's server address and access token. For every slot it records an AdLoadResult holding
 * the slot's position, a success flag and the first ad of the response. onPostExecute then passes
 * the whole list to the AdLoadCallback given to the constructor, if that callback is not null.
 */
package com.melsadex.join.homed.mobile.log;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdLoader extends AsyncTask<Void, Integer, List<AdLoader.AdLoadResult>> {
    private List<String> slotIds;
    private AdLoadCallback listener;

    public AdLoader(List<String> slotIds, AdLoadCallback listener) {
        this.slotIds = slotIds;
        this.listener = listener;
    }

    /**
     * @see AsyncTask#doInBackground
     */
    @Override
    protected List<AdLoadResult> doInBackground(Void... params) {
        // Exactly one result is added per slot, in slot order, so result index i matches slotIds
        // index i. For slots [a, b] where b's list comes back empty, the output is [(0, true, ad),
        // (1, false, null)].
        List<AdLoadResult> result = new ArrayList<>();
        for (int i = 0; i < slotIds.size(); i++) {
            StringBuilder requestUrl = new StringBuilder(AppConfig.slaveServerUrl + "ad/get_list?")
                    .append("accesstoken=").append(AppConfig.accessToken)
                    .append("&adslotid=").append(slotIds.get(i))
                    .append("&project=2");
            try {
                String resp = JSONApiHelper.getResponseFrom(requestUrl.toString());
                AdListResp adListResp = JsonUtil.fromJson(resp, AdListResp.class);
                if (adListResp == null || adListResp.list == null || adListResp.list.size() <= 0) {
                    result.add(new AdLoadResult(i, false, null));
                } else {
                    // Only the first ad in the list is kept, and any further entries are dropped.
                    result.add(new AdLoadResult(i, true, adListResp.list.get(0)));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure is logged and recorded like an empty response, so the loop
                // still continues to the next slot.
                result.add(new AdLoadResult(i, false, null));
            }
        }
        return result;
    }

    /**
     * @see AsyncTask#onProgressUpdate
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * @see AsyncTask#onPostExecute
     */
    @Override
    protected void onPostExecute(List<AdLoadResult> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onAdsLoaded(result);
        }
    }

    public interface AdLoadCallback {
        public void onAdsLoaded(List<AdLoadResult> adItems);
    }

    public static class AdLoadResult {
        public int index;
        public boolean success;
        public AdListResp.AdItem ad;

        public AdLoadResult(int index, boolean success, AdListResp.AdItem ad) {
            this.index = index;
            this.success = success;
            this.ad = ad;
        }

        /**
         * A successful result can still be unusable, so callers should test this rather than
         * success alone. The ad must also be non-null and have a non-empty ad_url.
         */
        public boolean isValid() {
            return success && ad != null && !TextUtils.isEmpty(ad.ad_url);
        }
    }
}
