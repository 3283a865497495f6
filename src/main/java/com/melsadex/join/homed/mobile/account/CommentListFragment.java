/*
 * Builds a ListView in code whose ArrayAdapter shows the rows list. It asks the slave server for
 * the comment history of the id in the arguments, in one request of up to 500 items. When the
 * reply parses, rows is cleared and refilled and the adapter is notified. An absent, unparsable or
 * late reply leaves the list as it was.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.CommentListObject;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.util.ArrayList;
import java.util.List;

/** All comments on one news item or asset (argument "id"), newest first: "nickname: comment". */
public class CommentListFragment extends Fragment {
    ListView listView;
    /**
     * The adapter holds this same list, so changes reach the screen only after
     * notifyDataSetChanged.
     */
    final List<String> rows = new ArrayList<>();

    public static CommentListFragment newInstance(String assetId) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("id", assetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Needs the arguments set by newInstance.
        loadComments(getArguments().getString("id"));
        return listView;
    }

    void loadComments(String id) {
        // Only the first page of 500 is asked for, so any later comments are not listed.
        String url = AppConfig.slaveServerUrl + "score/get_history_comment?accesstoken=" + AppConfig.accessToken + "&id=" + id
                + "&deleteflag=2&pageidx=1&pagenum=500&asc=0";
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment is detached is dropped.
                if (response == null || getActivity() == null) {
                    return;
                }
                CommentListObject list;
                try {
                    list = new Gson().fromJson(response, CommentListObject.class);
                } catch (JsonParseException e) {
                    // Malformed JSON leaves the existing rows untouched.
                    return;
                }
                // Clearing just before refilling means a repeated load replaces the rows instead
                // of appending to them.
                rows.clear();
                if (list != null && list.getComment_list() != null) {
                    for (CommentListObject.CommentListItem item : list.getComment_list()) {
                        // Example: nickname "A" with comment "hi" becomes the row "A: hi".
                        rows.add(item.getNick_name() + ": " + item.getComment());
                    }
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
