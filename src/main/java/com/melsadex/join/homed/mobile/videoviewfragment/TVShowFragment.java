/*
 * Shows a full-screen dialog for picking one entry of a series; tapping the empty space closes it.
 * onCreateView inflates the layout, binds the views, then fills them from seriesInfo. If the first
 * entry's series index is shorter than 8 characters, the entries go into a four-column number
 * grid; otherwise they go into a list of periods, scrolled to the current entry. Both adapters
 * read the shared currentVideoId to highlight the current entry and mark it viewed. A tap on any
 * other entry reports its id through selectListener and dismisses the dialog.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.FilterableArrayAdapter;
import cn.melsadex.android.widget.BucketAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * 电视剧选集框
 */
public class TVShowFragment extends DialogFragment {
	/**
	 * Gets the chosen video id from either adapter just before the dialog closes.
	 */
	private OnFragmentListener selectListener;
    private View spaceView;
    private TextView nameText;
    private TextView epizodeText;
    private ListView episodeList;

    /**
     * Id of the entry being played. Both adapters compare each entry's id with it to pick
     * highlighting and to ignore taps on it; the grid adapter replaces it on selection.
     */
    private String currentVideoId;

    /**
     * Source of the entries. When it is null or has no entries, the dialog shows no list and the
     * header texts are left unset.
     */
    private SeriesInfoListObject seriesInfo;

    
	/**
	 * Leaves every field null, so populateList returns at its first check.
	 */
	public TVShowFragment() {
	}

	/**
	 * The three values are kept only in fields, not in the fragment's arguments Bundle.
	 */
	public TVShowFragment(String currentVideoId, 
			SeriesInfoListObject seriesInfo,
			OnFragmentListener listener) {
		this.currentVideoId = currentVideoId;
		this.seriesInfo = seriesInfo;
		this.selectListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title-less, translucent full-screen theme, so the layout and its tap-to-close space
		// cover the whole screen.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tvshow, container, false);
		// Must run before populateList, which writes to the views that bindViews looks up.
		bindViews(v);
        populateList();
		return v;
	}

    private void bindViews(View v) {
        spaceView = v.findViewById(R.id.tvshow_space);
        spaceView.setOnClickListener(spaceClickListener);

        nameText = (TextView) v.findViewById(R.id.tvshow_name);
        epizodeText = (TextView) v.findViewById(R.id.tvshow_epizode);
        episodeList = (ListView) v.findViewById(R.id.tvshow_list);
    }

