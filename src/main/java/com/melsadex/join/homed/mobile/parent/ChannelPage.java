/*
 * Shows one member's channels, each with a switch, and sends a hide or unhide request when a
 * switch is slid. newInstance stores the user id and label as fragment arguments.
 * createContentView reads them back along with the list view. loadData then fetches the channels
 * and installs a ChannelListAdapter. Each row's switch listener checks the item's is_hide value
 * before calling setChannelHidden. That method updates the row and the item only after the server
 * answers with ret 0.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.widget.FilterableArrayAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.BaseChannelFragment;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.homed.widget.SlideSwitch.SlideListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPage extends BaseChannelFragment {
	private static String TAG = "ChannelPage";
	ChannelListAdapter adapter;
	ListView listView;
	private String channelId;
	private String userId;
	/**
	 * Sent as the label request parameter. It is read from the arguments in createContentView, so
	 * requestProgramList has to run after that.
	 */
	private int label;

	public static ChannelPage newInstance(String userid, int label) {
		ChannelPage f = new ChannelPage();
		Bundle bundle = new Bundle();
		// Both values go in as Serializable and are cast back to Integer and String in
		// createContentView, so the types must match on both sides.
		bundle.putSerializable("label", label);
		bundle.putSerializable("userid", userid);
		f.setArguments(bundle);

		return f;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.homed_listview, null, false);

		listView = (ListView) root.findViewById(R.id.list);

		label = (Integer) getArguments().getSerializable("label");
		userId = (String) getArguments().getSerializable("userid");
		return root;
	}
	
	@Override
	public void loadData() {
		Log.d(TAG, "initData");
		requestProgramList();
	}
	
	@Override
	protected void loadIfVisible(boolean force) {
		// The caller's force flag is dropped: super always receives true.
		super.loadIfVisible(true);
	}
	
	

	protected void requestProgramList() {
		// Asks for page 1 with up to 99 items, so no more channels than that can be listed. Every
		// image size is 246x138, and the channel size is prefixed with AppConfig.avatarSize and a
		// bar.
		String url = AppConfig.slaveServerUrl + "homed/program/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("userid", userId);
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", AppConfig.avatarSize + "|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("pageidx", "1");
		params.put("pagenum", "99");
		params.put("label", "" + label);

		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null response shows an error dialog. A body that doesn't parse, or an
						// empty or missing list, changes nothing, and the previous adapter stays.
						if (content != null) {
							ProgramListObject programList = JsonUtil.fromJson(
									content, ProgramListObject.class);

							if (programList != null && programList.getList() != null
									&& programList.getList().size() > 0) {
								List<ProgramListItem> list = programList
										.getList();
								// Each non-empty response builds a new adapter over the returned
								// list, replacing the previous one rather than merging into it.
								adapter = new ChannelListAdapter(getActivity(),
										list, listView);
								listView.setAdapter(adapter);
								Log.d(TAG, "getData");
							}
						} else {

							showMessage2(getResources().getString(R.string.service_exception));
						}
					}

				});
	}

	/**
	 * Hides the channel for the member, or cancels its hiding.
	 * 
	 * @param isHide
	 *            true to hide, false to cancel hiding
	 */
	private void setChannelHidden(final int position ,final ProgramListItem item,
			final boolean isHide ,final  ListView list ) {
		// With no item, channel id or member user id, it returns without a request and leaves the
		// switch where the user slid it.
		if (item == null || TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(userId))
			return;

		// Both URLs carry the same token, user and channel query values; only the path differs,
		// set_hide against cancel_hide.
		String url;
		if (isHide) {
			url = AppConfig.slaveServerUrl
					+ "media/channel/set_hide?accesstoken="
					+ AppConfig.accessToken
					+ "&userid=" + userId
					+ "&chnlid=" + item.getId();
		} else {
			url = AppConfig.slaveServerUrl
					+ "media/channel/cancel_hide?accesstoken="
					+ AppConfig.accessToken
					+ "&userid=" + userId
					+ "&chnlid="
					+ item.getId();

		}

		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.NoCache, url, null,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content != null) {
							System.err.println("content:" + content);

							try {
								JSONObject obj = new JSONObject(content);
								int ret = obj.getInt("ret");
								// Any nonzero ret counts as a failure: a toast is shown and
								// neither the row nor the item is changed.
								if (ret != 0) {
									Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								// list children are only the visible rows
								View row = list.getChildAt(position - list.getFirstVisiblePosition());
								// row is null when the position has scrolled out of view. The item
								// update below still runs, so getView draws the right state when
								// the row returns. Example: position 12 with first visible
								// position 10 gives child index 2.
								if (row != null) {
									SlideSwitch slideSwitch = (SlideSwitch) row.findViewById(R.id.slide_switch);
									slideSwitch.setState(!isHide);
								}
								// Only 0 counts as shown in getView. The value 1 blocks cancelling
								// in open(), and 2 is the value written by this call.
								item.setIs_hide( isHide?2:0 );
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	public void showMessage2(String msg) {

		MessageDialog dlg = MessageDialog.newInstance(
				106, msg);
		dlg.show(getActivity().getSupportFragmentManager(), "autotipDialog");
	}
	
	/**
	 * Keeps items2 as the same list given to the superclass, so getItem and getProgramItem index
	 * it directly. listView is passed on to setChannelHidden to find the visible row.
	 */
	class ChannelListAdapter extends FilterableArrayAdapter {

		List<ProgramListItem> items2;
		ListView listView;

		@Override
		public Object getItem(int position) {
			return getProgramItem(position);
		}

		public ChannelListAdapter(Context context, List<ProgramListItem> list,
				ListView listView) {
			super(context, 0, list);
			items2 = list;
			this.listView = listView;
		}

		public ProgramListItem getProgramItem(int location) {
			return items2.get(location);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View viewTemp = convertView;
			if (viewTemp == null) {
				viewTemp = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_add_channel, parent, false);
			}
			final ProgramListObject.ProgramListItem item = getProgramItem( position);
			TextView txtName = (TextView) viewTemp.findViewById(R.id.channel_name);
			
			final SlideSwitch slideSwitch = (SlideSwitch) viewTemp
					.findViewById(R.id.slide_switch);
			slideSwitch.setNeedCallbackWhenChangeStatus(false);
			txtName.setText( getProgramItem(position).getName());

			
			// The switch reads on only when the channel is shown (is_hide 0) and off for any other
			// value, including 1 and 2.
			if(item.getIs_hide() == 0){
				slideSwitch.setState(true);
			}else{
				slideSwitch.setState(false);
			}
			
			// Logs the name and is_hide value for the first 15 positions only.
			if(position < 15){
				Log.d(TAG , "---------name hide:"+item.getName() + "  "+item.getIs_hide());
			}
			
			// A new listener is set on every bind, so a recycled row's switch acts on the item now
			// at this position.
			slideSwitch.setSlideListener(new SlideListener() {
				@Override
				public void open() {
					channelId = item.getId();
					// open means sliding to shown. An already shown channel does nothing, and
					// value 1 is refused with the switch pushed back to off. Any other value sends
					// cancel_hide.
					if(item.getIs_hide()==0){
						return;
					}else if(item.getIs_hide()==1){
						showMessage2("该成员已对此频道隐藏，您无法取消其隐藏");
						slideSwitch.setState(false);
						return;
					}
					setChannelHidden(position ,item, false,  listView);
				}
				@Override
				public void close() {
					channelId = item.getId();
					// close means sliding to hidden, and it sends set_hide only when the channel
					// is currently shown.
					if(item.getIs_hide()!=0){
						return;
					}
					setChannelHidden(position ,item, true,  listView);
				}
			});
			return viewTemp;
		}
	}

}
