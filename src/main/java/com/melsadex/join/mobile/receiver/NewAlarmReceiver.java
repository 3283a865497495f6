/*
 * Handles the order-alarm broadcast. If push messages are enabled in settings, it shows a reminder
 * notification for the order carried in the intent. It then asks the server for upcoming orders
 * and arms the next alarm, so each firing schedules the one after it.
 */
package com.melsadex.join.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NotificationHelper;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.application.MobileApplication;

public class NewAlarmReceiver extends BroadcastReceiver {
	Context appContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, with no notification and no refetch.
		if ("homed.yangquan.action.order.alarm".equals(intent.getAction())) {
			Logger.log("order alarm received");
			appContext = context;
			
			SharedPreferences prefs = context.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
			// A missing preference defaults to true, so reminders show until the user turns them
			// off.
			boolean enablePush = prefs.getBoolean("pushmessage", true);
			if (enablePush) {
				Bundle data = intent.getBundleExtra("data");
				OrderInfo orderinfo = null;
				if (data != null) {
					// When the bundle is absent, orderinfo stays null and is still passed to the
					// notification helper.
					orderinfo = (OrderInfo) data.getSerializable("orderinfo");
				}
				
				NotificationHelper.showReminderNotification(appContext, orderinfo);
			}
			
			// This runs whatever the push setting is, so the alarm chain continues even when
			// notifications are off.
			fetchOrderList();
		}
	}

	private void fetchOrderList() {
		long currentTime = TimeUtil.currentTimeSeconds();
		// pagenum=2 limits the reply to two orders starting from now, so at most two candidates
		// are checked.
		String url = AppConfig.slaveServerUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken
				+ "&pageidx=1&pagenum=2&starttime=" + currentTime;
		
		JSONApiHelper.callJSONAPI(MobileApplication.instance, CallbackType.ForceUpdate, url, null, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response == null)
					return;
				OrderListObject orderlistobj = JsonUtil.fromJson(response, OrderListObject.class);
				if (orderlistobj != null && orderlistobj.getOrderInfoList() != null && orderlistobj.getOrderInfoList().size() > 0) {
					for (OrderInfo orderInfo : orderlistobj.getOrderInfoList()) {
						// For example, with a 300-second threshold, an order 200 seconds away is
						// skipped and one 600 seconds away gets the alarm.
						long secondsLeft = orderInfo.getStart_time() - TimeUtil.currentTimeSeconds();
						// Schedule an alarm for the first order that starts later than the threshold.
						if(secondsLeft > AppConfig.orderReminderSeconds) {
							MobileApplication.instance.setAlarm(orderInfo);
							break;
						}
					}
				}
			}
			
		});
	}
}
