package org.cybergarage.upnp.std.av.server.object.container;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * Stand-in for CyberLink's AV container node (not served by Maven Central), written from the callers:
 * a folder of the content directory whose children are content nodes.
 */
public class ContainerNode extends ContentNode {
    public ContainerNode() {
        super("container");
    }

    @Override
    public boolean isContainerNode() {
        return true;
    }

    public int getNContentNodes() {
        return getNNodes();
    }

    public ContentNode getContentNode(int index) {
        return (ContentNode) getNode(index);
    }

    public void addContentNode(ContentNode node) {
        addNode(node);
    }

    /** The childCount a container announces. */
    public int getChildCount() {
        return getNContentNodes();
    }

    /** This container or the node below it with that id, or null. */
    public ContentNode findContentNodeByID(String id) {
        if (id != null && id.equals(getID())) {
            return this;
        }
        for (int i = 0; i < getNContentNodes(); i++) {
            ContentNode node = getContentNode(i);
            if (node instanceof ContainerNode) {
                node = ((ContainerNode) node).findContentNodeByID(id);
            } else if (!id.equals(node.getID())) {
                node = null;
            }
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
