/*
 * Renders a list of recommendation entries as rows of poster cells inside a HeaderListAdapter. The
 * module holds the context, click listener and category. attachTo wraps the current list in a
 * PosterAdapter and registers it, and setData later replaces the items and asks the adapter to
 * redraw. PosterAdapter groups items into rows of cells, fills each cell through createItemView
 * and sends clicks back to the module's listener together with the category. formatSubtitle picks
 * the caption under a poster from the category and the item's type.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VerticalPosterModule {
	private static String TAG = "s";
	private List<RecommendData.RecommendInfo> recommendInfos;
	private PosterAdapter adapter;
	private Context context;
	private RecommendClickListener listener;
	private TypeListObject.TypeChildren typeChildren;
	private ViewGroup parent;

	public void setListener(RecommendClickListener listener) {
		this.listener = listener;
	}

	public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
		this.typeChildren = typeChildren;
	}

	public VerticalPosterModule(Context context, ViewGroup parent, List<RecommendData.RecommendInfo> infos) {
		this.context = context;
		recommendInfos = infos;
		this.parent = parent;
	}

	/**
	 * Must run before setData, because setData does nothing while no adapter exists. A null list
	 * is replaced by an empty one so the adapter always has a list to read.
	 */
	public void attachTo(HeaderListAdapter listAdapter) {
		if (recommendInfos == null) {
			recommendInfos = new ArrayList<>();
		}
		// The cast requires the module to have been built with an Activity as its context.
		adapter = new PosterAdapter((Activity) context, recommendInfos);
		listAdapter.addAdapter(adapter);
	}

	/**
	 * typeChildren must be set before this is called, since its name is read for the log line.
	 */
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		if (adapter != null) {
			Log.d("devuser", "VerticalPosterModule-setData-recommendInfoLists.size()" + recommendInfoLists.size());
			Log.d("devuser", "VerticalPosterModule-setData" + typeChildren.getName());
			adapter.setItems(recommendInfoLists);
			// A failure during the redraw is only logged, so the new items stay in place even if
			// the notify throws.
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.d("devuser", "-------------" + e.getMessage());

			}

		}

	}

	/**
	 * Passes 3 to the BucketAdapter constructor; getView reads the inherited columns, items and
	 * activity fields.
	 */
	class PosterAdapter extends BucketAdapter<RecommendData.RecommendInfo> implements View.OnClickListener {

		int selectedIndex = 0;

		public PosterAdapter(Activity activity, List<RecommendData.RecommendInfo> items) {
			super(activity, 3);
			setItems(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row holds "columns" cells; a row is reused only if it was built by this method
			ViewGroup bucket = (ViewGroup) convertView;
			boolean reuse = true;
			// A recycled row is rebuilt unless it has exactly one child per column and carries the
			// tag set below, so rows from other adapters sharing the list are never mistaken for
			// poster rows.
			if (bucket == null || bucket.getChildCount() != columns || !"bucket-layout".equals(bucket.getTag())) {
				reuse = false;
				if (columns != 1) {
					bucket = new LinearLayout(activity);
					bucket.setTag("bucket-layout");
				} else {
					bucket = null;
				}
			}

			// With one column the item view is returned directly instead of a wrapping
			// LinearLayout.
			if (columns == 1) {
				return createItemView(bucket, position, items.get(position), bucket);
			}

			for (int i = 0; i < columns; i++) {
				LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				FrameLayout cell;
				if (reuse) {
					cell = (FrameLayout) bucket.getChildAt(i);
				} else {
					cell = new FrameLayout(activity);
					// The outer cells of each group of three get a 10dp edge margin and the inner
					// sides get 3dp, so the row is inset 10dp from the screen and cells sit 6dp
					// apart.
					if (i % 3 == 0) {
						cellLayoutParams.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4));
					} else if (i % 3 == 1) {
						cellLayoutParams.setMargins((int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4));
					} else if (i % 3 == 2) {
						cellLayoutParams.setMargins((int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
					}
					cell.setLayoutParams(cellLayoutParams);
				}
				// Maps row and cell to an item: with 3 columns, row 2 cell 1 gives 2 * 3 + 1 = 7.
				int index = position * columns + i;
				// Cells past the end are emptied, so with 7 items the last row shows item 6 and
				// two blank cells.
				if (index < items.size()) {
					View currView = cell.getChildAt(0);
					View itemView = createItemView(currView, index, items.get(index), cell);
					// The old child is passed back to createItemView, which rebinds and returns
					// it. It is detached first because a view can have only one parent before
					// addView.
					if (currView != null) {
						cell.removeAllViews();
					}
					cell.addView(itemView);
				} else {
					cell.removeAllViews();
				}
				// Only new cells are added; a reused row already contains its cells.
				if (!reuse) {
					bucket.addView(cell);
				}
			}

			return bucket;
		}

		@Override
		protected View createItemView(View convertView, int position, RecommendData.RecommendInfo item, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
			}

			RatioImageView img = (RatioImageView) view.findViewById(R.id.img);
			TextView mSource = (TextView) view.findViewById(R.id.program_source);
			TextView vipText = (TextView) view.findViewById(R.id.vip_text);
			ImageView playbackCornerImg = (ImageView) view.findViewById(R.id.playback_corner);
			// An unpurchased item always shows the VIP label and never the playback corner,
			// whatever its type.
			if (item.getIs_purchased() == 0) {
				vipText.setVisibility(View.VISIBLE);
				playbackCornerImg.setVisibility(View.GONE);
			} else {
				vipText.setVisibility(View.GONE);
				if (item.isAddLookbackCorner() || item.getType() == 4) {
					playbackCornerImg.setVisibility(View.VISIBLE);
				} else {
					playbackCornerImg.setVisibility(View.GONE);
				}
			}

			// With no poster URL the pending load is cleared and the image emptied, so a recycled
			// view cannot show the previous item's poster.
			if (item.getPoster_list().getPostUrlBySize(AppConfig.iconSizeSmall) != null) {
				Glide.with(context)
						.load(item.getPoster_list().getPostUrlBySize(AppConfig.iconSizeSmall))
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(img);
			} else {
				Glide.clear(img);
				img.setImageDrawable(null);
			}
			TextView po_name = (TextView) view.findViewById(R.id.textview_poster);
			TextView mName = (TextView) view.findViewById(R.id.name);
			TextView mWatchSum = (TextView) view.findViewById(R.id.title);
			TextView mCount = (TextView) view.findViewById(R.id.icon);
			ImageView subject_flag = (ImageView) view.findViewById(R.id.subject_flag);
			mCount.setVisibility(View.VISIBLE);
			ViewStyler.styleDecimalText(mCount);
			mCount.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

			mWatchSum.setText(item.getShowTimes() + "次");
			mName.setText(item.getName());
			// Only types 2, 4 and 5 get a subtitle; type 21 then hides it again and shows the
			// subject flag instead.
			if (item.getType() == 4 || item.getType() == 2 || item.getType() == 5) {
				po_name.setText(formatSubtitle(item));
				po_name.setVisibility(View.VISIBLE);
			} else {
				po_name.setVisibility(View.GONE);
			}

			if (item.getType() == 21) {
				po_name.setVisibility(View.GONE);
				subject_flag.setVisibility(View.VISIBLE);
			} else {
				subject_flag.setVisibility(View.GONE);
			}
			mSource.setVisibility(View.GONE);
			// A subtitle that resolved to empty text is hidden rather than left as a blank line.
			if (po_name.getVisibility() == View.VISIBLE && TextUtils.isEmpty(po_name.getText().toString())) {
				po_name.setVisibility(View.GONE);
			}
			// The tag is how onClick finds which item was tapped.
			view.setTag(item);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View view) {
			RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) view.getTag();
			if (listener != null) {
				listener.onItemClick(typeChildren, info);
			}
		}
	}

	//副标题
	public String formatSubtitle(RecommendData.RecommendInfo rec) {
		// The first matching branch wins, so type 21 is empty in every category. The score branch
		// divides by ten, turning 85 into "8.5".
		if (rec.getType() == 21) {
			return "";
		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode2)) {
			return rec.getScore() / 10f + "";
		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode3)) {
			// The entry counts as complete when the current index equals the total as text, e.g.
			// "30" against 30.
			if (rec.getCurrent_idx().equals(rec.getSeries_total() + "")) {
				return String.format(context.getResources().getString(R.string.total_series), rec.getShowCurrent_idx());
			} else {
				return String.format(context.getResources().getString(R.string.update_to_latest), rec.getShowCurrent_idx());
			}
		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode5) || ProgramFormat.isSameId(typeChildren, AppConfig.typeCode4)) {
			// A display index shorter than 8 characters is shown as an episode number; a longer
			// one is treated as a date and formatted from the raw index.
			if (rec.getShowCurrent_idx().length() < 8) {
				return "更新至第" + rec.getShowCurrent_idx();
			} else {
				return ProgramFormat.formatDate(rec.getCurrent_idx()) + "期";
			}

		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode7)) {
			// Durations under 3600 use the minute-second form; 3600 and above switch to the hour
			// form.
			if (rec.getDuration() < 3600) {
				return TimeUtil.formatMinSecWrapped(rec.getDuration());
			} else {
				return TimeUtil.formatHourMinSec(rec.getDuration());
			}
		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode11)) {
			if (rec.getType() == 4) {
				if (rec.getShowCurrent_idx().length() < 8) {
					return "更新至第" + rec.getShowCurrent_idx();
				} else {
					return ProgramFormat.formatDate(rec.getCurrent_idx()) + "期";
				}
			} else if ((rec.getType() == 2) && (rec.getSeries_total() > 1) && !TextUtils.isEmpty(rec.getCurrent_idx())) {
				if (rec.getCurrent_idx().length() == 8) {
					return ProgramFormat.formatDate(rec.getCurrent_idx()) + "期";
				} else {
					return "更新至第" + rec.getShowCurrent_idx();
				}
			} else if (rec.getDuration() < 3600) {
				return TimeUtil.formatMinSecWrapped(rec.getDuration());
			} else {
				return TimeUtil.formatHourMinSec(rec.getDuration());
			}
		} else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode8)) {
			if (rec.getCurrent_idx().length() == 8) {
				return ProgramFormat.formatDate(rec.getCurrent_idx()) + "期";
			} else {
				return "更新至第" + rec.getShowCurrent_idx();
			}

		}
		// Any category not matched above gets no subtitle.
		return "";
	}
}
