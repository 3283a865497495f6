/*
 * Displays a list of ad images loaded with Glide and, unless the image type is 2, rotates through
 * them on a main-thread Handler timer. Each image stays for its own show_time in seconds.
 * setImageUrls starts the display. Visibility changes pause and resume the timer. currentIndex is
 * shared: setNext loads that entry into the hidden view and tags it, the handler advances it, and
 * onClick reads the tag to route the tapped ad through AdLinkRouter.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;

import java.util.List;

public class AdImageSwitcher extends ImageSwitcher implements View.OnClickListener {

	public static final String TAG = "AdImageSwitcher";
	
	/**
	 * Set true after any routed tap; nothing here resets it.
	 */
	public boolean linkClicked = false;

	List<AdListResp.AdItem> adList;
	/**
	 * Index of the next image to load; the handler advances it after scheduling each tick.
	 */
	int currentIndex = 0;
	/**
	 * Comes from the XML attribute at index 0 (default 1) and is replaced by setImageUrls. Types 1
	 * and 4 choose a view ratio; type 2 disables rotation.
	 */
	int imageRatioType = 1;

	public AdImageSwitcher(Context context) {
		super(context);
		initFactory();
	}

	public AdImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read before initFactory because setFactory builds the switcher's views at once, and they
		// take their ratio from this value.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AdImageSwitcher);
		imageRatioType = array.getInt(0, 1);
		array.recycle();

		initFactory();
	}

	// Moves the index back one step, or resets it once it has run past the end
	public void stepBack() {
		if (adList == null) {
			return;
		}
		
		// Example with 3 ads: index 4 resets to 0, while index 3 becomes 2.
		if (currentIndex > adList.size()) {
			currentIndex = 0;
		} else {
			currentIndex--;
		}
	}
	
	private void initFactory() {
		setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				RatioImageView iv = new RatioImageView(getContext());
				iv.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// A tag is set at creation, so a tap before any image loads still maps to an
				// index.
				iv.setTag(currentIndex);
				if (imageRatioType == 1) {
					iv.setRatio(0.1875F);
				} else if (imageRatioType == 4) {
					iv.setRatio(0.4527F);
				}
				iv.setOnClickListener(AdImageSwitcher.this);
				return iv;
			}
		});
	}

	public void setImageUrls(List<AdListResp.AdItem> list, int imageType) {
		// A null or empty list keeps whatever was shown before.
		if (list == null || list.size() == 0) {
			return;
		}

		imageRatioType = imageType;
		if (imageRatioType == 2) {
			// 静态广告，不启用循环轮播方式
			currentIndex = 0;
			adList = list;
		} else {
			// 启用循环播放方式
			currentIndex = 0;
			adList = list;
			// Removing pending ticks first keeps a single timer loop running. The queued tick runs
			// after setNext and showNext below have already shown entry 0.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
		setNext();
		showNext();
	}

	@Override
	public void setImageResource(int resid) {
		// Assumes views made by the factory, so the cast to RatioImageView holds.
		RatioImageView iv = (RatioImageView) getNextView();
		iv.setImageResource(resid);
		showNext();
	}

	@Override
	public void setImageURI(Uri uri) {
		RatioImageView iv = (RatioImageView) getNextView();
		iv.setImageURI(uri);
		showNext();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		RatioImageView iv = (RatioImageView) getNextView();
		iv.setImageDrawable(drawable);
		showNext();
	}

	@Override
	public void onInitializeAccessibilityEvent(
			AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(RatioImageView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(
			AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(RatioImageView.class.getName());
	}

	/**
	 * Each tick stops the loop, without rescheduling, when there is no list, the view is hidden or
	 * the activity is finishing. show_time must be a decimal string; "5" gives 5000 ms, and
	 * parseInt throws on anything else.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (adList == null) {
				return;
			}

			if (AdImageSwitcher.this.getVisibility() != View.VISIBLE) {
				return;
			}
			
			if (getContext() instanceof Activity &&
					((Activity) getContext()).isFinishing()) {
				return;
			}
			
			if (currentIndex < adList.size()) {
				setNext();
				showNext();

				sendEmptyMessageDelayed(0, Integer.parseInt(
						adList.get(currentIndex).show_time) * 1000);
				currentIndex++;
			} else if (currentIndex > 1) {
				// 只有多幅图片时，才启动自动轮播循环
				currentIndex = 0;
				setNext();

				showNext();

				sendEmptyMessageDelayed(0, Integer.parseInt(
						adList.get(currentIndex).show_time) * 1000);
				currentIndex++;
			}
		}
	};

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// handler is a field initializer, so it is still null if this is called from the
		// superclass constructor. Type 2 is static and never rotates.
		if (imageRatioType == 2 || handler == null) {
			return;
		}

		// Becoming visible restarts the loop at currentIndex. Hiding cancels the pending tick and
		// adds one. Example with 3 ads: index 2 becomes 3, and the next tick wraps to 0.
		if (visibility == View.VISIBLE) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		} else {
			handler.removeMessages(0);
			currentIndex++;
		}
	}
	
	public void setNext() {
		// Does nothing when the index is out of range.
		if (adList == null || currentIndex >= adList.size()) {
			return;
		}
		
		RatioImageView iv = (RatioImageView) getNextView();
		// Shows bg_item while loading and ad_pause if loading fails.
		Glide.with(getContext())
				.load(adList.get(currentIndex).ad_url)
				.error(R.drawable.ad_pause)
				.placeholder(R.drawable.bg_item)
				.into(iv);
		
		iv.setTag(currentIndex);
	}
	
	@Override
	public void onClick(View v) {
		// Reads the index that setNext or makeView stored; a missing list or an out-of-range index
		// is ignored.
		int index = (Integer) v.getTag();
		if (adList == null || index < 0 || index >= adList.size()) {
			return;
		}

		int linkType = adList.get(index).link_type;
		String url = adList.get(index).url;

		AdLinkRouter.routeAdLink(getContext(), linkType, url);
		
		linkClicked = true;
	}
}
