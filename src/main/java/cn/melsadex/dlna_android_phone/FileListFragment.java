/*
 * Lists the children of a UPnP content node browsed from a device, and opens an
 * ImageContentListFragment when a child container is tapped. Content arrives through setContent,
 * usually from background threads. It records the device and path right away but assigns the node
 * on the UI thread, and it returns false until the adapter exists so callers can retry. The
 * adapter reads contentNode directly, so its rows always follow the last node set. Message 288
 * opens the first child container, and tapping an item passes it to the activity for playback with
 * its container.
 */
package cn.melsadex.dlna_android_phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import cn.melsadex.android.net.imgcache.ImageLoader;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Node;

public class FileListFragment extends ListFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View loadingView;
	/**
	 * While this is null, the loading view is shown and the adapter reports zero rows.
	 */
	private ContentNode contentNode;

	private View topView;
	private Device device;
	/**
	 * This is a breadcrumb that grows by "->" plus a title at each level. For example, "" becomes
	 * "->Photos" and then "->Photos->Trips".
	 */
	private String parentPath = "";
	private ImageView backIcon;
	private TextView backText;
	private FileAdapter adapter;

	/**
	 * Bound to the Looper of the thread that constructs the fragment. Only code 288 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// opens the first child container automatically
			if (msg.what == 288) {
				AppLog.debug("In FileListFragment,Auto Jump at 0");

				// The browse runs in the background. setContent assigns contentNode later, on the
				// UI thread, so there is no first child to open yet.
				if (contentNode == null) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							AppLog.debug("begin show files");

							MediaServer device = UPnPService.mediaServer;

							// The root reaches the UI through setContent. If the fragment is not
							// ready yet, setContent returns false and this thread does not retry.
							ContentNode contentNode = UPnPService.controller.browseRoot(device);
							setContent(device, contentNode, "");
						}
					}).start();
					return;
				}

				// getFirstChild casts to ContainerNode, so this path requires contentNode to be a
				// container.
				final Node node = getFirstChild(contentNode);

				// A null first child is reported to the user as a network problem.
				if (node == null) {
					Toast.makeText(getActivity(), "网络好像出问题了...",
							Toast.LENGTH_SHORT).show();
					return;
				}
				AppLog.debug("Node is " + node + " and node size is "
						+ node.getNNodes());
				// Only containers are opened here. An item as the first child is left alone.
				if (node instanceof ContainerNode) {
					AppLog.debug("you click a containerNode");

					final ImageContentListFragment imageFragment = new ImageContentListFragment();
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.dlna_fragment_content, imageFragment)
							.addToBackStack(null).commit();
					// Unlike onItemClick, this thread offers the content to the new fragment once,
					// without retrying.
					new Thread() {
						@Override
						public void run() {
							ContainerNode childContainer = UPnPService.controller
									.browse(device, ((ContentNode) node).getID());
							// The path gains "->" plus the node's title. From an empty
							// parentPath, the result starts with "->".
							imageFragment.setContent(device, childContainer,
									parentPath + "->"
											+ ((ContentNode) node).getTitle());
						}
					}.start();
				}
			}
		}
	};

	public Node getFirstChild(ContentNode contentNode) {

		// Returns child 0 of the container.
		return ((ContainerNode) contentNode).getContentNode(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("FileListFragment:onCreateView");
		View view = inflater.inflate(R.layout.file_list, null);
		loadingView = view.findViewById(R.id.dlna_loading);
		topView = view.findViewById(R.id.file_list_top);
		backIcon = (ImageView) topView.findViewById(R.id.back_img);
		backText = (TextView) topView.findViewById(R.id.back);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.debug("FileListFragment:onActivityCreated");

		getListView().setAdapter(adapter = new FileAdapter());
		getListView().setOnItemClickListener(FileListFragment.this);
		backIcon.setOnClickListener(this);
		backText.setOnClickListener(this);
		// When the view is recreated, for example on returning from the back stack, the fragment
		// instance keeps contentNode. In that case the list is shown without the loading view.
		loadingView.setVisibility(contentNode == null ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean setContent(Device device,
			final ContentNode node, String path) {
		AppLog.debug("FileListFragment:setContent");

		// Device and path are stored on the caller's thread even when the call returns false. A
		// retry overwrites them with the same values.
		this.device = device;
		parentPath = path;
		if (adapter != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Assigning on the UI thread keeps the node consistent with the adapter, which
					// reads it during layout there.
					contentNode = node;
					loadingView.setVisibility(contentNode == null ? View.VISIBLE
							: View.GONE);
					adapter.notifyDataSetChanged();
				}
			});
			return true;
		} else {
			return false;
		}
	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (contentNode != null) {
				// getItem branches on isContainerNode() the same way, so the count and the lookup index the same
				// children.
				if (contentNode.isContainerNode()) {
					return ((ContainerNode) contentNode).getNContentNodes();
				} else {
					return contentNode.getNNodes();
				}

			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Only reached for positions below getCount, which is 0 while contentNode is null.
			// That keeps the dereference from seeing null.
			if (contentNode.isContainerNode())
				return ((ContainerNode) contentNode)
						.getContentNode(position);
			else
				return contentNode.getNode(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.file_list_item, parent, false);
				// The icon font is applied once per inflated row, and recycled rows keep it.
				IconFont.apply((TextView) convertView.findViewById(R.id.node_icon1));
			}
			TextView nameText = (TextView) convertView
					.findViewById(R.id.node_name1);
			ImageView thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail1);
			final Node cNode = (Node) getItem(position);

			if (cNode instanceof ContainerNode) {
				ContainerNode cNode1 = (ContainerNode) cNode;
				// For example, a title of "Photos" with a child count of 12 shows "Photos(12)".
				nameText.setText(String.format(Locale.getDefault(),
						"%s(%d)", cNode1.getTitle(),cNode1.getChildCount()));

				// Album thumbnails are matched to rows by position. With three URLs, rows 0 to 2
				// load images and row 3 onwards shows the archive icon.
				if (MediaServer.albumThumbnails.size() > 0
						&& position < MediaServer.albumThumbnails
								.size()) {

					String imgUrl = MediaServer.albumThumbnails
							.get(position);
					ImageLoader.getInstance(getActivity())
							.displayImage(imgUrl, thumbnail);
				} else {
					// This resets the thumbnail so a recycled row does not keep a previously
					// loaded image.
					thumbnail.setImageResource(R.drawable.ic_menu_archive);
				}
			} else if (cNode instanceof ItemNode) {
				ItemNode itemNode = (ItemNode) cNode;
				nameText.setText(String.format("%s",  itemNode.getTitle()));
				String url = itemNode.getResourceURL();
				if (!TextUtils.isEmpty(url)){
					try {
						// This only logs the URL with its authority swapped for the device's address. The
						// row's display is unaffected.
						AppLog.info(url.replace(new URI(url).getAuthority(), device.getAddress()));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Nodes that are neither containers nor items show their XML element name.
				nameText.setText(cNode.getName());
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickView,
			int position, long id) {
		AppLog.debug("In FileListFragment,You click item position at " + position);
		final Node node = (Node) adapter.getItem(position);

		AppLog.debug("Node is " + node + " and node size is "
				+ node.getNNodes());
		if (node instanceof ContainerNode) {
			AppLog.debug("you click a containerNode");

			final ImageContentListFragment imageFragment = new ImageContentListFragment();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.dlna_fragment_content, imageFragment)
					.addToBackStack(null).commit();
			// The browse runs off the UI thread. The loop keeps offering the child container every
			// 500 ms until the image fragment's setContent accepts it, and a null result is
			// offered as well.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ContainerNode childContainer = UPnPService.controller
							.browse(device, ((ContentNode) node).getID());
					AppLog.debug("cNode is null ?"
							+ (childContainer == null));
					// retry until the image fragment is ready to take the content
					while (!imageFragment.setContent(device,
							childContainer, parentPath + "->"
									+ ((ContentNode) node).getTitle())) {
						try {
							Thread.sleep(500);
							if (imageFragment.setContent(device,
									childContainer, parentPath + "->"
											+ ((ContentNode) node).getTitle())) {

								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} else if (node instanceof ItemNode) {
			AppLog.info("you click an ItemNode " + node.toString());
			// The activity receives the item, its row position and a PlayEntry built from the
			// current node. The cast assumes contentNode is a container.
			ItemNode itemNode = (ItemNode) node;
			((DLNAMainActivity) getActivity()).playItem(itemNode, PlayEntry.fromContainer((ContainerNode) contentNode), position);
		}
	}

	@Override
	public void onClick(View v) {
		// Both back controls act like the system back button, which pops this fragment off the
		// back stack.
		if (v == backText || v == backIcon) {
			getActivity().onBackPressed();
		}
	}

}
