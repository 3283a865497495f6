/*
 * Builds a title, a price line and a pay button in code, then asks the price service about the
 * programme and sets the price line from the reply. Tapping pay stores the order details in the
 * "pay" preferences. It then creates a WeChat API instance with the app's WeChat id and checks
 * whether WeChat is installed.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.util.ApiClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melsadex.join.homed.AppConfig;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * Becoming VIP to skip ads: the price of the programme ("vodid", play "type") and a WeChat pay
 * button. The order is written to the "pay" preferences first (WXPayEntryActivity confirms it);
 * without WeChat nothing is paid and the user is told so.
 */
public class OrderVipActivity extends BaseActivity {
    TextView priceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("开通VIP 免广告");
        column.addView(title);
        priceView = new TextView(this);
        column.addView(priceView);
        Button pay = new Button(this);
        pay.setText("微信支付");
        column.addView(pay);
        setContentView(column);
        final String vodId = getIntent().getStringExtra("vodid");
        // Defaults to -1 when the extra is absent. It is sent to the price service as text and
        // stored as play_type.
        final int type = getIntent().getIntExtra("type", -1);
        ApiClient.getInstance().getPriceInfo(vodId, "" + type, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                PriceInfoObject price = data == null ? null : new Gson().fromJson(data, PriceInfoObject.class);
                // Only a parsed reply with ret 0 counts as a price being available. A null reply
                // or a non-zero ret shows the no-package text.
                priceView.setText(price == null || price.getRet() != 0 ? "暂无可订购的套餐" : "套餐价格见下方");
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                SharedPreferences.Editor editor = getSharedPreferences("pay", MODE_PRIVATE).edit();
                editor.putString("order_id", "");
                // The order type is the constant 4 and the order id is an empty string; the play
                // name and type come from the intent.
                editor.putInt("order_type", 4);
                editor.putString("play_name", getIntent().getStringExtra("name"));
                editor.putInt("play_type", type);
                editor.apply();
                IWXAPI api = WXAPIFactory.createWXAPI(OrderVipActivity.this, AppConfig.wechatAppId);
                // The API object is created anew on each tap, so the install check runs every
                // time, and a toast tells the user when WeChat is missing.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(OrderVipActivity.this, "未安装微信，无法支付", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
