/*
 * Builds its view in code and polls DownloadRecordManager once a second while resumed, rebuilding
 * tasks and rows together so row i always describes task i. Taps and long presses act on the task
 * at the tapped position and then refresh at once instead of waiting for the next tick.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.entity.VideoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * My downloads (MyHomeActivity type 103): each programme DownloadRecordManager keeps, with its
 * progress or state. A tap plays a finished one (VideoView_Local), pauses a running one and
 * resumes a paused or failed one; a long press deletes it with its file.
 */
public class DownloadListFragment extends Fragment {
    /**
     * Indexed by status 0 to 3; status 1 is normally shown as a percentage instead, and -1 is
     * handled separately in update.
     */
    static final String[] STATES = {"等待下载", "下载中", "已完成", "已暂停"};
    final List<DownloadTask> tasks = new ArrayList<>();
    final List<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;
    final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms; onResume starts the loop and onPause removes it, so it runs
     * only while the page is in front.
     */
    final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText("我的下载");
        column.addView(title);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list fill the space left under the title.
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTap(tasks.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadRecordManager.getInstance().deleteTask(tasks.get(position));
                update();
                // True consumes the long press so the tap handler does not also run.
                return true;
            }
        });
        return column;
    }

    @Override
    public void onResume() {
        super.onResume();
        // post rather than postDelayed gives a first refresh immediately.
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    void onTap(DownloadTask task) {
        DownloadRecordManager downloads = DownloadRecordManager.getInstance();
        // Status 2 means complete, so the file is played; otherwise a nonzero downloadId marks a
        // running transfer, which is paused, and pending, paused or failed tasks are resumed.
        if (task.status == 2) {
            Intent play = new Intent(getActivity(), VideoView_Local.class);
            play.putExtra("filePath", task.filePath);
            play.putExtra("content", task.contentJson);
            play.putExtra("type", task.type);
            play.putExtra("video_id", "" + task.contentId);
            startActivity(play);
        } else if (task.downloadId > 0) {
            downloads.pauseTask(task);
        } else {
            downloads.resumeTask(task);
        }
        update();
    }

    void update() {
        // Both lists are refilled from scratch each time so they never drift out of step.
        tasks.clear();
        rows.clear();
        DownloadRecordManager downloads = DownloadRecordManager.getInstance();
        if (downloads != null) {
            tasks.addAll(downloads.getAllTasks());
        }
        Gson gson = new Gson();
        for (DownloadTask task : tasks) {
            // The stored content JSON is read as a VideoDetail only for its name; a task without
            // one, or without a name, is labelled by its contentId.
            VideoDetail detail = task.contentJson == null ? null : gson.fromJson(task.contentJson, VideoDetail.class);
            String name = detail == null || detail.getVideo_name() == null ? "" + task.contentId : detail.getVideo_name();
            String state = task.status == -1 ? "下载失败" : STATES[task.status];
            // For example a downloading task at 42 percent shows "name  42%" and a paused one
            // "name  已暂停".
            rows.add(name + "  " + (task.status == 1 ? task.progress + "%" : state));
        }
        adapter.notifyDataSetChanged();
    }
}
