/*
 * A full-screen popup over a series whose integer mode, fixed by the constructor, decides what it
 * offers: queuing episodes for download at a chosen quality (modes 4 and 8), opening a movie item
 * for playback (5), or picking an episode or item that is handed back through the callback (6, 7
 * and 9). Each constructor inflates the layout for its mode and calls setupWindow. It then fills
 * the content either through initSeriesGrid, or through initRateView followed by bindAdapter. In
 * the download modes, tapping an episode with no existing task queues it through PlayUrlResolver
 * at currentRate, marks it in downloadFlags, increments the counter text and flies a numbered
 * badge toward that counter. The static popupShowing flag is shared by all instances.
 */
package com.melsadex.join.homed.mobile.remote;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.BucketAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.download.PlayUrlResolver;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.util.IconHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatePopupWindow extends PopupWindow {
	View contentView;
	Activity activity;
	/**
	 * Source of the item list in every mode; whichever adapter the mode selects binds its
	 * getVideo_list, and the poster rows also read its poster list and provider id.
	 */
	SeriesInfoListObject seriesInfo;
	/**
	 * Rate keys offered by the caller; initRateView replaces a null or empty list with a single
	 * "normal" entry, and the quality toggle appears only when more than one key remains.
	 */
	List<String> rates;
	/**
	 * May arrive null; in modes 4 and 8 initRateView fills it from rates, and each download
	 * request is sent with the key held here at the moment of the tap.
	 */
	String currentRate;
	/**
	 * Set only by the first constructor and sent as the series_id extra when a movie row is opened
	 * in mode 5.
	 */
	String seriesId;
	/**
	 * Set only by the second constructor; only the adapters of modes 6, 7 and 9, which that
	 * constructor alone builds, call onSelect on it.
	 */
	RemoteResultFragment.Callback callback;
	TextView rateText;
	TextView rateIcon;
	TextView backButton;
	/**
	 * Holds a plain integer: updateDownloadCount seeds it, each download tap parses and increments
	 * it, and it is also where the flying badge lands.
	 */
	TextView moreCountText;
	ListView listView;
	View rateLayout;
	MovieListAdapter movieAdapter;
	VarietyPosterAdapter varietyAdapter;
	/**
	 * Video id to whether it was tapped for download in this popup. bindAdapter puts false for
	 * every item before a download adapter is set, and that is required, because the adapters
	 * unbox the lookup into a boolean and a missing id would throw.
	 */
	private Map<String, Boolean> downloadFlags = new HashMap<>();
	private int clickCount = 0;
	/**
	 * The default is overwritten by both constructors: 4, 5 and 8 come through the first, 6, 7 and
	 * 9 through the second, and each value fixes the layout, the setup path and the adapter.
	 */
	int mode = 2;
	RelativeLayout parentLayout;
	/**
	 * Output array reused by PathMeasure.getPosTan, receiving the badge's x and y on each
	 * animation frame.
	 */
	final float[] posTan = new float[2];
    /**
     * RATE_KEYS and RATE_LABELS are parallel lists: a key's label sits at the key's own index, so
     * "sd" at index 3 shows the fourth label. A new rate must be added to both at the same
     * position.
     */
    public final static List<String> RATE_KEYS = Arrays.asList("normal", "shd", "hd", "sd", "ld");
    public final static List<String> RATE_LABELS= Arrays.asList("原画", "超清", "高清", "标清", "流畅");

	/**
	 * Static and shared by all instances: both constructors set it, and every dismissal clears it,
	 * an outside touch or the back key among them.
	 */
	private static boolean popupShowing;
	public static boolean isPopupShowing(){
		return popupShowing;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		popupShowing = false;
	}
	
	/**
	 * Builds the download and movie popups (modes 4, 5, 8). initRateView has to run before
	 * bindAdapter, because bindAdapter reads rateText, rateIcon and the currentRate that
	 * initRateView resolves.
	 */
	public RatePopupWindow(Activity activity, List<String> rates, String currentRate, int mode, SeriesInfoListObject infoListObject, String seriesId) {
		this.activity = activity;
		this.rates = rates;
		this.currentRate = currentRate;
		this.mode = mode;
		this.seriesInfo = infoListObject;
		this.seriesId = seriesId;
		popupShowing = true;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 导入布局
		if(mode == 4){
			contentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}else if (mode ==5) {
			contentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
		}else if(mode == 8){
			contentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}
		setupWindow();
		initRateView();
		bindAdapter();
	}

	/**
	 * Only the first call made while currentRate is still null takes effect, so the order of calls
	 * in initRateView sets the default. For rates ["sd", "hd"] the result is "hd", because hd is
	 * checked before sd. A rate given by the caller is never replaced.
	 */
	private void ensureRate(String rate){
		if(currentRate == null){
			currentRate = rate;
		}
	}
	/**
	 * Builds the selection popups whose choice goes back through callback. Modes 6 and 9 use
	 * initSeriesGrid. Mode 7 reuses initRateView and bindAdapter, where neither rate branch
	 * applies, so only the back button and list are set up.
	 */
	public RatePopupWindow(Activity activity, SeriesInfoListObject seriesInfoListObject, int mode, RemoteResultFragment.Callback callback) {
		this.activity = activity;
		this.seriesInfo = seriesInfoListObject;
		this.callback = callback;
		this.mode = mode;
		popupShowing = true;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 导入布局
		if(mode == 6){
			contentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal,
					null);
			setupWindow();
			initSeriesGrid();
		}else if (mode ==7) {
			contentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
			setupWindow();
			initRateView();
			bindAdapter();
		}else if(mode == 9){
			contentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
			setupWindow();
			initSeriesGrid();
		}
	}
	
	/**
	 * Must run after contentView is inflated, since it installs that view. The window fills its
	 * parent both ways and is focusable, so it receives the back key.
	 */
	private void setupWindow(){
		
		// 设置PopupWindow的View
		setContentView(contentView);
		// 设置PopupWindow的宽和高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true); // 设置可点击 
		// A background drawable, even an empty one, is what lets a PopupWindow close on an outside
		// touch or the back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());   
		setFocusable(true); // 设置PopupWindow可获得焦点  
		setAnimationStyle(R.style.AnimBottom);
	}
	
	/**
	 * Used by modes 6 and 9: hides the download bar and the quality icon, titles the list, and
	 * binds an adapter whose taps go to callback and close the popup.
	 */
	private void initSeriesGrid(){
		backButton = (TextView) contentView.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				popupShowing = false;
			}
		});
		ViewStyler.applyStyle(backButton);
		listView = (ListView) contentView.findViewById(R.id.listview);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout);
		layout.setVisibility(View.GONE);
		// A local variable, so the rateIcon field stays null on this path.
		TextView rateIcon = (TextView) contentView.findViewById(R.id.rate_icon);
		rateIcon.setVisibility(View.GONE);
		
		// These params replace rate_text's own and center it; using RelativeLayout params assumes
		// its parent in this layout is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rateText = (TextView) contentView.findViewById(R.id.rate_text);
	
		List<SeriesInfoListObject.SeriesInfoListItem> list =seriesInfo.getVideo_list();
		// Mode 6 shows a fixed prompt and EpisodeGridAdapter; mode 9 shows the series name and
		// EpisodeListAdapter.
		if(mode != 9){
			rateText.setText("选择要播放的剧集");
			listView.setAdapter(new EpisodeGridAdapter(activity, 0, list));
		}else{
			rateText.setText(seriesInfo.getSeries_name());
			listView.setAdapter(new EpisodeListAdapter(activity, 0, list));
		}
		rateText.setLayoutParams(params);

	}
	private void initRateView(){
		backButton = (TextView) contentView.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				popupShowing = false;
			}
		});
		ViewStyler.applyStyle(backButton);
		listView = (ListView) contentView.findViewById(R.id.listview);
		// The download modes wire the quality buttons, the counter and the links to the download
		// page; mode 5 only sets the title, and mode 7 falls through with just the back button.
		if(mode == 4 || mode == 8){
			ViewStyler.applyStyle((TextView)contentView.findViewById(R.id.more));
			rateIcon = (TextView) contentView.findViewById(R.id.rate_icon);
			rateText = (TextView) contentView.findViewById(R.id.rate_text);
			ViewStyler.applyStyle(rateIcon);
			moreCountText = (TextView) contentView.findViewById(R.id.more_count);
			updateDownloadCount();
			rateLayout = contentView.findViewById(R.id.linear_rate);
			TextView shd = (TextView) contentView.findViewById(R.id.shd);
			TextView hd = (TextView) contentView.findViewById(R.id.hd);
			TextView sd = (TextView) contentView.findViewById(R.id.sd);
			TextView ld = (TextView) contentView.findViewById(R.id.ld);
			shd.setOnClickListener(rateSelectListener);
			hd.setOnClickListener(rateSelectListener);
			sd.setOnClickListener(rateSelectListener);
			ld.setOnClickListener(rateSelectListener);

			// Checks run from best to worst quality, so ensureRate keeps the first key found.
			// "normal" is checked last and has no button of its own, so it becomes the default
			// only when none of the other four is present.
			if(rates != null && rates.size() > 0){
				if(rates.contains("shd")){
					shd.setVisibility(View.VISIBLE);
					ensureRate("shd");
				}
				if(rates.contains("hd")){
					hd.setVisibility(View.VISIBLE);
					ensureRate("hd");
				}
				if(rates.contains("sd")){
					sd.setVisibility(View.VISIBLE);
					ensureRate("sd");
				}
				if(rates.contains("ld")){
					ld.setVisibility(View.VISIBLE);
					ensureRate("ld");
				}
				if(rates.contains("normal")){
					ensureRate("normal");
				}
			} else {
				System.err.println("------setRate");
				rates = new ArrayList<String>();
				rates.add("normal");
				ensureRate("normal");
			}

			if(rates != null && rates.size() > 1){
				rateIcon.setVisibility(View.VISIBLE);
				rateIcon.setOnClickListener(toggleRateListener );
			}else{
				rateIcon.setVisibility(View.GONE);
			}

			System.err.println("----------currentRate:" + currentRate);
			// With currentRate "hd", indexOf gives 2 and the third label follows the prefix. A key
			// outside RATE_KEYS gives -1, and get throws.
			rateText.setText("当前清晰度：" + RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));

			((TextView)contentView.findViewById(R.id.more_text)).setOnClickListener(moreClickListener);
			moreCountText.setOnClickListener(moreClickListener);
			contentView.findViewById(R.id.layout).setOnClickListener(moreClickListener);
			
		} else if(mode == 5){
			((TextView) contentView.findViewById(R.id.pop_title)).setText("全部选集");
		}
	}

	/**
	 * Attached only when more than one rate is offered; each tap flips the quality row between
	 * shown and gone.
	 */
	View.OnClickListener toggleRateListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(rateLayout.getVisibility() == View.VISIBLE){
				rateLayout.setVisibility(View.GONE);
			}else{
				rateLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Opens MyHomeActivity with type 103; the popup is not dismissed, so it stays open beneath.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MyHomeActivity.class);
			intent.putExtra("type", 103);
			activity.startActivity(intent);
		}
	};

	/**
	 * Reads the clicked button's tag as the new rate key, so the tags set in the layout must be
	 * entries of RATE_KEYS for the label lookup. Tapping the current rate again changes nothing.
	 * Only later download taps use the new key.
	 */
	View.OnClickListener rateSelectListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		if(!currentRate.equals(v.getTag().toString())){
			currentRate = v.getTag().toString();
			// Sets the bare label, without the prefix used in initRateView.
			rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
		}
	}
};
	/**
	 * Chooses the list adapter by mode: 4 and 8 get the download adapters after downloadFlags is
	 * seeded, 5 gets the movie rows and 7 the poster rows.
	 */
	private void bindAdapter(){
		List<SeriesInfoListObject.SeriesInfoListItem> list =seriesInfo.getVideo_list();
		if(mode == 4){
			// Every item id must be in downloadFlags before the adapter binds a view, or its
			// unboxing throws.
			for(SeriesInfoListObject.SeriesInfoListItem item : list){
				downloadFlags.put(item.getVideo_id(), false);
			}
			clickCount = 0;
			// Runs after initRateView, so this bare label replaces the prefixed text set there.
			rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
			rateText.setVisibility(View.VISIBLE);
			if(rates != null && rates.size() > 1){
				rateIcon.setVisibility(View.VISIBLE);
				rateIcon.setOnClickListener(toggleRateListener);
			}else{
				rateIcon.setVisibility(View.GONE);
			}
			// Shows the bar that holds the counter and the more links, and hides select_text.
			contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.select_text).setVisibility(View.GONE);

			listView.setAdapter(new DownloadGridAdapter(activity, seriesInfo.getVideo_list()));
		}else if (mode == 5) {
			listView.setAdapter(movieAdapter = new MovieListAdapter(activity,list));
		}else if (mode == 7) {
			System.err.println("------------video_list.size:" + seriesInfo.getVideo_list().size());
			listView.setAdapter(varietyAdapter = new VarietyPosterAdapter(activity,seriesInfo.getVideo_list()));
		}else if(mode == 8){
			for(SeriesInfoListObject.SeriesInfoListItem item : list){
				downloadFlags.put(item.getVideo_id(), false);
			}
			clickCount = 0;
			rateText.setText(RATE_LABELS.get(RATE_KEYS.indexOf(currentRate)));
			rateText.setVisibility(View.VISIBLE);
			if(rates != null && rates.size() > 1){
				rateIcon.setVisibility(View.VISIBLE);
				rateIcon.setOnClickListener(toggleRateListener);
			}else{
				rateIcon.setVisibility(View.GONE);
			}
			contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.select_text).setVisibility(View.GONE);
			listView.setAdapter(new DownloadListAdapter(activity, seriesInfo.getVideo_list()));
		}
	}
	/**
	 * Animates a numbered badge from the tapped view to the download counter, as feedback for a
	 * queued episode.
	 */
	@SuppressLint("NewApi")
	private void flyItemToRate(final View view,final SeriesInfoListObject.SeriesInfoListItem item) {

		parentLayout = (RelativeLayout) contentView.findViewById(R.id.parent);
		int[] rootLocation = new int[2];
		parentLayout.getLocationInWindow(rootLocation);
		int[] viewLocation = new int[2];
		view.getLocationInWindow(viewLocation);

		int[] textLocation = new int[2];
		moreCountText.getLocationInWindow(textLocation);
		// Positions are taken relative to parentLayout. With the parent at window (0, 100) and a
		// 120 by 120 cell at (40, 300), the start is (40 + 60, 300 - 100 + 60) = (100, 260). The
		// end is a third of the way across the counter, at its top edge.
		final float startX = viewLocation[0] - rootLocation[0] + view.getWidth()/2;
		final float startY = viewLocation[1] - rootLocation[1] + view.getHeight()/2;
		final float endX = textLocation[0] - rootLocation[0] + moreCountText.getWidth() / 3;
		final float endY = textLocation[1]- rootLocation[1];

		// A 180 by 180 pixel badge showing the series index, with a white fill and a 3 pixel
		// border in the line color, added on top of parentLayout.
		final TextView badge = new TextView(activity);
		badge.setText(item.getSeries_idx());
		badge.setBackground(createRoundedBackground(0,Color.WHITE,3,activity.getResources().getColor(R.color.app_line_color)));
		badge.setGravity(Gravity.CENTER);
		badge.setTextSize(16);
		badge.setPadding(20,20,20,20);
		badge.setTextColor(Color.parseColor("#000000"));
		final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(180,180);
		parentLayout.addView(badge, mLayoutParams);

		// The control point equals the start point, so the quadratic curve is in effect a straight
		// line from start to end.
		Path path=new Path();
		path.moveTo(startX, startY);
		path.quadTo(startX, startY, endX, endY);
		final PathMeasure pathMeasure=new PathMeasure(path, false);

		// Animates the distance along the path from 0 to its full length over 500 ms at constant
		// speed. Each frame, getPosTan writes that point into posTan and the badge's translation
		// is set to it, so the badge's top-left corner follows the path.
		ValueAnimator valueAnimator=ValueAnimator.ofFloat(0, pathMeasure.getLength());
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new LinearInterpolator());
		
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value=(Float) animation.getAnimatedValue();
				pathMeasure.getPosTan(value, posTan, null);
				badge.setTranslationX(posTan[0]);
				badge.setTranslationY(posTan[1]);
			}
		});

		valueAnimator.start();

		// Runs a separate 600 ms shrink and fade alongside the move.
		shrinkAndFade(badge);
		// Removes the badge when the 500 ms move ends, so repeated taps do not pile views onto
		// parentLayout. The listener is added after start, and the end callback still arrives,
		// since it comes on a later frame.
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				parentLayout.removeView(badge);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * Drives the view's alpha and both scales from 1 to 0 over 600 ms; the view is left in place,
	 * and removing it is up to the caller.
	 */
	public void shrinkAndFade(final View view){
		// the property name matches no setter; the update listener applies the values
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "lucw",1f,0);
		scaleX.setDuration(600).start();
		scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value=(Float) animation.getAnimatedValue();
				view.setAlpha(value);
				view.setScaleX(value);
				view.setScaleY(value);
			}
		});
	}

	/**
	 * Builds a new drawable on each call; flyItemToRate passes radius 0, so the badge corners are
	 * square.
	 */
	private GradientDrawable createRoundedBackground(int radius, int fillColor, int strokeWidth, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius); // 设置圆角半径
		drawable.setColor(fillColor); // 设置背景颜色
		drawable.setStroke(strokeWidth, strokeColor); // 设置边框宽度和颜色
		return drawable;
	}


	/**
	 * Mode 4 cells, one per episode. A cell whose episode has a task in DownloadRecordManager
	 * shows the themed download icon and ignores taps; a cell with no task queues the episode when
	 * tapped.
	 */
	class DownloadGridAdapter extends BucketAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		public DownloadGridAdapter(Activity context,
				List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 5);
			setItems(list);
		}
		@Override
		protected View createItemView(View itemView, int pos,
				final SeriesInfoListObject.SeriesInfoListItem item,
				ViewGroup parent) {
			if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemView = inflater.inflate(R.layout.list_item_lookback_download_new, parent, false);
			}
			itemView.setClickable(false);
			TextView textView = (TextView)itemView.findViewById(R.id.epizode);
			final TextView iconView = (TextView) itemView.findViewById(R.id.icon);
			ViewStyler.applyStyle(iconView);
			textView.setText(item.getSeries_idx());
			// The video id must parse as a long, or parseLong throws NumberFormatException.
			final DownloadTask task = DownloadRecordManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
			// Both status branches below show the same themed icon, so every existing task is
			// marked alike.
			if(task == null){
				itemView.setClickable(true);
				iconView.setVisibility(View.GONE);
			} else {
				if (task.status == 2) {
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(activity.getResources().getString(R.string.icon_download));
					iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
				} else {
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(activity.getResources().getString(R.string.icon_download));
					iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
				}
			}
			// A true flag shows the icon for an episode tapped in this popup, whatever the task
			// lookup returned.
			final boolean downloaded = downloadFlags.get(item.getVideo_id());
			if (downloaded) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setText(activity.getResources().getString(R.string.icon_download));
				iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
			}

			// Final copy so the click handler can pass this cell to flyItemToRate as the badge's
			// start.
			final View finalView = itemView;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task!=null) return;

					if(mode == 3){
						PlayUrlResolver.getInstance().addEventDownload(item.getVideo_id(), currentRate);
					}else{
						PlayUrlResolver.getInstance().addVideoDownload(item.getVideo_id(), currentRate);
					}

					// The counter text must still hold an integer for parseInt.
					// notifyDataSetChanged rebinds the rows, so this cell redraws from its flipped
					// flag.
					flyItemToRate(finalView, item);
					int count = Integer.parseInt(moreCountText.getText()
							.toString()) + 1;
					moreCountText.setText(count + "");

					downloadFlags.put(item.getVideo_id(), !downloaded);
					notifyDataSetChanged();
				}
			});

			return itemView;
		}
	}
	
	/**
	 * Mode 6 cells: each is tagged with its video id and shares this adapter as its click
	 * listener.
	 */
	class EpisodeGridAdapter extends BucketAdapter<SeriesInfoListObject.SeriesInfoListItem> implements View.OnClickListener{

		public EpisodeGridAdapter(Activity context,int mode,
								  List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 5);
			setItems(list);
		}

		@Override
		protected View createItemView(View itemView, int pos,
				SeriesInfoListObject.SeriesInfoListItem item,
				ViewGroup parent) {
			if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemView = inflater.inflate(R.layout.list_item_lookback_download_new, parent, false);
			}
			TextView textView = (TextView)itemView.findViewById(R.id.epizode);
			TextView iconView = (TextView) itemView.findViewById(R.id.icon);
			iconView.setVisibility(View.GONE);
			textView.setText(item.getSeries_idx());
			
			itemView.setOnClickListener(this);
			itemView.setTag(item.getVideo_id());
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// Only tagged views carry an id to hand to callback; after the callback the popup
			// closes.
			if(v.getTag() != null){
				String videoId = (String) v.getTag();
				callback.onSelect(videoId);
				dismiss();
				popupShowing = false;
			}

		}
		
	}
	
	/**
	 * Mode 9 rows, each showing the video name and series index separated by two spaces; a tap
	 * hands the row's video id to callback and closes the popup.
	 */
	class EpisodeListAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> implements View.OnClickListener{

		public EpisodeListAdapter(Activity context,int mode,
								  List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0,list);
		}

		@Override
		public View getView(int pos,
				View itemView,
				ViewGroup parent) {
			if (itemView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			itemView = inflater.inflate(R.layout.list_item_download_verity, parent, false);
			}
			SeriesInfoListObject.SeriesInfoListItem item = getItem(pos); 
			TextView textView = (TextView)itemView.findViewById(R.id.name);
			textView.setText(item.getVideo_name() + "  " + item.getSeries_idx());
			TextView iconText = (TextView)itemView.findViewById(R.id.icon);
			iconText.setVisibility(View.GONE);
			itemView.setTag(item.getVideo_id());
			itemView.setOnClickListener(this);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				String videoId = (String) v.getTag();
				callback.onSelect(videoId);
				dismiss();
				popupShowing = false;
			}
		}
		
	}
	
	/**
	 * Mode 8 rows with the same queuing behavior as DownloadGridAdapter, shown as a list.
	 */
	class DownloadListAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public DownloadListAdapter(Context context,
								   List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0,list);
		}

		@Override
		public View getView(int pos,
				View itemView,
				ViewGroup parent) {
			if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			itemView = inflater.inflate(R.layout.list_item_download_verity, parent, false);
			}
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(pos);
			TextView textView = (TextView)itemView.findViewById(R.id.name);
			textView.setText(item.getVideo_name() + "  " + item.getSeries_idx());
			
			final TextView iconView = (TextView)itemView.findViewById(R.id.icon);
			ViewStyler.applyStyle(iconView);
			final DownloadTask task = DownloadRecordManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
			if(task == null){
				itemView.setClickable(true);
				// INVISIBLE rather than GONE keeps the icon's space, so rows with and without an
				// icon line up.
				iconView.setVisibility(View.INVISIBLE);
			} else {
				if (task.status == 2) {
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(activity.getResources().getString(R.string.icon_download));
					iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
				} else {
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(activity.getResources().getString(R.string.icon_download));
					iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
				}
			}
			// Throws if bindAdapter did not seed this id; otherwise it works as in
			// DownloadGridAdapter.
			final boolean downloaded = downloadFlags.get(item.getVideo_id());
			if (downloaded) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setText(activity.getResources().getString(R.string.icon_download));
				iconView.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
			}

			final View finalView = itemView;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task!=null) return;
					if(mode == 3){
						PlayUrlResolver.getInstance().addEventDownload(item.getVideo_id(), currentRate);
					}else{
						PlayUrlResolver.getInstance().addVideoDownload(item.getVideo_id(), currentRate);
					}

					flyItemToRate(finalView, item);
					int count = Integer.parseInt(moreCountText.getText()
							.toString()) + 1;
					moreCountText.setText(count + "");

					downloadFlags.put(item.getVideo_id(), !downloaded);
					notifyDataSetChanged();
				}
			});
			return itemView;
		}
	}
	
	/**
	 * Mode 5 rows with a poster, name and provider icon; a tap opens the movie player.
	 */
	class MovieListAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{

		class MovieViewHolder{
			ImageView posterView;
			TextView nameText;
			TextView sourceText;

		}
		public MovieListAdapter(Context context,
								List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0, list);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View itemView;
			final MovieViewHolder holder;

			final SeriesInfoListObject.SeriesInfoListItem info = getItem(position);
			
			// Only freshly inflated rows get a holder, so recycled rows must come from this
			// adapter, since their tag is cast back to MovieViewHolder.
			if (view == null) {
				holder = new MovieViewHolder();
				itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_variety_more, parent, false);

				holder.posterView = (ImageView) itemView.findViewById(R.id.poster);
				holder.nameText = (TextView) itemView.findViewById(R.id.name);
				holder.sourceText = (TextView) itemView.findViewById(R.id.source_left);
				itemView.setTag(holder);
			} else {
				itemView = view;
				holder = (MovieViewHolder) itemView.getTag();
			}
			// The shared row layout has parts these rows don't use; they are hidden on every bind,
			// recycled rows included.
			itemView.findViewById(R.id.source_right).setVisibility(View.GONE);
			itemView.findViewById(R.id.top_space).setVisibility(View.GONE);
			itemView.findViewById(R.id.desc).setVisibility(View.GONE);

			// The poster is loaded only when the poster list holds a non-empty URL for this video
			// id.
			if(seriesInfo.getVideo_poster_list() != null && !TextUtils.isEmpty(seriesInfo.getVideo_poster_list().getPostUrl(info.getVideo_id()))){
				ImageLoader.with(activity).loadImage(seriesInfo.getVideo_poster_list().getPostUrl(info.getVideo_id()), holder.posterView);
			} 
			holder.nameText.setText(info.getVideo_name());
			IconHelper.getInstance().setIcon(holder.sourceText,seriesInfo.getProviderid());

			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The player receives type 98, the item's id as vodid and the series id given
					// to the first constructor.
					Intent intent = new Intent(activity, VideoView_Movie.class);
					intent.putExtra("type", 98);
					intent.putExtra("vodid", info.getVideo_id());
					intent.putExtra("series_id", seriesId);
					if(info.equals("2") ||info.equals("4")){
						intent.putExtra("action_param", 14);
					}
					activity.startActivity(intent);
					// Closes the popup after the player starts.
					dismiss();
					popupShowing = false;
				}
			});
			return itemView;
		}
	}
	
	/**
	 * Mode 7 rows: posters at a fixed size, and a tap returns the item's id through callback.
	 */
	class VarietyPosterAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		
		public VarietyPosterAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0, list);
		}

		class VarietyViewHolder{
			ImageView posterView;
			TextView nameText;
			TextView sourceText;

		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View itemView;
			final VarietyViewHolder holder;

			final SeriesInfoListObject.SeriesInfoListItem info = getItem(position);
			
			if (view == null) {
				holder = new VarietyViewHolder();
				itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_variety_more, parent, false);

				holder.posterView = (ImageView) itemView.findViewById(R.id.poster);
				holder.nameText = (TextView) itemView.findViewById(R.id.name);
				holder.sourceText = (TextView) itemView.findViewById(R.id.source_left);
				itemView.setTag(holder);
			} else {
				itemView = view;
				holder = (VarietyViewHolder) itemView.getTag();
			}
			itemView.findViewById(R.id.source_right).setVisibility(View.GONE);
			itemView.findViewById(R.id.top_space).setVisibility(View.GONE);
			itemView.findViewById(R.id.desc).setVisibility(View.GONE);
			// Sets a fixed 130 by 75 dp poster on every bind; these new params also drop any rules
			// the layout gave the poster.
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					(int) AppConfig.dpToPx(130),
					(int) AppConfig.dpToPx(75));
			holder.posterView.setLayoutParams(imgParams);
			if(seriesInfo.getVideo_poster_list() != null && !TextUtils.isEmpty(seriesInfo.getVideo_poster_list().getPostUrl(info.getVideo_id()))){
				ImageLoader.with(activity).loadImage(seriesInfo.getVideo_poster_list().getPostUrl(info.getVideo_id()), holder.posterView);
			} 
			holder.nameText.setText(info.getVideo_name());
			IconHelper.getInstance().setIcon(holder.sourceText, seriesInfo.getProviderid());
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the id back first, then closes the popup.
					callback.onSelect(info.getVideo_id());
					dismiss();
					popupShowing = false;
				}
			});
			return itemView;
		}
		
	}
	// counts download tasks whose status is not 2
	private void updateDownloadCount() {
		// Seeds the counter that the download taps parse and increment: three tasks with statuses
		// 2, 1 and 0 give "2".
		int clickIndex = 0;
		for (DownloadTask task : DownloadRecordManager.getInstance().getAllTasks()) {
			if (task != null && task.status != 2) {
				clickIndex++;
			}
		}
		moreCountText.setText(clickIndex + "");
	}
}
