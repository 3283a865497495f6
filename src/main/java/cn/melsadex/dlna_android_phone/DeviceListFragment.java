/*
 * Shows the UPnP devices known to UPnPService's controller in a list whose height is fitted to its
 * rows, with a progress view and a retry hint while the list is empty. Device lists arrive through
 * updateDeviceList, which applies them on the UI thread and restarts a ten-second delayed message
 * that shows the "not found" hint if the list is still empty. Tapping a MediaRenderer:1 row marks
 * it, passes it to the activity and replaces the content area with a FileListFragment. A
 * background thread then browses the media server's root and keeps offering it to that fragment
 * every 500 ms until it is accepted.
 */
package cn.melsadex.dlna_android_phone;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class DeviceListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Set to true when a renderer row is tapped and a FileListFragment is opened.
	 */
	public static boolean fileListOpened = false;

	/**
	 * These static views are overwritten by each onCreateView, and the handler reads topText and
	 * retryText through them.
	 */
	public static View flushView;
	public static TextView topText;
	public static TextView retryText;

	private TextView headerText;

	View progressView;
	View searchTopView;
	private ListView listView;
	DeviceAdapter adapter;
	DeviceList deviceList;

	/**
	 * Header rows come before device rows in the adapter. This array is empty, so position p maps
	 * to deviceList index p. With n header items, position p >= n maps to device p - n.
	 */
	HeaderItem[] specialItems = new HeaderItem[0];
	public static DeviceListFragment newInstance() {

		DeviceListFragment f = new DeviceListFragment();

		return f;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// search timeout: show the hint when still no device was found
			if (msg.what == 291) {
				if (isDeviceListEmpty()) {
					topText.setText("暂未搜索到其它设备");
					retryText.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("DeviceListFragment onCreateView");
		View view = inflater.inflate(R.layout.search_device_layout, null);
		listView = (ListView) view.findViewById(R.id.list);
		searchTopView = view.findViewById(R.id.search_device_top);
		progressView = view.findViewById(R.id.progress);
		flushView = view.findViewById(R.id.flush);

		headerText = (TextView) view.findViewById(R.id.jdtp);

		topText = (TextView) flushView.findViewById(R.id.top_text);
		retryText = (TextView) flushView.findViewById(R.id.retry_text);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		headerText.getPaint().setFakeBoldText(true);

		listView.setVisibility(View.VISIBLE);
		// The adapter must be assigned before setListViewHeight, which returns early while it is
		// null.
		listView.setAdapter(adapter = new DeviceAdapter());
		setListViewHeight(listView);
		listView.setOnItemClickListener(DeviceListFragment.this);
		ImageView backView = (ImageView) searchTopView
				.findViewById(R.id.back_img);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();

			}
		});
		// If the service is not running, deviceList stays null, and isDeviceListEmpty treats null
		// as empty.
		if (UPnPService.isRunning()) {
			deviceList = UPnPService.controller.getDeviceList();
		}
		// This is the first timeout. updateDeviceList removes any pending one and posts it again,
		// so the hint appears only ten seconds after the latest update that left the list empty.
		handler.sendEmptyMessageDelayed(291, 10 * 1000);
		progressView.setVisibility(isDeviceListEmpty() ? View.VISIBLE
				: View.GONE);
		flushView.setVisibility(!isDeviceListEmpty() ? View.GONE : View.VISIBLE);
		setListViewHeight(listView);
		adapter.notifyDataSetChanged();
	}

	public boolean isDeviceListEmpty() {
		return deviceList == null || deviceList.size() == 0;
	}

	/**
	 * Returns false without storing the list while the adapter is null, that is, before
	 * onActivityCreated. True only means the update was queued, because deviceList is assigned
	 * later inside the runnable.
	 */
	public boolean updateDeviceList(final DeviceList list) {
		if(adapter != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AppLog.debug("DeviceListFragment ---->list count:"+list.size());
					deviceList = list;
					listView.setVisibility(View.VISIBLE);
					progressView.setVisibility(isDeviceListEmpty() ? View.VISIBLE
							: View.GONE);
					flushView.setVisibility(!isDeviceListEmpty() ? View.GONE
							: View.VISIBLE);
					handler.removeMessages(291);
					handler.sendEmptyMessageDelayed(291, 10 * 1000);
					setListViewHeight(listView);
					adapter.notifyDataSetChanged();
					
				}
			});
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Fits the ListView's height to its content by inflating and measuring every row, since
	 * measure(0, 0) passes an unspecified spec. It adds one divider between each pair of rows. For
	 * example, three 60 px rows with a 2 px divider give 180 + 2 * 2 = 184. With no rows, Math.max
	 * keeps the divider term at 0.
	 */
	public void setListViewHeight(ListView listView) {
		if (adapter == null)
			return;
		AppLog.debug("setListViewHeightBasedOnChildren--->count is:"
				+ adapter.getCount());

		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		AppLog.debug("setListViewHeightBasedOnChildren--->height is:"
				+ params.height);
		listView.setLayoutParams(params);
	}

	class HeaderItem {

	}

	/**
	 * A value of -1 means no row shows the selection mark. getView compares each bound position
	 * against this value.
	 */
	private int selectedPosition = -1;

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Type 1 marks header positions and type 0 marks device positions, matching
			// getViewTypeCount's two types.
			return position < specialItems.length ? 1 : 0;
		}

		@Override
		public int getCount() {

			if (deviceList != null) {
				return deviceList.size() + specialItems.length;
			}

			else
				return specialItems.length;

		}

		@Override
		public Object getItem(int position) {

			// Positions past the header items are shifted down by specialItems.length to index
			// deviceList.
			if (position >= specialItems.length) {
				return deviceList.get(position - specialItems.length);
			} else {
				return specialItems[position];
			}

		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_dlna_item_device, parent, false);
				holder = new ViewHolder();

				holder.nameText = (TextView) convertView
						.findViewById(R.id.device_name);

				holder.selectedMark = (TextView) convertView
						.findViewById(R.id.isSelected);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.getPaint().setFakeBoldText(true);

			// The icon font is loaded from assets on every bind, and one glyph from it is set as
			// the selection mark.
			Typeface t = Typeface.createFromAsset(getActivity().getAssets(),
					"icons.ttf");
			holder.selectedMark.setTypeface(t);
			holder.selectedMark.setText("\u4e81");
			// Header rows get no name and keep whatever mark visibility the recycled view had.
			if (getItemViewType(position) == 1) {
				HeaderItem item = (HeaderItem) getItem(position);
			} else {
				Device item = (Device) getItem(position);
				holder.nameText.setText(item.getFriendlyName());
				// Only the row at selectedPosition shows its mark. Recycled views are reset to
				// INVISIBLE otherwise.
				holder.selectedMark
						.setVisibility(selectedPosition == position ? View.VISIBLE
								: View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// getItem strips the header offset, so the position resolves to the tapped device.
		Device item = (Device) adapter.getItem(position);
		// the files shown are browsed from the service's media server
		final Device server = UPnPService.mediaServer;

		// Rows that are not of the MediaRenderer:1 type only show a toast. Nothing else
		// changes.
		if (!item.isDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1")) {
			Toast.makeText(getContext(), "The Device you select is invalid",
					Toast.LENGTH_SHORT).show();

			return;
		}
		AppLog.debug("---->device"+item);
		// Storing the position keeps the mark on later rebinds. Setting it on the tapped view
		// shows it at once. Other rows change their mark only when they are next bound.
		selectedPosition = position;

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.selectedMark.setVisibility(View.VISIBLE);
		holder.selected = true;
		((DLNAMainActivity) getActivity()).selectDevice(item);
		final FileListFragment fileListFragment = new FileListFragment();
		fileListOpened = true;
		FragmentTransaction trx = getFragmentManager().beginTransaction();

		// Adding to the back stack lets the back button return to this list.
		trx.replace(R.id.dlna_fragment_content, fileListFragment)
				.addToBackStack(null).commit();

		// The browse runs off the UI thread. setContent returns false until the new fragment has
		// created its adapter and is attached, which is why the loop below retries.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppLog.debug("begin show files");

				ContentNode contentNode;
				contentNode = UPnPService.controller.browseRoot(server);
				// With no root node nothing is handed over, and the file list keeps its loading
				// view.
				if (contentNode == null) {
					return;
				}
				// retry until the file list fragment is ready to take the content
				while (!fileListFragment.setContent(server, contentNode, "")) {
					// Each pass sleeps 500 ms and then calls setContent up to twice: once here and
					// once more in the loop condition.
					try {
						Thread.sleep(500);
						if (fileListFragment.setContent(server, contentNode, "")) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * Stored as each row's tag so getView and onItemClick can reach the row's views without
	 * looking them up again.
	 */
	public static class ViewHolder {
		TextView nameText;
		TextView selectedMark;
		boolean selected;
	}

}
