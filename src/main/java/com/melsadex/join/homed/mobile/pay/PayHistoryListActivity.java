/*
 * Builds a title, an empty-list notice and a list in code, then asks ApiClient for the order list
 * once and fills two parallel lists from the answer: orders holds the records and rows holds the
 * text of each row. A tap on row n opens PayHistoryDetailActivity with orders.get(n), so both
 * lists must keep the same order and length.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.util.ApiClient;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.util.ArrayList;
import java.util.List;

/** My bills: the home's orders, newest first; a tap opens the order's detail. */
public class PayHistoryListActivity extends BaseActivity {
    /**
     * Filled only in the response callback, in step with rows, so position n in the list view is
     * orders.get(n).
     */
    final List<OrderRecordListObject.OrderRecordInfo> orders = new ArrayList<>();
    /**
     * The ArrayAdapter is given this list itself, so clearing and adding here changes what it
     * shows once notifyDataSetChanged runs.
     */
    final List<String> rows = new ArrayList<>();
    ListView listView;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("我的账单");
        column.addView(title);
        emptyView = new TextView(this);
        emptyView.setText("暂无账单");
        emptyView.setVisibility(View.GONE);
        column.addView(emptyView);
        listView = new ListView(this);
        // Zero height with weight 1 lets the list take all the height left under the title and the
        // notice.
        column.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(column);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(PayHistoryListActivity.this, PayHistoryDetailActivity.class).putExtra("order", orders.get(position)));
            }
        });
        ApiClient.getInstance().getOrderList(3, 500, 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                // A null answer is handled like an empty one: both lists are cleared and the
                // notice is shown.
                OrderRecordListObject list = data == null ? null : new Gson().fromJson(data, OrderRecordListObject.class);
                orders.clear();
                rows.clear();
                if (list != null && list.getOrderInfoList() != null) {
                    for (OrderRecordListObject.OrderRecordInfo order : list.getOrderInfoList()) {
                        orders.add(order);
                        rows.add(order.getProduct_name() + "  ￥" + 1.0 * order.getSum() / 100 + "  " + TimeUtil.formatDate(order.getOrder_time()));
                    }
                }
                // Shown when no order came back, whether the answer was null, had no list or had
                // an empty one.
                emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
