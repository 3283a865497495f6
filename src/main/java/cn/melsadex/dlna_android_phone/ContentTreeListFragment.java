/*
 * Shows one level of a UPnP media server's content tree as a list and lets the user drill down or
 * play. The adapter reads children straight from currentNode, so swapping the node and calling
 * notifyDataSetChanged redraws the list. Tapping a container opens a fresh fragment of this class
 * on the back stack and browses that container on a background thread. Tapping an item hands it to
 * DLNAMainActivity.playItem, and the loading view stays visible while currentNode is null.
 */
package cn.melsadex.dlna_android_phone;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader;

import java.net.URI;
import java.net.URISyntaxException;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Node;

public class ContentTreeListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    Device device;
    ContentNode currentNode;
    String title = "";
    ContentTreeAdapter adapter;
    View loadingView;
    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.content_list, null);
        loadingView = root.findViewById(R.id.loading);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter exists only from here on; until then showContent stores the node directly,
        // so that node is shown now.
        ContentTreeListFragment.this.getListView().setAdapter(adapter = new ContentTreeAdapter());
        ContentTreeListFragment.this.getListView().setOnItemClickListener(this);
        if (titleView != null) {
            titleView.setText(title);
        }
        // The spinner shows until a node has been set, the same rule showContent applies.
        loadingView.setVisibility(currentNode == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Callable from any thread; the node change and list refresh are posted to the UI thread.
     * Device and title are stored right away, and so is the node while there is no adapter yet;
     * onActivityCreated then picks up the stored node.
     */
    public void showContent(Device device, final ContentNode node, final String title) {
        this.device = device;
        this.title = title;
        if (adapter == null)
            currentNode = node;
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNode = node;
                if (adapter == null)
                    return;
                ContentTreeListFragment.this.loadingView.setVisibility(currentNode == null ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                if (titleView != null) {
                    titleView.setText(ContentTreeListFragment.this.title);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Node node = (Node) adapter.getItem(position);
        if (node instanceof ContainerNode) {
            AppLog.debug("you click a containerNode");
            // The new fragment replaces this one and goes on the back stack, so Back returns to
            // this level. It keeps its loading view up until the browse result arrives.
            final ContentTreeListFragment fragment = new ContentTreeListFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.dlna_fragment_content, fragment).addToBackStack(null).commit();

            new Thread() {
                @Override
                public void run() {
                    // browse talks to the device over the network, hence the worker thread, and
                    // showContent then posts the result to the UI thread. Titles chain: for
                    // example, "Music" followed by "Albums" gives "Music->Albums".
                    ContainerNode container = UPnPService.controller.browse(device, ((ContentNode) node).getID());

                    fragment.showContent(device, container, title + "->" + ((ContentNode) node).getTitle());
                }
            }.start();

        } else if (node instanceof ItemNode) {
            AppLog.info("you click an ItemNode " + node.toString());

            ItemNode item = (ItemNode) node;
            DLNAMainActivity activity = ((DLNAMainActivity) getActivity());
            // The list position is passed along as the item's index, and currentNode is cast to
            // ContainerNode to build the play queue.
            activity.playItem(item, PlayEntry.fromContainer((ContainerNode) currentNode), position);

        }
    }

    class ContentTreeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Containers count their content children, and any other node counts its raw XML
            // children, matching what getItem returns.
            if (currentNode != null)
                return currentNode.isContainerNode() ? ((ContainerNode) currentNode).getNContentNodes() : currentNode.getNNodes();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return currentNode.isContainerNode() ? ((ContainerNode) currentNode).getContentNode(position) : currentNode.getNode(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            // Icon fonts are applied only when a row is first inflated; recycled rows keep them.
            if (convertView == null) {
                root = getActivity().getLayoutInflater().inflate(R.layout.list_item_node, null);
                IconFont.apply((TextView) root.findViewById(R.id.node_info));
                IconFont.apply((TextView) root.findViewById(R.id.node_icon));
            }
            TextView tv = (TextView) root.findViewById(R.id.node_name);
            ImageView icon = (ImageView) root.findViewById(R.id.thumbnail);
            // Hidden first because a recycled row may still show an earlier item's thumbnail; it
            // is shown again only when a URL is found.
            icon.setVisibility(View.GONE);
            Node itemNode = (Node) getItem(position);
            root.findViewById(R.id.node_info).setTag(itemNode);
            if (itemNode instanceof ContainerNode) {
                ContainerNode container = (ContainerNode) itemNode;
                // For example, a container titled "Photos" with 3 children reads "Photos(3)".
                tv.setText(String.format("%s(%d)", container.getTitle(), container.getChildCount()));

            } else if (itemNode instanceof ItemNode) {
                ItemNode item = (ItemNode) itemNode;
                tv.setText(String.format("%s", item.getTitle()));
                String url = item.getResourceURL();
                // The thumbnail URL is preferred; without one, the item's resource URL itself is
                // loaded as the image.
                if (item.hasThumbnail() && item.getThumbnail() != null)
                    url = item.getThumbnail().getURL();
                if (!TextUtils.isEmpty(url)) {
                    // the thumbnail is fetched from the device's own address
                    String deviceUrl;
                    try {
                        URI uri = new URI(url);
                        // The URL's authority (host and port) is swapped for the device's address. A URL
                        // that does not parse keeps its own address.
                        deviceUrl = url.replace(uri.getAuthority(), device.getAddress());

                        AppLog.info(deviceUrl);
                    } catch (URISyntaxException e) {
                        deviceUrl = url;
                        e.printStackTrace();
                    }
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(getActivity()).displayImage(deviceUrl, icon);
                }
            } else {
                // Nodes that are neither a container nor an item show their XML element name.
                tv.setText(itemNode.getName());
            }
            return root;
        }
    }

}
