/*
 * Sends remote-control actions from this device to another device in the user's home over the
 * ServerEventHandler connection. Each public send method stores the action type and its payload in
 * fields and clears queued handler messages; it then usually asks OnLineDeviceHelper for the
 * online devices. OnlineDeviceCallback turns that list into a message code. The main-looper
 * handler acts on the code: it shows a status message, sends an "f02|"-prefixed JSON action, or
 * shows a wheel dialog to pick a device. selectedDevice and currentDevice are static and are reset
 * only when getInstance first creates the instance. The payload fields are read only when the
 * handler runs, so a newer send call overwrites what an earlier pending one would send.
 */
package com.melsadex.join.homed.mobile.devicecontrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.util.DialogUtil;
import com.melsadex.join.homed.widget.DetailAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlManager {
    static final String TAG = "a";
    /**
     * The target device for actions. It stays set between calls, which lets sendKeyCommand skip
     * the device fetch.
     */
    static RespDevList.Device selectedDevice;
    private static DeviceControlManager instance;
    /**
     * Set in the callback when a listed device matches. While it is null, the handler ignores the
     * message code and reports a connection problem.
     */
    public static RespDevList.Device currentDevice;
    private Context context;
    /**
     * Picks the JSON built in handler case 1: 10101, 10102 or 10103. Any other value sends
     * nothing.
     */
    public long actionType = 0;

    int keyValue = -1;
    int playStatus = 0;
    JSONArray parameters = new JSONArray();
    public DetailAdapter messageHelper;

    /**
     * Replaced on each callback. Its order matches the labels shown in the wheel dialog, so a
     * picked index maps straight back to a device.
     */
    List<RespDevList.Device> devices = new ArrayList<RespDevList.Device>();

    public DeviceControlManager(Context context) {
        super();
        // The handler uses this application context for toasts, intents and the connection, which
        // is why openRemoteInfo adds FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        messageHelper = new DetailAdapter(context);
    }

    /**
     * Lazy singleton. The context from the first call is the one kept, and both static devices are
     * cleared only at that moment.
     */
    public static synchronized DeviceControlManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceControlManager(context);
            selectedDevice = null;
            currentDevice = null;
        }
        return instance;
    }

    /**
     * The key value is sent at once if a device is already selected. Otherwise the list is
     * fetched, but only when homeId is non-zero. With homeId 0 and no selection, nothing happens.
     */
    public void sendKeyCommand(long actionType, int value) {
        this.actionType = actionType;
        this.keyValue = value;

        if (handler != null) {
            // Cancels queued codes 0 and 1 so an older queued send does not fire together with
            // this one. Codes 2 and 3 are left in the queue.
            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        if (AppConfig.homeId != 0 && selectedDevice == null) {
            OnLineDeviceHelper.fetchOnlineDevices(new OnlineDeviceCallback());
        } else if (selectedDevice != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Unlike sendKeyCommand, this always refetches the device list when homeId is non-zero and
     * never reuses the current selection.
     */
    public void sendCommand(long actionType) {
        this.actionType = actionType;

        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        if (AppConfig.homeId != 0) {
            OnLineDeviceHelper.fetchOnlineDevices(new OnlineDeviceCallback());
        }

    }

    /**
     * The status and the parameter array are sent as "playstatus" and "parameter" only when
     * actionType is 10102.
     */
    public void sendPlayState(long actionType, int status, JSONArray jsonArray) {
        this.actionType = actionType;
        this.playStatus = status;
        this.parameters = jsonArray;

        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        if (AppConfig.homeId != 0) {
            OnLineDeviceHelper.fetchOnlineDevices(new OnlineDeviceCallback());
        }

    }

    class OnlineDeviceCallback implements OnLineDeviceHelper.DeviceListCallback {

        @Override
        public void onDevicesLoaded(List<RespDevList.Device> devs) {
            Message msg = new Message();
            msg.what = 0;
            currentDevice = null;
            devices = new ArrayList<RespDevList.Device>();
            if (devs != null) {
                for (RespDevList.Device device : devs) {
                    if (device
                            .equals("" + AppConfig.userId)) {
                        currentDevice = device;
                    }
                    // Only device types "1" and "2" count. A device owned by this user becomes
                    // selectedDevice, but the size check below can replace it, or show the dialog
                    // anyway.
                    if (device.device_type.equals("1")
                            || device.device_type.equals("2")) {
                        if (device.user_id == AppConfig.userId) {
                            selectedDevice = device;
                        }
                        msg.what = 1;
                        devices.add(device);
                    }
                }

                if (devices.size() == 1) {
                    selectedDevice = devices.get(0);
                    msg.what = 1;
                } else if (devices.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                    ArrayList<String> items = new ArrayList<String>();
                    for (RespDevList.Device device : devices) {
                        // A label is user_name, "_" and device_id, for example "name_7" for
                        // device_id 7, built in the same order as devices.
                        items.add(device.user_name + "_" + device.device_id);
                    }
                    msg.obj = items;
                }
            }

            // The handler runs on the main looper, so its toasts, dialogs and activity starts
            // happen on the UI thread whichever thread the callback used.
            handler.sendMessage(msg);

        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Checked before msg.what. It shows a network-down, reconnecting or login-required
            // message, and opens the remote info screen only when logged in.
            if (currentDevice == null) {
                if (!isNetworkConnected(context) || AppConfig.homeId == 0) {
                    messageHelper.showMessage("网络已断开！");
                } else if (AppConfig.loginState > 0) {
                    ServerEventHandler.getConnection(context).reconnect();
                    messageHelper.showMessage("连接已断开，正在尝试重新连接，请稍后再试！");
                } else {
                    messageHelper.showMessage("登录才能使用此功能，请先登录！");
                }

                if (AppConfig.loginState > 0) {
                    openRemoteInfo();
                }
            } else {
                // 0: box offline, 1: send the action, 2: no device, 3: let the user pick a device
                switch (msg.what) {
                    case 0:
                        System.out.println("盒子不在线");
                        if (AppConfig.loginState > 0) {
                            messageHelper.showMessage("盒子不在线");
                            openRemoteInfo();
                        } else {
                            messageHelper.showMessage("登录才能使用此功能，请先登录！");
                        }
                        break;
                    case 1:
                        // Code 1 can arrive from sendKeyCommand, the callback or the dialog.
                        // Without a selection, nothing is sent.
                        if (selectedDevice == null) {
                            System.out.println("mstb = null");
                            break;
                        }
                        try {
                            JSONObject act = new JSONObject();
                            if (actionType == 10103) {

                                act.put("actiontype", 10103);
                                // The source and destination user ids are both this user. Only the
                                // destination device differs, taken from selectedDevice. Each send
                                // gets a fresh random session id.
                                act.put("srcuserid", "" + AppConfig.userId);
                                act.put("srcdeviceid", AppConfig.deviceId);
                                act.put("srchomeid", AppConfig.homeId);
                                act.put("dstuserid", "" + AppConfig.userId);
                                act.put("dstdeviceid", selectedDevice.device_id);
                                act.put("dsthomeid", AppConfig.homeId);
                                act.put("sessionid", UUID.randomUUID().toString());
                                act.put("keyvalue", keyValue);
                                Log.i(TAG, act.toString());
                                // The wire format is the "f02|" prefix followed by the JSON text.
                                ServerEventHandler.getConnection(context).send("f02|" + act.toString());

                            } else if (actionType == 10102) {

                                act.put("actiontype", 10102);
                                act.put("srcuserid", "" + AppConfig.userId);
                                act.put("srcdeviceid", AppConfig.deviceId);
                                act.put("srchomeid", AppConfig.homeId);
                                act.put("dstuserid", "" + AppConfig.userId);
                                act.put("dstdeviceid", selectedDevice.device_id);
                                act.put("dsthomeid", AppConfig.homeId);
                                act.put("sessionid", UUID.randomUUID().toString());
                                act.put("playstatus", playStatus);
                                act.put("parameter", parameters);
                                Log.i(TAG, act.toString());
                                ServerEventHandler.getConnection(context).send("f02|" + act.toString());

                            } else if (actionType == 10101) {

                                act.put("actiontype", 10101);
                                act.put("srcuserid", "" + AppConfig.userId);
                                act.put("srcdeviceid", AppConfig.deviceId);
                                act.put("srchomeid", AppConfig.homeId);
                                act.put("dstuserid", "" + AppConfig.userId);
                                act.put("dstdeviceid", selectedDevice.device_id);
                                act.put("dsthomeid", AppConfig.homeId);
                                act.put("sessionid", UUID.randomUUID().toString());
                                Log.i(TAG, act.toString());
                                ServerEventHandler.getConnection(context).send("f02|" + act.toString());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        Toast.makeText(context, "没有可以多屏互动的设备", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // obj is set only for code 3, so this cast holds for messages built by the
                        // callback.
                        final ArrayList<String> items = (ArrayList<String>) msg.obj;
                        DialogUtil.showWheelDialog(context, "请选择设备", items, 0, new DialogUtil.OnWheelSelectListener() {
                            @Override
                            public void onItemSelected(int selected) {
                                // Bounds check, because a later callback may have replaced devices
                                // before the user picked one. The pick becomes selectedDevice and
                                // code 1 sends the stored action.
                                if (selected < devices.size()) {
                                    selectedDevice = devices.get(selected);
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 网络是否连接
     *
     * @param context
     * @return 是否连接
     */
    public Boolean isNetworkConnected(Context context) {
        // Returns true if any network reports CONNECTED, and false when there is no connectivity
        // service.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Acts only for 10101 and 10103, passing type 14 and a name bundle that differs between the
     * two. For 10102 or any other type, nothing opens.
     */
    private void openRemoteInfo() {
        if (actionType == 10101 || actionType == 10103) {
            Intent intent = new Intent(context, ChangeInfoActivity.class);
            intent.putExtra("type", 14);
            Bundle bundle = new Bundle();
            if (actionType == 10101) {
                bundle.putString("name", "拉屏");
            } else {
                bundle.putString("name", "遥控器");
            }
            intent.putExtra("data", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}
