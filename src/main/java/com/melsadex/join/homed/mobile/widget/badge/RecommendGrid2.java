/*
 * Shows one category's items through two adapters added in turn to a shared HeaderListAdapter.
 * NewsAdapter renders single title rows, and GridAdapter renders poster cells built with a bucket
 * size of two. attach creates both with the full list and then calls refresh, which divides the
 * list between them; setItems before attach only stores the list. The listener and children are
 * read when a row or cell is clicked, so they can be set at any time. buildSubtitle supplies the
 * episode line for type 2 cells.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.IconHelper;
import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendGrid2 {
    private static String TAG = "i";
    private NewsAdapter newsAdapter;
    private GridAdapter gridAdapter;

    private Context context;
    /**
     * Replaced by setItems; may be null until attach swaps in an empty list.
     */
    private List<ProgramListItem> items;

    private ProgramClickListener listener;
    private TypeListObject.TypeChildren children;

    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }

    public void setChildren(TypeListObject.TypeChildren children) {
        this.children = children;
    }

    public RecommendGrid2(Context context, List<ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void attach(HeaderListAdapter headerAdapter) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Both adapters cast the context to Activity, so it must be one.
        newsAdapter = new NewsAdapter((Activity)context, items);
        headerAdapter.addAdapter(newsAdapter);

        gridAdapter = new GridAdapter((Activity)context, items);
        headerAdapter.addAdapter(gridAdapter);

        // The shared adapter is told its content changed only after both child adapters are added.
        headerAdapter.notifyDataSetChanged();
        // Without this, both adapters would show the full list until the next setItems.
        refresh();
    }

    public void setItems(List<ProgramListItem> items) {
        this.items = items;
        refresh();
    }

    // The first two items go to the title list, the following ones (up to four) to the grid.
    private void refresh() {
        // Before attach the adapters do not exist, so only the stored list changes.
        if (newsAdapter == null || gridAdapter == null) return;

        if (items != null) {
            int size = items.size();
            // A null or empty list keeps the current rows and cells.
            if (size > 0) {
                // With one to three items the grid gets an empty list.
                if(size <= 2) {
                    newsAdapter.setItems(items);
                    newsAdapter.notifyDataSetChanged();
                    gridAdapter.setItems(new ArrayList<ProgramListItem>());
                    gridAdapter.notifyDataSetChanged();
                } else if (size == 3) {
                    newsAdapter.setItems(items.subList(0, 2));
                    newsAdapter.notifyDataSetChanged();
                    gridAdapter.setItems(new ArrayList<ProgramListItem>());
                    gridAdapter.notifyDataSetChanged();
                } else if (size == 4 || size == 5) {
                    newsAdapter.setItems(items.subList(0, 2));
                    newsAdapter.notifyDataSetChanged();
                    gridAdapter.setItems(items.subList(2, 4));
                    gridAdapter.notifyDataSetChanged();
                } else if (size >= 6) {
                    newsAdapter.setItems(items.subList(0, 2));
                    newsAdapter.notifyDataSetChanged();
                    gridAdapter.setItems(items.subList(2, 6));
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class NewsAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> {
        public NewsAdapter(Activity context, List<ProgramListItem> objects) {
            super(context, 1);
            setItems(objects);
        }

        @Override
        protected View createItemView(View convertView, int position, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            TitleViewHolder holder;
            // A view is inflated only when none is recycled, and its lookups are kept in a holder.
            // The icon is styled only at inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news4, parent, false);
                holder = new TitleViewHolder();
                holder.icon = (TextView) convertView.findViewById(R.id.icon);
                ViewStyler.applyStyle(holder.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }
            holder.name.setText(item.getName());
            // Already read news is shown in a different color.
            if (dbHelper.getInstance(context).getData(dbHelper.DataType.DataNews, "" + AppConfig.userId, item.getId()) == null) {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_8));
            }
            // Set on every bind so a reused row reports its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(children, item);
                    }
                }
            });
            return convertView;
        }

        class TitleViewHolder {
            TextView icon;
            TextView name;
        }
    }

    /**
     * The adapter is its own click listener, so one instance serves every cell and the clicked
     * item comes from the cell's tag.
     */
    class GridAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
        int offset = 0;
        public GridAdapter(Activity context, List<ProgramListItem> objects) {
            // Bucket size two; the index passed to createItemView picks each cell's padding by
            // parity below.
            super(context, 2);
            setItems(objects);
        }

        @Override
        protected View createItemView(View convertView, int index, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
                // The label's bottom margin from the layout is saved on the label's own tag at
                // inflation. This lets it be restored after a type 1 item set it to 2dp.
                View label = convertView.findViewById(R.id.vip_text);
                label.setTag(((ViewGroup.MarginLayoutParams) label.getLayoutParams()).bottomMargin);
            }
            RatioImageView imageView = (RatioImageView)convertView.findViewById(R.id.img);
            TextView sourceText = (TextView) convertView.findViewById(R.id.program_source);
            ViewStyler.applyStyle(sourceText);
            TextView vipText = (TextView) convertView.findViewById(R.id.vip_text);
            // For an unpurchased item the label is shown. Type 1 gets a 2dp bottom margin and any
            // other type gets the saved margin back, so a cell reused from a type 1 item does not
            // keep 2dp.
            if(item.getIs_purchased() == 0){
                if(item.getType() == 1) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vipText.getLayoutParams();
                    params.bottomMargin=(int)AppConfig.dpToPx(2);
                    vipText.setLayoutParams(params);
                } else if (vipText.getTag() != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vipText.getLayoutParams();
                    params.bottomMargin = (Integer) vipText.getTag();
                    vipText.setLayoutParams(params);
                }

                vipText.setVisibility(View.VISIBLE);
            } else {
                // Cells are reused, so a purchased item hides the label an earlier item showed.
                vipText.setVisibility(View.GONE);
            }
            if (item.getType() == 1) {
                // Live items use the realtime poster, which must not be cached.
                if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    Glide.with(imageView.getContext())
                            .load(item.getPoster_list().getRealtimePostUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);

                } else {
                    // Clearing cancels a load still pending for the recycled cell before the image
                    // is blanked.
                    Glide.clear(imageView);
                    imageView.setImageDrawable(null);
                }
            } else {
                // Other types load the regular poster, with the source cached on disk.
                if (item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null) {
                    Glide.with(imageView.getContext())
                            .load(item.getPoster_list().getPostUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(imageView);
                } else {
                    Glide.clear(imageView);
                    imageView.setImageDrawable(null);
                }
            }

            TextView subTitle = (TextView)convertView.findViewById(R.id.textview_poster);
            TextView textView = (TextView) convertView.findViewById(R.id.name);
            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            TextView iconView = (TextView) convertView.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            // The icon and progress bar are hidden on every bind; nothing in this method shows
            // them again.
            iconView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ViewStyler.applyStyle(iconView);
            iconView.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

            sourceText.setVisibility(View.VISIBLE);
            IconHelper.getInstance().setIcon(sourceText, item.getSource());
            // Even indexes get 10dp left and 5dp right padding, and odd indexes the reverse, so
            // index 0 and index 1 put their 10dp on opposite sides.
            if(index%2==0) {
                convertView.setPadding((int) AppConfig.dpToPx(10),(int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(5),(int) AppConfig.dpToPx(4));
            } else  {
                convertView.setPadding((int) AppConfig.dpToPx(5),(int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10),(int) AppConfig.dpToPx(4));
            }
            textView.setText(item.getName());

            // Type 4 shows update_to_latest formatted with the displayed current index.
            if (item.getType() == 4) {
                subTitle.setText(String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
                subTitle.setVisibility(View.VISIBLE);
            }


            // Type 2 uses buildSubtitle. Every other type except 4 hides the subtitle, and the
            // else-if keeps the type 4 text set just above.
            if (item.getType() == 2) {
                subTitle.setText(buildSubtitle(item));
                subTitle.setVisibility(View.VISIBLE);
            } else if (item.getType() != 4) {
                subTitle.setVisibility(View.GONE);
            }
            // Every type except 1 hides the icon and title views.
            if (item.getType() != 1) {
                iconView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);

            }
            // The cell's tag is replaced by the item on each bind. Child views are found by id
            // each time rather than through a holder.
            convertView.setTag(item);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The item is read from the tag set in createItemView.
                listener.onItemClick(children, (ProgramListItem) v.getTag());
            }
        }
    }

    /**
     * Type 21 gets an empty string. Otherwise, an eight-character current index is formatted with
     * ProgramFormat.formatDate. If the current index equals series_total as text, the result is
     * total_series with the displayed current index; when showEvent_idx has at least eight
     * characters, that value is formatted instead. Any other case gets update_to_latest under the
     * same showEvent_idx rule. Example: current index "12", series_total 12 and showEvent_idx null
     * give total_series.
     */
    public String buildSubtitle(ProgramListObject.ProgramListItem item) {
        if (item.getType() == 21) {
            return "";
        }
        // An index of eight characters is a date.
        if (item.getCurrent_idx().length() == 8) {
            return ProgramFormat.formatDate(item.getCurrent_idx()) + "期";
        } else if (item.getCurrent_idx().equals("" + item.getSeries_total())) {
            if (item.getShowEvent_idx() == null || item.getShowEvent_idx().length() < 8) {
                return String.format(context.getResources().getString(R.string.total_series), item.getShowCurrent_idx());
            } else {
                return ProgramFormat.formatDate(item.getShowEvent_idx()) + "期";
            }
        } else if (item.getShowEvent_idx() == null || item.getShowEvent_idx().length() < 8) {
            return String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx());
        } else {
            return ProgramFormat.formatDate(item.getShowEvent_idx()) + "期";
        }
    }
}
