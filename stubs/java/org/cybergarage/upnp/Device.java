package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink for Java's UPnP device (not served by Maven Central), written from the
 * callers. A device has a friendly name, a device type, an address ("host:port") and services.
 * start() announces a local device on the stand-in network (the control points of this process then
 * find it), stop() withdraws it. A renderer keeps what it was told to play: the URI, the transport
 * state and the last seek position.
 */
public class Device {
    static final List<Device> announced = new CopyOnWriteArrayList<>();

    private final String friendlyName;
    private final String deviceType;
    private final String address;
    private final List<Service> services = new ArrayList<>();
    private volatile String transportURI;
    private volatile String transportState = "NO_MEDIA_PRESENT";
    private volatile int transportPosition;

    protected Device(String friendlyName, String deviceType, String address, String... serviceTypes) {
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
        this.address = address;
        for (String type : serviceTypes) {
            services.add(new Service(this, type));
        }
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isDeviceType(String type) {
        return deviceType.equals(type);
    }

    /** The service of that type, or null when the device has none. */
    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /** "host:port" of the device. */
    public String getAddress() {
        return address;
    }

    public boolean start() {
        if (!announced.contains(this)) {
            announced.add(this);
        }
        return true;
    }

    public boolean stop() {
        return announced.remove(this);
    }

    public String getTransportURI() {
        return transportURI;
    }

    public String getTransportState() {
        return transportState;
    }

    public int getTransportPosition() {
        return transportPosition;
    }

    void setTransport(String uri, String state, int position) {
        transportURI = uri;
        transportState = state;
        transportPosition = position;
    }

    @Override
    public String toString() {
        return friendlyName + " (" + deviceType + ", " + address + ")";
    }
}
