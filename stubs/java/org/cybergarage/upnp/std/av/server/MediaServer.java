package org.cybergarage.upnp.std.av.server;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink's AV media server device (not served by Maven Central; the DLNA code called
 * it by its shrunk name {@code std.av.server.f}), written from the callers. It holds a content
 * directory whose root container (id "0") the app fills, and is found by control points once
 * started. It serves no HTTP (its address is the loopback one): the URLs of its items are handed to
 * renderers as they are.
 * {@link #albumThumbnails} stands in for the modified library's static list of album thumbnail URLs
 * (called as {@code std.av.server.b.a.a.b}; it has no public name): one entry per root container, in
 * order.
 */
public class MediaServer extends Device {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final List<String> albumThumbnails = new CopyOnWriteArrayList<>();

    private final ContainerNode rootNode = new ContainerNode();

    public MediaServer(String friendlyName) {
        super(friendlyName, DEVICE_TYPE, "127.0.0.1:38520", "urn:schemas-upnp-org:service:ContentDirectory:1");
        rootNode.setID("0");
        rootNode.setTitle("Root");
    }

    public ContainerNode getRootNode() {
        return rootNode;
    }
}
