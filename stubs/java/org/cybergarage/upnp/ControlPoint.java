package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.util.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink for Java's UPnP control point (not served by Maven Central), written from
 * the callers. No multicast is sent: search() looks at the stand-in network, which holds the devices
 * this process announced (the phone's own media server) and the renderers named in the system
 * property {@code upnp.standin.renderers} (comma-separated friendly names, default
 * {@value #DEFAULT_RENDERERS}). Each search reports the devices that appeared through deviceAdded and
 * those that are gone through deviceRemoved, as a lapsed announcement would.
 */
public class ControlPoint {
    public static final String RENDERERS_PROPERTY = "upnp.standin.renderers";
    public static final String DEFAULT_RENDERERS = "客厅电视,卧室电视";
    static final String RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Device> renderers = new LinkedHashMap<>();
    private final List<Service> subscriptions = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    public boolean start() {
        running = true;
        return true;
    }

    public boolean stop() {
        running = false;
        devices.clear();
        subscriptions.clear();
        return true;
    }

    /** A copy of the devices known now. */
    public DeviceList getDeviceList() {
        return new DeviceList(devices);
    }

    public synchronized void search(String target) {
        if (!running) {
            return;
        }
        List<Device> found = new ArrayList<>(Device.announced);
        for (String name : System.getProperty(RENDERERS_PROPERTY, DEFAULT_RENDERERS).split(",")) {
            if (!name.trim().isEmpty()) {
                found.add(renderer(name.trim()));
            }
        }
        for (Device device : devices) {
            if (!found.contains(device)) {
                devices.remove(device);
                for (DeviceChangeListener listener : listeners) {
                    listener.deviceRemoved(device);
                }
            }
        }
        for (Device device : found) {
            if (!devices.contains(device)) {
                devices.add(device);
                if (Debug.enabled) {
                    System.out.println("UPnP stand-in found " + device + " for " + target);
                }
                for (DeviceChangeListener listener : listeners) {
                    listener.deviceAdded(device);
                }
            }
        }
    }

    public boolean subscribe(Service service) {
        if (service == null || !devices.contains(service.getDevice())) {
            return false;
        }
        return subscriptions.add(service);
    }

    public boolean unsubscribe(Device device) {
        boolean dropped = false;
        for (Service service : subscriptions) {
            if (service.getDevice() == device) {
                dropped |= subscriptions.remove(service);
            }
        }
        return dropped;
    }

    /**
     * Sends one AVTransport request to a renderer this control point knows: the renderer keeps the
     * URI (null keeps the current one), the state and the position. False when the device is unknown
     * or has no AVTransport service.
     */
    protected boolean sendTransport(Device renderer, String uri, String state, int position) {
        if (renderer == null || !devices.contains(renderer) || renderer.getService(AV_TRANSPORT) == null) {
            return false;
        }
        renderer.setTransport(uri != null ? uri : renderer.getTransportURI(), state, position);
        return true;
    }

    private Device renderer(String name) {
        Device device = renderers.get(name);
        if (device == null) {
            device = new Device(name, RENDERER_TYPE, "127.0.0.1:" + (49152 + renderers.size()), AV_TRANSPORT);
            renderers.put(name, device);
        }
        return device;
    }
}
