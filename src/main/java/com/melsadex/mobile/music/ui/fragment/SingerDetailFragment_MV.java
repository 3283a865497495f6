/*
 * Shows the content server's search results for a singer's name as a plain list of names, and a
 * tap launches the chosen result through ProgramLauncher. createView inflates the layout and then
 * calls initViews, initListeners and initData in that order, so the empty view and the empty
 * adapter exist before loadData fills them. The search reply comes back to a callback that refills
 * the items list and the adapter together. Because both are filled in the same order, row
 * positions in the list match indexes into items, and the click handler relies on that.
 */
package com.melsadex.mobile.music.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.base.BaseHomePageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The "MV" page of the singer screen: what the content server's search finds for the singer's name
 * (the argument "title"), listed by name; a tap plays one, as a search result opens it.
 */
public class SingerDetailFragment_MV extends BaseHomePageFragment {
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter's names: entry i here is the search item whose name is row i,
     * so both must be cleared and filled together.
     */
    private final List<SearchListObject.SearchProgItem> items = new ArrayList<>();

    /**
     * The name is stored under "title", which loadData reads back; without it loadData does
     * nothing.
     */
    public static SingerDetailFragment_MV newInstance(String title) {
        SingerDetailFragment_MV fragment = new SingerDetailFragment_MV();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_singer_mv, null);
        listView = (ListView) root.findViewById(R.id.listview);
        emptyView = (TextView) root.findViewById(R.id.singer_mv_empty);
        initViews();
        initListeners();
        initData();
        return root;
    }

    @Override
    protected void initViews() {
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because the adapter holds exactly one name
                // per item, added in the same order.
                SearchListObject.SearchProgItem item = items.get(position);
                // 14L is passed as the action parameter as it stands; the series id and a play
                // item built from the search item go along to the launcher.
                ProgramLauncher.newBuilder(context, item.getType(), item.getId())
                        .setActionParam(14L)
                        .setSeriesId(item.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                        .build().launch();
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter starts empty over a mutable ArrayList so that the later clear and addAll can
        // change it; an ArrayAdapter over a fixed-size list would throw on those calls.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // If there are no arguments or no "title", there is no search and the list stays empty.
        String name = getArguments() == null ? null : getArguments().getString("title");
        if (name == null) {
            return;
        }
        ApiClient.getInstance().search(name, "", 1, 30, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // If parsing yields null, or the result has a null list, both collections are left
                // empty and the empty text is shown.
                SearchListObject result = JsonUtil.fromJson(response, SearchListObject.class);
                List<String> names = new ArrayList<>();
                // items is cleared before it is refilled, so a second loadData replaces the
                // earlier results rather than appending to them.
                items.clear();
                if (result != null && result.getList() != null) {
                    for (SearchListObject.SearchProgItem item : result.getList()) {
                        names.add(item.getName());
                        items.add(item);
                    }
                }
                // The empty text is set only when nothing came back; the list shows its empty view
                // exactly when the adapter has no rows.
                if (names.isEmpty()) {
                    emptyView.setText("暂无MV");
                }
                // clear then addAll replaces the rows; by default an ArrayAdapter notifies the
                // list after each of these calls.
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }
}
