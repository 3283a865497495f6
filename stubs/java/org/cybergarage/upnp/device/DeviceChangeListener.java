package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

/**
 * Stand-in for CyberLink for Java's device listener (not served by Maven Central): told when the
 * control point finds a device on the network or loses one.
 */
public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
