package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.xml.Node;

/**
 * Stand-in for CyberLink's AV resource node (not served by Maven Central), written from the callers:
 * a resource of an item, read for its URL.
 */
public class ResourceNode extends Node {
    private String url;

    public ResourceNode() {
        super("res");
    }

    public String getURL() {
        return url;
    }
}
