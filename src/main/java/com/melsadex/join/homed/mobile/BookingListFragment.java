/*
 * Shows the bookings fetched by load in a list backed directly by the orders field, and reloads on
 * every resume. Cancelling a booking by long press starts another load once the server answers.
 * setUpPage is shared with the family member page, which also relies on it for the back button and
 * the empty text.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * My bookings (MyHomeActivity type 104): the programme reminders the user booked that have not
 * started yet, each with its channel, name and start time. A long press cancels one, and the
 * reminder alarm moves to the next booking.
 */
public class BookingListFragment extends Fragment {
    /**
     * The adapter is built over this very list, so load refills it in place and never replaces it;
     * list positions index it directly.
     */
    final List<OrderListObject.OrderInfo> orders = new ArrayList<>();
    ArrayAdapter<OrderListObject.OrderInfo> adapter;
    TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myhome_list, container, false);
        noData = setUpPage(this, view, R.string.myhome_bookings, R.string.myhome_no_bookings);
        ListView list = (ListView) view.findViewById(R.id.listview);
        // Layout id 0 is never inflated because getView is overridden and inflates its own row.
        adapter = new ArrayAdapter<OrderListObject.OrderInfo>(getActivity(), 0, orders) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A recycled row is reused as is; only a new one is inflated.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.myhome_booking_item, parent, false);
                }
                OrderListObject.OrderInfo order = getItem(position);
                ((TextView) row.findViewById(R.id.channel)).setText(order.getChnl_name());
                ((TextView) row.findViewById(R.id.name)).setText(order.getEvent_name());
                ((TextView) row.findViewById(R.id.time)).setText(TimeUtil.formatDateTime(order.getStart_time()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                OrderListObject.OrderInfo order = orders.get(position);
                // The start time goes as decimal text, e.g. 1517660100 becomes "1517660100".
                ApiClient.getInstance().setEventOrder(true, order.getChnl_id(), order.getEvent_id(), "" + order.getStart_time(),
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // The list is reloaded whatever the response, so it shows what the
                                // server now holds.
                                load();
                                // the reminder alarm goes on the next booking, as the live player does after a change
                                VideoView_TV.syncOrders();
                            }
                        });
                // Returning true consumes the long press so no ordinary click follows.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /** The my-home list pages' title bar (back, title) and empty-list text, which it returns. */
    static TextView setUpPage(final Fragment page, View view, int title, int none) {
        // The back text is styled as an icon glyph and returns through the host activity's back
        // handling.
        TextView back = (TextView) view.findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.getActivity().onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.title_text)).setText(title);
        TextView noData = (TextView) view.findViewById(R.id.nodata);
        noData.setText(none);
        // Returned so the caller can show it when its list ends up empty.
        return noData;
    }

    void load() {
        // The current time in epoch seconds is passed as text.
        ApiClient.getInstance().getOrderList(1, 100, "" + TimeUtil.currentTimeSeconds(), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null response or a fragment no longer attached ends here, before any view is
                // touched.
                if (response == null || getActivity() == null) {
                    return;
                }
                OrderListObject found = JsonUtil.fromJson(response, OrderListObject.class);
                // Clearing before the null checks means a response that does not parse leaves an
                // empty list with the empty text shown.
                orders.clear();
                if (found != null && found.getOrderInfoList() != null) {
                    orders.addAll(found.getOrderInfoList());
                }
                adapter.notifyDataSetChanged();
                noData.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
