/*
 * Shows the signed-in user's family shares as a swipeable list and lets them be deleted one at a
 * time or in batches. Each time the fragment resumes with loginState at 1 or more, and on each
 * pull-to-refresh, the list is fetched through ApiClient.getShareList and parsed with Gson into
 * ShareListObject. The items are kept in shareItems and pushed into ShareListAdapter, and the
 * loading, empty and list views are switched to match. The title's right button flips editMode
 * between normal mode, where a row is swiped open to delete it, and batch mode, where tapping rows
 * fills selectedItems and the bottom bar deletes them. The click listener, the adapter and every
 * row holder read and write editMode, selectedItems and shareItems, and getView reads them again
 * on every redraw.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.anim.HeightAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.entity.ShareListObject.ShareListItem;
import com.melsadex.join.homed.entity.SimpleResponseObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentToFamilyMember extends BaseFragment {
	PtrHTFrameLayout ptrLayout;
	LinearLayout noDataLayout;
	GifView loadingView;
	TextView backButton, titleText, rightButton, loginButton;
	ListView listView;
	ShareListAdapter adapter;
	LinearLayout tipLoginLayout, popView;
	TextView allSelectView, deleteView;
	int editMode = 0;// 0展示为正常模式，1为批量删除模式
	/**
	 * Each key is the item id, then "_-_", then the share id, so id 12 with share 7 gives
	 * "12_-_7". The batch delete splits keys back on the same separator. A value is only ever
	 * stored as true, so a present key means the row is selected.
	 */
	private Map<String, Boolean> selectedItems = new HashMap<String, Boolean>();// 存放被选中的节目的id
	/**
	 * Select-all counts these items, and the batch delete compares their number with the
	 * selection, so this list must hold the same items the adapter shows.
	 */
	ArrayList<ShareListItem> shareItems = new ArrayList<ShareListItem>();
	String logTag = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_to_family_member,
				container, false);
		initViews(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A loginState below 1 counts as signed out. The login tip shows and nothing is fetched,
		// so rows from an earlier load stay as they were.
		if (AppConfig.loginState < 1) {
			tipLoginLayout.setVisibility(View.VISIBLE);
		} else {
			tipLoginLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadShareList();
		}
	}

	private void loadShareList() {
		// The callback replaces the adapter's whole content instead of appending to it. Repeated
		// calls from onResume, pull-to-refresh and deletes therefore never duplicate rows.
		ApiClient.getInstance().getShareList(1, 500, "3", new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				Log.d(logTag, String.valueOf(content));
				// A null response hides the loading view and, while nothing is listed, shows the
				// no-data view.
				if (content != null) {
					Gson gson = new Gson();
					ShareListObject list = gson.fromJson(content,
							ShareListObject.class);
					// A missing or empty list also hides the edit button and makes it unclickable,
					// so batch mode cannot start with nothing listed.
					if (list.getList() != null && list.getList().size() > 0) {
						shareItems.clear();
						// shareItems now points at the parsed list. replaceItems clears the
						// adapter's own list and refills it from this one.
						shareItems = (ArrayList<ShareListItem>) list.getList();
						adapter.replaceItems(shareItems);
						loadingView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						rightButton.setClickable(true);
						rightButton.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						rightButton.setClickable(false);
						rightButton.setVisibility(View.INVISIBLE);
						System.out.println("获取分享数据失败");
					}
				} else {
					loadingView.setVisibility(View.GONE);
					// A failed request keeps any rows already shown; the no-data view appears only
					// when the adapter holds nothing.
					if (adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Binds views and listeners for a newly created view. The list starts hidden with an empty
	 * adapter, and the edit button stays invisible and unclickable until loadShareList finds
	 * items.
	 */
	private void initViews(View view) {

		ptrLayout = (PtrHTFrameLayout) view.findViewById(R.id.ptrFrameLayout);
		noDataLayout = (LinearLayout) view.findViewById(R.id.nodata);
		noDataLayout.setVisibility(View.GONE);
		loadingView = (GifView) view.findViewById(R.id.loadingview);
		backButton = (TextView) view.findViewById(R.id.title_back);
		ViewStyler.apply(backButton);
		titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setText("给家人");

		rightButton = (TextView) view.findViewById(R.id.title_right);
		rightButton.setText("编辑");
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setClickable(false);

		backButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		listView = (ListView) view.findViewById(R.id.listview);
		// The adapter starts with its own empty list, separate from shareItems. It only receives
		// items through replaceItems.
		adapter = new ShareListAdapter(getActivity(),
				R.layout.list_item_share2, new ArrayList<ShareListItem>());
		listView.setAdapter(adapter);
		listView.setVisibility(View.GONE);
		// 编辑界面
		popView = (LinearLayout) view.findViewById(R.id.popView);
		allSelectView = (TextView) view.findViewById(R.id.allSelect);
		allSelectView.setSelected(false);
		allSelectView.setOnClickListener(clickListener);
		deleteView = (TextView) view.findViewById(R.id.delete);
		deleteView.setOnClickListener(clickListener);
		loginButton = (TextView) view.findViewById(R.id.textview_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		tipLoginLayout = (LinearLayout) view.findViewById(R.id.tip_login);

		// On pull-to-refresh, reload and call refreshComplete() 300 ms later, regardless of when
		// the response arrives.
		ptrLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadShareList();
				ptrLayout.postDelayed(new Runnable() {
					public void run() {
						ptrLayout.refreshComplete();
					}
				}, 300);
			}

		});
	};

	
	/**
	 * Shared by the back button, the edit toggle, select-all and batch delete. Taps on the rows go
	 * to ShareItemHolder instead.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				// Entering batch mode only sets the flag and redraws; getView then hides swipe and
				// shows a checkbox on every row. Leaving batch mode also drops every selection and
				// resets the labels of the bottom bar.
				if (editMode == 0) {
					editMode = 1;// 标记为批量删除模式。并做一系列ui反转处理
					rightButton.setText("取消");
					popView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					refreshEditMode();
				} else {
					editMode = 0;// 恢复成默认模式。
					rightButton.setText("编辑");
					selectedItems.clear();
					allSelectView.setSelected(false);
					allSelectView.setText("全选");
					deleteView.setText("删除");
					popView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					refreshEditMode();
				}
				break;
			case R.id.allSelect:
				if (allSelectView.isSelected() == false) {
					allSelectView.setSelected(true);// 全选标签
					allSelectView.setText("取消全选");
					// Uses the same key format that getView and ShareItemHolder use, so each row
					// draws as selected. With three items the label becomes 删除(3).
					for (ShareListItem onitem : shareItems) {
						selectedItems.put(onitem.getId() + "_-_"
								+ onitem.getShare_id(), true);
					}
					deleteView.setText("删除(" + shareItems.size() + ")");
					adapter.notifyDataSetChanged();// 触发刷新所有ui
				} else {
					allSelectView.setSelected(false);// 全选标签
					deleteView.setText("删除");
					allSelectView.setText("全选");
					selectedItems.clear();
					adapter.notifyDataSetChanged();// 触发刷新所有ui
				}
				break;
			case R.id.delete:
				if (selectedItems.size() == shareItems.size()) {//selectedItems是根据选择的节目生产的map，shareItems所有节目。比较大小，是全选删除
					
					// When the selection count equals the total, one request is sent with null
					// program and share ids instead of one request per item.
					ApiClient.getInstance().deleteShare(null, null, new JSONApiHelper.StringResponseListener() {
						
						@Override
						public void onResponse(String content) {
							
							System.err.println("---------删除content:"+content);
							if (content != null) {
								Gson gson = new Gson();
								SimpleResponseObject res = gson.fromJson(content,
										SimpleResponseObject.class);
								if (res == null || res.ret != 0) {
									ToastUtils.show(getActivity(),
											"操作失败", 2000);
								} else {
									
									selectedItems.clear();
									
									// The edit button is hidden just below, and this reload's
									// callback shows it again if any items remain.
									loadShareList();
									
									editMode = 0;// 恢复成默认模式。
									rightButton.setText("编辑");
									rightButton.setVisibility(View.INVISIBLE);
									rightButton.setClickable(false);
									allSelectView.setSelected(false);
									allSelectView.setText("全选");
									deleteView.setText("删除");
									popView.setVisibility(View.GONE);
								}
							}
							
						}
					});
				
				} else {
					// Otherwise one deleteShare request goes out per selected key, split back into
					// program id and share id. Each success calls removeItem for that pair, and
					// each failure shows a toast and leaves the row in place.
					for (String vitem : selectedItems.keySet()) {
						String program_id = vitem.split("_-_")[0];
						String share_id = vitem.split("_-_")[1];
						ApiClient.getInstance().deleteShare(program_id, share_id, new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									SimpleResponseObject res = gson.fromJson(content,
											SimpleResponseObject.class);
									if (res == null || res.ret != 0) {
										ToastUtils.show(getActivity(),
												"操作失败", 2000);
									} else {
										removeItem(program_id, share_id);
									}
								}
							}
						});
					}
					// The selection is cleared as soon as the requests are sent, before any
					// response arrives. Each callback captured its own ids, so none of them needs
					// the map.
					selectedItems.clear();
				}
				break;
			}
		}
	};

	/**
	 * Maps the JSON field "ret", which the per-row delete reads as a string, while the batch
	 * delete uses SimpleResponseObject.ret.
	 */
	class ApiResult {
		@SerializedName("ret")
		String code;

		public String getCode() {
			return code;
		}
	}

	/**
	 * 数据适配器
	 */
	public class ShareListAdapter extends
			com.daimajia.swipe.adapters.ArraySwipeAdapter<ShareListItem> {
		int layoutRes;

		public ShareListAdapter(Context context, int res,
				List<ShareListItem> objects) {
			super(context, res, objects);
			layoutRes = res;
		}

		/**
		 * Redraws every part of the row from the item, editMode and selectedItems. Because of
		 * that, a single notifyDataSetChanged switches the mode or the selection state for all
		 * rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Records whether this view was inflated here, which decides between initialize() and
			// updateConvertView() at the end.
			final boolean isNew;
			ShareItemHolder holder;
			if (convertView == null) {
				isNew = true;
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_share2, parent, false);
				holder = new ShareItemHolder();

				holder.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.mySwipe);
				holder.checkBox = (TextView) convertView
						.findViewById(R.id.checkbox);
				holder.descText = (TextView) convertView.findViewById(R.id.desc);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.playIconText = (TextView) convertView
						.findViewById(R.id.play_icon);
				ViewStyler.apply(holder.playIconText);
				holder.playTimesText = (TextView) convertView
						.findViewById(R.id.play_times);
				holder.poster = (ImageView) convertView
						.findViewById(R.id.poster);
				holder.reasonText = (TextView) convertView
						.findViewById(R.id.reason);

				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.sourceText = (TextView) convertView
						.findViewById(R.id.program_source);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.item_delete);
				holder.inportView = (LinearLayout) convertView
						.findViewById(R.id.inportView);
				convertView.setTag(holder);
			} else {
				isNew = false;
				holder = (ShareItemHolder) convertView.getTag();
			}
			// Backgrounds go back to white first because a reused row may still carry the
			// highlight of an item that was selected before.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			holder.inportView.setBackgroundColor(getResources().getColor(
					R.color.white));
			// A final copy lets the delete callback below animate this row's swipe layout.
			final ShareItemHolder holderRef = holder;

			final ShareListItem item = getItem(position);
			holder.position = position;
			holder.item = item;
			if (editMode == 0) {// 正常下不显示checkbox这时候可以侧边拉出item显示删除按钮
				holder.checkBox.setVisibility(View.GONE);
				holder.swipeLayout.setSwipeEnabled(true);
			} else {// 否则相反
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.swipeLayout.setSwipeEnabled(false);
				// 更新被选择checkbox的ui效果
				if (selectedItems.get(item.getId() + "_-_" + item.getShare_id()) != null
						&& selectedItems.get(item.getId() + "_-_"
								+ item.getShare_id())) {
					holder.checkBox.setText(R.string.icon_selected);
					holder.checkBox.setTextColor(getResources().getColor(
							R.color.selected));
					ViewStyler.apply(holder.checkBox);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.lightpick));
					holder.inportView.setBackgroundColor(getResources()
							.getColor(R.color.lightpick));
				} else {
					holder.checkBox.setText(getResources().getString(
							R.string.icon_unselected));
					holder.checkBox.setTextColor(getResources().getColor(
							R.color.unselected));
					ViewStyler.apply(holder.checkBox);
				}
			}
			// Text made only of spaces counts as empty: "  " has length 0 once its spaces are
			// removed, so the description is cleared.
			if (item.getDesc() != null
					&& item.getDesc().replaceAll(" ", "").length() > 0) {
				holder.descText.setText(item.getDesc());
			} else {
				holder.descText.setText("");
			}
			holder.divider.setVisibility(View.GONE);

			holder.playTimesText.setText(item.getTimes() + "次");
			// Clearing the image when there is no URL stops a reused row from showing the previous
			// item's poster.
			if (item.getPoster_list() != null
					&& !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
				ImageLoader.getInstance(getContext()).displayImage(
						item.getPoster_list().getPostUrl(), holder.poster);
			} else {
				holder.poster.setImageDrawable(null);
			}
			if (TextUtils.isEmpty(item.getReason())) {
				holder.reasonText.setText("很精彩, 分享下");
			} else {
				holder.reasonText.setText(item.getReason());
			}
			holder.sourceText.setText(TimeUtil.formatDateTime(item
					.getShare_time()));
			holder.sourceText.setTextSize(13);
			holder.nameText.setText(item.getName());
			// A new listener is set on every bind so that it captures this call's item and
			// position.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ApiClient.getInstance().deleteShare(item.getId(),
							item.getShare_id(),
							new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if (content != null) {
										Gson gson = new Gson();
										ApiResult res = gson.fromJson(content,
												ApiResult.class);
										// On success the row shrinks from full height to 0 over 50
										// ms after its swipe is closed. loadShareList also starts
										// right away and replaces the adapter's content when its
										// response arrives.
										if (res.getCode().equals("0")) {
											final HeightAnimation heightAnim=new HeightAnimation(holderRef.swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
											heightAnim.setAnimationListener(new Animation.AnimationListener() {
												
												@Override
												public void onAnimationStart(Animation animation) {
												
													
												}
												
												@Override
												public void onAnimationRepeat(Animation animation) {
													
													
												}
												
												@Override
												public void onAnimationEnd(Animation animation) {
													
													heightAnim.reset();
													// Removing the item only when the animation ends
													// keeps the row in place until it has collapsed.
													adapter.remove(item);
													
												}
											});
											heightAnim.setDuration(50);
											ShareListAdapter.this.closeItem(position);
											holderRef.swipeLayout
													.startAnimation(heightAnim);
											loadShareList();
										} else {
											Toast.makeText(
													getActivity(),
													"删除失败，ret="
															+ res.getCode(),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});

				}
			});

			// Row clicks go to the holder, which ignores them outside batch mode.
			convertView.setOnClickListener(holder);
			// 新建的view需要初始化滑动状态，复用的则更新
			if (isNew) {
				// The swipe adapter's item manager binds each row's open or closed state to a
				// position. A new view is set up for its position, and a reused view is moved to
				// its new one.
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
			return convertView;
		}

		/**
		 * Caches the row's views together with the position and item last bound to it, so a click
		 * toggles the key of the row it belongs to.
		 */
		public class ShareItemHolder implements View.OnClickListener {
			View divider;
			TextView playIconText, playTimesText, descText, reasonText;
			ImageView poster;
			TextView checkBox;
			int position;
			ShareListItem item;
			TextView nameText;
			TextView sourceText;
			SwipeLayout swipeLayout;
			Button deleteButton;
			LinearLayout inportView;

			@Override
			public void onClick(View v) {

				if (editMode == 1) {// 如果是编辑模式，才响应点击事件
					if (v.getId() == R.id.mySwipe) {
						// Toggles this row's key and restyles only this row, with no adapter
						// refresh. With two rows selected, the label becomes 删除(3) after a select
						// or 删除(1) after a deselect.
						if (selectedItems.get(item.getId() + "_-_"
								+ item.getShare_id()) != null
								&& selectedItems.get(item.getId() + "_-_"
										+ item.getShare_id())) {// 已选中则变为未选中,反之变为选中状态
							swipeLayout.setBackgroundColor(getResources()
									.getColor(R.color.white));
							inportView.setBackgroundColor(getResources()
									.getColor(R.color.white));
							checkBox.setText(getResources().getString(
									R.string.icon_unselected));
							selectedItems.remove(item.getId() + "_-_"
									+ item.getShare_id());
						} else {
							swipeLayout.setBackgroundColor(getResources()
									.getColor(R.color.lightpick));
							inportView.setBackgroundColor(getResources()
									.getColor(R.color.lightpick));
							checkBox.setText(getResources().getString(
									R.string.icon_selected));
							checkBox.setTextColor(getResources().getColor(
									R.color.selected));
							selectedItems.put(item.getId() + "_-_"
									+ item.getShare_id(), true);
						}
						// Once the count drops to 0 the label reverts to plain 删除 instead of
						// showing 删除(0).
						deleteView.setText(selectedItems.size() > 0 ? "删除(" + selectedItems.size() + ")" : "删除");

					}
				}
			}
		}

		/**
		 * Tells the swipe adapter which child of each row is the swipe layout; it is the same id
		 * getView looks up for holder.swipeLayout.
		 */
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.mySwipe;
		}

		/**
		 * clear followed by addAll copies the caller's elements into the adapter's own list, so
		 * later changes to that list do not reach the adapter until this runs again.
		 */
		public void replaceItems(List<ShareListItem> list) {
			clear();
			addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Each successful response in a batch delete calls this once, so deleting three rows calls it
	 * three times. It removes the first item whose share id and program id both match, then pushes
	 * what remains to the adapter.
	 */
	public void removeItem(String program_id, String share_id) {
		if(shareItems==null||shareItems.size()==0){
			return;
		}
		for(ShareListItem item:shareItems){
			if(item.getShare_id().equals(share_id)&&item.getId().equals(program_id)){
				shareItems.remove(item);
				// Breaking right after remove ends the for-each before its iterator is used again.
				// Using the iterator again would throw ConcurrentModificationException.
				break;
			}
		}
		if(shareItems!=null&&shareItems.size()>0){
			if(adapter!=null){
				adapter.replaceItems(shareItems);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setClickable(true);
			}
		}else{
			editMode = 0;// 恢复成默认模式。
			rightButton.setText("编辑");
			rightButton.setVisibility(View.INVISIBLE);
			rightButton.setClickable(false);
			allSelectView.setText("全选");
			deleteView.setText("删除");
			popView.setVisibility(View.GONE);
		}
	}

	private void refreshEditMode() {

	}
}
