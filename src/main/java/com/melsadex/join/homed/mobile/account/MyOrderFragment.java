/*
 * Shows the signed-in user's orders in a two-tab pager where each page is a pull-to-refresh list.
 * Whenever a page is created, and on every pull, loadOrders asks ApiClient for the order list.
 * When the response arrives it refills the one shared orders list and switches between the loading
 * animation, the list and the no-data text. Both pages share the orders list, the loading view and
 * the adapter field, so whichever response arrives last decides what those shared views show.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.entity.OrderRecordListObject.OrderRecordInfo;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {
	
	String tag = MyOrderFragment.class.getSimpleName();
	OrderAdapter adapter;
	TabPageIndicator tabIndicator;
    ViewPager viewPager;
    TextView titleBack, titleText;
    GifView loadingView;
    TextView noDataView;
    /**
     * Shared by both pages: every response clears it and refills it, and setOrders then copies its
     * elements into the adapter's own list.
     */
    private List<OrderRecordInfo> orders = new ArrayList<OrderRecordInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_myorder, container, false);
		tabIndicator = (TabPageIndicator)v.findViewById(R.id.order_indicator);
		viewPager = (ViewPager)v.findViewById(R.id.order_pager);
		OrderPagerAdapter orderPagerAdapter = new OrderPagerAdapter();
		viewPager.setAdapter(orderPagerAdapter);
		// The pager already has its adapter before it is bound to the tab indicator.
		tabIndicator.setViewPager(viewPager);
		
		loadingView = (GifView)v.findViewById(R.id.loadingview);
		// The loading animation stays visible until the first response in loadOrders hides it in
		// either branch.
		loadingView.setVisibility(View.VISIBLE);
		
		titleBack = (TextView) v.findViewById(R.id.title_back);
		ViewStyler.apply(titleBack);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText("我的订单");
		
		noDataView = (TextView) v.findViewById(R.id.nodata);
		// The no-data text starts hidden and is shown only when a response has no orders to list.
		noDataView.setVisibility(View.GONE);
		
		initData();
		
		return v;
	}

	/**
	 * Fetches the order list for the page that owns listView and updates that list when the string
	 * response arrives.
	 */
	private void loadOrders(final ListView listView){
		ApiClient.getInstance().getOrderList(3, 500, 1, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String data) {
				// Clearing before adding makes a pull-to-refresh replace the previous results
				// instead of appending to them.
				orders.clear();
				Gson gson = new Gson();
				// Gson returns null for a null or empty body, which falls through to the no-data
				// branch below.
				OrderRecordListObject orderInfo = gson.fromJson(data, OrderRecordListObject.class);
				if(orderInfo != null && orderInfo.getOrderInfoList() != null && orderInfo.getOrderInfoList().size()>0){
					for(OrderRecordInfo order:orderInfo.getOrderInfoList()){
						orders.add(order);
					}
					if(listView != null && orders != null && orders.size()>0){
						noDataView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A fresh adapter is created and attached on every response, so the list
						// shows only the latest result; the resource argument is ignored by the
						// constructor.
						adapter = new OrderAdapter(getActivity(), 0, new ArrayList<OrderRecordInfo>());
						listView.setAdapter(adapter);
						adapter.setOrders(orders);
						loadingView.setVisibility(View.GONE);
					} else{
						loadingView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}
				}else{
					loadingView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	private void initData(){
	}
	
	
	/**
	 * Builds one page per tab title and uses the page's root view as its key object.
	 */
	public class OrderPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh, container, false);
			final PtrHTFrameLayout ptrLayout = (PtrHTFrameLayout)v.findViewById(R.id.ptrFrameLayout);
			final ListView listView = (ListView)v.findViewById(R.id.listview);
			listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
			// Loads as soon as the page is built, so the page gets data without the user pulling
			// first.
			loadOrders(listView);
			ptrLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                	loadOrders(listView);
                    // The refresh indicator is closed after a fixed 300 ms, whether or not the
                    // order response has arrived by then.
                    ptrLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ptrLayout.refreshComplete();
                        }
                    }, 300);

                }
            });
			// instantiateItem must add the page to the container itself, and the returned view is
			// matched by identity in isViewFromObject.
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			// The page count follows tabTitles, so there are two pages.
			return tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	/**
	 * Double-brace initialization fills the list through an anonymous subclass, and the order of
	 * the entries sets the order of the tabs.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>(){ {add("已买的宝贝"); add("卖出的宝贝");} };

	public class OrderAdapter extends ArrayAdapter<OrderRecordInfo> {
		
		public OrderAdapter(Context context, int resource, List<OrderRecordInfo> objects) {
			super(context, 0, objects);
		}
		
		/**
		 * Replaces the adapter's contents with a copy of the given list and then tells the
		 * ListView to redraw.
		 */
		public void setOrders(List<OrderRecordInfo> objects){
			this.clear();
			this.addAll(objects);
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = convertView;
			// A new row gets a holder stored in its tag, and a recycled row reuses the holder from
			// that tag.
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_buy, parent, false);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			OrderRecordInfo order = getItem(position);
			System.out.println("------------order："+order.getProduct_name());
			// The child views are looked up again on every call, including for recycled rows.
			holder.image = (ImageView)v.findViewById(R.id.img);
			holder.objectName = (TextView) v.findViewById(R.id.object);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.desc = (TextView) v.findViewById(R.id.desc);
			holder.num = (TextView) v.findViewById(R.id.num);
			holder.status = (TextView) v.findViewById(R.id.status);
			holder.total = (TextView) v.findViewById(R.id.total);
			holder.iconMsg = (TextView) v.findViewById(R.id.icon_msg);
			holder.scanJudgement = (TextView) v.findViewById(R.id.scan_judgement);
			holder.deleteButton = (TextView) v.findViewById(R.id.delete);
			ViewStyler.apply(holder.iconMsg);
			return v;
		}
		
		private class ViewHolder {
			ImageView image;
			TextView objectName;
			TextView price;
			TextView desc;
			TextView num;
			TextView status;
			TextView total;
			TextView iconMsg;
			TextView scanJudgement;
			TextView deleteButton;
		}
	}

}
