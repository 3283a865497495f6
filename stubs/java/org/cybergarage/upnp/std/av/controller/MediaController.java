package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/**
 * Stand-in for CyberLink's AV media controller (not served by Maven Central), written from the
 * callers: a control point that browses a media server's content directory and drives a renderer's
 * AVTransport. Browsing reads the stand-in media server's tree directly; play, stop and seek are kept
 * by the renderer device (see {@link Device#getTransportURI()}).
 */
public class MediaController extends ControlPoint {

    public ContentNode browseRoot(Device server) {
        return browse(server, "0");
    }

    /** The container with that id on the server, or null (not a media server, no such container). */
    public ContainerNode browse(Device server, String id) {
        if (!(server instanceof MediaServer)) {
            return null;
        }
        ContentNode node = ((MediaServer) server).getRootNode().findContentNodeByID(id);
        return node instanceof ContainerNode ? (ContainerNode) node : null;
    }

    public boolean play(Device renderer, ItemNode item) {
        return item != null && sendTransport(renderer, item.getResourceURL(), "PLAYING", 0);
    }

    public boolean stop(Device renderer) {
        return sendTransport(renderer, null, "STOPPED", 0);
    }

    public boolean seek(Device renderer, int position) {
        return renderer != null && sendTransport(renderer, null, renderer.getTransportState(), position);
    }
}
