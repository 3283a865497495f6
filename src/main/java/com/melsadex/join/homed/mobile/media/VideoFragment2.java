/*
 * Shows one category's programs as a paged, pull-to-refresh list under three header rows of filter
 * buttons: sort order, category and sub-category. onCreateView resolves the category tree and
 * builds the filter lists, then initViews picks one of three adapters by the category's label
 * position and requests page 1. loadPrograms sends the current typeId and sortId, merges the reply
 * into the shared programs list and posts a message; uiHandler then pushes that list into
 * whichever adapter the same label position selects. Filter taps go through applyFilter, which
 * changes typeId or sortId and reloads page 1. A generation counter drops replies to requests that
 * a newer one has replaced. Tapping a row dispatches on the item's type in openItem to a player,
 * reader or detail screen.
 */
package com.melsadex.join.homed.mobile.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bumptech.glide.Glide;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageRequestBuilder;
import cn.melsadex.android.widget.BucketAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.mobile.live.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.ui.MusicPlayerActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Paging state (nextPage, currentPage, isLoading, loadGeneration) and query state (typeId, sortId)
 * live in fields that the network callback, the scroll listener, the retry listener and the filter
 * clicks all read and change.
 */
@Deprecated
public class VideoFragment2 extends BaseFragment {
	TextView backButton;
	TextView titleText;
	TextView rightButton;
	LinearLayout headerLayout;
	HorizontalScrollView filterScrollView;

	FrameLayout contentFrame;
	ExpandWrapListView listView;
	RecommendAdapter recommendAdapter;
	GridAdapter gridAdapter;
	ListAdapter2 listAdapter;
	LinearLayout footerLayout;
	TextView footerText;
	View loadingView;
	View noNetworkView;
	TextView retryButton;
	PtrHTFrameLayout pullToRefresh;
	/**
	 * Resolved from childTypeId in loadTypeFilters. When it is null, initViews shows only the
	 * no-network view with a message and builds no list, and initTitleBar leaves the title and
	 * search button unset. Its label position picks the adapter, both in initViews and in
	 * uiHandler.
	 */
	TypeListObject.TypeChildren channelType;
	TypeListObject.TypeChildren parentType;
	List<AlbumDetail.MusicInfo_Album> albumMusicList;
	String logTag = "VideoFragment2";

	TextView floatText;
	RelativeLayout floatView;

	/**
	 * Lets onResume fill the float text only on the first resume, so returning from another screen
	 * keeps the selection text that highlightFilter wrote.
	 */
	boolean firstResume = true;
	boolean autoLoad = true;
	/**
	 * This is the id sent to the program list API. loadTypeFilters sets it from chosenTypeId or
	 * childTypeId, and category and sub-category clicks replace it.
	 */
	int typeId;// 子二级栏目id,
	int childTypeId;// 二级栏目Id
	int chosenTypeId;// 从上一个页面选中的栏目Id
	/**
	 * This is the sort key sent as "sortby". onCreateView sets it to 10000, which matches none of
	 * the sort tag ids (1, 4, 3), so the first tap on any sort tag always reloads.
	 */
	int sortId;

	private String keyword = "";

	TextView pipeText;

	ImageRequestBuilder imageLoader;
	ArrayList<ProgramListObject.ProgramListItem> programs = new ArrayList<ProgramListObject.ProgramListItem>();
	ArrayList<FavoriteListObject.FavoriteListItem> favorites = new ArrayList<FavoriteListObject.FavoriteListItem>();
	ArrayList<FilterTag> typeFilters = new ArrayList<FilterTag>();
	/**
	 * Each tag is built as (name, row type, position in the row, filter id). For the sort row the
	 * filter id becomes sortId; for example, the second tag gets button id 1*10+1 = 11 and sends
	 * sortId 4.
	 */
	ArrayList<FilterTag> sortFilters = new ArrayList<FilterTag>() {
		{
			add(new FilterTag("最热", FilterTag.TYPE_SHEET, 0, 1));
			add(new FilterTag("最新", FilterTag.TYPE_SHEET, 1, 4));
			add(new FilterTag("好评", FilterTag.TYPE_SHEET, 2, 3));
		}
	};

	ArrayList<FilterTag> channelSortFilters = new ArrayList<FilterTag>() {
		{
			add(new FilterTag("最新上线", FilterTag.TYPE_SHEET, 0, 4));
			add(new FilterTag("最近热播", FilterTag.TYPE_SHEET, 1, 1));
			add(new FilterTag("评分最高", FilterTag.TYPE_SHEET, 2, 3));
		}
	};

	/**
	 * Filled by loadSubTypes with the children of the selected category. It is empty when the root
	 * category is selected, and then addFilterRow builds no sub-category row.
	 */
	ArrayList<FilterTag> subTypeFilters = new ArrayList<FilterTag>();
	/**
	 * Used by the scroll and retry listeners to request the next page. nextPage == 1 means nothing
	 * has been appended yet, which is why network failures then show the full-screen no-network
	 * view instead of a footer retry.
	 */
	int nextPage = 1;// 加载更多用的页码
	int currentPage = 1;// 当前页码
	boolean isLoading = false;
	/**
	 * Each loadPrograms call increments this counter and its callback keeps the value. For
	 * example, if page 3 is requested as generation 4 and a filter tap then starts generation 5,
	 * the reply for generation 4 is dropped.
	 */
	int loadGeneration;
	/**
	 * Stays true until the first category filter is applied. While it is true, every handler
	 * message tries to apply the chosen category, and applyFilter skips its "same category"
	 * shortcut.
	 */
	boolean initialLoad = true;// 是否是初始加载..父栏目，子栏目--》第一个子子栏目
	/**
	 * Records the last error that showError toasted. Any successful non-empty page sets it back to
	 * NONE. While it is not NONE, tapping the already selected filter reloads instead of being
	 * ignored.
	 */
	ErrorType errorType = ErrorType.NONE;

	/**
	 * Page size sent with each request. A first page with fewer items than this is treated as the
	 * whole list.
	 */
	private int pageSize = 18;

