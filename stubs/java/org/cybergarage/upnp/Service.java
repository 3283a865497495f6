package org.cybergarage.upnp;

/**
 * Stand-in for CyberLink for Java's UPnP service (not served by Maven Central): one service of a
 * device, such as a renderer's AVTransport:1, which a control point subscribes to.
 */
public class Service {
    private final Device device;
    private final String serviceType;

    Service(Device device, String serviceType) {
        this.device = device;
        this.serviceType = serviceType;
    }

    public Device getDevice() {
        return device;
    }

    public String getServiceType() {
        return serviceType;
    }
}
