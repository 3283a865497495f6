/*
 * Binds category entries that show a name over an icon, through the shared program adapter base.
 * Each bind either sets the local movie icon or starts loading the item's icon URL, with that same
 * icon as placeholder and error image.
 */
package com.melsadex.join.homed.mobile.homepage.entry;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.ProgramTypeItem;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseHolder;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseProgramAdapter;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class ImageEntryAdapter extends BaseProgramAdapter<ProgramTypeItem> {
    public ImageEntryAdapter(LayoutHelper layoutHelper, List<ProgramTypeItem> imageEntries) {
        super(layoutHelper, imageEntries);
    }

    @Override
    public BaseHolder<ProgramTypeItem> newHolder(ViewGroup parent, int viewType) {
        return new ImageEntryViewHolder(inflateItem(R.layout.wenxi_grid_item_column_entry, parent));
    }

    @Override
    protected void bindItem(BaseHolder<ProgramTypeItem> holder, ProgramTypeItem item, int position) {
        ImageEntryViewHolder holder1 = (ImageEntryViewHolder) holder;
        holder1.nameText.setText(item.name);
        // A null or empty URL skips the loader and sets the local icon directly, which also
        // replaces any image left on a recycled holder.
        if (TextUtils.isEmpty(item.iconUrl)) {
            holder1.iconView.setImageResource(R.drawable.ic_type_movie);
        } else {
            ImageLoader.loadImageWithPlaceholderAndError(holder1.iconView.getContext(), item.iconUrl,
                    R.drawable.ic_type_movie,
                    R.drawable.ic_type_movie,
                    holder1.iconView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 10018;
    }

    /**
     * Both views are looked up once when the holder is made, so binds need no view lookups.
     */
    class ImageEntryViewHolder extends BaseHolder<ProgramTypeItem> {
        TextView nameText;
        ImageView iconView;

        public ImageEntryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_entry_name);
            iconView = (ImageView) itemView.findViewById(R.id.img_entry_icon);
        }
    }
}
