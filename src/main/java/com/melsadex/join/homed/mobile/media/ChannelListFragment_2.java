/*
 * Shows the child categories of one top-level category as swipeable tabs, each page a
 * HomeInnerChannelListFragment for that child's id, and opens on the tab whose id matches the
 * typeid argument. The category tree comes from MobileApplication keyed by AppConfig.typeCode1;
 * when that lookup gives null, the tabs and pager are hidden and an error panel says whether the
 * network is disconnected, the server is unreachable or the network is unusable. The reload button
 * repeats the lookup and rebuilds the tabs.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChannelListFragment_2 extends BaseFragment {
	public static String TAG = "ChannelListFragment_2";
	private TextView reloadButton;
	private TextView disableText;
	private ImageView disableImage;
	LinearLayout disableLayout;
	ToolsBarView_3 toolsBar;

	//UI
	TabPageIndicator tabIndicator;
	ViewPager viewPager;
	View indicatorLine;

	List<String> titles;
	List<Integer> typeIds;
	private int typeId;

	TypeListObject.TypeChildren typeChildren;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_channellist_2, container, false);

		tabIndicator = (TabPageIndicator) view.findViewById(R.id.channel__indicator);
		viewPager = (ViewPager) view.findViewById(R.id.channel_pager);

		typeChildren = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode1);

		// 无网络情况的处理
		// 如果网络有异常时，直接返回，等待用户操作
		reloadButton = (TextView) view.findViewById(R.id.reflash);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Looked up again so a tree that was missing at creation can be picked up;
				// showContent runs first and loadChannels switches back to the error panel if the
				// result is still null.
				typeChildren = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode1);
				
				showContent();
				loadChannels();
			}
		});
		disableLayout = (LinearLayout) view.findViewById(R.id.netword_disable_layout);
		disableText = (TextView)view.findViewById(R.id.netword_disable_text);
		disableImage = (ImageView)view.findViewById(R.id.netword_disable_image);
		
		indicatorLine = view.findViewById(R.id.channel_indicator_line);
		indicatorLine.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColorRes));

		toolsBar = (ToolsBarView_3) view.findViewById(R.id.tools_bar);
		toolsBar.setSearch_layoutHide();
		// Read before loadChannels, which uses it to pick the starting tab; a missing argument
		// reads as 0.
		typeId = getArguments().getInt("typeid");
		loadChannels();
		return view;
	}

	private void showError() {
		tabIndicator.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		disableLayout.setVisibility(View.VISIBLE);
		// A network type of 0 gets the no-connection message; otherwise a network reported
		// available means the server did not answer, and anything else gets the network-unusable
		// message.
		if(NetworkUtil.getNetworkType(getActivity()) == 0)
		{
			disableImage.setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
			disableText.setText(getResources().getString(R.string.network_disconnection));
		}
		else if(NetworkUtils.isNetworkAvailable())
		{
			Log.d(TAG, "cannot connect Server");
			disableImage.setBackground(getResources().getDrawable(R.drawable.image_service_exception));
			disableText.setText(getResources().getString(R.string.service_exception));
		}
		else
		{
			disableImage.setBackground(getResources().getDrawable(R.drawable.image_network_disable));
			disableText.setText(getResources().getString(R.string.network_disable));
		}
	}
	
	private void showContent() {
		tabIndicator.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		disableLayout.setVisibility(View.GONE);
	}

	public void loadChannels(){
		if(typeChildren == null){
			showError();
			return;
		}
		// Fresh lists on each call keep a reload from appending to titles and ids from an earlier
		// load.
		titles = new ArrayList<String>();
		typeIds = new ArrayList<Integer>();
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (typeChildren!=null){
			if (typeChildren.getChildren().size() > 0){
				for (TypeListObject.TypeChildren child : typeChildren.getChildren()){
					titles.add(child.getName());
					typeIds.add(child.getId());
					fragments.add(HomeInnerChannelListFragment.newInstance(child.getId() + ""));
				}
			}
		}
		// indexOf gives -1 when typeid is not among the children, and ViewPager treats a negative
		// index as the first tab; e.g. ids 5, 8, 9 with typeid 8 open the second tab.
		int currentItem = typeIds.indexOf(typeId);
		if (typeIds.size() > 0){
			// The child fragment manager nests the page fragments under this fragment, so they
			// follow its lifecycle.
			viewPager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), titles,fragments));
			tabIndicator.setViewPager(viewPager);
			viewPager.setCurrentItem(currentItem);
		}
	}

	interface RetryListener {
		void onRetry();
		void onRetryWithReason(String reason);
	}
}
