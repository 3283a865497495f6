/*
 * Builds a grid of program cards inside an inflated layout and forwards a tap on any card to a
 * ProgramClickListener. createView must run first: it inflates the layout, creates the adapter and
 * attaches it, and updateItems does nothing until then. The adapter keeps the list it is handed
 * and fills each card from the ProgramListItem at that position. It tags the card view with that
 * item and reads the tag back on click. getSubtitle picks the caption from the item type and from
 * which type code the shared typeChildren matches.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class ProgramGridBuilder {
    private static String TAG = "n";

    private GridView gridView;

    private Context context;
    
    private ViewGroup parent;
    
    private ProgramGridAdapter adapter;
    
    /**
     * May be null at construction; createView swaps null for an empty list so the adapter's
     * getCount has something to size.
     */
    private List<ProgramListItem> items;
    
    /**
     * Read from the field at click time, so setting it after createView still takes effect.
     */
    private ProgramClickListener listener;
    
    /**
     * Read at bind time by getSubtitle and at click time by the adapter, so it should be set
     * before items are shown.
     */
    private TypeListObject.TypeChildren typeChildren;

    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }
    
    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    /**
     * Only stores its arguments; no view exists until createView is called.
     */
    public ProgramGridBuilder(Context context, ViewGroup parent, List<ProgramListItem> items) {
        this.context = context;
        this.items = items;
        this.parent = parent;
    }
    
    public View createView() {
        // Inflated with attachToRoot false, so parent only supplies layout params and the caller
        // decides where the returned root is added.
        View root = LayoutInflater.from(context).inflate(R.layout.grid_recommend_vertical, parent, false);
        gridView = (GridView) root.findViewById(R.id.gridview);

        if (items == null) {
            items = new ArrayList<ProgramListItem>();
        }
        adapter = new ProgramGridAdapter(items);
        gridView.setAdapter(adapter);

        return root;
    }
    
    /**
     * Before createView the adapter is null and the call is dropped; afterwards the adapter keeps
     * this list itself rather than a copy.
     */
    public void updateItems(List<ProgramListItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner (non-static) class, so it uses the builder's context, listener and typeChildren
     * directly.
     */
    class ProgramGridAdapter extends BaseAdapter implements View.OnClickListener {
        List<ProgramListItem> items = new ArrayList<ProgramListItem>();

        public ProgramGridAdapter(List<ProgramListItem> items) {
            this.items = items;
        }

        public void setItems(List<ProgramListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView keeps whatever the last item set, so every badge's visibility
            // below is set on every call to avoid stale state.
            ProgramListItem item = items.get(position);
            View root = convertView;
            if (root == null) {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
            }

            RatioImageView img = (RatioImageView) root.findViewById(R.id.img);
            TextView program_source = (TextView) root.findViewById(R.id.program_source);
            TextView vip_text = (TextView) root.findViewById(R.id.vip_text);
            ImageView subjectFlag = (ImageView) root.findViewById(R.id.subject_flag);
            
            ImageView playback_corner = (ImageView) root.findViewById(R.id.playback_corner);
            // An is_purchased of 0 shows the VIP label and hides the playback corner; otherwise
            // the corner appears for items flagged for lookback or of type 4.
            if (item.getIs_purchased() == 0) {
                vip_text.setVisibility(View.VISIBLE);
                playback_corner.setVisibility(View.GONE);
            } else {
                vip_text.setVisibility(View.GONE);
                if (item.isAddLookbackCorner()||item.getType()==4) {
                    playback_corner.setVisibility(View.VISIBLE);
                } else {
                    playback_corner.setVisibility(View.GONE);
                }
            }
            String url = item.getPoster_list().getPostUrlBySize(AppConfig.iconSizeSmall);
            // With no URL, Glide.clear cancels any load still bound to this recycled image, and
            // the drawable is cleared so the previous poster does not remain.
            if (url != null) {
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
            } else {
                Glide.clear(img);
                img.setImageDrawable(null);
            }

            TextView textview_poster = (TextView) root.findViewById(R.id.textview_poster);
            TextView name = (TextView) root.findViewById(R.id.name);
            TextView title = (TextView) root.findViewById(R.id.title);
            TextView icon = (TextView) root.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            ViewStyler.styleIcon(icon);
            icon.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

            name.setText(item.getName());
            
            // Shows the item's show count followed by a fixed suffix.
            title.setText(item.getShowTimes() + "次");
            title.setVisibility(View.VISIBLE);
            
            // The caption appears only for types 2, 4 and 5.
            if (item.getType() == 2 || 
                    item.getType() == 4 || item.getType() == 5) {
                textview_poster.setText(getSubtitle(item));
                textview_poster.setVisibility(View.VISIBLE);
            } else {
                textview_poster.setVisibility(View.GONE);
            }
          
            // The subject flag shows only for type 21, which also keeps the caption hidden.
            if (item.getType() == 21) {
                textview_poster.setVisibility(View.GONE);
                subjectFlag.setVisibility(View.VISIBLE);
            }else{
                subjectFlag.setVisibility(View.GONE);
            }

            program_source.setVisibility(View.GONE);
            
            // Runs last, so an empty caption from getSubtitle (for example a type 2 item whose
            // typeChildren matches no code) is hidden instead of leaving a blank line.
            if (textview_poster.getVisibility() == View.VISIBLE && TextUtils.isEmpty(textview_poster.getText().toString())) {
                textview_poster.setVisibility(View.GONE);
            }

            // The tag set here is what onClick casts back to ProgramListItem, so the two must stay
            // paired.
            root.setTag(item);
            root.setOnClickListener(this);

            return root;
        }

        @Override
        public void onClick(View v) {
            ProgramListItem item = (ProgramListItem) v.getTag();
            
            if (listener != null) {
                listener.onItemClick(typeChildren, item);
            }
        }
    }

    /**
     * The checks run in order and the first match wins; type 21 returns an empty caption before
     * any type code is compared.
     */
    public String getSubtitle(ProgramListItem info) {
        if (info.getType() == 21) {
            return "";
        } else if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode2)) {
            // The stored score is divided by 10 as a float: a score of 85 becomes "8.5", and 80
            // becomes "8.0".
            return info.getScore() / 10f + "";                 
        } else if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode3)) {
            // Compares strings: a current_idx of "30" with series_total 30 gives "30" on both
            // sides and selects the total-series format; anything else uses the update-to-latest
            // format.
            if (info.getCurrent_idx().equals(info.getSeries_total() + "")) {
                return String.format(context.getResources().getString(R.string.total_series), info.getShowCurrent_idx());
            } else {
                return String.format(context.getResources().getString(R.string.update_to_latest), info.getShowCurrent_idx());
            }
        }else if(ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode5) || ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode4)){
            // A display index shorter than 8 characters gets a fixed prefix; otherwise current_idx
            // goes through ProgramFormat.formatDate with a suffix.
            if (info.getShowCurrent_idx().length()<8) {
                return "更新至第"+info.getShowCurrent_idx();
            } else {
                return ProgramFormat.formatDate(info.getCurrent_idx())+"期";
            }
        } else if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode7)) {
            // Below 3600 the minute-second form is used and from 3600 up the hour form, so 125
            // uses the first and 4000 the second.
            if (info.getDuration() < 3600) {
                return TimeUtil.formatMinSecWrapped(info.getDuration());
            } else {
                return TimeUtil.formatHourMinSec(info.getDuration());
            }
        } else if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode11)) {
            // Type 4 and multi-episode type 2 items with a current_idx show their display index;
            // everything else falls back to the duration text.
            if (info.getType() == 4) {
                return "更新至第"+info.getShowCurrent_idx();
            } else if (info.getType() == 2 && info.getSeries_total() > 1
                    && !TextUtils.isEmpty(info.getCurrent_idx())) {
                return "更新至第"+info.getShowCurrent_idx();
            } else {
                if (info.getDuration() < 3600) {
                    return TimeUtil.formatMinSecWrapped(info.getDuration());
                } else {
                    return TimeUtil.formatHourMinSec(info.getDuration());
                }
            }
        } else {
            // No matching type code gives an empty caption, which getView then hides.
            return "";
        }
    }
}
