/*
 * Shows the result of a WeChat payment. onCreate and onNewIntent register the SDK and pass the
 * intent to it, but onResp only logs; the result is read in onResume from a JSON "pay_result"
 * intent extra. Without that extra, a delayed handler message shows the failure state after four
 * seconds. With result 1, the fee server's order list is fetched and searched for the order id,
 * and a match fills the screen. Details the server does not supply come from the "pay" shared
 * preferences, and paySuccess decides whether the replay button leaves the payment flow.
 */
package com.melsadex.join.homed.mobile.yangquan.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ActivityRegistry;
import com.melsadex.join.homed.mobile.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.mobile.yangquan.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private TextView orderNameText, orderPriceText, orderNumText, orderStatusText, orderDateText, payTypeText;
    private View replayView;
    /**
     * Opened in initViews; queryOrder and showPayResult read from the same "pay" file, so
     * initViews must run before onResume uses them.
     */
    SharedPreferences payPrefs ;
    /**
     * Set only when the fetched order list contains the order; showPayResult clears it.
     */
    private boolean paySuccess = false;
    /**
     * Any message, whatever its what, shows the payment-failed view; onResume posts what 0 with a
     * delay as a timeout and removes it once a result extra is present.
     */
    private Handler handler  = new  Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showPayResult(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayEntryActivity","onCreate");
        setContentView(R.layout.activity_wxpay_entry);

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId);
        wxApi.registerApp(AppConfig.wechatAppId);
        wxApi.handleIntent(getIntent(), this);

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("WXPayEntryActivity", "onNewIntent");
        // The layout is inflated again, so initViews below must rerun to rebind every view field;
        // without it the fields would keep pointing at the replaced views.
        setContentView(R.layout.activity_wxpay_entry);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        initViews();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.title_text)).setText("支付结果");
        replayView = findViewById(R.id.replay);
        orderNameText = ((TextView)findViewById(R.id.order_name));
        orderPriceText =((TextView) findViewById(R.id.order_price));
        orderNumText =((TextView) findViewById(R.id.order_num));
        orderStatusText =((TextView) findViewById(R.id.order_status));
        orderDateText =((TextView) findViewById(R.id.order_date));
        // The date line starts as TimeUtil.formatDateOffset(0), and no later code in this class
        // changes it.
        orderDateText.setText(TimeUtil.formatDateOffset(0));
        payTypeText =((TextView) findViewById(R.id.pay_type));

        payPrefs = getSharedPreferences("pay",MODE_PRIVATE);

        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a confirmed order lets the button exit: it calls ActivityRegistry.finishAll
                // and returns result code 1. Otherwise a toast says payment failed and watching is
                // not possible.
                if(paySuccess) {
                    ActivityRegistry.finishAll();
                    setResult(1);
                    finish();
                }else{
                    Toast.makeText(WXPayEntryActivity.this, "支付失败，无法观看", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ViewStyler.applyStyle(((TextView)findViewById(R.id.title_back)));
        ((TextView)findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and each onNewIntent while the activity was paused, so a new
        // intent carrying the extra is processed here.
        String pay_result = getIntent().getStringExtra("pay_result");
        if(TextUtils.isEmpty(pay_result)){
            // With no extra, the failure view appears after 4000 ms unless a later resume with the
            // extra removes the message first; each resume without it queues one more message.
            handler.sendEmptyMessageDelayed(0,4000);
        }else{
            handler.removeMessages(0);
            Log.i("WXPayEntryActivity",pay_result);
            try {
                JSONObject result = new JSONObject(pay_result);
                // package_id shows at once as the order number; showPayResult, if reached,
                // replaces it with the stored order_id.
                orderNumText.setText(result.getString("package_id"));
                // Any value other than 1, or a missing key that throws, shows the payment-failed
                // view.
                if(result.getInt("result") ==1){
                    queryOrder(result.getString("order_id"));
                }else{
                    showPayResult(1);
                }
            } catch (JSONException e) {
                Log.i("WXPayEntryActivity","JSONException:"+e.toString());
                showPayResult(1);
            }
        }
    }
    private String order_id = "";
    private void queryOrder(String order_id){
        // The stored order_id wins over the argument, which is used only when the preference is
        // empty; with both empty no request is sent and the query-failed view is shown.
        this.order_id = payPrefs.getString("order_id","");
        if(TextUtils.isEmpty(this.order_id)) {
            this.order_id = order_id;
        }
        if(TextUtils.isEmpty(this.order_id)){
            showPayResult(0);
            return;
        }
        Log.i("WXPayEntryActivity","order_id:"+this.order_id);
        // Sends pagenum 10, pageidx 1, orderstatus 1 and targettype 3 for the configured home id;
        // only the list in this one reply is searched.
        String url = AppConfig.accessServerUrl + "feemanager/ordermanager/get_order_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("targetid", "" + AppConfig.homeId);
        params.put("targettype", "3");
        params.put("pagenum", "" + 10);
        params.put("pageidx", "" + 1);
        params.put("orderstatus", "1");
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,new JSONApiHelper.StringResponseListener(){

            @Override
            public void onResponse(String jsonContent) {
                if(jsonContent != null){
                    Log.i("WXPayEntryActivity","get_order_list:"+jsonContent);
                    Gson gson = new Gson();
                    OrderRecordListObject orderRecordListObject = gson.fromJson(jsonContent,OrderRecordListObject.class);
                    if(orderRecordListObject != null && orderRecordListObject.getOrderInfoList() != null && orderRecordListObject.getOrderInfoList().size() >0){
                        for(OrderRecordListObject.OrderRecordInfo info:orderRecordListObject.getOrderInfoList()){
                            // Both sides are compared as strings, the server id after
                            // concatenation with "", so a numeric id matches the stored text when
                            // the digits agree.
                            if((""+info.getOrder_id()).equals(WXPayEntryActivity.this.order_id)) {
                                paySuccess = true;
                                orderNameText.setText(""+info.getProduct_name());
                                // sum is in hundredths: 1990 gives 1.0 * 1990 / 100 = 19.9 and the
                                // text ￥19.9.
                                orderPriceText.setText("￥" + 1.0 * (info.getSum()) / 100);
                                orderStatusText.setText("有效期:"+TimeUtil.formatDate(info.getOrder_time()) + "至" + TimeUtil.formatDate(info.getExpired_time()) );
                                // payment_mode is used directly as an index into
                                // PayHistoryDetailActivity.payTypeNames.
                                payTypeText.setText(PayHistoryDetailActivity.payTypeNames[info.getPayment_mode()]);

                                Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                                // A stored play_type other than the default -1 labels the button
                                // continue watching; otherwise it reads tap to return.
                                if(payPrefs.getInt("play_type",-1) != -1){
                                    ((TextView)findViewById(R.id.tv_replay)).setText("继续观看");
                                }else{
                                    ((TextView)findViewById(R.id.tv_replay)).setText("点击返回");
                                }
                                // Stops at the first matching order with paySuccess left true;
                                // leaving the loop means no match and the query-failed view.
                                return;
                            }
                        }
                        showPayResult(0);
                    }else{
                        showPayResult(0);
                    }
                }else{
                    showPayResult(0);
                }
            }
        });
    }

    /**
     * Fills the screen from the "pay" preferences instead of server data: order_id, the order_type
     * name and play_name. order_type defaults to 4 and is shown only when it is below the length
     * of payTypeNames. queryResult 1 shows payment failed; any other value shows query failed,
     * please check consumption records.
     */
    private void showPayResult(int queryResult){
        // Clearing the flag stops the replay button from exiting after a failure, even when an
        // earlier query had set it.
        paySuccess = false;
        SharedPreferences prefs = getSharedPreferences("pay", MODE_PRIVATE);
        orderNumText.setText(prefs.getString("order_id", ""));
        int type = prefs.getInt("order_type",4);
        if(type < PayHistoryDetailActivity.payTypeNames.length) {
            payTypeText.setText(PayHistoryDetailActivity.payTypeNames[type]);
        }
        orderNameText.setText(prefs.getString("play_name",""));
        if(queryResult == 1){
            Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            ((TextView)findViewById(R.id.tv_replay)).setText("支付失败");
        }else {
            Toast.makeText(WXPayEntryActivity.this, "查询失败，请查看消费记录", Toast.LENGTH_SHORT).show();
            ((TextView)findViewById(R.id.tv_replay)).setText("查询失败");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity","onResp, errCode = " + resp.errCode);

    }


}
