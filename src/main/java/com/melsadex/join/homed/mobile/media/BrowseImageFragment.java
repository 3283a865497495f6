/*
 * Full-screen image viewer that pages through a list of URLs, opening at a given index. Arguments
 * from newInstance are read in onCreateView, then initViews builds the pager adapter, adds a
 * page-change listener that keeps the counter and the current position in step, and jumps to the
 * starting page. Tapping an image shows or hides the title bar and menu together, and the download
 * button saves the on-screen page's view as a bitmap, found through the adapter's map of live
 * pages.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.imgcache.ImageLoader;

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.ImageSaver;

import java.util.ArrayList;
import java.util.List;

public class BrowseImageFragment extends BaseFragment implements View.OnClickListener {
	public final String TAG = BrowseImageFragment.class.getSimpleName();
	private ImagePagerAdapter pagerAdapter;
	private List<String> urls = new ArrayList<>();
	private ViewPager viewPager; //显示图片的控件
	private TextView pageIndicator; //当前查看的图片相对与图片总数的位置
	private View topBar;
	private View menuView;
	private TextView backButton;
	private TextView rightButton;
	private TextView shareButton;
	private TextView downloadButton;
	private int position = 0;

	public BrowseImageFragment() {
	}

	public static BrowseImageFragment newInstance(List<String> urls, int position) {
		final BrowseImageFragment fragment = new BrowseImageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		// The cast requires callers to pass an ArrayList, as that is the only list type Bundle
		// stores strings in.
		args.putStringArrayList("urls", (ArrayList<String>) urls);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		urls = getArguments().getStringArrayList("urls");
		View root = inflater.inflate(R.layout.image_pager, container, false);
		initViews(root);        //初始化视图
		return root;
	}

	private void initViews(View admin) {
		viewPager = (ViewPager) admin.findViewById(R.id.image_pager);
		pageIndicator = (TextView) admin.findViewById(R.id.title_text);

		pagerAdapter = new ImagePagerAdapter(urls);
		viewPager.setAdapter(pagerAdapter);

		//title
		topBar = admin.findViewById(R.id.newtitle1);
		topBar.setVisibility(View.INVISIBLE);

		menuView = admin.findViewById(R.id.popMenuView);
		menuView.setVisibility(View.INVISIBLE);

		shareButton = (TextView) admin.findViewById(R.id.share);
		downloadButton = (TextView) admin.findViewById(R.id.download);
		backButton = (TextView) admin.findViewById(R.id.title_back);
		rightButton = (TextView) admin.findViewById(R.id.title_right);

		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		ViewStyler.applyStyle(backButton);
		ViewStyler.applyStyle(shareButton);
		ViewStyler.applyStyle(downloadButton);

		// setCurrentItem below fires onPageSelected only when the index changes, so a start at 0
		// needs the counter set here; starting at 2 of 5 the listener writes 3/5 instead.
		if (position == 0) {
			pageIndicator.setText("1/" + urls.size());
		}

		rightButton.setVisibility(View.INVISIBLE);

		// Attached before setCurrentItem so the jump to a non-zero start reaches it and sets both
		// the counter and position.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				pageIndicator.setText((i + 1) + "/" + urls.size());
				position = i;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		viewPager.setCurrentItem(position);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.download) {
			Toast.makeText(getActivity(), "download", Toast.LENGTH_SHORT).show();
			// position follows the selected page, whose view the pager keeps instantiated in
			// pages; its drawing cache supplies the bitmap, saved under poster_ plus the index.
			View page = pagerAdapter.pages.get(position);
			page.setDrawingCacheEnabled(true);
			ImageSaver.saveBitmap(getActivity(), "poster_" + position, page.getDrawingCache());
		}
	}

	class ImagePagerAdapter extends PagerAdapter {
		List<String> urls;
		/**
		 * Holds each page view while the pager keeps it: instantiateItem adds the entry and
		 * destroyItem removes it, so pages outside the offscreen range are absent.
		 */
		final SparseArray<View> pages = new SparseArray<>();

		public ImagePagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			pages.remove(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView viewMature = (ImageView) LayoutInflater.from(container.getContext())
					.inflate(R.layout.pager_item_image, container, false);

			// An empty URL leaves the image blank, but the page still exists and still toggles the
			// bars when tapped.
			if (!TextUtils.isEmpty(urls.get(position))) {
				ImageLoader.getInstance(viewMature.getContext()).displayImage(urls.get(position), viewMature);
			}

			viewMature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (topBar.getVisibility() == View.INVISIBLE) {
						topBar.setVisibility(View.VISIBLE);
						menuView.setVisibility(View.VISIBLE);
					} else {
						topBar.setVisibility(View.INVISIBLE);
						menuView.setVisibility(View.INVISIBLE);
					}
				}
			});

			container.addView(viewMature, 0);
			pages.put(position, viewMature);

			return viewMature;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}
	}
}
