package cn.melsadex.dlna_android_phone;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * The page FileListFragment opens for a tapped folder (an image album): ContentTreeListFragment's
 * list of the folder's entries, taking its content through FileListFragment's contract.
 */
public class ImageContentListFragment extends ContentTreeListFragment {

    /**
     * Shows the node's children under the title path. Returns false while the list is not ready
     * (before onActivityCreated, or detached), so the caller tries again; the content is then not
     * shown yet.
     */
    public boolean setContent(Device device, ContentNode node, String path) {
        boolean ready = adapter != null && getActivity() != null;
        showContent(device, node, path);
        return ready;
    }
}
