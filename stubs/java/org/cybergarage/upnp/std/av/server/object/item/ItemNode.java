package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * Stand-in for CyberLink's AV item node (not served by Maven Central), written from the callers: one
 * media item with the URL a renderer fetches it from. The thumbnail resource is read by the callers;
 * the stand-in media server publishes none, so it stays null.
 */
public class ItemNode extends ContentNode {
    private String resourceURL;
    private ResourceNode thumbnail = null;

    public ItemNode() {
        super("item");
    }

    @Override
    public boolean isContainerNode() {
        return false;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String url) {
        resourceURL = url;
    }

    public boolean hasThumbnail() {
        return thumbnail != null;
    }

    public ResourceNode getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "item " + getID() + " " + getTitle() + " " + resourceURL;
    }
}
