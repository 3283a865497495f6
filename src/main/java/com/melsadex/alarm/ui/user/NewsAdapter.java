/*
 * Binds program list items into news rows: the name as title, the release time formatted by
 * DateUtil, and the poster at 246x138 with bg_item as a placeholder; convert hands each row to
 * bindItem.
 */
package com.melsadex.alarm.ui.user;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.R;
import com.melsadex.join.homed.util.DateUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class NewsAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem,BaseViewHolder> {
    public NewsAdapter(List<ProgramListObject.ProgramListItem> data) {
        super(R.layout.snow_list_item_news, data);
    }

    protected void bindItem(BaseViewHolder holder, ProgramListObject.ProgramListItem item){
        holder.setText(R.id.tv_title,item.getName());
        holder.setText(R.id.tv_date, DateUtil.formatDate(item.getRelease_time()));
        ImageView poster = holder.getView(R.id.poster);
        // Every item needs a poster list here, because getPoster_list() is dereferenced without a
        // null check.
        ImageLoader.loadImageWithPlaceholder(poster.getContext(),item.getPoster_list().getPostUrlBySize("246x138"), R.drawable.bg_item,poster);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProgramListObject.ProgramListItem item) {
        bindItem(baseViewHolder,item);
    }
}