    private void populateList() {
        if (seriesInfo == null || seriesInfo.getVideo_list().size() == 0) {
            return;
        }

        List<SeriesInfoListObject.SeriesInfoListItem> videoList = seriesInfo.getVideo_list();
        
        // The index length picks the mode: an index of 3 characters takes the grid branch, and one
        // of 8 or more takes the period branch.
        if (videoList.get(0).getSeries_idx().length() < 8) {
            // 剧集
            nameText.setText("剧集");
            // Episode mode takes the "updated to" number from the last entry; period mode below
            // takes it from the first.
            epizodeText.setText("更新至 " + videoList.get(videoList.size() - 1)
            		.getShowEvent_idx() + " 集");
            episodeList.setAdapter(new EpisodeGridAdapter(getActivity(), videoList));
        } else {
            // 选期
            nameText.setText("选期");
            epizodeText.setText("更新至 " + videoList.get(0).getShowEvent_idx() + "期");
            episodeList.setAdapter(new PeriodAdapter(getActivity(), videoList));
            
            // Linear search for the current entry. Example: ids [a, b, c] with current b gives i =
            // 1. With no match, i ends at 3 (the size), the range check fails and no scroll
            // happens.
            int i;
            for (i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getVideo_id().equals(currentVideoId)) {
                    break;
                }
            }
            if (i >= 0 && i < videoList.size()) {
                episodeList.setSelection(i);
            }
        }
    }

    View.OnClickListener spaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Lays the entries out four per row through setColumns; one onClick serves every cell.
     */
    class EpisodeGridAdapter extends BucketAdapter<SeriesInfoListObject.SeriesInfoListItem> implements View.OnClickListener {
		public EpisodeGridAdapter(Activity activity, List<SeriesInfoListObject.SeriesInfoListItem> items) {
			super(activity);
			setColumns(4);
			setItems(items);
		}
		@Override
		protected View createItemView(View cv, int position, SeriesInfoListObject.SeriesInfoListItem item, ViewGroup parent) {
			// Inflates only when no recycled cell is passed in; a reused cell is fully restyled
			// below.
			if (cv == null) {
				cv = LayoutInflater.from(parent.getContext()).
						inflate(R.layout.grid_item_number1, parent, false);
			}

			// Assumes the root of grid_item_number1 is itself a TextView.
			TextView t = (TextView) cv;
			t.setText(item.getShowEvent_idx());
            t.setBackground(makeRoundedBackground(0, getResources().getColor(R.color.black_half_transparent), 1, Color.parseColor("#555555")));
			// The current entry is selected, drawn in the theme colour and given last_viewed_time
			// 1, so it stays marked as viewed later. Other cells are white when last_viewed_time
			// is 0 and color_3 otherwise.
			if (currentVideoId.equals(item.getVideo_id())) {
                item.setLast_viewed_time(1);
				t.setSelected(true);
				t.setTextColor(getResources().getColor(AppConfig.themeColorRes));
			} else {
				t.setSelected(false);
                if (item.getLast_viewed_time() == 0) {
                    t.setTextColor(getResources().getColor(R.color.white));
                } else {
                    t.setTextColor(getResources().getColor(R.color.color_3));
                }
			}
			// The tag lets the shared onClick find which entry was tapped.
			t.setTag(item);
			t.setOnClickListener(this);

			return cv;
		}

		@Override
		public void onClick(View v) {
			SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) v.getTag();
			// A tap on the current entry does nothing.
			if (item.getVideo_id().equals(currentVideoId)) {
				return;
			}
			// currentVideoId is updated before the redraw so the highlight moves to the new cell.
			currentVideoId = item.getVideo_id();

			// The first argument is always empty and the third null.
			selectListener.onVideoSelected("", currentVideoId, null);
			notifyDataSetChanged();

			dismiss();
		}
	}

	/**
	 * Draws one row per entry with its name and play index. Resource id 0 is passed because
	 * getView inflates its own layout.
	 */
	class PeriodAdapter extends FilterableArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public PeriodAdapter(Context context,
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_movieshow1, parent, false);
			}

			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			TextView nameText = (TextView) convertView.findViewById(R.id.name);
			TextView iconText = (TextView) convertView.findViewById(R.id.icon);
			TextView duration = (TextView) convertView.findViewById(R.id.duration);
			ViewStyler.apply(iconText);
            nameText.setTextColor(getResources().getColor(R.color.white));
            duration.setTextColor(getResources().getColor(R.color.white));
			nameText.setText(item.getVideo_name());
			duration.setText(item.getPlayShowEvent_idx());
            ((LinearLayout) convertView.findViewById(R.id.parent)).setBackground(
                    makeRoundedBackground(0, getResources().getColor(R.color.black_half_transparent), 1, Color.parseColor("#555555")));

			// Uses the same highlight and viewed-marking rules as the grid cells.
			if (item.getVideo_id().equals(currentVideoId)) {
				nameText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				duration.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                item.setLast_viewed_time(1);
			} else {
                if (item.getLast_viewed_time() == 0)
                {
                    nameText.setTextColor(getResources().getColor(R.color.white));
                    duration.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nameText.setTextColor(getResources().getColor(R.color.color_3));
                    duration.setTextColor(getResources().getColor(R.color.color_3));
                }
            }
			
            // Each bind sets a fresh listener that captures this row's entry. Unlike the grid, it
            // reports the id without updating currentVideoId before closing.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getVideo_id().equals(currentVideoId)) {
						return;
					}

					selectListener.onVideoSelected("", item.getVideo_id(), null);
					TVShowFragment.this.dismiss();
				}
			});

			return convertView;
		}
	}

    /**
     * Both callers pass radius 0 and a 1-pixel border, which gives square cells with a thin grey
     * outline over a half-transparent fill.
     */
    private GradientDrawable makeRoundedBackground(int radius, int fillColor, int borderWidth, int borderColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setColor(fillColor);
        bg.setStroke(borderWidth, borderColor);

        return bg;
    }
}
