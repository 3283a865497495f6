/*
 * Grid adapter for one page of app modules, taking the slice that starts at page*pageSize and
 * offsetting every position by it. Each cell draws its icon as an icon-font glyph in a TextView,
 * colored from the module's hex color or the layout's default. Modules whose status is not 2 get a
 * badge. A click opens either the full category screen or the module's link in AdWebViewActivity.
 */
package com.melsadex.join.homed.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.AllTypeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;

import java.util.List;

public class AppModuleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppModuleItem> modules;
	private int page;
	private int pageSize;
	private Context context;
	
	public AppModuleAdapter(Context context, List<AppModuleItem> modules, int page, int pageSize){
		inflater = LayoutInflater.from(context);
		this.modules = modules;
		this.page = page;
		this.pageSize = pageSize;
		this.context = context;
	}

	@Override
	public int getCount() {
		// For example, 10 modules with pageSize 8 give 8 cells on page 0 and 2 on page 1.
		return (modules.size() > (page+1)*pageSize) ? pageSize : (modules.size() - page*pageSize);
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position+page*pageSize);
	}

	@Override
	public long getItemId(int position) {
		return position + page*pageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_gridview, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.app_text);
			holder.iconView = (TextView) convertView.findViewById(R.id.app_icon);
			holder.developingBadge = (ImageView) convertView.findViewById(R.id.developing);
			ViewStyler.applyIconFont(holder.iconView);
			// Captured once per inflated cell, so a recycled cell whose module has no color
			// returns to the layout default instead of the previous module's color.
			holder.defaultIconColors = holder.iconView.getTextColors();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int index = position+page*pageSize;
		holder.nameView.setText(modules.get(index).getAppModuleName());
		holder.iconView.setText(modules.get(index).getAppModuleIconFont());
		if(!TextUtils.isEmpty(modules.get(index).getAppModuleIconColor())) {
			// The stored color lacks the leading '#', e.g. "FF8800" becomes "#FF8800".
			holder.iconView.setTextColor(Color.parseColor("#"+modules.get(index).getAppModuleIconColor()));
		} else {
			holder.iconView.setTextColor(holder.defaultIconColors);
		}
		
		if(modules.get(index).getAppModuleStatus() != 2){
			holder.developingBadge.setVisibility(View.VISIBLE);
		} else {
			holder.developingBadge.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The module named "全部" opens AllTypeActivity. Any other module opens its link
				// with a close button and the module name as a fixed title, and a module without a
				// link ignores the click.
				if(modules.get(index).getAppModuleName().equals("全部")){
					Intent intent = new Intent(context,AllTypeActivity.class);
					context.startActivity(intent);
				}else {
					if(TextUtils.isEmpty(modules.get(index).getAppModuleLink())) {
						return;
					}
					AdWebViewActivity.start(context, modules.get(index).getAppModuleLink(), modules.get(index).getAppModuleName(), true, false);
				}
				
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public TextView nameView;
		public ImageView developingBadge;
		public TextView iconView;
		public ColorStateList defaultIconColors;
	}
	
}
