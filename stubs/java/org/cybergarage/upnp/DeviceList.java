package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for CyberLink for Java's device list (not served by Maven Central): the devices a control
 * point knows, read with size() and get(int).
 */
public class DeviceList extends ArrayList<Device> {
    DeviceList(Collection<Device> devices) {
        super(devices);
    }
}
