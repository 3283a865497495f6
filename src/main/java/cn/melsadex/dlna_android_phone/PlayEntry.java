package cn.melsadex.dlna_android_phone;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

import java.util.ArrayList;

/**
 * One entry of a play list: an item of the container being played, with its id, title and URL.
 */
public class PlayEntry {
    public final String id;
    public final String title;
    public final String url;

    PlayEntry(ItemNode item) {
        id = item.getID();
        title = item.getTitle();
        url = item.getResourceURL();
    }

    /** The items of the container, in order; containers inside it are left out. */
    public static ArrayList<PlayEntry> fromContainer(ContainerNode container) {
        ArrayList<PlayEntry> entries = new ArrayList<PlayEntry>();
        if (container == null) {
            return entries;
        }
        for (int i = 0; i < container.getNContentNodes(); i++) {
            ContentNode node = container.getContentNode(i);
            if (node instanceof ItemNode) {
                entries.add(new PlayEntry((ItemNode) node));
            }
        }
        return entries;
    }
}
