/*
 * Shows the live categories from LiveConstants.categoryNames as a grid of tappable labels and
 * returns the one picked. The selected cell is filled with the theme color and has white text; the
 * others are white with black text. Both kinds have a 1 dp border in the theme color. Tapping a
 * cell records its index and returns it to the caller under "selectChannelIndex" with RESULT_OK,
 * then finishes the activity.
 */
package com.melsadex.join.mobile.live.anchor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

public class SelectRoomTypeActivity extends BaseActivity {

	GridView gridView;
	NormalToolBar toolBar;
	/**
	 * Starts at 0 and is not read from the launching intent, so the first category shows as
	 * selected until the user taps another.
	 */
	int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_live_channel);
		initViews();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.channel_girdview);
		toolBar = (NormalToolBar) findViewById(R.id.toolbar);
		toolBar.setTitleText(getResources().getString(R.string.select_live_channel));
		toolBar.setBackText(getResources().getString(R.string.cancel));
		gridView.setAdapter(new ChannelAdapter());

	}

	class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per category name, so the grid grows with the array.
			return LiveConstants.categoryNames.length;
		}

		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}

		@Override
		public long getItemId(int position) {
			// Every cell reports id 0, so ids cannot tell cells apart.
			return 0;
		}

		public String getChannel(int position) {
			return LiveConstants.categoryNames[position];
		}

		/**
		 * View.setBackground was added in API level 16; the annotation silences the lint check for
		 * calling it.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String channel = getChannel(position);
			ChannelViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gird_item_channel, parent, false);
				viewHolder = new ChannelViewHolder();
				viewHolder.subjectText = (TextView) convertView.findViewById(R.id.tv_live_subject);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChannelViewHolder) convertView.getTag();
			}

			viewHolder.subjectText.setText(channel);
			// mutate() gives this cell's background its own state, so recoloring it does not
			// change other cells inflated from the same drawable resource.
			GradientDrawable selectedDrawable = (GradientDrawable) viewHolder.subjectText.getBackground().mutate();
			if (selectedIndex == position) {
				selectedDrawable.setColor(getResources().getColor(AppConfig.themeColorRes));
				selectedDrawable.setStroke((int) AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
				viewHolder.subjectText.setBackground(selectedDrawable);
				viewHolder.subjectText.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDrawable.setColor(Color.WHITE);
				selectedDrawable.setStroke((int) AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
				viewHolder.subjectText.setBackground(selectedDrawable);
				viewHolder.subjectText.setTextColor(getResources().getColor(R.color.black));
			}
			viewHolder.subjectText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index returned is the cell's position in categoryNames. For example,
					// tapping the third cell sends 2 back to the caller.
					selectedIndex = position;
					notifyDataSetChanged();
					Intent data = new Intent();
					data.putExtra("selectChannelIndex", selectedIndex);
					setResult(RESULT_OK, data);
					SelectRoomTypeActivity.this.finish();
				}
			});

			return convertView;
		}

		class ChannelViewHolder {
			TextView subjectText;
		}
	}
}
