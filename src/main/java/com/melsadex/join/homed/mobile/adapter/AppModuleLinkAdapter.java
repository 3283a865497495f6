/*
 * Supplies one vlayout section that lays out the link entries of a single app module in a
 * two-column grid with 1dp gaps. Each cell shows the entry's picture through ImageLoader and its
 * name, and carries the entry as the item view's tag for whoever handles clicks. A missing module
 * or link list yields no cells.
 */
package com.melsadex.join.homed.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.log.ImageLoader;

public class AppModuleLinkAdapter extends HomeBaseAdapter {
	private LayoutInflater inflater2;
	private Context context2;
	private AppModuleItem appModule;
	public AppModuleLinkAdapter(Context context, AppModuleItem appModule) {
		super(context);
		
		this.context2 = context;
		this.inflater2 = LayoutInflater.from(context2);
		this.appModule = appModule;
	}

	@Override
	public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
		GridLayoutHelper layoutHelper = new GridLayoutHelper(2);
		layoutHelper.setVGap((int) AppConfig.dpToPx(1.0F));
		layoutHelper.setHGap((int) AppConfig.dpToPx(1.0F));
		// With auto-expand off, items in a short last row keep one column's width instead of
		// stretching to fill the row.
		layoutHelper.setAutoExpand(false);
		return layoutHelper;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every cell uses the same layout whatever the view type.
		return new LinkViewHolder(inflater2.inflate(R.layout.item_multi_weburl, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Mirrors getItemCount's null checks, which already report zero cells in these cases.
		if(appModule==null || appModule.appModuleLinkInfo==null) {
			return;
		}
		final LinkViewHolder holder2 = (LinkViewHolder) holder;
		
		final AppModuleItem.AppModuleInfo info = appModule.appModuleLinkInfo.get(position);
		ImageLoader.loadImage(holder2.iconView, context2, info.appModuleInfoPicture);
		holder2.nameView.setText(info.appModuleInfoName);
		holder2.itemView.setTag(info);
	}

	@Override
	public int getItemCount() {
		return (appModule==null || appModule.appModuleLinkInfo==null) ? 0 : appModule.appModuleLinkInfo.size();
	}
	
	class LinkViewHolder extends BaseViewHolder2{
		private ImageView iconView;
		private TextView nameView;
		public LinkViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
		}
		
	}

}
