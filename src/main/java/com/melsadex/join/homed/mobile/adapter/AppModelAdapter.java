/*
 * Deprecated grid adapter that shows one page of a shared module list. page and pageSize pick the
 * slice starting at page*pageSize, and every position is shifted by that offset before indexing
 * the list. Each cell shows the module's name, its background icon resource, and a badge when it
 * is marked as developing; clicks act on the absolute index.
 */
package com.melsadex.join.homed.mobile.adapter;

import com.melsadex.join.homed.AppConfig;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.util.ActivityNavigator;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.bean.AppModel;

import java.util.List;

@Deprecated
public class AppModelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppModel> modules;
	private int page;
	private int pageSize;
	private Context context;
	
	public AppModelAdapter(Context context, List<AppModel> modules, int page, int pageSize){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.modules = modules;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// Gives a full page unless the list ends inside it. For example, 10 modules with pageSize
		// 8 give 8 cells on page 0 and 2 on page 1.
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
		// Views are inflated only when none is recycled; a recycled view reuses the holder stored
		// in its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_gridview2, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.app_text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.developingBadge = (ImageView) convertView.findViewById(R.id.developing);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Absolute index into modules, captured for this cell's click handler.
		final int index = position+page*pageSize;
		holder.nameView.setText(modules.get(index).name);
		holder.iconView.setBackgroundResource(modules.get(index).imgid);
		
		if(!modules.get(index).isDeveloping){
			holder.developingBadge.setVisibility(View.INVISIBLE);
		}else{
			holder.developingBadge.setVisibility(View.VISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first two modules respond to clicks. Index 0 opens the portal page in
				// AdWebViewActivity with a close button and the given title kept, index 1 opens
				// the list screen through ActivityNavigator, and other cells ignore clicks.
				if(index == 0){
					AdWebViewActivity.start(context, AppConfig.webBaseUrl + "portal.php", "随手拍", true, false);
				}else if(index == 1){
					ActivityNavigator.openBoListWrapper(context);
				}
				
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public TextView nameView;
		public ImageView developingBadge;
		public ImageView iconView;
	}
	
}
