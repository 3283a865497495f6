/*
 * Lists a room's managers in a pull-to-refresh list and lets the user revoke any of them. The room
 * id comes from the arguments. loadManagers fetches the list as JSON and either hands it to
 * ManagerAdapter or swaps in the empty view. Each row's cancel button calls cancelManager; when
 * the server returns ret 0, it toasts the manager's nickname and reloads. The list is therefore
 * always replaced as a whole and never edited in place. A load runs when the view is built, on
 * every pull and after each successful cancel.
 */
package com.melsadex.join.mobile.live.anchor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.live.BaseFragment;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.entity.RoomManagerResponse;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class RoomMangerFragment extends BaseFragment {

	PtrFrameLayout refreshLayout;
	private String roomId;
	private ListView listView;
	private ManagerAdapter adapter;

	private View emptyView;
	private TextView emptyText;

	public static RoomMangerFragment newInstance(String roomId) {
		RoomMangerFragment fragment = new RoomMangerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("roomid", roomId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		// This is read before initViews because initViews starts the first load, and that request
		// sends roomId.
		roomId = getArguments().getString("roomid");
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_homed_latout);
		// Starts a reload and calls refreshLayout.refreshComplete() 300 ms later, whether or not the response
		// has arrived by then.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadManagers();
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.refreshComplete();
					}
				}, 300);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		listView = (ListView) view.findViewById(R.id.message_listview);
		// The list starts empty, so getCount is 0 until the first response. The null-response
		// branch in loadManagers relies on that count.
		adapter = new ManagerAdapter(new ArrayList<RoomManagerResponse.RoomManagerItem>());
		listView.setAdapter(adapter);

		emptyView = view.findViewById(R.id.layout_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_no_data);
		// This is the first load, run as soon as all the views it touches are found.
		loadManagers();
	}

	private void loadManagers() {
		LiveApiClient.getInstance().getRoomManagers(roomId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				// Unparsable JSON, a missing list and an empty list all end in the empty view; a
				// null response does so only while no managers are listed.
				if (response != null) {
					RoomManagerResponse roomManagerResponse = JsonUtil.fromJson(response, RoomManagerResponse.class);
					if (roomManagerResponse == null || roomManagerResponse.managerList == null || roomManagerResponse.managerList.size() <= 0) {
						showEmptyView();
					} else {
						// This swaps the adapter's list reference for the parsed list and redraws
						// the rows.
						adapter.setManagers(roomManagerResponse.managerList);
					}
				} else if (adapter.getCount() == 0) {
					showEmptyView();
				}
			}
		});
	}

	private void showEmptyView() {
		refreshLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText("暂无房间管理员");
	}

	/**
	 * Sends the manager id turned into a string, so a managerId of 42 goes out as "42", with
	 * operation code 1.
	 */
	private void cancelManager(final RoomManagerResponse.RoomManagerItem manager) {
		// 1: 取消房间管理员
		LiveApiClient.getInstance().setRoomManager(roomId, "" + manager.managerId, 1, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
			@Override
			public void onResponse(boolean succeed, BaseResponse response) {
				// The response can arrive after the fragment has left its activity. getResources()
				// would then throw, so the callback returns before building any toast.
				if (getActivity() == null) {
					return;
				}
				if (response == null) {
					ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
					return;
				}
				// ret 0 counts as success. The manager's nickname fills the format string, and the
				// list is fetched again so the revoked manager disappears.
				if (response.ret == 0) {
					ToastUtils.show(getActivity(), String.format(getResources().getString(R.string.cannel_somebody_room_manger), manager.nickname));
					loadManagers();
				} else {
					ToastUtils.show(getActivity(), getResources().getString(R.string.operation_fail));
				}
			}
		});
	}

	/**
	 * Holds the current list by reference. setManagers replaces the whole list instead of copying
	 * items into it.
	 */
	class ManagerAdapter extends BaseAdapter {
		List<RoomManagerResponse.RoomManagerItem> managers = new ArrayList<RoomManagerResponse.RoomManagerItem>();

		public ManagerAdapter(List<RoomManagerResponse.RoomManagerItem> managers) {
			this.managers = managers;
		}

		public void setManagers(List<RoomManagerResponse.RoomManagerItem> managers) {
			this.managers = managers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return managers.size();
		}

		@Override
		public Object getItem(int position) {
			return getManager(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		public RoomManagerResponse.RoomManagerItem getManager(int position) {
			return managers.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RoomManagerResponse.RoomManagerItem manager = getManager(position);
			ManagerViewHolder viewHolder = null;
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gag, parent, false);
				viewHolder = new ManagerViewHolder();
				viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
				viewHolder.operationTime = (TextView) convertView.findViewById(R.id.operation_time);
				viewHolder.cancelButton = (TextView) convertView.findViewById(R.id.cancel_gag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ManagerViewHolder) convertView.getTag();
			}

			// Glide is bound to this fragment's lifecycle. DiskCacheStrategy.SOURCE keeps the
			// original download in the disk cache.
			Glide.with(RoomMangerFragment.this).load(manager.iconUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.headerImage);
			viewHolder.cancelButton.setText(R.string.cancel_room_manger);
			// The cast requires the button's background to be a GradientDrawable. It is recolored
			// to a white fill with a 1 dp stroke in the theme color, matching the text color.
			GradientDrawable d = (GradientDrawable) viewHolder.cancelButton.getBackground();
			d.setColor(Color.WHITE);
			d.setStroke((int) AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
			viewHolder.cancelButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
			viewHolder.nickName.setText(manager.nickname);
			// The row layout's time field is hidden for manager rows.
			viewHolder.operationTime.setVisibility(View.GONE);
			// The listener is set again on every bind, so a recycled row cancels the manager it
			// currently shows, captured through the final local.
			viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelManager(manager);
				}
			});
			return convertView;
		}

		class ManagerViewHolder {
			ImageView headerImage;
			TextView nickName;
			TextView operationTime;
			TextView cancelButton;
		}
	}
}
