/*
 * Builds one recommendation section made of a title header, an optional featured item and a poster
 * grid, all added to a HeaderListAdapter. attachTo creates the header and the modules, then
 * refresh hands slices of the stored list to them. setItems stores a new list and refreshes again.
 * displayCount and showFeatured choose which of four binding methods refresh calls, so they only
 * shape the modules when set before attachTo.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import cn.melsadex.android.widget.HeaderListAdapter;

import java.util.List;

public class VerticalView extends RecommendBase {
	static String TAG = "t";
	private RecommendClickListener listener;
	RecommendItemView2 featuredModule;
	VerticalPosterModule posterModule;
	/**
	 * Only 6 is treated specially; any other value behaves as 9.
	 */
	private int displayCount = 9;
	private boolean showFeatured = false;

	private Context context;
	private ViewGroup parent;
	private TypeListObject.TypeChildren typeChildren;
	private List<RecommendData.RecommendInfo> recommendInfos;

	public void setListener(RecommendClickListener listener) {
		this.listener = listener;
	}

	public VerticalView(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<RecommendData.RecommendInfo> infos) {
		this.context = context;
		this.parent = parent;
		this.typeChildren = typeChildren;
		recommendInfos = infos;
	}

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	public void setShowFeatured(boolean showFeatured) {
		this.showFeatured = showFeatured;
	}

	public void attachTo(HeaderListAdapter adapter) {

		// Without a category nothing is added, and later refreshes return early because the
		// modules stay null.
		if (null == typeChildren)
			return;

		adapter.addView(createHeader());

		if (showFeatured) {
			featuredModule = new RecommendItemView2(context, parent, null);
			featuredModule.setListener(listener);
			featuredModule.setTypeChildren(typeChildren);
			adapter.addView(featuredModule.createView());
		}
		// The grid starts with no data; its items arrive through refresh.
		posterModule = new VerticalPosterModule(context, parent, null);
		posterModule.setListener(listener);
		posterModule.setTypeChildren(typeChildren);
		posterModule.attachTo(adapter);
		adapter.notifyDataSetChanged();
		// Binds the list given to the constructor, or the one set through setItems before
		// attaching.
		refresh();
	}

	@Override
	public void setItems(List<RecommendData.RecommendInfo> recinfo) {
		// Called before attachTo, this only stores the list, since every bind method returns while
		// the modules are null.
		Log.d(TAG, "VerticalView-setData-recommendInfoLists.size()" + recinfo.size());
		recommendInfos = recinfo;
		refresh();
	}

	private void refresh() {
		if (showFeatured) {
			if (displayCount == 6) {
				bindFeaturedWithSix();
			} else {
				bindFeaturedWithNine();
			}
		} else {
			if (displayCount == 6) {
				bindCompactList();
			} else {
				bindNineList();
			}
		}
	}


	/**
	 * Shows whole rows of three only: 5 items show 3 and 8 show 6. With fewer than 3 the grid
	 * keeps whatever it showed before.
	 */
	private void bindCompactList() {
		if (posterModule == null)
			return;
		if (recommendInfos != null) {
			int length = recommendInfos.size();
			if (length >= 3) {
				headerLayout.setVisibility(View.VISIBLE);
				if (length >= 3 && length < 6) {
					posterModule.setData(recommendInfos.subList(0, 3));
				} else if (length >= 6) {
					posterModule.setData(recommendInfos.subList(0, 6));
				}
			}
		}
	}

	/**
	 * Same row rounding with a cap of nine: 8 items show 6 and 12 show 9.
	 */
	private void bindNineList() {
		if (posterModule == null)
			return;
		if (recommendInfos != null) {
			int length = recommendInfos.size();
			if (length >= 3) {
				headerLayout.setVisibility(View.VISIBLE);
				if (length >= 3 && length < 6) {
					posterModule.setData(recommendInfos.subList(0, 3));
				} else if (length >= 6 && length < 9) {
					posterModule.setData(recommendInfos.subList(0, 6));
				} else if (length >= 9) {
					posterModule.setData(recommendInfos.subList(0, 9));
				}
			}
		}
	}

	/**
	 * Item 0 goes to the featured slot and the grid takes whole rows from item 1. With 5 items the
	 * grid gets items 1 to 3; with 1 to 3 items only the featured slot is bound.
	 */
	private void bindFeaturedWithSix() {
		if (featuredModule == null || posterModule == null)
			return;
		if (recommendInfos != null) {
			int length = recommendInfos.size();
			if (length > 0) {
				headerLayout.setVisibility(View.VISIBLE);
				if (length >= 1 && length < 4) {
					featuredModule.bind(recommendInfos.get(0));
				} else if (length >= 4 && length < 7) {
					featuredModule.bind(recommendInfos.get(0));
					posterModule.setData(recommendInfos.subList(1, 4));
				} else if (length >= 7) {
					featuredModule.bind(recommendInfos.get(0));
					posterModule.setData(recommendInfos.subList(1, 7));
				}
			}
		}
	}

	/**
	 * As with six, but a third row is allowed: 10 or more items fill the grid with items 1 to 9.
	 */
	private void bindFeaturedWithNine() {
		if (featuredModule == null || posterModule == null)
			return;
		if (recommendInfos != null) {
			int length = recommendInfos.size();
			if (length > 0) {
				headerLayout.setVisibility(View.VISIBLE);
				if (length >= 1 && length < 4) {
					featuredModule.bind(recommendInfos.get(0));
				} else if (length >= 4 && length < 7) {
					featuredModule.bind(recommendInfos.get(0));
					posterModule.setData(recommendInfos.subList(1, 4));
				} else if (length >= 7 && length < 10) {
					featuredModule.bind(recommendInfos.get(0));
					posterModule.setData(recommendInfos.subList(1, 7));
				} else if (length >= 10) {
					featuredModule.bind(recommendInfos.get(0));
					posterModule.setData(recommendInfos.subList(1, 10));
				}
			}
		}
	}

	/**
	 * Assigned by createHeader during attachTo, before any bind method can pass its null checks.
	 */
	private LinearLayout headerLayout;

	private View createHeader() {
		View view = null;
		view = LayoutInflater.from(context).inflate(R.layout.home_header_new, parent, false);
		headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
		headerLayout.setVisibility(View.VISIBLE);
		TextView mName = (TextView) view.findViewById(R.id.name);
		mName.setText(typeChildren.getName());

		TextView mMore = (TextView) view.findViewById(R.id.more);
		mMore.setText(R.string.more_2);
		ViewStyler.styleDecimalText((TextView) view.findViewById(R.id.icon_more));
		view.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
		// The whole header is clickable and reports the section's category rather than an item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onHeaderClick(typeChildren);
				}
			}
		});

		return view;
	}
}
