/*
 * Shows a ListView backed by the rows list. When the view is made, it requests the order list for
 * the package type in its arguments and rebuilds rows from the reply. Each order becomes one line
 * with its product name and formatted expiry, and no orders gives a single placeholder row.
 */
package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.ApiClient;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.util.ArrayList;
import java.util.List;

/** My packages of one kind ("package_type", the orders' target type): name and expiry of each. */
public class MyPackageFragemnt extends Fragment {
    /**
     * Shared between the adapter and the reply callback. The adapter reads this very list, so the
     * callback edits it in place and then notifies.
     */
    final List<String> rows = new ArrayList<>();
    ListView listView;

    public static MyPackageFragemnt newInstance(int packageType) {
        MyPackageFragemnt fragment = new MyPackageFragemnt();
        Bundle args = new Bundle();
        args.putInt("package_type", packageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        ApiClient.getInstance().getOrderList(getArguments().getInt("package_type"), 500, 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                OrderRecordListObject list = data == null ? null : new Gson().fromJson(data, OrderRecordListObject.class);
                // Cleared before filling, so that a second view creation, which sends a new
                // request, doesn't append to the old rows.
                rows.clear();
                if (list != null && list.getOrderInfoList() != null) {
                    for (OrderRecordListObject.OrderRecordInfo order : list.getOrderInfoList()) {
                        rows.add(order.getProduct_name() + "  有效期至 " + TimeUtil.formatDate(order.getExpired_time()));
                    }
                }
                // A null reply, or one without an order list, leaves rows empty, so the
                // placeholder row shows instead of a blank list.
                if (rows.isEmpty()) {
                    rows.add("暂无套餐");
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        return listView;
    }
}
