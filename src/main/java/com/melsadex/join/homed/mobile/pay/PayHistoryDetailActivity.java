/*
 * Shows one order, passed in the launching Intent under "order" as a serialized OrderRecordInfo,
 * in a fixed layout whose back arrow only calls onBackPressed. The sum is divided by 100 as a
 * double before display, so 1990 shows as ￥19.9 and 500 as ￥5.0. The validity line runs from
 * order_time to expired_time, and the date line repeats order_time, both through
 * TimeUtil.formatDate.
 */
package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;

/**
 * The detail of one order (extra "order", an OrderRecordInfo): product, price, order number,
 * validity, date and how it was paid.
 */
public class PayHistoryDetailActivity extends BaseActivity {

    /** How an order was paid, indexed by its payment_mode (and by the "pay" prefs' order_type). */
    public static String[] payTypeNames = {"其他", "账户余额", "支付宝", "银联", "微信支付"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history_detail);
        TextView back = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("订单详情");

        // The key must match the one PayHistoryListActivity passes to putExtra. When the extra is
        // absent, the title and back arrow are still set up but every order field keeps its layout
        // default.
        OrderRecordListObject.OrderRecordInfo order =
                (OrderRecordListObject.OrderRecordInfo) getIntent().getSerializableExtra("order");
        if (order == null) {
            return;
        }
        ((TextView) findViewById(R.id.order_name)).setText(order.getProduct_name());
        ((TextView) findViewById(R.id.order_price)).setText("￥" + 1.0 * order.getSum() / 100);
        ((TextView) findViewById(R.id.order_num)).setText("" + order.getOrder_id());
        ((TextView) findViewById(R.id.order_status)).setText("有效期:" + TimeUtil.formatDate(order.getOrder_time())
                + "至" + TimeUtil.formatDate(order.getExpired_time()));
        ((TextView) findViewById(R.id.order_date)).setText(TimeUtil.formatDate(order.getOrder_time()));
        // payment_mode picks a name from payTypeNames. A value outside 0 to 4, such as -1 or 5,
        // shows an empty label instead of throwing ArrayIndexOutOfBoundsException.
        int mode = order.getPayment_mode();
        ((TextView) findViewById(R.id.pay_type)).setText(mode >= 0 && mode < payTypeNames.length ? payTypeNames[mode] : "");
    }
}