	/**
	 * Message 0 empties the adapter after an empty first page, and message 1 pushes the programs
	 * list into the adapter. The label-position cases mirror initViews, which creates only the
	 * adapter for the matching label, so both switches must change together or the field used here
	 * is null.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The chosen category is applied from the first reply rather than in onCreateView.
			// applyFilter clears initialLoad and starts a fresh page-1 load, so this runs once
			// when a category tag matches. If no tag matches, initialLoad stays true and this
			// check repeats on later messages.
			if (initialLoad) {
				if (chosenTypeId != childTypeId) {
					for (FilterTag filter : typeFilters) {
						if (filter.filterId == chosenTypeId) {
							applyFilter(filter);
						}
					}
				}
			}

			switch (msg.what) {
				case 0:
					// error
					if (currentPage == 1) {
						switch (channelType.getLabelPosition()) {
							case 4:
							case 5:
							case 7:
							case 11:
							case 1001:
								recommendAdapter.clearItems();
								recommendAdapter.notifyDataSetChanged();
								break;
							case 2:
							case 3:
								gridAdapter.clearItems();
								gridAdapter.notifyDataSetChanged();
								break;
							case 8:
								listAdapter.clear();
								listAdapter.notifyDataSetChanged();
								break;
							default:
								recommendAdapter.clearItems();
								recommendAdapter.notifyDataSetChanged();
								break;
						}
					}

					break;
				case 1:
					// Drops queued refresh messages, since this one already pushes the current
					// contents of the shared programs list.
					this.removeMessages(1);
					switch (channelType.getLabelPosition()) {
						case 4:
						case 5:
						case 7:
						case 11:
						case 1001:
							recommendAdapter.setPrograms(programs);
							recommendAdapter.notifyDataSetChanged();
							break;
						case 2:
						case 3:
							gridAdapter.setPrograms(programs);
							gridAdapter.notifyDataSetChanged();
							break;
						case 8:
							listAdapter.refreshItems(programs);
							listAdapter.notifyDataSetChanged();
							break;
						default:
							recommendAdapter.setPrograms(programs);
							recommendAdapter.notifyDataSetChanged();
							break;
					}
					break;
			}
		}
	};

	/**
	 * Shared by the list footer and the retry button of the no-network view. It requests nextPage
	 * in append mode, so after a failed first load it asks for page 1 again.
	 */
	OnClickListener retryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.footer || id == R.id.refresh_again) {
				loadPrograms(nextPage, null, null, true);

			}
		}
	};
	/**
	 * Each filter button carries its FilterTag as the view tag, set in createFilterButton, so one
	 * listener serves all three rows.
	 */
	OnClickListener filterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FilterTag filter = (FilterTag) v.getTag();
			applyFilter(filter);

		}
	};
	int filterScrollX = 0;
	int filterScrollWidth = 0;

	/**
	 * The id is stored as a Serializable and cast back to Integer in onCreateView. Without a
	 * chosen id, chosenTypeId stays 0 and the root category's list is loaded.
	 */
	public static VideoFragment2 newInstance(int childtypeid) {
		VideoFragment2 videofragment = new VideoFragment2();
		Bundle args = new Bundle();
		args.putSerializable("childtypeid", childtypeid);
		videofragment.setArguments(args);
		return videofragment;
	}

	/**
	 * The chosen id starts sub-category loading in onCreateView and is later applied from
	 * uiHandler, so the list opens on that category inside the parent's filter rows.
	 */
	public static VideoFragment2 newInstance(int chosentypeid, int childtypeid) {
		VideoFragment2 videofragment = new VideoFragment2();
		Bundle args = new Bundle();
		args.putSerializable("childtypeid", childtypeid);
		args.putSerializable("chosentypeid", chosentypeid);
		videofragment.setArguments(args);
		return videofragment;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_video2_with_ptr, container, false);
		imageLoader = ImageLoader.create(getActivity(), 5);
		imageLoader.setFadeInTime(250);
		keyword = getArguments().getString("keyword");
		// This argument must be present, because unboxing a missing value to int throws
		// NullPointerException.
		childTypeId = (Integer) getArguments().getSerializable("childtypeid");

		if (getArguments().getSerializable("chosentypeid") != null) {
			chosenTypeId = (Integer) getArguments().getSerializable(
					"chosentypeid");

		}
		// The order matters here. chosenTypeId must be read before loadTypeFilters picks the
		// initial typeId, subTypeFilters must be filled before initViews builds the sub-category
		// row, and initTitleBar needs the channelType that loadTypeFilters resolves.
		loadTypeFilters(childTypeId);
		if (chosenTypeId != 0) {
			loadSubTypes(chosenTypeId);
		}
		initTitleBar(view);
		// sortId is set before initViews because initViews starts the first load, which sends this
		// value.
		sortId = 10000;
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// The text is built from the first tag of each non-empty row, joined with " ▪ ".
		// highlightFilter later splits on that separator and replaces segment type-1, so segment
		// order must stay sort, category, sub-category.
		if (!firstResume) {
			return;
		}
		if (floatText != null) {
			String selectStr = sortFilters.get(0).name;
			if (typeFilters != null && typeFilters.size() > 0) {
				selectStr = selectStr + " ▪ " + typeFilters.get(0).name;
			}
			if (subTypeFilters != null && subTypeFilters.size() > 0) {
				selectStr = selectStr + " ▪ " + subTypeFilters.get(0).name;
			}
			floatText.setText(selectStr);
		}

		firstResume = false;
	}

	/**
	 * The page argument is the page requested. When clearFirst is true the reply is appended and
	 * nextPage advances; when it is false the shown list is replaced and nextPage becomes 2.
	 * Nothing happens while the fragment is detached, because the method reads resources and
	 * views.
	 */
	public void loadPrograms(int page, String keyword, String label_id,
							 final boolean clearFirst) {
		if (!this.isAdded()) {
			return;
		}
		footerText.setText(getResources().getString(R.string.loading_data));
		loadingView.setVisibility(View.VISIBLE);
		currentPage = page;
		isLoading = true;
		// Captured by the callback below. A later call increments the counter, which marks this
		// reply as stale.
		final int generation = ++loadGeneration;
		System.err.println("---------childtypeid  sortby:" + typeId + " "
				+ sortId);
		// The request reads typeId and sortId from fields, so callers must update those fields
		// before calling.
		ApiClient.getInstance().getProgramList(typeId + "", page, pageSize, null, sortId + "",
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// a reply to a request that a newer one replaced (filter, refresh) is ignored
						if (generation != loadGeneration) {
							return;
						}
						isLoading = false;
						Log.d(logTag, "content:" + content);
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject obj = gson.fromJson(content,
									ProgramListObject.class);
							ArrayList<ProgramListObject.ProgramListItem> items = (ArrayList<ProgramListObject.ProgramListItem>) obj
									.getList();
							// An empty page on page 1 clears the adapter and lets the footer
							// retry. An empty later page just marks the end and makes the footer
							// inert.
							if (items == null || items.size() == 0) {
								footerText
										.setText("没有更多了!");
								loadingView.setVisibility(View.GONE);
								if (currentPage == 1) {     //第一页就没有数据时清空列表
									uiHandler.sendEmptyMessage(0);
									footerText.setOnClickListener(retryListener);
								} else {
									footerText.setOnClickListener(null);
								}
							} else {
								// Items of type 3 are removed before anything is counted. A page
								// made only of type 3 items therefore goes to the empty branch
								// below, where the network state decides what is shown.
								ArrayList<ProgramListItem> infoIsLiveItems = new ArrayList<ProgramListObject.ProgramListItem>();
								for (ProgramListItem programListItem : items) {
									if (programListItem.getType() == 3) {
										infoIsLiveItems.add(programListItem);
									}

								}
								items.removeAll(infoIsLiveItems);   //所有的消息均不显示
								for (int i = 0; i < items.size(); i++) {
									System.err.println("------------index name :"
											+ page
											+ " "
											+ items.get(i).getName());
								}

								if (items.size() > 0) {
									errorType = ErrorType.NONE;
									if (noNetworkView.getVisibility() == View.VISIBLE) {
										noNetworkView.setVisibility(View.GONE);
									}
									// In append mode each successful page moves nextPage on by
									// one. For example, the first load asks for page 1 with
									// nextPage 1, then sets nextPage to 2 so the next scroll to
									// the end asks for page 2.
									if (clearFirst) {
										programs.addAll(items);
										nextPage++;
										uiHandler
												.sendEmptyMessage(1);
									} else {
										// In replace mode the shared list is rebuilt from this
										// page alone. This is used by filter changes and
										// pull-to-refresh, which always request page 1.
										programs.clear();
										programs.addAll(items);
										System.err.println("------------refresh");
										nextPage = 2;// 刷新的情况下，从1加载之后，下一页永远是2
										uiHandler
												.sendEmptyMessage(1);
									}
									// Only a short first page changes the footer here. A short
									// later page leaves the loading text until the next scroll
									// request comes back empty.
									if (items.size() < pageSize) {
										if (currentPage == 1) {
											footerText
													.setText("没有更多了!");
											loadingView
													.setVisibility(View.GONE);
											footerText
													.setOnClickListener(retryListener);
										}
									}
								} else {
									// Nothing remained after the type 3 items were removed. The
									// network state decides whether this is treated as the end of
									// the list or as a connection failure.
									if (NetworkUtils.isNetworkAvailable()) {//true支持，false不支持
										if (currentPage == 1) {
											uiHandler.sendEmptyMessage(0);
										}
										footerText.setText("没有更多了!");
										loadingView.setVisibility(View.GONE);
										footerText.setOnClickListener(null);
									} else {
										showError(
												ErrorType.NETWORK_ERROR,
												getResources()
														.getString(
																R.string.network_disconnection));
										// With nothing appended yet, the full-screen no-network
										// view is shown. Otherwise the rows already loaded stay
										// and the footer offers a retry.
										if (nextPage == 1) { //第一次没有数据显示断网界面
											noNetworkView
													.setVisibility(View.VISIBLE);
											((ImageView) noNetworkView
													.findViewById(R.id.netword_disable_image))
													.setBackground(getResources()
															.getDrawable(
																	R.drawable.image_network_not_connection));
											((TextView) noNetworkView
													.findViewById(R.id.netword_disable_text))
													.setText(getResources()
															.getString(
																	R.string.network_disconnection));
										} else {
											footerText
													.setOnClickListener(retryListener);
											footerText.setText("点击刷新更多");
											loadingView
													.setVisibility(View.GONE);
										}
									}
								}
							}
						} else {
							// A null body with the network up is shown as a server error, the image
							// in the no-network view changes and the footer offers a retry. The
							// view's visibility is left as it was.
							if (NetworkUtils.isNetworkAvailable()) {
								showError(ErrorType.SERVER_ERROR,
										getResources().getString(
												R.string.service_exception));
								((ImageView) noNetworkView
										.findViewById(R.id.netword_disable_image))
										.setBackground(getResources()
												.getDrawable(
														R.drawable.image_network_disable));
								footerText.setOnClickListener(retryListener);
								footerText.setText("点击刷新更多");
								loadingView.setVisibility(View.GONE);
							} else {
								showError(
										ErrorType.NETWORK_ERROR,
										getResources()
												.getString(
														R.string.network_disconnection));
								if (nextPage == 1) {
									noNetworkView.setVisibility(View.VISIBLE);
									((ImageView) noNetworkView
											.findViewById(R.id.netword_disable_image))
											.setBackground(getResources()
													.getDrawable(
															R.drawable.image_network_not_connection));
									((TextView) noNetworkView
											.findViewById(R.id.netword_disable_text))
											.setText(getResources()
													.getString(
															R.string.network_disconnection));
								} else {
									footerText
											.setOnClickListener(retryListener);
									footerText.setText("点击刷新更多");
									loadingView.setVisibility(View.GONE);
								}
							}
						}
					}
				});
	}


	/**
	 * Shows a toast only when the error kind changes. For example, two network failures in a row
	 * produce one toast, and a server error after a network error produces a second.
	 */
	public void showError(ErrorType type, String msg) {

		if (errorType == type) {
			return;
		} else {
			errorType = type;
			ToastUtils.show(Gravity.CENTER, getActivity(), msg, 1000);
		}

	}

	/**
	 * The favorite flag selects the holder type. ListAdapter2 rows pass true and carry a
	 * ListItemHolder; the two grid adapters pass false and carry a ProgramViewHolder. The item's
	 * type then picks the screen to open, and types without a branch do nothing.
	 */
	public void openItem(View v, RecommendAdapter cameraAdapter,
						 boolean favorite) {
		ProgramListObject.ProgramListItem item = null;
		if (favorite) {
			ListAdapter2.ListItemHolder holder = (ListAdapter2.ListItemHolder) v.getTag();
			item = holder.item;
		} else {
			ProgramViewHolder holder = (ProgramViewHolder) v.getTag();
			item = holder.item;
		}
		if (item.getType() == 1) {
			Intent intent = new Intent(getActivity(), VideoView_TV.class);
			intent.putExtra("channelid", item.getId());
			intent.putExtra("type", 1);
			intent.putExtra("action_param", 13L);
			intent.putExtra("label", "");
			startActivity(intent);
		} else if (item.getType() == 2) {
			Intent intent = new Intent(getActivity(), VideoView_Movie.class);
			intent.putExtra("type", 98);
			intent.putExtra("series_id", item.getSeries_id());
			// vodid is sent only when the item is one episode of a series, that is, when its id
			// differs from the series id.
			if (!item.getSeries_id().equals(item.getId())) {
				intent.putExtra("vodid", item.getId());
			}
			intent.putExtra("action_param", 13L);
			intent.putExtra("label", typeId + "");
			startActivity(intent);
		} else if (item.getType() == 4) {
			Intent intent = new Intent(getActivity(), VideoView_Movie.class);
			intent.putExtra("series_id", item.getSeries_id());
			intent.putExtra("type", 3);
			intent.putExtra("label", typeId + "");
			intent.putExtra("action_param", 13L);
			startActivity(intent);
		} else if (item.getType() == 5) {
			// GridAdapter and ListAdapter2 pass null, and null fails instanceof, so type 5 items
			// start music only from the two-column adapter.
			if (cameraAdapter instanceof RecommendAdapter) {
				if (AppConfig.loginState < 0) {
					showMessage("登录之后才能播放，请先登录！");
					return;
				}

				List<MusicPlayItem> playlist = new ArrayList<MusicPlayItem>();
				// The playlist is built from every type 5 item in the adapter, so the player can
				// move between the tracks shown next to the tapped one; musicid selects the
				// starting track.
				for (ProgramListObject.ProgramListItem o : cameraAdapter.getItems()) {
					if (o.getType() == 5)
						playlist.add(new MusicPlayItem(o));
				}
				MusicPlayerManager.getInstance().setPlaylist(playlist);
				Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
				intent.putExtra("musicid", item.getId());
				startActivity(intent);
			}
		} else if (item.getType() == 7) {
			// Albums are fetched first. The player opens only after loadAlbum's reply arrives with
			// tracks.
			loadAlbum(item.getId());
		} else if (item.getType() == 8) {
			Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
			intent.putExtra("news_id", item.getId());
			startActivity(intent);
		} else if (item.getType() == 9) {
			// Monitoring needs loginState above 0. Music playback above is refused only below 0.
			if (AppConfig.loginState <= 0) {
				showLoginTip(new String[]{"登录后才可看监控，是否立即登录？"});
			} else {
				Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
				intent.putExtra("channelid", item.getId());
				startActivity(intent);
			}

		} else if (item.getType() == 21) {
			Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
			intent.putExtra("id", item.getId());
			startActivity(intent);
		}
	}

	/**
	 * Requests album details with the ForceUpdate callback type, turns the track list into the
	 * player's playlist and starts at the first track. A null reply, a missing album or an empty
	 * track list opens nothing.
	 */
	private void loadAlbum(String id) {
		String url = AppConfig.slaveServerUrl + "media/album/get_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("albumid", id);
		MobileApplication application = MobileApplication.instance;
		JSONApiHelper.callJSONAPI(application,
				CallbackType.ForceUpdate,
				url, params, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i("zzzzzzzzzzz", content);
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							AlbumDetail obj = gson.fromJson(content,
									AlbumDetail.class);
							if (obj != null && obj.music_list != null && !obj.music_list.isEmpty()) {
								albumMusicList = obj.music_list;
								List<MusicPlayItem> playlist = new ArrayList<MusicPlayItem>();
								for (AlbumDetail.MusicInfo_Album o : albumMusicList)
									playlist.add(new MusicPlayItem(o));
								MusicPlayerManager.getInstance().setPlaylist(playlist);
								Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
								intent.putExtra("musicid", albumMusicList.get(0).getMusic_id());
								startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Shows programs two per row; position parity sets the left or right cell padding. It is used
	 * for label positions 4, 5, 7, 11 and 1001 and for any label without its own case.
	 */
	class RecommendAdapter extends BucketAdapter<ProgramListObject.ProgramListItem>
			implements
			OnClickListener {
		int columnIndex = 0;

		public RecommendAdapter(Activity activity,
								ArrayList<ProgramListObject.ProgramListItem> data) {
			super(activity, 2);

			setItems((List<ProgramListObject.ProgramListItem>) data);
		}

		/**
		 * The adapter is given the fragment's shared programs list, so later changes to that list
		 * appear after the next notifyDataSetChanged.
		 */
		public void setPrograms(ArrayList<ProgramListObject.ProgramListItem> data) {
			System.err.println("-------------:双列" + data.size());
			setItems((List<ProgramListObject.ProgramListItem>) data);
			notifyDataSetChanged();
		}

		@Override
		protected View createItemView(View convertView, int position,
									  ProgramListObject.ProgramListItem item, ViewGroup parent) {
			View rowView;
			ProgramViewHolder holder;
			// Views are inflated once per recycled row and their children cached in a
			// ProgramViewHolder, which is stored as the tag that openItem reads back.
			if (convertView == null) {
				holder = new ProgramViewHolder();
				rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend, parent, false);
				holder.poster = (RatioImageView) rowView.findViewById(R.id.img);
				holder.sourceText = (TextView) rowView
						.findViewById(R.id.program_source);

				holder.vipText = (TextView) rowView.findViewById(R.id.vip_text);

				holder.posterText = (TextView) rowView
						.findViewById(R.id.textview_poster);

				holder.nameText = (TextView) rowView.findViewById(R.id.name);
				holder.titleText = (TextView) rowView.findViewById(R.id.title);
				holder.iconText = (TextView) rowView.findViewById(R.id.icon);
				holder.progressBar = (ProgressBar) rowView
						.findViewById(R.id.progress);

				holder.iconText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);

				holder.iconText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				ViewStyler.setIconFont(holder.iconText);
				holder.subjectFlag = (ImageView) rowView
						.findViewById(R.id.subject_flag);

				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ProgramViewHolder) rowView.getTag();
			}

			// Every bind sets all visibilities again, because a recycled row keeps the state of
			// the item it showed before.
			holder.iconText.setVisibility(View.VISIBLE);
			holder.titleText.setText(item.getShowTimes() + "次");
			if (item.getIs_purchased() == 0) {
				holder.vipText.setVisibility(View.VISIBLE);
			} else {
				holder.vipText.setVisibility(View.GONE);
			}
			// Type 1 items use the realtime poster and skip loading when it is missing; other
			// types read the regular poster URL.
			if (item.getType() == 1) {
				if(item.getPoster_list()!=null)
					if(!TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl()))
						imageLoader.loadImage(
							item.getPoster_list().getRealtimePostUrl(),
							holder.poster);
			} else {
				if (item.getPoster_list().getPostUrl() != null) {
					imageLoader
							.loadImage(item.getPoster_list().getPostUrl(), holder.poster);
				}
			}

			holder.sourceText.setVisibility(View.INVISIBLE);
			IconHelper.getInstance().setIcon(holder.sourceText, item.getSource());
			// Even positions get 10dp on the left and 5dp on the right, and odd positions the
			// mirror, so a pair of cells has 10dp outer edges and a 10dp gap made of 5dp plus 5dp.
			if (position % 2 == 0) {
				rowView.setPadding((int) AppConfig.dpToPx(10f), (int) AppConfig
						.dpToPx(4f), (int) AppConfig.dpToPx(5f),
						(int) AppConfig.dpToPx(4f));

			} else {
				rowView.setPadding((int) AppConfig.dpToPx(5f), (int) AppConfig
						.dpToPx(4f), (int) AppConfig.dpToPx(10f),
						(int) AppConfig.dpToPx(4f));
			}

			holder.nameText.setText(item.getName());
			holder.posterText.setVisibility(View.GONE);
			if (item.getType() == 4) {
				holder.posterText.setText(String.format(getResources()
						.getString(R.string.update_to_latest), item
						.getShowCurrent_idx()));
				holder.posterText.setVisibility(View.VISIBLE);

			}
			// For type 2 the status text from buildStatusText is shown when non-empty. It is
			// styled as a number unless the series has more than one episode and a current index,
			// since styleNumberText only changes text that contains a dot, such as a score of
			// "8.5".
			if (item.getType() == 2) {
				if (!TextUtils.isEmpty(buildStatusText(item))) {
					holder.posterText.setText(buildStatusText(item));
					holder.posterText.setVisibility(View.VISIBLE);
				} else {
					holder.posterText.setVisibility(View.GONE);
				}
				if (item.getSeries_total() > 1
						&& !TextUtils.isEmpty(item.getCurrent_idx())) {
				} else {
					styleNumberText(holder.posterText);
				}
			}
			// 专题
			if (item.getType() == 21) {
				holder.subjectFlag.setVisibility(View.VISIBLE);
				holder.posterText.setVisibility(View.GONE);
			} else {
				holder.subjectFlag.setVisibility(View.GONE);
			}
			holder.item = item;
			// The click listener reads the holder from the row tag, so holder.item must be set
			// before the row is returned.
			rowView.setOnClickListener(this);
			return rowView;
		}

		@Override
		public void onClick(View v) {

			VideoFragment2.this.openItem(v, recommendAdapter, false);

		}
	}

	/**
	 * The row type doubles as the id of the row's LinearLayout, and type*10+index is the id of
	 * each button. For example, the category tag at index 3 is button 23. highlightFilter looks
	 * buttons up by that formula, so index must equal the button's position in its row.
	 */
	private class FilterTag {
		private static final int TYPE_SHEET = 1;
		private static final int TYPE_CHANNEL = 2;
		private static final int TYPE_SUB = 3;

		private String name;
		private int type;
		private int index;
		private int filterId;

		public FilterTag(String name, int type, int index, int id) {
			this.name = name;
			this.type = type;
			this.index = index;
			this.filterId = id;
		}
	}

	/**
	 * Shared by both grid adapters. openItem casts the row tag to this class when the favorite
	 * flag is false.
	 */
	private class ProgramViewHolder {
		RatioImageView poster;
		TextView nameText, titleText, posterText, vipText;
		ProgressBar progressBar;
		TextView iconText;
		ImageView subjectFlag;
		TextView sourceText;
		ProgramListItem item;
	}

	/**
	 * Shows programs three per row for label positions 2 and 3. It starts empty and gets rows only
	 * through setPrograms.
	 */
	public class GridAdapter extends BucketAdapter<ProgramListObject.ProgramListItem>
			implements
			OnClickListener {

		public GridAdapter(Activity activity,
						   ArrayList<ProgramListObject.ProgramListItem> data) {
			super(activity, 3);
		}

		public void setPrograms(ArrayList<ProgramListObject.ProgramListItem> data) {
			setItems((List<ProgramListObject.ProgramListItem>) data);
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			VideoFragment2.this.openItem(v, null, false);

		}

		@Override
		protected View createItemView(View convertView, int position,
									  ProgramListObject.ProgramListItem item, ViewGroup parent) {
			View rowView;
			ProgramViewHolder holder;
			if (convertView == null) {
				holder = new ProgramViewHolder();
				rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_wraplistview, parent, false);
				holder.poster = (RatioImageView) rowView.findViewById(R.id.img);
				holder.sourceText = (TextView) rowView
						.findViewById(R.id.program_source);

				holder.vipText = (TextView) rowView.findViewById(R.id.vip_text);

				holder.posterText = (TextView) rowView
						.findViewById(R.id.textview_poster);

				holder.nameText = (TextView) rowView.findViewById(R.id.name);
				holder.titleText = (TextView) rowView.findViewById(R.id.title);
				holder.iconText = (TextView) rowView.findViewById(R.id.icon);
				holder.iconText.setVisibility(View.GONE);
				holder.iconText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				holder.sourceText.setVisibility(View.INVISIBLE);
				holder.subjectFlag = (ImageView) rowView
						.findViewById(R.id.subject_flag);

				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ProgramViewHolder) rowView.getTag();
			}

			// Padding depends on the column: 6dp/0, 3dp/3dp and 0/6dp. This gives 6dp outer edges
			// and 3dp gaps between neighbouring cells.
			switch (position % 3) {
				case 0:
					rowView.setPadding((int) AppConfig.dpToPx(6f), (int) AppConfig
							.dpToPx(4f), (int) AppConfig.dpToPx(0f),
							(int) AppConfig.dpToPx(4f));
					break;
				case 1:
					rowView.setPadding((int) AppConfig.dpToPx(3f), (int) AppConfig
							.dpToPx(4f), (int) AppConfig.dpToPx(3f),
							(int) AppConfig.dpToPx(4f));
					break;

				case 2:
					rowView.setPadding((int) AppConfig.dpToPx(0f), (int) AppConfig
							.dpToPx(4f), (int) AppConfig.dpToPx(6f),
							(int) AppConfig.dpToPx(4f));
					break;
			}

			if (item.getIs_purchased() == 0) {
				holder.vipText.setVisibility(View.VISIBLE);
			} else {
				holder.vipText.setVisibility(View.GONE);
			}
			// With no small poster, the load for this view is cleared, so a recycled cell does not
			// keep the previous item's image.
			if (item.getPoster_list().getPostUrlBySize(AppConfig.iconSizeSmall) != null) {
				ImageLoader.with(holder.poster.getContext()).loadImage(
						item.getPoster_list().getPostUrlBySize(AppConfig.iconSizeSmall),
						holder.poster);
			} else {
				Glide.clear(holder.poster);
			}

			holder.nameText.setText(item.getName());
			holder.posterText.setVisibility(View.GONE);
			if (item.getType() == 4) {
				holder.posterText.setText(String.format(getResources()
						.getString(R.string.update_to_latest), item
						.getShowCurrent_idx()));
				holder.posterText.setVisibility(View.VISIBLE);

			}
			{
				// Items whose content type matches the typeCode2 category show the score divided
				// by ten, for example 87 as "8.7", styled by the dot. Items matching typeCode3
				// show the status text instead.
				if (MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2) != null
						&& item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()) {
					holder.posterText.setText(item.getScore() / 10f + "");
					styleNumberText(holder.posterText);
					holder.posterText.setVisibility(View.VISIBLE);
				} else if (MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3) != null
						&& item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type()) {
					if (!TextUtils.isEmpty(buildStatusText(item))) {
						holder.posterText.setText(buildStatusText(item));
						holder.posterText.setVisibility(View.VISIBLE);
					} else {
						holder.posterText.setVisibility(View.GONE);
					}

				}
			}

			// 专题
			if (item.getType() == 21) {
				holder.posterText.setVisibility(View.GONE);
				holder.subjectFlag.setVisibility(View.VISIBLE);
			} else {
				holder.subjectFlag.setVisibility(View.GONE);
			}

			holder.iconText.setVisibility(View.VISIBLE);
			ViewStyler.setIconFont(holder.iconText);
			holder.titleText.setText((item.getShowTimes() + "次"));
			holder.item = item;
			rowView.setOnClickListener(this);
			return rowView;
		}
	}

	/**
	 * Shows one program per row for label position 8. The resource argument is not passed on,
	 * because getView inflates its own layout. The list given to the constructor is the one that
	 * clear and addAll change.
	 */
	class ListAdapter2 extends ArrayAdapter<ProgramListObject.ProgramListItem>
			implements
			OnClickListener {

		public ListAdapter2(Context context, int resource,
							List<ProgramListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * clear and addAll change the adapter's own list. uiHandler passes the shared programs
		 * list here, which is a different list, so the shared list itself is not emptied.
		 */
		public void replaceItems(ArrayList<ProgramListObject.ProgramListItem> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}
		public void refreshItems(ArrayList<ProgramListObject.ProgramListItem> items) {
			replaceItems(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			ListItemHolder holder;
			if (convertView == null) {
				rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_program2, parent, false);
				holder = new ListItemHolder();
				holder.poster = (ImageView) rowView.findViewById(R.id.poster);
				holder.posterText = (TextView) rowView
						.findViewById(R.id.podter_textview);
				holder.nameText = (TextView) rowView.findViewById(R.id.name);
				holder.scoreText = (TextView) rowView.findViewById(R.id.score);
				holder.descText = (TextView) rowView.findViewById(R.id.desc);

				holder.playTimesText = (TextView) rowView
						.findViewById(R.id.play_times);

				holder.playIcon = (TextView) rowView.findViewById(R.id.play_icon);
				holder.sourceText = (TextView) rowView
						.findViewById(R.id.program_source);
				holder.commentCount = (TextView) rowView
						.findViewById(R.id.comment_count);
				holder.subjectFlag = (ImageView) rowView
						.findViewById(R.id.subject_flag);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ListItemHolder) rowView.getTag();
			}

			ProgramListObject.ProgramListItem item = getItem(position);

			imageLoader.loadImage(item.getPoster_list().getPostUrl("246x138"),
					holder.poster);
			// This layout shows only the poster, the name in descText, the source icon and the
			// subject flag; the other fields are hidden on every bind.
			holder.scoreText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			holder.playTimesText.setVisibility(View.GONE);
			holder.sourceText.setVisibility(View.GONE);
			holder.playIcon
					.setTextColor(getResources().getColor(R.color.gray));
			holder.commentCount.setVisibility(View.GONE);
			holder.item = item;
			if (!TextUtils.isEmpty(item.getName())) {
				// All whitespace is removed from the name, for example "A B" becomes "AB".
				holder.descText.setText(item.getName().replaceAll("\\s", ""));
			}
			if (!TextUtils.isEmpty(item.getSource())) {
				IconHelper.getInstance().setIcon(holder.playIcon, item.getSource());
			}
			if (item.getType() == 21) {
				holder.subjectFlag.setVisibility(View.VISIBLE);
			} else {
				holder.subjectFlag.setVisibility(View.GONE);
			}
			rowView.setOnClickListener(this);
			return rowView;
		}

		@Override
		public void onClick(View v) {
			// Passes true so that openItem casts the tag to ListItemHolder.
			VideoFragment2.this.openItem(v, null, true);

		}

		public class ListItemHolder {
			ImageView poster;
			TextView posterText;
			TextView nameText;
			TextView scoreText;
			TextView descText;
			TextView playIcon;
			TextView playTimesText;
			TextView sourceText;
			TextView commentCount;
			ImageView subjectFlag;
			ProgramListItem item;
		}
	}

	/**
	 * Builds the badge text shown over a poster. Subjects get nothing, single-episode scored items
	 * get the score divided by ten, and items without episode information get a duration: below
	 * 3600 seconds as minutes and seconds, from 3600 as hours, minutes and seconds. Series get
	 * either a dated issue or an episode count.
	 */
	public String buildStatusText(ProgramListItem item) {

		if (item.getType() == 21) {         //专题不显示状态
			return "";
		}
		StringBuilder builder = new StringBuilder();

		if (item.getSeries_total() == 1
				&& item.getType() == 2
				&& MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2) != null
				&& item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()) {
			return String.valueOf(item.getScore() / 10f);

		}
		if ((item.getSeries_total() <= 1
				|| TextUtils.isEmpty(item.getCurrent_idx()))
				&& MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2) != null
				&& MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3) != null) {
			// The score is returned only when the content type equals both configured categories'
			// content types; otherwise the duration is used.
			if (item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()
					&& item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type()) {
				return String.valueOf(item.getScore() / 10f);
			}
			if (item.getDuration() < 60 * 60) {
				builder.append(TimeUtil.formatMinSecWrapped(item.getDuration()));
			} else {
				builder.append(TimeUtil.formatHourMinSec(item.getDuration()));
			}
			return builder.toString();

		}
		if (item.getCurrent_idx() == null) {
			return item.getDuration() < 60 * 60 ? TimeUtil.formatMinSecWrapped(item.getDuration()) : TimeUtil.formatHourMinSec(item.getDuration());
		}

		Log.i(logTag, "currentElement.getShowEvent_idx():"
				+ item.getShowEvent_idx());
		// A current index equal to the series total means the series is complete. The index is a
		// string, so 40 episodes are compared as "40".
		if (item.getCurrent_idx().equals(item.getSeries_total() + "")) {
			// An event index of at least eight characters is treated as a date and shown as a
			// dated issue; shorter or missing ones fall back to the episode count.
			if (item.getShowEvent_idx() != null
					&& item.getShowEvent_idx().length() >= 8) {
				builder.append(formatEpisodeDate(item.getShowEvent_idx()));
				builder.append("期");
			} else {
				builder.append(String.format(getResources().getString(
						R.string.total_series), item.getShowCurrent_idx()));
			}

		} else {
			if (item.getShowEvent_idx() != null
					&& item.getShowEvent_idx().length() >= 8) {
				builder.append(formatEpisodeDate(item.getShowEvent_idx()));
				builder.append("期");
			} else {
				builder.append(String.format(getResources().getString(
						R.string.update_to_latest), item.getShowCurrent_idx()));
			}
		}
		return builder.toString();
	}

	/**
	 * 对yyyyMMdd或yyyy-MM-dd格式的日期进行展示格式的本地化
	 *
	 * @return 如果是同一年的日期，返回MM-dd格式，否则返回原格式
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatEpisodeDate(String date) {

		// Input longer than eight characters is parsed as a dashed yyyy-MM-dd date, otherwise as
		// eight digits. Dates in the current year come back as MM-dd, and others as the input
		// unchanged. If parsing throws, today's month and day is returned, because the result
		// starts with that value.
		DateFormat sourceFormat, destinationFormat;
		destinationFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (date.length() > 8) {
			sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			sourceFormat = new SimpleDateFormat("yyyyMMdd");
		}
		DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
		String formatedDate = monthDayFormat.format(new Date());
		try {
			Date today = new Date();
			Date episodeDate = sourceFormat.parse(date);
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(today);
			Calendar episodeCalendar = Calendar.getInstance();
			episodeCalendar.setTime(episodeDate);

			boolean isSameYear = currentCalendar.get(Calendar.YEAR) == episodeCalendar
					.get(Calendar.YEAR);

			if (isSameYear) {
				formatedDate = monthDayFormat.format(episodeDate);
			} else {
				formatedDate = date;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "formatEvent_idx exception" + e.getMessage());
		}

		return formatedDate;
	}

	/**
	 * The back button is always wired up. The title and the search button are set only when the
	 * category resolved, so for an unknown id the title bar shows just the back button.
	 */
	private void initTitleBar(View view) {
		backButton = (TextView) view.findViewById(R.id.title_back);
		ViewStyler.setIconFont(backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		titleText = (TextView) view.findViewById(R.id.title_text);
		if (channelType == null) {
			return;
		}
		titleText.setText(channelType.getName());
		titleText.setVisibility(View.VISIBLE);
		rightButton = (TextView) view.findViewById(R.id.title_right);
		rightButton.setText(getResources().getString(R.string.icon_search_home));
		rightButton.setTextSize(20);
		ViewStyler.setIconFont(rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity_2.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The first tag is the root category under index 0, and its children follow with indexes from
	 * 1. Null children are skipped without using up an index, so indexes still match button
	 * positions. The field typeId starts as the chosen category if one was given, else the root.
	 */
	private void loadTypeFilters(Integer typeId) {
		channelType = MobileApplication.getTypeById(typeId);
		if (channelType == null) {
			return;
		}
		typeFilters.add(new FilterTag("全部节目", FilterTag.TYPE_CHANNEL, 0, typeId));
		if (chosenTypeId == 0) {
			this.typeId = typeId;
		} else {
			this.typeId = chosenTypeId;
		}

		if (channelType.getChildren() != null) {
			int index = 1;
			for (TypeListObject.TypeChildren children : channelType.getChildren()) {
				if (children == null) {
					continue;
				}
				typeFilters.add(new FilterTag(children.getName(),
						FilterTag.TYPE_CHANNEL, index++, children.getId()));
			}
		}

	}

	public void initViews(View view) {
		System.err.println("----------------initUI");
		pullToRefresh = (PtrHTFrameLayout) view
				.findViewById(R.id.pull_to_fresh_view);
		noNetworkView = view.findViewById(R.id.nonetwork);
		retryButton = (TextView) noNetworkView
				.findViewById(R.id.refresh_again);
		retryButton.setOnClickListener(retryListener);
		// An unresolved category shows the no-network view with a message and hides the
		// pull-to-refresh area. No list, footer or adapter is created, and no load starts.
		if (channelType == null) {
			Log.d(logTag, "typechildren == null， typeId:" + childTypeId);
			pullToRefresh.setVisibility(View.GONE);
			((TextView) noNetworkView.findViewById(R.id.netword_disable_text))
					.setText("请检查栏目树!");
			ToastUtils.show(getActivity(), "请检查栏木树");
		} else {
			noNetworkView.setVisibility(View.GONE);
			contentFrame = (FrameLayout) view.findViewById(R.id.frame);
			listView = (ExpandWrapListView) view.findViewById(R.id.listview);
			floatView = (RelativeLayout) view.findViewById(R.id.floatView);
			floatText = ((TextView) floatView.findViewById(R.id.floatText));
			floatView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setSelection(0);
				}
			});
			headerLayout = new LinearLayout(getActivity());
			android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
					-1, -2);
			headerLayout.setLayoutParams(layoutParams);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			// Rows are added in the order sort, category, sub-category, each followed by a
			// divider. addFilterRow skips empty lists, so child 2 is the category row only because
			// the sort row is always present.
			addFilterRow(sortFilters, headerLayout);
			headerLayout.addView(createDivider());
			addFilterRow(typeFilters, headerLayout);
			headerLayout.addView(createDivider());
			addFilterRow(subTypeFilters, headerLayout);
			headerLayout.addView(createDivider());
			filterScrollView = (HorizontalScrollView) headerLayout.getChildAt(2);
			filterScrollWidth = filterScrollView.getWidth();
			// The next page loads when scrolling stops at the last position, which includes the
			// footer, and no request is running.
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == listView
							.getCount() - 1 && !isLoading) {
						loadPrograms(nextPage, null, null, true);
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem == 0) {
						floatView.setVisibility(View.GONE);
					}

				}
			});

			// Scrolling down away from the top slides the float bar in by 50dp over 500 ms;
			// scrolling up hides it.
			listView.setOnMoveDirectionChangedListener(new ExpandWrapListView.OnMoveDirectionListener() {

				@Override
				public void onMoveDown() {
					if (floatView.getVisibility() == View.VISIBLE
							|| listView.getFirstVisiblePosition() == 0) {
						return;
					} else {
						floatView.setVisibility(View.VISIBLE);
						AnimatorSet set = new AnimatorSet();
						set.playTogether(
								ObjectAnimator.ofFloat(floatView,
										"translationX", 0, 0),
								ObjectAnimator.ofFloat(floatView,
										"translationY", 0,
										(int) AppConfig.dpToPx(50)));
						set.setDuration(500).start();
					}

				}

				@Override
				public void onMoveUp() {
					floatView.setVisibility(View.GONE);

				}
			});
			// The header and footer are added before setAdapter, which older Android releases
			// require.
			listView.addHeaderView(headerLayout);
			footerLayout = (LinearLayout) LayoutInflater
					.from(getActivity()).inflate(R.layout.loadmore_footer_layout,
							null, false);
			footerLayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(
					-1, -2));
			footerText = (TextView) footerLayout.findViewById(R.id.text);
			loadingView = footerLayout.findViewById(R.id.loading_progress);

			listView.addFooterView(footerLayout);
			// Only the adapter for this label position is created. uiHandler uses the same cases,
			// so it always finds the adapter that is in the list.
			switch (channelType.getLabelPosition()) {

				case 4:
				case 5:
				case 7:
				case 11:
				case 1001:
					if (channelType != null) {
						recommendAdapter = new RecommendAdapter(
								getActivity(),
								new ArrayList<ProgramListObject.ProgramListItem>());
						listView.setAdapter(recommendAdapter);
						loadPrograms(1, null, null, true);
					}
					break;
				case 2:
				case 3:
					if (channelType != null) {
						gridAdapter = new GridAdapter(
								getActivity(),
								new ArrayList<ProgramListObject.ProgramListItem>());
						listView.setAdapter(gridAdapter);
						PtrFrameLayout.LayoutParams layoutParams2 = (PtrFrameLayout.LayoutParams) listView
								.getLayoutParams();

						listView.setLayoutParams(layoutParams2);
						loadPrograms(1, null, null, true);
					}
					break;
				case 8:
					if (channelType != null) {
						listAdapter = new ListAdapter2(getActivity(),
								0, new ArrayList<ProgramListObject.ProgramListItem>());
						listView.setAdapter(listAdapter);
						loadPrograms(1, null, null, true);
					}
					break;
				default:
					if (channelType != null) {
						recommendAdapter = new RecommendAdapter(
								getActivity(),
								new ArrayList<ProgramListObject.ProgramListItem>());
						listView.setAdapter(recommendAdapter);
						loadPrograms(1, null, null, true);
					}
					break;

			}

			// The refresh waits 1800 ms, then starts a page-1 load in replace mode.
			// refreshComplete is called right after the request is sent, not when its reply
			// arrives.
			pullToRefresh
					.setPtrHandler(new PtrHandler() {
						@Override
						public void onRefreshBegin(PtrFrameLayout frame) {
							frame.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadPrograms(1, null, null, false);
									pullToRefresh.refreshComplete();
								}
							}, 1800);

						}

						@Override
						public boolean checkCanDoRefresh(PtrFrameLayout frame,
										 View content, View header) {
							return PtrDefaultHandler.checkContentCanBePulledDown(
									 frame, content, header);
						}
					});
		}
	}

	/**
	 * Builds one horizontally scrolling row of buttons and gives its inner layout the tags' row
	 * type as id, which is how applyFilter finds the row. The first tag is highlighted, except in
	 * the category row when a chosen category other than the root was given, where the tag with
	 * that id is highlighted.
	 */
	private void addFilterRow(ArrayList<FilterTag> Filters,
							  LinearLayout headerLayout) {
		if (Filters == null || Filters.size() == 0) {

			return;
		}
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				-2, -2);
		params.gravity = Gravity.CENTER_VERTICAL;


		HorizontalScrollView parentView = (HorizontalScrollView) LayoutInflater
				.from(getActivity()).inflate(R.layout.layout_horizontal_view,
						headerLayout, false);

		LinearLayout linearLayout = (LinearLayout) parentView
				.findViewById(R.id.horozontal_layout);
		linearLayout.setId(Filters.get(0).type);
		for (int i = 0; i < Filters.size(); i++) {

			if (chosenTypeId == childTypeId || Filters.get(0).type == 1
					// 最新，最热等。。。
					|| chosenTypeId == 0
					|| Filters.get(0).type == 3
					) {
				if (i == 0) {
					linearLayout.addView(createFilterButton(Filters.get(i),
							true, true, false));
				} else if (i == Filters.size() - 1) {
					linearLayout.addView(createFilterButton(Filters.get(i),
							false, false, true));
				} else {
					linearLayout.addView(createFilterButton(Filters.get(i),
							false, false, false));
				}

			} else {
				if (Filters.get(i).filterId == chosenTypeId) { // 从上一个页面选中的栏目
					linearLayout.addView(createFilterButton(Filters.get(i),
							true, true, false));
				} else if (i == Filters.size() - 1) {
					linearLayout.addView(createFilterButton(Filters.get(i),
							false, false, true));
				} else {
					linearLayout.addView(createFilterButton(Filters.get(i),
							false, false, false));
				}
			}
		}
		headerLayout.addView(parentView, params);
		if (pullToRefresh != null) {
			pullToRefresh.setHorizontalScrollView(parentView);
		}

	}

	/**
	 * Builds a full-width divider 1dp high.
	 */
	private View createDivider() {
		View divide = new View(getActivity());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				-1,
				(int) AppConfig.dpToPx(1));

		divide.setLayoutParams(params1);
		divide.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
		return divide;
	}

	/**
	 * Makes one filter button. Its id is type*10+index, the formula highlightFilter uses to find
	 * it. When highlight is true it gets the selected background.
	 */
	private View createFilterButton(FilterTag filter, boolean hightlight,
									boolean hidePadding, boolean hidePaddingLeft) {
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param1.gravity = Gravity.CENTER_VERTICAL;
		param1.leftMargin = (int) AppConfig.dpToPx(8);
		param1.rightMargin = (int) AppConfig.dpToPx(8);

		TextView filterButton = new TextView(getActivity());

		filterButton.setLayoutParams(param1);

		filterButton.setPadding((int) AppConfig.dpToPx(10),
				(int) AppConfig.dpToPx(3),
				(int) AppConfig.dpToPx(10),
				(int) AppConfig.dpToPx(3));
		filterButton.setText(filter.name);
		filterButton.setTag(filter);
		filterButton.setId(filter.type * 10 + filter.index);
		filterButton.setTextSize(16);

		filterButton.setOnClickListener(filterClickListener);
		if (hightlight) {
			filterButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_search_filter));
		}

		return filterButton;
	}

	/**
	 * Looks up the tag's row by its type id and does nothing if the row was never built. Each
	 * branch updates the query fields and highlights the tag, then reloads page 1 in replace mode.
	 * Tapping the tag that is already active is ignored unless an error is on record.
	 */
	private void applyFilter(FilterTag filter) {
		if (filter == null) {
			return;
		}
		int filterType = filter.type;
		LinearLayout linearLayout = (LinearLayout) headerLayout
				.findViewById(filterType);

		if (linearLayout == null) {
			return;
		}
		if (channelType != null) {
			System.err.println("------------name:" + filter.name + "  "
					+ filter.filterId);
		}
		switch (filterType) {
			case FilterTag.TYPE_SHEET: // 排序
				// For example, tapping the hottest tag while sortId is already 1 and the last load
				// succeeded returns here without a request.
				if (sortId == filter.filterId && errorType == ErrorType.NONE) {
					return;
				}
				sortId = filter.filterId;

				highlightFilter(sortFilters, linearLayout, filter);
				loadPrograms(1, null, null, false);
				break;
			case FilterTag.TYPE_CHANNEL:    // 二级栏目， 如三级，则为三级栏目
				if (typeId == filter.filterId && errorType == ErrorType.NONE
						&& !initialLoad) {
					return;
				}
				highlightFilter(typeFilters, linearLayout, filter);
				loadSubTypes(filter.filterId);

				// The sub-category row is rebuilt except when the initial load applies the chosen
				// category, because initViews has already built it from the same subTypeFilters.
				// addFilterRow appends, so the new row lands after the last divider.
				if (!initialLoad || filter.filterId != chosenTypeId) {
					try {
						// The id TYPE_SUB is on the inner LinearLayout, so the loop climbs to the
						// header's direct child, the row's scroll view, and removes the whole row.
						View subRow = headerLayout.findViewById(FilterTag.TYPE_SUB);
						while (subRow != null && subRow.getParent() != headerLayout) {
							subRow = (View) subRow.getParent();
						}
						if (subRow != null) {
							headerLayout.removeView(subRow);
						}
						addFilterRow(subTypeFilters, headerLayout);
					} catch (Exception e) {

					}
				}

				// A category with children loads its first child's programs, which is also the
				// highlighted first button of the new row. For example, children with ids 30 and
				// 31 set typeId to 30.
				if (subTypeFilters.size() > 0) {
					typeId = subTypeFilters.get(0).filterId;
				} else {
					typeId = filter.filterId;
				}
				initialLoad = false;
				loadPrograms(1, null, null, false);
				break;
			case FilterTag.TYPE_SUB:    //子子栏目
				if (typeId == filter.filterId && errorType == ErrorType.NONE) {
					return;
				}
				this.typeId = filter.filterId;

				highlightFilter(subTypeFilters, linearLayout, filter);
				loadPrograms(1, null, null, false);
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds subTypeFilters for the given category. The root category and ids that cannot be
	 * resolved leave the list empty, so no sub-category row is shown.
	 */
	private void loadSubTypes(int categoryId) {

		subTypeFilters.clear();
		if (categoryId == childTypeId) {
			return;
		}
		parentType = MobileApplication.getTypeByIdDeep(categoryId);
		if (parentType == null) {
			return;
		}
		int index = 0;
		if (parentType.getChildren() != null) {
			for (TypeListObject.TypeChildren children : parentType.getChildren()) {
				subTypeFilters.add(new FilterTag(children.getName(),
						FilterTag.TYPE_SUB, index++, children.getId()));
			}
		}

	}

	/**
	 * Buttons are found by type*10+i within the row's own layout. The selected one gets the
	 * background, and a category choice scrolls the category row so the button sits 20 px from the
	 * left edge. Then the segment at position type-1 of the float text is replaced by the chosen
	 * name.
	 */
	private void highlightFilter(ArrayList<FilterTag> filters,
								 LinearLayout linearLayout, FilterTag filter) {
		String channelName = filter.name;
		int filterType = filter.type;
		int filterIndex = filter.index;

		for (int i = 0; i < filters.size(); i++) {
			TextView filteredButton = (TextView) linearLayout
					.findViewById(filterType * 10 + i);
			if (i == filterIndex) {
				filteredButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_search_filter));
				if (filterType == FilterTag.TYPE_CHANNEL) {
					filterScrollWidth = filterScrollView.getWidth();
					filterScrollView.smoothScrollTo(
							filteredButton.getLeft() - 20, 0);
				}
			} else {
				filteredButton.setBackgroundDrawable(null);
			}
		}
		String str = floatText.getText().toString();

		if (!TextUtils.isEmpty(str)) {
			// Spaces are removed before splitting, so a name with spaces is written back without
			// them. For example, picking "最新" turns "最热 ▪ 全部节目" into "最新 ▪ 全部节目 ", because the
			// text is cut at the last separator.
			str = str.replaceAll(" ", "");
			Logger.debug("s:" + str);
			if (str.contains("▪")) {
				String[] array = str.split("▪");
				if (filterType - 1 < array.length) {
					array[filterType - 1] = channelName;
				}
				String selectStr = "";
				for (int i = 0, len = array.length; i < len; i++) {
					if (i < len) {
						selectStr = selectStr + array[i] + " ▪ ";
					} else {
						selectStr = selectStr + array[i];
					}
				}
				selectStr = (String) selectStr.subSequence(0, selectStr.lastIndexOf("▪"));
				floatText.setText(selectStr);
			} else if (str.contains("|")) {
				String[] array = str.split("\\|");
				if (filterType - 1 < array.length) {
					array[filterType - 1] = channelName;
				}
				String selectStr = "";
				for (int i = 0, len = array.length; i < len; i++) {
					if (i < len) {
						selectStr = selectStr + array[i] + " | ";
					} else {
						selectStr = selectStr + array[i];
					}
				}
				selectStr = (String) selectStr.subSequence(0, selectStr.lastIndexOf("|"));
				pipeText.setText(selectStr);
			}
		} else {
			// With no float text yet, the chosen name alone is shown.
			if (floatText != null) {
				floatText.setText(channelName);
			}
		}
	}

	/**
	 * Styles a number by splitting at the first dot: the part before it gets text_style_1 and the
	 * dot and fraction get text_style_2, so "8.7" shows as "8" and ".7". Text without a dot is
	 * left as it is.
	 */
	public void styleNumberText(TextView textview) {
		String text = textview.getText().toString();

		int dot = text.indexOf('.');
		if (dot == -1) {
			return;
		}
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_style_1),
				0, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_style_2),
				dot, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textview.setText(ss, BufferType.SPANNABLE);
	}

	/**
	 * NONE is set after any non-empty page. applyFilter treats the other values as a reason to
	 * reload even when the same filter is tapped.
	 */
	private enum ErrorType {
		SERVER_ERROR, NETWORK_ERROR, NONE
	}

}
