/*
 * Logs in, opens the bills list and waits until its adapter holds one order. It then clicks that
 * order and builds the detail screen from the intent the click started. The detail must show the
 * order's name, its price formatted as ￥15.0, and the payment type.
 */
package com.melsadex.join.homed.mobile.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Mine: my bills list the home's orders and a tap opens the order's detail. */
@RunWith(RobolectricTestRunner.class)
public class PayHistoryTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theBillsListTheOrdersAndOpenOnesDetail() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        PayHistoryListActivity bills = Robolectric.buildActivity(PayHistoryListActivity.class).setup().get();
        // The list fills from the server's answer, so the test waits for the count to reach 1.
        Screens.runUntil(() -> bills.listView.getAdapter().getCount() == 1);

        // performItemClick with a null view, position 0 and id 0 calls the list's item click
        // listener directly.
        bills.listView.performItemClick(null, 0, 0);
        Intent next = Screens.nextStarted(bills);
        Activity detail = Robolectric.buildActivity(PayHistoryDetailActivity.class, next).setup().get();
        assertEquals("影视VIP月卡", ((TextView) detail.findViewById(R.id.order_name)).getText().toString());
        assertEquals("￥15.0", ((TextView) detail.findViewById(R.id.order_price)).getText().toString());
        assertEquals("微信支付", ((TextView) detail.findViewById(R.id.pay_type)).getText().toString());
    }
}
