package org.cybergarage.xml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink for Java's XML node ({@code org.cybergarage.xml.Node}), written from the
 * callers: a named node with a parent and child nodes. The content tree of the stand-in media server
 * is built from these.
 */
public class Node {
    private final String name;
    private Node parentNode;
    private final List<Node> nodes = new CopyOnWriteArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Node getParentNode() {
        return parentNode;
    }

    public int getNNodes() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public void addNode(Node node) {
        node.parentNode = this;
        nodes.add(node);
    }
}
