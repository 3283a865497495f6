/*
 * Shows the end-of-broadcast summary: the anchor's avatar, name, category and room id, the viewer
 * count and the broadcast duration. The anchor comes from the "anchorInfo" argument or, when that
 * is absent, from a user info request. Either way its room id drives a room info request that
 * fills the viewer count, which falls back to the "view_num" argument when the request fails. The
 * duration comes from the "liveTime" argument, read as seconds. Share and exit clicks are handled
 * in onClick.
 */
package com.melsadex.join.mobile.live.anchor;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.live.BaseFragment;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.entity.RoomInfoResponse;
import com.melsadex.join.mobile.live.widget.CircleImageView;
import com.melsadex.join.mobile.live.widget.SharePopupWindow;

import java.util.Locale;

public class StatisticsFragment extends BaseFragment implements View.OnClickListener {

	private CircleImageView headerImage;
	private TextView nameText;
	private TextView channelText;
	private TextView countText;
	private TextView countDescText;
	private TextView beatText;
	private TextView shareButton;
	private TextView saveButton;
	private TextView exitButton;
	/**
	 * Set from the arguments in onCreateView, or from the parsed response when it has to be
	 * fetched. The share check in onClick reads it.
	 */
	UserInfoObject userInfo;
	/**
	 * Stays null until a room response parses. A response with nonzero ret is still stored here.
	 */
	RoomInfoResponse roomInfo;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userInfo = (UserInfoObject) getArguments().getSerializable("anchorInfo");
		View view = inflater.inflate(R.layout.fragment_statistics, container, false);
		// Kept so the asynchronous callbacks have a context for toasts and Glide.
		context = getActivity();
		initViews(view);
		initData();
		return view;
	}

	private void initViews(View view) {
		headerImage = (CircleImageView) view.findViewById(R.id.header_img);
		nameText = (TextView) view.findViewById(R.id.name);
		channelText = (TextView) view.findViewById(R.id.channel_and_id);
		countText = (TextView) view.findViewById(R.id.count);
		countDescText = (TextView) view.findViewById(R.id.count_desc_text);
		beatText = (TextView) view.findViewById(R.id.beat_text);
		shareButton = (TextView) view.findViewById(R.id.share);
		saveButton = (TextView) view.findViewById(R.id.save);
		exitButton = (TextView) view.findViewById(R.id.exit);
		shareButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}

	private void loadAnchorInfo() {
		if (userInfo != null) {
			// Passed-in anchor info with nonzero ret stops here. The header, name and channel are
			// not filled, no room request is sent, and share keeps failing.
			if (userInfo.ret != 0) {
				return;
			}
			Glide.with(headerImage.getContext()).load(userInfo.getIcon_url().getIcon_140()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headerImage);
			nameText.setText(userInfo.getNick_name());
			// The label joins the category name and the room id with a slash, for example
			// "<category>/1001".
			channelText.setText(LiveConstants.getCategoryNameById(userInfo.getSubtype()) + "/" + userInfo.getRoomId());
			loadRoomInfo("" + userInfo.getRoomId());
		} else {
			LiveApiClient.getInstance().getUserInfo(0, "", new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String response) {
					if (response != null) {
						// The parsed object is stored before it is checked, so a failed response
						// still replaces the null field.
						userInfo = JsonUtil.fromJson(response, UserInfoObject.class);
						if (userInfo == null || userInfo.ret != 0) {
							Logger.log(new Object[]{"getAnchorInfo error ret!=0"});
							ToastUtils.show(context, "获取信息失败");
							return;
						}
						Glide.with(context).load(userInfo.getIcon_url().getIcon_140()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headerImage);
						nameText.setText(userInfo.getNick_name());
						channelText.setText(LiveConstants.getCategoryNameById(userInfo.getSubtype()) + "/" + userInfo.getRoomId());
						loadRoomInfo("" + userInfo.getRoomId());

					} else {
						Logger.log(new Object[]{"getAnchorInfo error"});
					}
				}
			});
		}
	}

	private void loadRoomInfo(String roomId) {
		LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					Logger.log(response);
					roomInfo = JsonUtil.fromJson(response, RoomInfoResponse.class);
					if (roomInfo == null || roomInfo.ret != 0) {
						Logger.log(new Object[]{"getRoomInfo error ret !=0"});
						// A failed room request falls back to the viewer count passed in by the
						// launching activity.
						countText.setText(getArguments().getString("view_num"));
						return;
					}
					// On success the server's view_num replaces any fallback text.
					countText.setText("" + roomInfo.view_num);
				} else {
					Logger.log(new Object[]{"getRoomInfo error"});
					countText.setText(getArguments().getString("view_num"));
				}
			}
		});
	}

	private void initData() {
		loadAnchorInfo();
		long liveTime = getArguments().getLong("liveTime");
		// Html.fromHtml turns the font tag into colored text, so only the formatted duration takes
		// that color.
		beatText.setText(Html.fromHtml("时长  <font color='#1E81D2'>" + formatDuration(liveTime) + "</font>"));
	}

	/**
	 * Splits seconds into fields. For example, 3725 gives hour 1, minute (3725 % 3600) / 60 = 2
	 * and second 5, so "01:02:05", while 125 gives "02:05". When hours are present the output
	 * always has three fields.
	 */
	private String formatDuration(long time) {
		long hour = time / 3600;
		long minute = (time % 3600) / 60;
		long second = time % 60;
		if (hour > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
		} else {
			return String.format(Locale.CHINA, "%02d:%02d", minute, second);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share) {
			// Sharing needs both the anchor info and a successful room response. Until both have arrived,
			// tapping share only shows a failure toast.
			if (userInfo == null || roomInfo == null || roomInfo.ret != 0) {
				Logger.log(new Object[]{"share error"});
				Logger.log(new Object[]{"userInfoObject is null:" + (userInfo == null)});
				Logger.log(new Object[]{"roomInfoResponse is null:" + (roomInfo == null)});
				ToastUtils.show(context, "获取信息失败");
				return;
			}
			// The poster is the large-size URL from the room response's poster list, and the room
			// id is passed as text.
			SharePopupWindow sharePopupWindow = new SharePopupWindow(getActivity(), false, userInfo.getNick_name(), "" + userInfo.getRoomId(), null,
					roomInfo.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge), SharePopupWindow.ShareOrientation.PORTRAIT, null);
			sharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (v.getId() == R.id.save) {
			ToastUtils.show(context, getResources().getString(R.string.save_success));
		} else if (v.getId() == R.id.exit) {
			// Exit finishes the hosting activity, not just this fragment.
			getActivity().finish();
		}
	}
}
