/*
 * Feeds a looping pager with ad images: getCount reports Integer.MAX_VALUE, while getRealCount
 * gives the true ad count to the LoopPagerAdapter base. Each page position maps to an ad by taking
 * the position modulo the list size. Pages are inflated fresh, images load through Glide without
 * disk caching, and the ad is kept as the page's tag so onClick can pass it to the registered
 * listener.
 */
package com.melsadex.join.homed.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class AdViewPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {
	private List<AdListResp.AdItem> adList = new ArrayList<AdListResp.AdItem>();
	
	public AdViewPagerAdapter(List<AdListResp.AdItem> adList){
		this.adList.clear();
		// The field ends up holding the caller's list itself, not a copy.
		this.adList = adList;
	}
	
	public void setAdList(List<AdListResp.AdItem> adList) {
		// When a different list is passed, the previously held list, which is the object handed in
		// earlier, is emptied before being replaced.
		if (this.adList != adList) {
			this.adList.clear();
		}
		this.adList = adList;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_viewpager, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		TextView textView = (TextView) view.findViewById(R.id.name);
		if(adList != null && adList.size() > 0){
			// For example, position 7 with 3 ads shows ad 1, since 7 % 3 = 1.
			AdListResp.AdItem adItem = adList.get(position % adList.size());
			Glide.with(MobileApplication.appContext)
			.load(adItem.ad_url)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.into(imageView);
			textView.setVisibility(View.INVISIBLE);
			view.setTag(adItem);
			view.setOnClickListener(this);
		}else{
			// With no ads, the page shows a loading text and gets no tag or click handler.
			textView.setText("正在加载");
		}
		container.addView(view, 0);
		return view;
	}
	
	OnAdClickListener clickListener;
	public void setOnAdClickListener(OnAdClickListener listener){
		this.clickListener = listener;
	}
	public interface OnAdClickListener{
		void onAdClick(AdListResp.AdItem adItem);
	}

	@Override
	public void onClick(View v) {
		AdListResp.AdItem adItem = (AdListResp.AdItem) v.getTag();
		// The listener is not null-checked, so it must be set before any ad page is clicked.
		clickListener.onAdClick(adItem);
	}

	@Override
	public int getRealCount() {
		return adList == null ? 0 : adList.size();
	}

	@Override
	public int getCount() {
        // The huge count lets the user keep swiping in either direction while positions wrap over
        // the real list.
        return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
