/*
 * Fetches a member's global rights and turns the work-time list into one text row per allowed
 * period, shown in a simple list. A failed reply shows the service-error text in the empty view
 * instead, and a reply with no rows shows the no-limit text. Day numbers map onto DAYS, and
 * minutes become hh:mm through clock().
 */
package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The viewing periods one family member (extras "userid", "username") may use the app in: the
 * member's global rights, the same work times the login checks. No periods means no limit.
 */
public class PeriodListActivity extends BaseActivity {

    /**
     * Index 0 is every day, and 1 to 7 are Monday to Sunday; WorktimeItem day numbers index
     * straight into it.
     */
    private static final String[] DAYS = {"每天", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);

        TextView back = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("username") + " 时段");
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.nofamily);
        // The shared member-list layout carries login-tip and loading views that this screen
        // hides.
        findViewById(R.id.tip_login).setVisibility(View.GONE);
        findViewById(R.id.loadingview).setVisibility(View.GONE);
        loadPeriods(getIntent().getStringExtra("userid"));
    }

    private void loadPeriods(String userId) {
        ApiClient.getInstance().getGlobalRight(AppConfig.accessToken, userId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                GlobalRightObject rights = content == null ? null : new Gson().fromJson(content, GlobalRightObject.class);
                // A null reply, a reply Gson turns into null, or a non-zero ret all lead to the
                // service-error message and no list.
                if (rights == null || rights.getRet() != 0) {
                    emptyView.setText(getResources().getString(R.string.service_exception));
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                List<String> rows = new ArrayList<String>();
                if (rights.getWorktimeList() != null) {
                    for (GlobalRightObject.WorktimeItem day : rights.getWorktimeList()) {
                        // Day numbers outside 0 to 7 are shown as the bare number instead of
                        // indexing past the array, e.g. day 9 gives "9".
                        String dayName = day.getDay() >= 0 && day.getDay() < DAYS.length ? DAYS[day.getDay()] : "" + day.getDay();
                        // A day listed with no periods gets a single row saying it can't be
                        // watched, e.g. "周六 不可观看" for day 6.
                        if (day.getWorkperiodList() == null || day.getWorkperiodList().isEmpty()) {
                            rows.add(dayName + " 不可观看");
                            continue;
                        }
                        for (GlobalRightObject.WorkperiodItem period : day.getWorkperiodList()) {
                            // Example: day 1 with periods 480-720 and 1080-1320 gives "周一
                            // 08:00-12:00" and "周一 18:00-22:00".
                            rows.add(dayName + " " + clock(period.getStart_time()) + "-" + clock(period.getEnd_time()));
                        }
                    }
                }
                // A missing or empty work-time list means no restriction. The adapter below is
                // still set, with no rows.
                if (rows.isEmpty()) {
                    emptyView.setText("不限时段");
                    emptyView.setVisibility(View.VISIBLE);
                }
                listView.setAdapter(new ArrayAdapter<String>(PeriodListActivity.this, R.layout.list_item_period, R.id.setitem_title, rows));
            }
        });
    }

    /** Minutes of the day as hh:mm. */
    private static String clock(int minutes) {
        // Integer division and remainder split the minute count, e.g. 510 gives "08:30" and 1440
        // gives "24:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
