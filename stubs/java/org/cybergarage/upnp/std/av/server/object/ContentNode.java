package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.xml.Node;

/**
 * Stand-in for CyberLink's AV content node (not served by Maven Central), written from the callers:
 * one entry of a media server's content directory, a container or an item, with an id and a title.
 */
public abstract class ContentNode extends Node {
    private String id;
    private String title;

    protected ContentNode(String name) {
        super(name);
    }

    public abstract boolean isContainerNode();

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
