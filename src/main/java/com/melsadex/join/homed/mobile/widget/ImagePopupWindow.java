/*
 * Shows a list of image paths as a full-screen, swipeable pager in a popup window. A tap on an
 * image toggles a top bar and an action menu, and also switches the activity's window between full
 * screen and normal. Share and save look up the visible page through its position tag. In mode 1,
 * a delete button removes the current image from the database and reloads every remaining path.
 * Closing the popup, by back or by deleting the last image, calls the optional listener and
 * restores the window flags.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.photo.ImageDecoder;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ImageSaver;
import com.melsadex.join.homed.widget.DialogCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private List<String> paths = new ArrayList<String>();
	private View contentView;
	private ViewPager pager;
	private TextView titleText;
	private ImagePagerAdapter pagerAdapter;
	private FragmentActivity activity;
	/**
	 * Index of the page now shown; it is updated by onPageSelected and used to find the page view
	 * for share and save.
	 */
	int currentIndex = 0;

	private View topBar;
	private TextView backButton;
	private TextView deleteButton;
	private LinearLayout menuLayout;
	private TextView shareButton;
	private TextView downloadButton;
	
	public ImagePopupWindow(FragmentActivity activity2, List<String> strings,int index,int mode) {
		super(activity2);
		this.activity=activity2;
		this.paths=strings;
		this.mode = mode;
		
		this.currentIndex=index;
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_pager, null);
		pager=(ViewPager) contentView.findViewById(R.id.image_pager);
		titleText=(TextView) contentView.findViewById(R.id.title_text);
		pagerAdapter = new ImagePagerAdapter(strings);
		pager.setAdapter(pagerAdapter);
		
		this.topBar = contentView.findViewById(R.id.newtitle1);
		topBar.setVisibility(View.INVISIBLE);
		this.backButton = (TextView) contentView.findViewById(R.id.title_back);
		this.deleteButton = (TextView) contentView.findViewById(R.id.title_right);
		ViewStyler.applyIconFont(backButton);
		deleteButton.setText(R.string.icon_delete);
		ViewStyler.applyIconFont(deleteButton);
		// For any other start index, the setCurrentItem call further down changes page and fires
		// onPageSelected, which sets the title; index 0 fires no change, so it is set here.
		if(index==0){
			titleText.setText((index+1)+"/"+paths.size());
		}
		deleteButton.setTextSize(16);
		if(this.mode == 1){
			deleteButton.setVisibility(View.VISIBLE);
		}
		this.menuLayout = (LinearLayout) contentView.findViewById(R.id.popMenuView);
		this.shareButton = (TextView) contentView.findViewById(R.id.share);
		this.downloadButton = (TextView) contentView.findViewById(R.id.download);
		ViewStyler.applyIconFont(shareButton);
		ViewStyler.applyIconFont(downloadButton);
		this.shareButton.setOnClickListener(actionClickListener);
		this.downloadButton.setOnClickListener(actionClickListener);
		setOnDismissListener(this);
		
		setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Multiplying by 35/35 leaves the value unchanged, so the popup takes the full display
		// height.
		this.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight()*35/35);
		
		setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xCF000000));
		// Starts with the activity window in full screen; showing the bars by tapping an image, or
		// dismissing the popup, turns it back off.
		setFullScreen(true);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				titleText.setText((position+1)+"/"+paths.size());
				currentIndex=position;
			}
			
		});
		
		pager.setCurrentItem(index);
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAction();
				if (isShowing()) {
					ImagePopupWindow.this.dismiss();
				}
			}
		});
		this.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ImagePopupWindow.this.mode == 1){
					final AlertDialog dialog = new AlertDialog.Builder(activity).create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.imagedelete_dialog);
					window.setGravity(Gravity.BOTTOM);
					window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimBottom);
			
					TextView sureButton = (TextView) window.findViewById(R.id.sure_clean);
					TextView cancelButton = (TextView)window.findViewById(R.id.cancel_clean);
					sureButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = pager.getCurrentItem();
							// The path list is swapped for the database's full remaining list, and
							// then the adapter gets the new list; because getItemPosition returns
							// POSITION_NONE, every page is rebuilt.
							if(paths.size() > 1){
								paths = deleteImage(paths.get(index));
								if(index == 0){
									pager.setCurrentItem(index+1);
								}
								pager.setCurrentItem(index-1);
								pagerAdapter.updatePaths(paths);
								dialog.cancel();
							}else if(paths.size() == 1){
								dbHelper.getInstance(activity).deleteImage(paths.get(0));
								dialog.cancel();
								if (listener != null)
									listener.onAction();
								if (isShowing()) {
									ImagePopupWindow.this.dismiss();
								}
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				
			}
		});
	}
	
	public interface PopupActionListener {
		public void onAction();
	};

	public void setListener(PopupActionListener listener) {
		this.listener = listener;
	}

	private PopupActionListener listener;
	
	/**
	 * Toggles both FLAG_FULLSCREEN (through the attributes) and FLAG_LAYOUT_NO_LIMITS on the host
	 * activity's window, so the change outlives the popup unless it is reset to false.
	 */
	private void setFullScreen(boolean fullScreen){
		if(fullScreen){
			WindowManager.LayoutParams attrs = activity.getWindow()
	                .getAttributes();
	        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        activity.getWindow().setAttributes(attrs);
	        activity.getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}else{
			WindowManager.LayoutParams attrs = activity.getWindow()
	                .getAttributes();
	        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        activity.getWindow().setAttributes(attrs);
	        activity.getWindow().clearFlags(
	                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
				
	}

	/**
	 * Builds one ImageView per path on demand; it keeps its own reference to the list, which
	 * updatePaths replaces after a delete.
	 */
	class ImagePagerAdapter extends PagerAdapter{

		List<String> paths;
		
		public ImagePagerAdapter(List<String> ps) {
			this.paths=ps;
		}
		void updatePaths(List<String> strings){
			this.paths = strings;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_image, container, false);
			
			// Mode 0 loads each path through the shared ImageLoader and skips empty paths; other
			// modes decode the path directly, and a decode failure only leaves that page blank.
			if(mode == 0){
				if(!TextUtils.isEmpty(paths.get(position))){
					ImageLoader.getInstance(contentView.getContext()).displayImage(paths.get(position), iv);
				}
			}else{
				try {
					iv.setImageBitmap(ImageDecoder.decodeBitmap(paths.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The top bar's visibility acts as the toggle state; the menu and the window's
					// full-screen mode follow it.
					if(topBar.getVisibility() == View.INVISIBLE){
						topBar.setVisibility(View.VISIBLE);
						menuLayout.setVisibility(View.VISIBLE);
						setFullScreen(false);
					}else{
						topBar.setVisibility(View.INVISIBLE);
						menuLayout.setVisibility(View.INVISIBLE);
						setFullScreen(true);
					}
				}
			});
			// The position tag lets share and save find the visible page with
			// findViewWithTag(currentIndex).
			iv.setTag(position);
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		 @Override
		    public int getItemPosition(Object object){
			 // Reporting every item as gone makes ViewPager destroy and recreate all pages after
			 // notifyDataSetChanged, so pages for removed paths do not linger.
			 return PagerAdapter .POSITION_NONE;
		 }
		
	}

	/**
	 * Runs on every dismissal, including back presses handled by the popup, and always leaves the
	 * activity out of full screen.
	 */
	@Override
	public void onDismiss() {
		setFullScreen(false);
		dismiss();
	}

	/**
	 * 0 loads images through ImageLoader with delete hidden; 1 decodes them from paths and enables
	 * delete.
	 */
	private int mode = 0;
	
	View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.share:{
					// The share file name is built from the current index, for example
					// poster_2.jpg for the third page.
					ImageView view = (ImageView) pager.findViewWithTag(currentIndex);
					if(view.getDrawable() != null){
						ImageSaver.saveAndShareBitmap(activity, "poster_"+currentIndex+".jpg", ((BitmapDrawable)view.getDrawable()).getBitmap());
					}
					break;
				}
				case R.id.download:
					showSaveDialog();
					break;
			}
			
		}
	};
	
	/**
	 * Removes one image from the database and returns the paths of all images still stored there,
	 * not only those from the list first passed in.
	 */
	List<String> deleteImage(String imagePath) {
		dbHelper.getInstance(activity).deleteImage(imagePath);
		List<ImageItem> remainList = dbHelper.getInstance(activity).getAllImages();
		List<String> paths = new ArrayList<String>();
		for(ImageItem item : remainList){
			paths.add(item.getImagePath());
		}
		return paths;
	}
	
	private void showSaveDialog(){
		final MessageDialog messageDialog = MessageDialog.newInstance(100);
		messageDialog.show(activity.getSupportFragmentManager(), "buy ts");
		// Forces the show transaction to run now, so the dialog fragment exists before the setters
		// below are called on it.
		activity.getSupportFragmentManager().executePendingTransactions();
		
		messageDialog.setTexts("保存到相册", "取消", "", "保存");
		messageDialog.setVisibilities(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE);
		messageDialog.setListener(new DialogCallback() {
			
			@Override
			public void onButtonClick(int dialog_id) {
				// 102: cancel button, 104: save button
				if(dialog_id == 102){
					messageDialog.dismiss();
				}else if(dialog_id == 104){
					// Only the cancel id dismisses the dialog here; saving leaves it open.
					saveCurrentImage();
				}
			}
		});
	}

	/**
	 * Saves the bitmap of the page tagged with currentIndex; a page with no drawable is skipped.
	 */
	public void saveCurrentImage() {
		ImageView view = (ImageView) pager.findViewWithTag(currentIndex);
		if(view.getDrawable() != null){
			ImageSaver.saveBitmap(activity, "poster_"+currentIndex+".jpg", ((BitmapDrawable)view.getDrawable()).getBitmap());
		}
	
	}
}
