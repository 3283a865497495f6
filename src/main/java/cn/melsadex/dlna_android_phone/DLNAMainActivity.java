/*
 * Main screen of a DLNA controller. It hosts the device list fragment and asks for storage read
 * permission, and only then binds UPnPService or, if the service already runs, fills the list from
 * its controller. It listens for devices appearing and disappearing and re-reads the whole list
 * each time. Play, stop and seek copy selectedDevice into a local before starting their own
 * thread, so a later selection does not redirect a call already started, and with no device
 * selected they do nothing.
 */
package cn.melsadex.dlna_android_phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class DLNAMainActivity extends FragmentActivity implements DeviceChangeListener {


    static final String TAG = "DLNAMainActivity";
    @Deprecated
    private static DLNAMainActivity instance;
    /**
     * Static, so the listener callbacks and searchDevice reach whichever fragment the latest
     * onCreate found or built.
     */
    public static DeviceListFragment deviceListFragment;
    private ServiceConnection serviceConnection;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    public Device selectedDevice;
    /**
     * Set by playItem to the played item's parent container and to its list position.
     */
    ContainerNode playingContainer;
    int playIndex;
    /**
     * Must match case 101 in onRequestPermissionsResult.
     */
    private final int requestCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dlna_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager still holds the tagged fragment, so it is reused.
        // It is added only when the content frame is empty, which keeps a single copy.
        deviceListFragment = (DeviceListFragment) fragmentManager.findFragmentByTag("DeviceList");
        if (deviceListFragment == null) {
            deviceListFragment = DeviceListFragment.newInstance();
        }
        if (fragmentManager.findFragmentById(R.id.dlna_fragment_content) == null) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.dlna_fragment_content, deviceListFragment, "DeviceList")
                    .commit();
        }
        // The service is bound only after read permission is confirmed, either here or in
        // onRequestPermissionsResult.
        checkStoragePermission();
    }

    private void bindUpnpService() {
        instance = this;

        org.cybergarage.util.Debug.enabled = false;
        // Registered before the service starts, so deviceAdded and deviceRemoved reach this
        // activity.
        UPnPService.deviceChangeListener = this;
        if (!UPnPService.isRunning()) {
            AppLog.info("UPnPService is not running,so begin the service...");
            Intent service = new Intent(this, UPnPService.class);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };

            // BIND_AUTO_CREATE creates the service. The connection callbacks are empty because
            // device updates arrive through the listener set above.
            bindService(service, serviceConnection, Service.BIND_AUTO_CREATE);
        } else {
            AppLog.info("UPnPService is running,set DeviceList...");
            deviceListFragment.updateDeviceList(UPnPService.controller.getDeviceList());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkStoragePermission() {
        /*
          检测访问设备中SD卡的权限
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            /*
            未被授权
             */
            Log.i(TAG, "没有权限-->READ_EXTERNAL_STORAGE");

            //申请读取SD卡数据权限
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

        } else {
            /*
            权限已被授权，直接执行被授权指定的方法
             */
            bindUpnpService();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101:
                /*
                 * 权限请求结果处理
                 */
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /*
                     *授权成功，直接运行需要执行的方法
                     */
                    Log.i(TAG, "访问设备SD卡-授权成功");
                    bindUpnpService();

                } else {
                    /*
                     *授权失败时的提示
                     */
                    Log.i(TAG, "访问设备SD卡-未授权");
                    Toast.makeText(this, "您未授权本应用访问设备SD卡\n" +
                            "请在“安全中心 -授权管理”中更改设置", Toast.LENGTH_SHORT).show();
                    // On denial the activity closes after the toast.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void dismiss(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * The view argument is not read, so the menu overload passes null.
     */
    public void searchDevice(View view) {
        deviceListFragment.progressView.setVisibility(View.VISIBLE);
        Toast.makeText(this, "开始搜索设备", Toast.LENGTH_SHORT).show();
        // With no controller, the service is started again and this call returns without
        // searching.
        if (UPnPService.controller == null) {
            Toast.makeText(this, "DLNA服务好像停止了,正在重新启动", Toast.LENGTH_SHORT).show();
            Intent service = new Intent(this, UPnPService.class);
            startService(service);
            return;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                AppLog.debug("MainActivity begin search device");
                // Both calls do network work, so they run off the UI thread.
                UPnPService.controller.start();
                UPnPService.controller.search("upnp:rootdevice");
            }
        };
        t.start();
    }

    public void searchDevice() {
        searchDevice(null);
    }

    @Override
    public void deviceAdded(Device dev) {
        AppLog.debug("MainActivity deviceAdded...deviceName: " + dev.getFriendlyName());
        // The full device list is re-read rather than just adding dev.
        deviceListFragment.updateDeviceList(UPnPService.controller.getDeviceList());
    }

    @Override
    public void deviceRemoved(Device dev) {
        AppLog.debug("MainActivity deviceRemoved...");
        deviceListFragment.updateDeviceList(UPnPService.controller.getDeviceList());
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer activity's registration survives this
        // one's teardown.
        if (UPnPService.deviceChangeListener == this) {
            UPnPService.deviceChangeListener = null;
        }
        executor.shutdownNow();
        // Passing null unsubscribes from the current renderer, if there is one.
        selectDevice(null);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            searchDevice();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The old device is captured now, but the thread reads selectedDevice when it runs. Quick
     * successive selections therefore subscribe to whichever device is selected by then, and only
     * its AVTransport service is subscribed.
     */
    public void selectDevice(Device dev) {
        final Device previous = selectedDevice;
        selectedDevice = dev;
        Thread t = new Thread() {
            @Override
            public void run() {
                if (previous != null)
                    UPnPService.controller.unsubscribe(previous);
                if (selectedDevice != null)
                    UPnPService.controller.subscribe(selectedDevice.getService("urn:schemas-upnp-org:service:AVTransport:1"));

            }
        };
        t.start();
    }

    public void playItem(final ItemNode item, ArrayList<PlayEntry> path, int position) {

        if (selectedDevice == null) {
            return;
        }

        // Items whose URL is "play_over" leave playingContainer and playIndex unchanged.
        if (!"play_over".equals(item.getResourceURL())) {
            playingContainer = (ContainerNode) item.getParentNode();
            playIndex = position;
        }

        // Snapshot taken before the thread starts, so playback goes to the device selected at tap
        // time.
        final Device device = selectedDevice;
        Thread t = new Thread() {
            @Override
            public void run() {
                AppLog.debug("DLNAMainActivity begin play");
                UPnPService.controller.play(device, item);
            }
        };
        t.start();
        AppLog.debug("Selected DMR: " + selectedDevice.getAddress());
    }

    public void stopPlayback() {
        AppLog.debug("dlna send stop message");
        if (selectedDevice == null)
            return;
        final Device device = selectedDevice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stop result is only logged.
                AppLog.debug("stop ?" + UPnPService.controller.stop(device));
            }
        }).start();

    }

    public void seekTo(final int position) {
        if (selectedDevice == null)
            return;
        final Device device = selectedDevice;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                UPnPService.controller.seek(device, position);
            }
        };
        new Thread(task).start();
    }
}
