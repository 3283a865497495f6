/*
 * Runs a keyword search, splits the results into tabs by content type, and shows the selected
 * tab's items in a list whose rows open players, readers or detail screens. onCreateView reads the
 * keyword, builds empty groups from the current type's children with initTypeGroups, and builds
 * the filter rows with initFilters, which ends by calling searchByKeyword. On a response,
 * showSearchResults fills the groups, records which group ids need tall rows or special handling,
 * draws the tabs and loads the chosen tab into ResultAdapter. The fields groups, allTypeIds,
 * displayGroups, selectedTabId, wideTypeIds and the group ids are shared state: the tab listener,
 * the row binding in getView and the click handling in ResultViewHolder all read it. Episode
 * lists, subject counts and download choices are fetched asynchronously, and their callbacks write
 * into the row views or open a popup.
 */
package com.melsadex.join.homed.mobile.search;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.MusicListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.remote.RatePopupWindow;
import com.melsadex.join.homed.mobile.widget.BaseLineTextView;
import com.melsadex.join.homed.mobile.widget.ExpandGridWithLine;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.ui.MusicPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment_2 extends BaseFragment{
	String logTag = getClass().getSimpleName();
	/**
	 * Index into displayGroups and also the view id of the selected tab, because showTypeTabs
	 * gives each tab its own position as its id; 0 selects the combined group.
	 */
	int selectedTabId = 0;//默认取0
	String keyword;
	/**
	 * Kept parallel to groups: entry k is the content type of groups.get(k), so indexOf on an
	 * item's content type gives the index of the group that should hold it.
	 */
	private ArrayList<Integer> allTypeIds = new ArrayList<Integer>();
	/**
	 * Appended to in showSearchResults for each shown group whose name is in categoryNames;
	 * getView uses it to pick the taller row layout, the 160x200 poster size and the year, country
	 * and language description.
	 */
	private ArrayList<Integer> wideTypeIds = new ArrayList<Integer>();//取竖海报和小分类信息（年代，国家，语言等）的分类类型id
	private ArrayList<Integer> otherTypeIds = new ArrayList<Integer>();//其他分类类型，取横海报
	/**
	 * Stays null until initTypeGroups finds child types or showSearchResults creates it; in both
	 * cases index 0 is the combined group with type id -100.
	 */
	private ArrayList<ResultGroup> groups = null;//所有的类型对应内容
	/**
	 * Rebuilt on every showSearchResults call: position 0 is a new combined group holding the
	 * whole result list, and later positions are the groups that received at least one item.
	 */
	List<ResultGroup> displayGroups = new ArrayList<ResultGroup>();//所有显示的分类标签

	/**
	 * Row type 1. The type becomes the id of the row's LinearLayout and type*10+index the id of
	 * each option view, so "最新发布" gets id 11.
	 */
	ArrayList<FilterOption> sortOptions = new ArrayList<FilterOption>(){{add(new FilterOption("相关性", 1, 0));add(new FilterOption("最新发布", 1, 1));add(new FilterOption("最近热播", 1, 2));}};
	/**
	 * Row type 2, so its five option views get ids 20 to 24.
	 */
	ArrayList<FilterOption> durationOptions = new ArrayList<FilterOption>(){{add(new FilterOption("不限", 2, 0));add(new FilterOption("0-10分钟", 2, 1));add(new FilterOption("10-30分钟", 2, 2));add(new FilterOption("30-60分钟", 2, 3));add(new FilterOption("60分钟以上", 2, 4));}};
	/**
	 * Row type 3, so its five option views get ids 30 to 34.
	 */
	ArrayList<FilterOption> dateOptions = new ArrayList<FilterOption>(){{add(new FilterOption("不限", 3, 0));add(new FilterOption("一天", 3, 1));add(new FilterOption("一周", 3, 2));add(new FilterOption("两周", 3, 3));add(new FilterOption("一个月", 3, 4));}};
	/**
	 * One choice in a filter row: text is the label, type picks the row (1 sort, 2 duration, 3
	 * date), and index is its position in that row. createFilterItem stores the object as the
	 * view's tag so the click listener can read it back.
	 */
	private class FilterOption {
		private String text;
		private int type;
		private int index;
		public FilterOption(String text, int type, int index) {
			this.text = text;
			this.type = type;
			this.index = index;
		}
	}
	//点击不同的筛选条件
	OnClickListener filterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views without a FilterOption tag are ignored.
			FilterOption option = (FilterOption)v.getTag();
			if (option == null)
				return;
			int type = option.type;
			// Finds the row by the id that addFilterRow gave it, which equals the option type.
			LinearLayout layout = (LinearLayout)conditionLayout.findViewById(type);
			if (layout == null)
				return;
			// A click here only changes which option looks selected; this listener makes no
			// request and does not touch the result list.
			switch (type) {
			case 1://排序
				updateFilterSelection(sortOptions, layout, option);
				break;
			case 2://时长
				updateFilterSelection(durationOptions, layout, option);
				break;
			case 3://时间
				updateFilterSelection(dateOptions, layout, option);
				break;
			default:
				return;
			}
		}
	};
	/**
	 * Walks every option of the row and finds each view by id type*10+i. Example: choosing "一周"
	 * (type 3, index 2) looks up ids 30 to 34, gives view 32 the framed background and theme
	 * color, and clears the background and color of the other four. Every id must exist in the row
	 * layout, or findViewById returns null for it.
	 */
	private void updateFilterSelection(ArrayList<FilterOption> list, LinearLayout layout, FilterOption option){
		int type = option.type;
		int index = option.index;
		for (int i=0; i<list.size(); i++) {
			TextView tx = (TextView)layout.findViewById(type*10+i);
			if (i == index) {
				// The framed background is set again here and then cast to GradientDrawable to
				// draw a 1dp stroke in the theme color; the cast requires bg_search_filter to be a
				// shape drawable.
				tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_filter));
				tx.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				((GradientDrawable)tx.getBackground()).setStroke((int)AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
			}else{
				tx.setBackgroundDrawable(null);
				tx.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
			}
		}
	}
	/**
	 * Tab ids are positions in displayGroups, so the clicked view's id is used directly as the
	 * index of the group to show.
	 */
	OnClickListener tabClickListener =new OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int newid = v.getId();
			// selectedTabId is only ever set to tab ids, which start at 0, so the check passes
			// once the tab row has been looked up in onCreateView.
			if (selectedTabId >= 0 && horizontalLayout != null) {
				
				BaseLineTextView b = (BaseLineTextView)horizontalLayout.findViewById(selectedTabId);
				System.err.println("----------b.id, typeid, id:"+b.getId()+"  "+selectedTabId+"  "+newid);
				// A repeated click on the active tab stops here, before any color or list change.
				if (newid == selectedTabId)//点击相同的tab不用处理
					return;
				// The old tab goes back to the plain colors and the new tab takes the theme color,
				// the same pair of colors showTypeTabs uses.
				b.setColor(R.color.black, R.color.white);
				BaseLineTextView c = (BaseLineTextView)horizontalLayout.findViewById(newid);
				c.setColor(AppConfig.themeColorRes, AppConfig.themeColorRes);
				selectedTabId = newid;
				
				//点击不同的tab改变resultList的适配器
				if (resultAdapter == null)
					resultAdapter = new ResultAdapter(getActivity(), new ArrayList<SearchListObject.SearchProgItem>());
					
					// These lines run whether or not the adapter was just created: the list
					// switches to a copy of the chosen group's items and is made visible.
					resultAdapter.replaceItems(displayGroups.get(selectedTabId).getItems());
					resultList.setAdapter(resultAdapter);
					resultList.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * The keyword travels in the arguments bundle and onCreateView reads it back. A null or empty
	 * keyword makes searchByKeyword return without a request, so the loading view stays up.
	 */
	public static SearchResultFragment_2 newInstance(String keyword) {

		SearchResultFragment_2 f = new SearchResultFragment_2();

		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		f.setArguments(args);

		return f;
	}
	ListView resultList;
	ResultAdapter resultAdapter;
	
	LinearLayout horizontalLayout;//所有的分类标签
	GifView loadingView;//数据加载
	ImageView noDataView;
	TextView filterIcon;//筛选图标
	LinearLayout conditionLayout;//筛选条件
	LinearLayout filterLayout;//筛选点击的布局
	TextView filterText;	
	LinearLayout typeLayout;//分类标签的布局
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		View myView = factory.inflate(R.layout.frag_search_result, container, false);
		
		// Must be read before initFilters, which starts the search with this value.
		keyword = getArguments().getString("keyword", null);
		
		// Runs before the search starts so that groups and allTypeIds match the current type's
		// children when results arrive.
		initTypeGroups();
		
		// The no-data image, the list, the tab row, the filter panel, the filter icon and the
		// filter text all start hidden; the loading view shows until the search response comes
		// back.
		noDataView = (ImageView) myView.findViewById(R.id.nodata);
		noDataView.setVisibility(View.GONE);
		resultList = (ListView) myView.findViewById(R.id.myListView);
		horizontalLayout = (LinearLayout)myView.findViewById(R.id.horozontal_layout);
		//默认隐藏列表
		resultList.setVisibility(View.GONE);
		loadingView = (GifView)myView.findViewById(R.id.loadingview);
		loadingView.setVisibility(View.VISIBLE);
		
		filterLayout = (LinearLayout)myView.findViewById(R.id.layout_filter);
		filterIcon = (TextView)myView.findViewById(R.id.icon_filter);
		typeLayout = (LinearLayout)myView.findViewById(R.id.horizontal_type_layout);
		conditionLayout = (LinearLayout)myView.findViewById(R.id.conditionfilter);
		//上面数据加载成功再显示
		typeLayout.setVisibility(View.GONE);
		// conditionLayout is filled with the filter rows and is shown or hidden only by the
		// filterLayout click toggle below.
		conditionLayout.setVisibility(View.GONE);
		
		ViewStyler.applyIconFont(filterIcon);
		filterIcon.setVisibility(View.GONE);
		filterLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (conditionLayout.getVisibility() == View.GONE)
					conditionLayout.setVisibility(View.VISIBLE);
				else
					conditionLayout.setVisibility(View.GONE);
			}
		});
		
		filterText = (TextView) myView.findViewById(R.id.text_filter);
		filterText.setVisibility(View.GONE);
		
		// Builds the three filter rows and then calls searchByKeyword, so the network request
		// starts from onCreateView.
		initFilters();
		
		return myView;
	}
	/**
	 * One is created for each row in getView. It holds that row's views and is also the click
	 * listener for its poster, right area, episode entries, more link, download button and play
	 * button. onClick picks an action by view id and parses the tag string that getView or
	 * bindSeriesList set.
	 */
	private class ResultViewHolder implements OnClickListener{
		private String seriesId;
		private View topSpace;//顶部空格
		private RelativeLayout imageLayout;
		private RelativeLayout rightLayout;
		private ImageView hotImage;
		private ImageView poster;
		private TextView seriesInfo;
		private TextView name;
		private TextView desc;
		private TextView director;
		private TextView actor;
		
		private ImageView subjectFlag;
		private TextView source;//来源
		private TextView sourceLeft;
		private TextView sourceRight;
		private TextView downloadIcon;
		private TextView broadcastIcon;
		private TextView broadcastText;
		private LinearLayout broadcastLayout;
		private LinearLayout downloadLayout;
		private ExpandGridWithLine seriesGrid;
		private LinearLayout seriesList;
		private TextView series1;
		private TextView series2;
		private TextView seriesMore;
		
		private ProgressBar progressBar;
		private TextView textSource;//“来源”标签
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_layout:
			case R.id.poster:
				// Poster and right-area tags have the form "key type". The key is a series id, an
				// item id or, for type 22, "anchor_room_status", and type is the item's type
				// number, as in "123 4".
				if (v.getTag() == null)
					break;
				String type = "";
				
				String tag = (String)v.getTag();
				type = tag.split(" ")[0];
				String realObj = tag.split(" ")[1];
				System.err.println("----------tag:"+tag);
				Intent it;
				// Type "7" takes two chained requests: the music list for the id, then the details
				// of its first entry. That entry becomes a one-song playlist and the player opens.
				// An empty list, a null response or a null detail object ends the chain with no
				// feedback. The return skips the shared startActivity below.
				if (realObj.equals("7")) {
					//打开mp3列表
					ApiClient.getInstance().getMusicList(type, 1, 100, new StringResponseListener(){

						@Override
						public void onResponse(String result) {
							if(result != null) {  
								MusicListObject mlist = (new Gson()).fromJson(result, MusicListObject.class);
								
							    // mp3ID is null when the list is empty; the check below then skips
							    // the second request.
							    final String mp3ID = mlist.musicList.size() > 0 ? mlist.musicList.get(0).music_id : null;//单个mp3
								
								//打开mp3播放界面
								if(mlist.musicList.size() > 0 && !TextUtils.isEmpty(mp3ID)) {
									ApiClient.getInstance().getMusicInfo(mp3ID, new StringResponseListener(){
			
										@Override
										public void onResponse(String result) {
											if(result != null) {  
												//解析mp3具体参数
												MusicDetail detail = new GsonBuilder().create().fromJson(result, MusicDetail.class);
												if (detail != null) {
													List<MusicPlayObject.MusicPlayItem> itemList = new ArrayList<MusicPlayObject.MusicPlayItem>();
													itemList.add(new MusicPlayObject.MusicPlayItem(detail, mp3ID));
													MusicPlayerManager.getInstance().setPlaylist(itemList);//只有1首歌
													
													// 打开新界面
													Intent it = new Intent(getActivity(), MusicPlayerActivity.class);
													it.putExtra("musicid", mp3ID);
													startActivity(it);
												}
											}
										}
									});
								}
							}
						}
						
					});
				
				
					return;
				}
				else if(realObj.equals("8")){
					// Type "8" opens the news reader with the id as news_id.
					it = new Intent(getActivity(), ReadNewsActivity.class);
					it.putExtra("news_id", type);
				}
				else if(realObj.equals("9")){
					
					// Type "9" opens the monitor player with the id as channelid.
					it = new Intent(getActivity(), MonitorPlayActivity.class);
					it.putExtra("channelid", type);
				}else if(realObj.equals("1")){
					// Type "1" opens the TV player with the id as channelid, type 1, action_param
					// 14 and an empty label.
					it = new Intent(getActivity(), VideoView_TV.class);
					
					 it.putExtra("channelid",type);
					 it.putExtra("type", 1);
					 it.putExtra("action_param", 14);

					 it.putExtra("label", "");
				}else if(realObj.equals("4")){
					// Type "4" opens the movie player on the series id with type 3.
					it = new Intent(getActivity(), VideoView_Movie.class);
	                it.putExtra("series_id", type);
	                it.putExtra("type", 3);
	                it.putExtra("action_param", 14);
				}
				else if(realObj.equals("5")){
					// 打开音乐播放，使用当前列表
					 List<MusicPlayObject.MusicPlayItem> songList = new ArrayList<MusicPlayObject.MusicPlayItem>();
					 // Type "5" builds a playlist from every type-5 item in the list on screen, in
					 // list order, then opens the player on the clicked id. Rows of types [5, 4,
					 // 5] give a two-song playlist. The cast works because the adapter's items
					 // list is an ArrayList.
					 ArrayList<SearchProgItem> items = (ArrayList<SearchProgItem>)resultAdapter.items;//当前列表
					 
					 for (int i=0; i<items.size(); i++){
						 SearchProgItem singleitem = items.get(i);
						 if(singleitem.getType() == 5){
							 MusicPlayObject.MusicPlayItem musictmp = new MusicPlayObject.MusicPlayItem(singleitem);
							 songList.add(musictmp);
						 }
					 }
					
					 MusicPlayerManager.getInstance().setPlaylist(songList);
					 
					 it = new Intent(getActivity(), MusicPlayerActivity.class);
					 it.putExtra("musicid", type);
				}else if(realObj.equals("21")){
					// Type "21" opens the subject screen for the id.
					it = new Intent(getActivity(), SubjectInfoActivity.class);
					it.putExtra("id", type);
				}else if (realObj.equals("22")) {
		                // Type "22" needs a logged-in user; without one a login tip is shown and
		                // nothing opens.
		                if (!isLoggedIn()) {
		                    showLoginTip();
		                    return;
		                }
		                if (type.contains("_")) {
		                    String[] idSplit = type.split("_");
		                    // The key must split into exactly three parts, anchor id first and
		                    // room id second (the reverse of their order as extras below), and the
		                    // third must parse as an int. A key without "_" or with a different
		                    // part count opens nothing.
		                    if (idSplit.length == 3) {
		                        String roomId = idSplit[1];
		                        String anchorId = idSplit[0];
		                        int roomStatus = Integer.parseInt(idSplit[2]);// 房间状态
		                        try {
			                        //打开直播界面
									Class<?> clazz = Class.forName("com.melsadex.join.mobile.live.BoDispatchActivity");
			            			Intent liveIntent = new Intent(getContext(), clazz);
			            			liveIntent.putExtra("EXTRA_ACTION_TYPE", 3);
			            			liveIntent.putExtra("EXTRA_ANCHOR_ID", anchorId);
			            			liveIntent.putExtra("EXTRA_ROOM_ID", roomId);
			            			liveIntent.putExtra("EXTRA_ROOM_STATUS", roomStatus);

			            			startActivity(liveIntent);	
								} catch (Exception e) {
									e.printStackTrace();
								}	
		                    }
		                }
		                // Type 22 always returns here, whatever happened above, so the shared
		                // startActivity below is never reached with it unset.
		                return;
		            } else {
						// Any other type, such as "2", opens the movie player in mode 98 on the
						// series id.
						it = new Intent(getActivity(), VideoView_Movie.class);
						it.putExtra("type", 98);
						it.putExtra("series_id", type);
						it.putExtra("action_param", 14);
		            }
				
				 if (realObj.equals("2") ||  realObj.equals("4")){
					 it.putExtra("action_param", 14);
				 }
				 // Reached by every branch above that assigned it: types 8, 9, 1, 4, 5, 21 and the
				 // fallback.
				 startActivity(it);
				break;
			// Episode entries carry "seriesId videoId" from bindSeriesList, and that exact episode
			// opens in mode 98.
			case R.id.series_1:
			case R.id.series_2:
				if(v.getTag() == null)
					break;
				 tag = (String)v.getTag();
				 type = tag.split(" ")[0];//系列id
				 String vodid = tag.split(" ")[1];
				 Intent intent = new Intent(getActivity(), VideoView_Movie.class);
					intent.putExtra("type", 98);
					intent.putExtra("vodid", vodid);
					intent.putExtra("series_id", type);
					intent.putExtra("action_param", 14);
					startActivity(intent);
					break;
			// The more link carries only the series id and opens the download choice with type 5.
			case R.id.series_more:
				if(v.getTag() == null)
					break;
				tag = (String)v.getTag();
				showDownloadOptions(tag, 5);
				break;
			// The download tag is "seriesId marker". Marker "2" (the episode-number grid) requests
			// type 4. Any other marker requests type 8: that covers 8 from the list layout and the
			// item type stored by the movie branch in getView.
			case R.id.download_layout:
				if(v.getTag() == null)
					break;
				tag = (String)v.getTag();
				type = tag.split(" ")[0];
				
					if (tag.split(" ")[1].equals("2")){//电视剧
						showDownloadOptions(type, 4);
					}
					else{//综艺
						showDownloadOptions(type, 8);
					}
				break;
			// Subject rows carry "subject" plus the id, and the seven-letter prefix is cut off, so
			// "subject42" opens subject 42. Any other tag is a plain series id and starts its
			// first video in the movie player.
			case R.id.broadcast_layout:
				if(v.getTag() != null){
					tag = (String)v.getTag();
					if (tag.startsWith("subject")) {
						String id = tag.substring(7);
						Intent intent1 = new Intent(getActivity(), SubjectInfoActivity.class);
						intent1.putExtra("id", id);
						startActivity(intent1);
					}
					else {
						//播放vodid，放第一个视频
						Intent vodIntent = new Intent(getActivity(), VideoView_Movie.class);
			            	 vodIntent.putExtra("type", 98);
			            	 vodIntent.putExtra("series_id",tag);
			            	 vodIntent.putExtra("action_param", 14);
			            	 startActivity(vodIntent);
					}
		            	 
				}
				break;
			}
		}

		
		
		
	}
	
	/**
	 * Inflates a new row on every getView call and never reuses convertView, so each row gets a
	 * new holder and new listeners.
	 */
	private class ResultAdapter extends ArrayAdapter<SearchListObject.SearchProgItem>{
		/**
		 * Copy of the shown items, read by the type "5" click to build a playlist.
		 */
		List<SearchListObject.SearchProgItem> items = new ArrayList<SearchListObject.SearchProgItem>();
		@SuppressWarnings("unchecked")
		public ResultAdapter(Context context, List<SearchProgItem> list) {
			// The ArrayAdapter is built on the given list, and items is then pointed at the same
			// list object.
			super(context, 0, list);
			items.clear();
			items = list;
		}
		//更新resultlist
		public void replaceItems(List<SearchListObject.SearchProgItem> itemList){
			// Clears the adapter data and refills it from itemList, then does the same to items.
			// Both end up holding itemList's elements and not keeping itemList itself, so clearing
			// a group's list in a later showSearchResults call does not change the rows already
			// shown.
			clear();
			addAll(itemList);		
			notifyDataSetChanged();
			items.clear();
			items.addAll(itemList);
		}
		/**
		 * findViewById returns null for ids missing from the chosen layout, and several later
		 * steps check for null on poster, broadcastLayout, downloadLayout and broadcastText before
		 * touching them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchListObject.SearchProgItem item = getItem(position);
			ResultViewHolder holder = new ResultViewHolder();
			View view_ = null;
			System.err.println("------------aaa name isContains:"+item.getName()+"  "+wideTypeIds.contains(item.getContent_type()));
			if (wideTypeIds.contains(item.getContent_type()))
				view_ = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search_result, parent, false);
			else 
				view_ = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search_result2, parent, false);
			holder.seriesId = item.getSeries_id();
			System.err.println("------------aaa series_id:"+item.getSeries_id());
			holder.topSpace = view_.findViewById(R.id.top_space);
			holder.imageLayout = (RelativeLayout)view_.findViewById(R.id.image_layout);
			holder.rightLayout = (RelativeLayout)view_.findViewById(R.id.right_layout);
			holder.hotImage = (ImageView)view_.findViewById(R.id.hot_img);
			holder.poster = (ImageView)view_.findViewById(R.id.poster);
			holder.seriesInfo = (TextView)view_.findViewById(R.id.series_info);
			holder.name = (TextView)view_.findViewById(R.id.name);
			holder.desc = (TextView)view_.findViewById(R.id.desc);
			holder.director = (TextView)view_.findViewById(R.id.director);
			holder.actor = (TextView)view_.findViewById(R.id.actor);
			holder.subjectFlag = (ImageView)view_.findViewById(R.id.subject_flag);
			holder.source = (TextView)view_.findViewById(R.id.source);
			holder.sourceLeft = (TextView)view_.findViewById(R.id.source_left);
			holder.sourceRight = (TextView)view_.findViewById(R.id.source_right);
			holder.downloadIcon = (TextView)view_.findViewById(R.id.icon_download);
			holder.broadcastIcon = (TextView)view_.findViewById(R.id.icon_broadcast);
			holder.broadcastText = (TextView)view_.findViewById(R.id.text_broadcast);
			holder.broadcastLayout = (LinearLayout)view_.findViewById(R.id.broadcast_layout);
			holder.downloadLayout = (LinearLayout)view_.findViewById(R.id.download_layout);
			holder.seriesGrid = (ExpandGridWithLine)view_.findViewById(R.id.series_gridView);
			holder.seriesList = (LinearLayout)view_.findViewById(R.id.series_list);
			holder.series1 = (TextView)view_.findViewById(R.id.series_1);
			holder.series2 = (TextView)view_.findViewById(R.id.series_2);
			holder.seriesMore = (TextView)view_.findViewById(R.id.series_more);
			
			holder.progressBar = (ProgressBar)view_.findViewById(R.id.progress);
			
			holder.textSource = (TextView)view_.findViewById(R.id.text_source);
			view_.setTag(holder);
			
			// Only the first row hides the top spacer, so the gap appears only between rows.
			if (position == 0) {
				holder.topSpace.setVisibility(View.GONE);
			}
			else {
				holder.topSpace.setVisibility(View.VISIBLE);
			}
		
			if (item.getType() == 21) {
				holder.subjectFlag.setVisibility(View.VISIBLE);
			}
			else {
				holder.subjectFlag.setVisibility(View.GONE);
			}
			
			if(holder.poster != null){
				// Types 8, 7, 9, 1, 5, 21 and 22 are keyed by item id; every other type is keyed
				// by series id. These tags feed the dispatch in ResultViewHolder.onClick.
				if (item.getType() == 8 || item.getType() == 7 || item.getType() == 9 || item.getType() == 1 || item.getType() == 5 || item.getType() == 21 || item.getType() == 22){
					if (item.getType() == 22) {
						// A live room key joins creator id, item id and status, so creator 55,
						// room 900 and status 1 give the tag "55_900_1 22".
						String idtagpoint = item.creater_id+"_"+item.getId()+"_"+item.status;//主播id_房间id_状态
						holder.rightLayout.setTag(idtagpoint+" "+item.getType());
						holder.poster.setTag(idtagpoint+" "+item.getType());
					}
					else {
						holder.rightLayout.setTag(item.getId() + " " + item.getType());//新闻、直播、频道、歌、专题
						holder.poster.setTag(item.getId() + " " + item.getType());
					}
				}
					
				else{
					holder.poster.setTag(item.getSeries_id() + " " + item.getType());//series_id
					holder.rightLayout.setTag(item.getSeries_id() + " " + item.getType());//series_id
				}
				System.err.println("-------------aaa tagsssss:"+item.getName()+"  "+holder.poster.getTag());
				holder.rightLayout.setOnClickListener(holder);
				holder.poster.setOnClickListener(holder);
			}
				
			// channelGroupId holds -1000 until showSearchResults sees a group named "频道", so
			// before that no row takes this path. Channel rows use the real-time poster URL and
			// are left unchanged when it is empty.
			if (item.getContent_type() == channelGroupId){
				String logo = item.getPoster_list().getRealtimePostUrl();
				if (!TextUtils.isEmpty(logo))
					ImageLoader.getInstance(getActivity()).displayImage(logo, holder.poster);
			}
			else{
				String pic = "";
				// Poster choice: type 22 takes the large size, wide groups take 160x200 and the
				// rest take 246x138. An empty URL hides the poster view.
				if (item.getType() == 22) {
					pic = item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge);
				}
				else if (wideTypeIds.contains(item.getContent_type()))//在wide列表时，取160*200海报
					pic = item.getPoster_list().getFitPostUrl("160x200");
				else
					pic = item.getPoster_list().getFitPostUrl("246x138");
				if (!TextUtils.isEmpty(pic)) {
				ImageLoader.getInstance(getActivity()).displayImage(pic, holder.poster);
				}
				else {
					holder.poster.setVisibility(View.GONE);
				}
			}
			
			
			
			// The name is shown with each case-insensitive match of the search keyword
			// highlighted.
			holder.name.setText(highlightKeyword(item.getName()));
			
			
			// For wide groups, desc joins year, group name, country and language with "▪" and
			// skips empty parts; firstDot decides whether a separator goes in front. Year "2015",
			// group "电影", empty country and language "英语" give "2015▪电影▪英语".
			if (wideTypeIds.contains(item.getContent_type())){//小分类+导演、主演
				//desc为年份▪分类▪国家▪语言
				
				String desc = "";
				boolean firstDot = true;
				if (!(TextUtils.isEmpty(item.getYear()))){
					desc += item.getYear();
					firstDot = false;
				}
				//取内容对应的分类名称，如电影
				for (ResultGroup type:displayGroups){
					// Matches the item's content type to a shown group to get its name. The
					// combined group's id -100 does not match ordinary content types.
					if (type.getTypeId() == item.getContent_type()){
						desc += (firstDot) ? type.getName2():("▪"+type.getName2());
						firstDot = false;
						break;
					}
				}
				
				if (!(TextUtils.isEmpty(item.getCountry()))){
					desc += (firstDot) ? item.getCountry():("▪"+item.getCountry());
					firstDot = false;
				}
				if (!(TextUtils.isEmpty(item.getLanguage())))
					desc += (firstDot) ? item.getLanguage():("▪"+item.getLanguage());
				holder.desc.setText(desc);
				// Missing director, actors or source are shown as "无".
				if (!(TextUtils.isEmpty(item.getDirector()))) {
				holder.director.setText("导演： "+item.getDirector());
				}
				else {
					holder.director.setText("导演： 无");
				}
				if (!(TextUtils.isEmpty(item.getActors()))) {
				holder.actor.setText("主演： "+item.getActors());
				}
				else{
					holder.actor.setText("主演： 无");
				}
				if (!TextUtils.isEmpty(item.getSource())) {
					IconHelper.getInstance().setIcon(holder.source, item.getSource());
				}
				else {
					holder.source.setText("无");
				}
				ViewStyler.applyIconFont(holder.downloadIcon);
				ViewStyler.applyIconFont(holder.broadcastIcon);
			}
			else {
				holder.desc.setText(item.getDesc());
			}
			
			// TV series rows show the download button and hide the play button, then fetch the
			// episode list. bindSeriesList only runs when the callback gets a non-empty list. The
			// listener captures this row's holder and item, so the reply fills the row it was made
			// for.
			if (tvSeriesGroupId == item.getContent_type()) {//电视剧
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.broadcastLayout.setVisibility(View.GONE);
				seriesLoadListener = new SeriesLoadListener() {
					
					@Override
					public void onSeriesLoaded(List<SeriesInfoListObject.SeriesInfoListItem> list) {
						if (list == null || list.size() == 0)
							return;
						bindSeriesList(holder, list, item.getSeries_id());
					}
				};
				loadSeries(item.getSeries_id(), seriesLoadListener);
			} else if (varietyGroupId == item.getContent_type()) {//综艺
				// Variety rows use the same layout and request. In both branches the new listener
				// replaces the seriesLoadListener field, but each request keeps its own listener
				// through the loadSeries parameter.
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.broadcastLayout.setVisibility(View.GONE);
				seriesLoadListener = new SeriesLoadListener() {
					
					@Override
					public void onSeriesLoaded(List<SeriesInfoListObject.SeriesInfoListItem> list) {
						if (list == null || list.size() == 0)
							holder.seriesList.setVisibility(View.GONE);
						else
							bindSeriesList(holder, list, item.getSeries_id());
					}
				};
				loadSeries(item.getSeries_id(), seriesLoadListener);
			} else if (movieGroupId == item.getContent_type()) {//电影
				  // Movie rows show both buttons and no episodes. The download tag is "seriesId
				  // type" and the play tag is the bare series id, which onClick treats as "start
				  // the first video".
				  holder.broadcastLayout.setVisibility(View.VISIBLE);
				  holder.downloadLayout.setVisibility(View.VISIBLE);
				  holder.seriesGrid.setVisibility(View.GONE);
				  holder.seriesList.setVisibility(View.GONE);
				  holder.downloadLayout.setTag(item.getSeries_id() + " " + item.getType());
				  holder.downloadLayout.setOnClickListener(holder);
				  holder.broadcastLayout.setTag(item.getSeries_id());
				  holder.broadcastLayout.setOnClickListener(holder);
				} 
			else {
				// Rows of any other group show their source icon on the right, or "无" when the
				// source is empty.
				if (!TextUtils.isEmpty(item.getSource())) {
					System.err.println("-----------aaa source:"+item.getSource());
					IconHelper.getInstance().setIcon(holder.sourceRight, item.getSource());
				}
				else {
					holder.sourceRight.setText("无");
				}
			}
			
			
				// Sets the default label before the subject branch below replaces it for type 21.
				if (holder.broadcastText != null)
					holder.broadcastText.setText("播放");

			
			// Subject rows turn the play button into an "open subject" button tagged with
			// "subject" and the id. They show the abstract as desc, hide director, actor and
			// source, and fetch the video count into seriesInfo asynchronously.
			if (item.getType() == 21 && holder.broadcastLayout != null && holder.downloadLayout != null){//专题
				holder.broadcastLayout.setVisibility(View.VISIBLE);
				holder.downloadLayout.setVisibility(View.GONE);
				holder.broadcastIcon.setVisibility(View.GONE);
				holder.broadcastText.setText("打开专题");
				holder.broadcastLayout.setTag("subject"+item.getId());
				holder.broadcastLayout.setOnClickListener(holder);
				holder.desc.setText(""+item.getAbstract_Introduction());
				holder.director.setVisibility(View.INVISIBLE);
				holder.actor.setVisibility(View.INVISIBLE);
				holder.source.setVisibility(View.INVISIBLE);
				holder.textSource.setVisibility(View.INVISIBLE);
				loadSubjectCount(item.getId(), holder.seriesInfo);
			}
				
			// Live channel rows hide both source views and show how far the first pf_info program
			// has run; desc shows that program's name or a fallback text.
			if (item.getType() == 1){
				holder.sourceLeft.setVisibility(View.GONE);
				holder.sourceRight.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);//进度条
				holder.progressBar.setProgress(getProgressPercent(item));
				//节目名称
				if (item.getPf_info().size() > 0)
					holder.desc.setText(item.getPf_info().get(0).getName());
				else
					holder.desc.setText("暂无节目信息");
			}
			// Type 2 rows get an episode, score or duration line from buildSubtitle.
			if (item.getType() == 2){
				
				holder.seriesInfo.setText(buildSubtitle(item));
				holder.seriesInfo.setVisibility(View.VISIBLE);
			}
			
			// Type 4 rows show the latest episode with the update_to_latest format string.
			if (item.getType() == 4){
				holder.seriesInfo.setText(String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
				holder.seriesInfo.setVisibility(View.VISIBLE);
			}
			
			if (item.getType() == 9)
			{	
				holder.sourceLeft.setVisibility(View.GONE);
				holder.sourceRight.setVisibility(View.GONE);
			}
			// The play button gets the filled accent background and the download button the
			// lighter one; both come from createBackground.
			if (holder.broadcastLayout != null)
				holder.broadcastLayout.setBackgroundDrawable(createBackground(true));
			if (holder.downloadLayout != null)
				holder.downloadLayout.setBackgroundDrawable(createBackground(false));
			return view_;
		}
		
		/**
		 * The length of the first entry's series_idx decides the form. An 8-character index gives
		 * a text list with up to two entries and a more link; a shorter one gives a grid of
		 * episode numbers; a longer one leaves the row unchanged.
		 */
		public void bindSeriesList(final ResultViewHolder holder,List<SeriesInfoListObject.SeriesInfoListItem> list, String series_id) {
			if (list == null && list.size() == 0)
				return;
			if (list.get(0).getSeries_idx().length() == 8) {//列表
				//显示列表
				holder.seriesGrid.setVisibility(View.GONE);
				holder.seriesList.setVisibility(View.VISIBLE);
				holder.series1.setText(list.get(0).getShowEvent_idx()+" "+list.get(0).getVideo_name());
				holder.series1.setVisibility(View.VISIBLE);
				holder.series1.setTag(series_id+" "+list.get(0).getVideo_id());
				holder.series1.setOnClickListener(holder);
				// The second entry appears only with at least two items, and the more link only
				// with at least three.
				if (list.size() >= 2) {
				holder.series2.setText(list.get(1).getShowEvent_idx()+" "+list.get(1).getVideo_name());
				holder.series2.setVisibility(View.VISIBLE);
				holder.series2.setTag(series_id+" "+list.get(1).getVideo_id());
				holder.series2.setOnClickListener(holder);
				}
				else {
					holder.series2.setVisibility(View.GONE);
				}
				if (list.size() >= 3) {
					holder.seriesMore.setVisibility(View.VISIBLE);
					holder.seriesMore.setTag(series_id);
					holder.seriesMore.setOnClickListener(holder);
				}
				else{
					holder.seriesMore.setVisibility(View.GONE);
				}
				// Marker 8 makes the download click ask for type 8.
				holder.downloadLayout.setTag(series_id + " " + 8);//用8标记下载列表非电视剧
				holder.downloadLayout.setOnClickListener(holder);
			}
			else if (list.get(0).getSeries_idx().length() < 8){//集数
				//显示集数,10个以内全部显示,10个以上取前4，“...”，末5个
				holder.seriesGrid.setVisibility(View.VISIBLE);
				// Up to ten episodes are shown in full. With more, the grid gets the first four, a
				// null cell and the last five, so 24 episodes show 1 to 4, "…", then 20 to 24.
				// SeriesAdapter draws the null cell as "…".
				holder.seriesList.setVisibility(View.GONE);
				if (list.size() > 10) {
					List<SeriesInfoListObject.SeriesInfoListItem> listItems = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
					listItems.addAll((list.subList(0, 4)));//取前4个
					listItems.add(null);//给...空位留个位置
					listItems.addAll(list.subList(list.size()-5, list.size()));//取最后5个
					holder.seriesGrid.setAdapter(new SeriesAdapter(getActivity(), listItems, series_id));
				}
				else {
					holder.seriesGrid.setAdapter(new SeriesAdapter(getActivity(), list, series_id));
				}
				// Marker 2 makes the download click ask for type 4.
				holder.downloadLayout.setTag(series_id + " " + 2);//用2标记下载列表为电视剧
				holder.downloadLayout.setOnClickListener(holder);
			}
		}
		/**
		 * Rounded rectangle with a corner radius of 6 px; true gives the fixed accent color and
		 * false the bg_readnews color.
		 */
		public GradientDrawable createBackground(boolean show){
			GradientDrawable dd = new GradientDrawable();
			dd.setShape(GradientDrawable.RECTANGLE);
			if (show){
				dd.setColor(Color.parseColor("#F28300"));
			}
			else{
				dd.setColor(getResources().getColor(R.color.bg_readnews));
			}
			dd.setCornerRadius(6);
			return dd;
		}
		/**
		 * Checks run in this order: subjects get an empty string, multi-episode items get an
		 * episode line, items whose content type matches both configured types get a score, and
		 * everything else gets a duration.
		 */
		public String buildSubtitle(SearchListObject.SearchProgItem item)
		{
			//专题
			if (item.getType() == 21) {
				return "";
			}
			if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx()))
			{
				
				// A current index equal to the total gives the total_series text. An 8-character
				// index shows characters 4–5 and 6–7 of the display index joined by "-", so
				// "20160312" gives "03-12". Anything else gives the update_to_latest text.
				if (item.getCurrent_idx().equals(""+item.getSeries_total()))
		    		return (String.format(getResources().getString(R.string.total_series), item.getShowCurrent_idx()));
				else if (item.getCurrent_idx() != null && item.getCurrent_idx().length() == 8){
					return (item.getShowCurrent_idx().substring(4, 6)+"-"+item.getShowCurrent_idx().substring(6)); 
				}
		    	else 
		    		return (String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
		    }
		    else if ((item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()) && 
		    		(item.getContent_type() == MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type()))
		    {
		    	// The score is divided by 10, so 85 is shown as "8.5".
		    	return (""+(item.getScore()/10.0f));
		    }
		    else
		    {
		    	// Durations under 3600 seconds use minutes and seconds; longer ones add hours.
		    	if (item.getDuration() < 3600)
		    	{
		    		return TimeUtil.formatMinSecWrapped(item.getDuration());
		    	}
		    	else
		    	{
		    		return TimeUtil.formatHourMinSec(item.getDuration());
		    	}
		    }
		}
		/**
		 * Percent of the first pf_info program that has elapsed, using its start and end times
		 * parsed as longs and the current time in seconds. Start 1000, end 4600 and now 2800 give
		 * 1800*100/3600 = 50. Without pf_info entries the result is 0.
		 */
		public int getProgressPercent(SearchListObject.SearchProgItem item)
		{
			if (item.getPf_info() == null || item.getPf_info().size() == 0)
				return 0;
			long total = (Long.valueOf(item.getPf_info().get(0).getEnd_time()) - Long.valueOf(item.getPf_info().get(0).getStart_time()));
			long val = TimeUtil.currentTimeSeconds() - Long.valueOf(item.getPf_info().get(0).getStart_time());
		
			return (int)((val * 100)/total);	
		}

	}
	/**
	 * Reassigned by each TV series or variety row in getView.
	 */
	private SeriesLoadListener seriesLoadListener;

	/**
	 * Grid cells for episode numbers. A null item is the "…" gap cell; clicking it opens the
	 * series without a vodid, while a real cell adds its video id.
	 */
	private class SeriesAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		private String seriesId;
		public SeriesAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list, String seriesId) {
			super(context, 0, list);
			this.seriesId = seriesId;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view_ = LayoutInflater.from(getActivity()).inflate(R.layout.search_series_item2, parent, false);
			TextView tx = (TextView)view_.findViewById(R.id.series_idx);
			SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			if (item == null)
				tx.setText("…");
			else
				tx.setText(item.getSeries_idx());
			// The tag holds the item, or null for the gap cell, so the click handler can read it
			// without the adapter position.
			view_.setTag(item);
			view_.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem)v.getTag();
					Intent intent = new Intent(getActivity(), VideoView_Movie.class);
					intent.putExtra("type", 98);
					intent.putExtra("series_id", seriesId);
                	if (item != null) {
                		intent.putExtra("vodid",item.getVideo_id());
                	}
                		
                	startActivity(intent);
				}
			});
			return view_;
		}		
	}

	//请求集数
	public interface SeriesLoadListener{
		/**
		 * Called by loadSeries only with a non-empty episode list.
		 */
		void onSeriesLoaded(List<SeriesInfoListObject.SeriesInfoListItem> list);
	}
	
	//先请求分集，后请求分集详情，选择码率下载
	public void showDownloadOptions(final String seriesId, final int type) {

		
		// Requests the series' episodes, then the video details of the first episode to get its
		// rate list, then shows RatePopupWindow below emptyView with the given type and the
		// episode list. An empty list or one whose first episode has no video id stops silently; a
		// null response at either step shows a toast.
		ApiClient.getInstance().getSeriesList(seriesId, 1, 300, new StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if(result != null) {  
	        		
					SeriesInfoListObject seriesInfoListObject = new GsonBuilder().create().fromJson(result, SeriesInfoListObject.class);
	            	if(seriesInfoListObject != null && seriesInfoListObject.getVideo_list() != null && seriesInfoListObject.getVideo_list().size() > 0 && seriesInfoListObject.getVideo_list().get(0).getVideo_id() != null)
	            	{
	            		final SeriesInfoListObject object = seriesInfoListObject;
						ApiClient.getInstance().getVideoInfo(seriesInfoListObject.getVideo_list().get(0).getVideo_id(), new StringResponseListener() {

							@Override
							public void onResponse(String result) {
								System.err.println("------media/video/get_info:"+result);
								if(result != null) {  
									// A popup that is already open makes the second reply return
									// at once, so only one popup shows at a time.
									if (RatePopupWindow.isPopupShowing())
										return;
							 		VideoDetail videoDetail = new GsonBuilder().create().fromJson(result, VideoDetail.class);
							 		new RatePopupWindow(getActivity(), videoDetail.getRate_list(), null, type, object, seriesId).showAsDropDown(getActivity().findViewById(R.id.emptyView));
                        		}
								else{
									ToastUtils.show(getActivity(), "获取下载列表失败");
								}
							}
						});
	            	}
				}	
				else {
					ToastUtils.show(getActivity(), "获取剧集失败");
				}
			}
		});
	}
	
	/**
	 * The listener is called only when the response parses to a non-empty episode list; a null
	 * response or an empty list produces no callback.
	 */
	public void loadSeries(final String seriesId, final SeriesLoadListener listener) {
		
		ApiClient.getInstance().getSeriesList(seriesId, 1, 500, new StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if (result != null) {
					System.out.println("getdata: " + result);
					SeriesInfoListObject seriesInfoListObject = new GsonBuilder().create().fromJson(result, SeriesInfoListObject.class);
					List<SeriesInfoListItem> list = seriesInfoListObject.getVideo_list();
					if (list != null && list.size() > 0) {
						listener.onSeriesLoaded(list);
					}
				}
			}
		});
	}
	/**
	 * Builds one group per child of the current type, after the combined group with id -100, and
	 * appends their content types to allTypeIds in the same order. With no current type or no
	 * children, groups stays null and showSearchResults later creates just the combined group.
	 */
	public void initTypeGroups() {
		
		TypeChildren type = MobileApplication.instance.currentType;
		if (type != null && type.getChildren().size() > 0) {
			
			groups = new ArrayList<ResultGroup>();
			groups.add(new ResultGroup("全部", -100, 0, new ArrayList<SearchListObject.SearchProgItem>()));
			allTypeIds.add(-100);
			for (TypeChildren childrenType : type.getChildren()) {
				ResultGroup rgp = new ResultGroup(childrenType.getName(), childrenType.getProgram_property().getContent_type(), 0, new ArrayList<SearchListObject.SearchProgItem>());
				groups.add(rgp);
				allTypeIds.add(childrenType.getProgram_property().getContent_type());
			}
			return;
		}
		
	}
	/**
	 * Group names shown with the wide row layout: TV series, variety and movie.
	 */
	private ArrayList<String> categoryNames = new ArrayList<String>() {
		{
			add("电视剧");
			add("综艺");
			add("电影");
		}
	};
	/**
	 * These ids start negative and are replaced in showSearchResults when a shown group has the
	 * matching name; getView compares content types against them.
	 */
	private int channelGroupId = -1000;
	private int tvSeriesGroupId = -1001;
	private int varietyGroupId = -1002;
	private int movieGroupId = -1003;
	/**
	 * A named tab group with its content type id, the item count found for it and the items
	 * themselves.
	 */
	private static class ResultGroup {
		public String name;//类型名
		public int typeId;//类型id
		/**
		 * Reset to 0 on each search; only groups that end with a count above 0 become tabs.
		 */
		public int count;//项目数
		public List<SearchListObject.SearchProgItem> items;
		public ResultGroup(String name, int typeId, int count, List<SearchListObject.SearchProgItem> items) {
			this.name = name;
			this.typeId = typeId;
			this.count = count;
			this.items = items;
		}
		public String getName2(){
			return name;
		}
		
		public int getTypeId(){
			return typeId;
		}
		public List<SearchListObject.SearchProgItem> getItems(){
			return items;
		}
		public void setItems(List<SearchListObject.SearchProgItem> itemList){
			items = itemList;
		}
		public void increaseCount() {
			this.count ++;
		}
	}
	/**
	 * Uses the groups from initTypeGroups or, if none exist, creates a lone combined group. It
	 * places each result in the group of its content type, builds the tab list and notes which
	 * groups are wide or special, then draws the tabs and fills the list for selectedTabId.
	 */
	public void showSearchResults(List<SearchListObject.SearchProgItem> list) {
		if (groups == null) {
			groups = new ArrayList<ResultGroup>();
			groups.add(new ResultGroup("全部", -100, 0, new ArrayList<SearchListObject.SearchProgItem>()));
			allTypeIds.add(-100);
		}
		// The groups are reused across searches, so counts and lists are cleared before the new
		// items are placed.
		displayGroups.clear();
		displayGroups.add(new ResultGroup(groups.get(0).name, groups.get(0).typeId, list.size(), list));
		for (ResultGroup group:groups){
			group.count = 0;//清空之前list
			group.items.clear();
		}
		// The combined group in groups gets the whole list but keeps a count of 0 unless an item's
		// content type is -100, so the new combined group at displayGroups position 0 is normally
		// the only one shown.
		groups.get(0).setItems(list);
        //从allGroup中取合适的tab
		for (int i=0;i < list.size(); i++){
			// Results go to the group whose type matches their content type. With groups
			// [combined, A, B] and content types [A, B, A], A gets 2 items and B gets 1; items
			// with no matching group appear only in the combined tab.
			SearchListObject.SearchProgItem pp = list.get(i);
			int index = allTypeIds.indexOf(pp.getContent_type());
			if (-1 != index){
				groups.get(index).increaseCount();
				groups.get(index).items.add(pp);
			}
		}
		
		for (ResultGroup group:groups){
			if (group.count > 0){
				displayGroups.add(group);
				String name = group.getName2();
				System.err.println("-----------aaa name size:"+name+"  "+group.getTypeId()+"  "+group.count);
				// Names in categoryNames mark their type as wide; every other shown group is added
				// to otherTypeIds.
				if (categoryNames.contains(name))
					wideTypeIds.add(group.getTypeId());
				else
					otherTypeIds.add(group.getTypeId());
				// Group names set the ids that getView uses for channel, movie, TV series and
				// variety rows.
				if (name.equals("频道")){
					channelGroupId = group.getTypeId();
				} else if (name.equals("电影")) {
					movieGroupId = group.getTypeId();
				} else if (name.equals("电视剧")) {
					tvSeriesGroupId = group.getTypeId();
				} else if (name.equals("综艺")) {
					varietyGroupId = group.getTypeId();
				}
			}
		}
		//添加标签，显示选中标签的内容
		if (displayGroups != null && displayGroups.size() > 0){
			showTypeTabs(horizontalLayout, displayGroups);
			if (resultAdapter == null)
				resultAdapter = new ResultAdapter(getActivity(), new ArrayList<SearchListObject.SearchProgItem>());
			resultAdapter.replaceItems(displayGroups.get(selectedTabId).getItems());
			resultList.setAdapter(resultAdapter);
			typeLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.VISIBLE);
			filterIcon.setVisibility(View.VISIBLE);
		}
	}
	
	//取专题下视频的数量
	private void loadSubjectCount(String subjectId, final TextView textView) {
		// Only ids made of digits are requested, because the id is sent as a number.
		if(TextUtils.isEmpty(subjectId) || !TextUtils.isDigitsOnly(subjectId) || textView == null){
			return;
		}
		// Posts {accesstoken, subjectid} as JSON to the subject info endpoint. On ret 0 the target
		// text view shows the subject_num value followed by "个视频".
		String url = AppConfig.slaveServerUrl + "subject/get_info";
		JSONObject body = new JSONObject();
		HttpRequester requester = new HttpRequester();
		StringEntity entity = null;
		try {
			body.put("accesstoken", AppConfig.accessToken);
			body.put("subjectid", Long.parseLong(subjectId));
			entity = new StringEntity(body.toString(), "UTF-8");
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		HttpResponseListener listener = new HttpResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					Log.i(logTag, "subjectinfo:  " + result);
					Gson gson = new Gson();
					
					SubjectInfo subjectInfo = gson.fromJson(result, SubjectInfo.class);
					if (subjectInfo != null && subjectInfo.getRet() == 0) {
						
						textView.setText(subjectInfo.subject_num + "个视频");
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				super.onSuccess(result);
			}
		};
		requester.post(MobileApplication.instance, url, entity, "text/html", listener);
	}
	//显示分类标签
	@SuppressLint("ResourceAsColor")
	public void showTypeTabs(View parent, List<ResultGroup> list){
		// Tabs are rebuilt from scratch, and each tab's id is its list position, which
		// tabClickListener and selectedTabId rely on.
		horizontalLayout.removeAllViews();
		for (int i=0; i<list.size(); i++){
			BaseLineTextView b = new BaseLineTextView(getActivity(), list.get(i).getName2());
			if (i == selectedTabId)
				b.setColor(AppConfig.themeColorRes, AppConfig.themeColorRes);
			else
				b.setColor(R.color.black, R.color.white);
			b.setId(i);
			b.setOnClickListener(tabClickListener);
			horizontalLayout.addView(b);
		}
	}
	
	/**
	 * Adds a divider, the sort row, a divider, the duration row, a divider and the date row, then
	 * an 8dp gray spacer. The method ends by starting the keyword search.
	 */
	private void initFilters() {

		if (conditionLayout == null)
			return;
		conditionLayout.addView(createDivider(false));
		addFilterRow(conditionLayout, sortOptions);
		conditionLayout.addView(createDivider(true));
		addFilterRow(conditionLayout, durationOptions);
		conditionLayout.addView(createDivider(true));
		addFilterRow(conditionLayout, dateOptions);
		// 添加空行分隔
		View view = new View(getActivity());
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int)AppConfig.dpToPx(8)));
		view.setBackgroundColor(Color.parseColor("#EEEEEE"));
		conditionLayout.addView(view);
		//查询关键词
		searchByKeyword(keyword);
	}

	/**
	 * Each row is a horizontally scrolling strip whose inner layout takes the row type as its id,
	 * so filterClickListener can find it. The first option is created selected and framed.
	 */
	private void addFilterRow(LinearLayout parent, ArrayList<FilterOption> list) {
		if (list == null || list.size() == 0)
			return;
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutp.gravity = Gravity.CENTER_VERTICAL;
		HorizontalScrollView parentView = (HorizontalScrollView) LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_horizontal_view, parent, false);
		LinearLayout child = (LinearLayout) parentView.findViewById(R.id.horozontal_layout);
		child.setId(list.get(0).type);
		for (int i = 0; i < list.size(); i++) {
			if (i== 0)
				child.addView(createFilterItem(list.get(i), true, true));
			else 
				child.addView(createFilterItem(list.get(i), false, false));
		}
		parent.addView(parentView, layoutp);
	}

	//分割线
	private View createDivider(boolean wrap) {
		// The wrap argument does not affect the result: every divider is a full-width 1dp line in
		// the bg_readnews color.
		View line = new View(conditionLayout.getContext());
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(1));

		line.setLayoutParams(lps);
		line.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
		return line;
	}

	/**
	 * The option view gets id type*10+index and the FilterOption as its tag, so "一周" gets id 32.
	 * Unframed options come back as a bare TextView. Framed ones sit centered in a 75dp-wide
	 * LinearLayout with the bordered background.
	 */
	private View createFilterItem(FilterOption option, boolean select, boolean frame) {
		ActionBar.LayoutParams slp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		slp.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout ll = new LinearLayout(getActivity()); // 让文字框居中
		TextView tx = new TextView(getActivity());
		tx.setLayoutParams(slp);
		tx.setPadding((int) AppConfig.dpToPx(10),
				(int) AppConfig.dpToPx(3),
				(int) AppConfig.dpToPx(10),
				(int) AppConfig.dpToPx(3));

		tx.setText(option.text);
		tx.setTag(option);
		tx.setId(option.type*10+option.index);
		tx.setTextSize(16);
		tx.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
		if (select)
			tx.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		tx.setOnClickListener(filterClickListener);
		// 不带边框时不加到ll中
		if (!frame)
			return tx;
		LinearLayout.LayoutParams ssll = new LinearLayout.LayoutParams((int)AppConfig.dpToPx(75),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(ssll);
		ll.addView(tx);
		ll.setGravity(Gravity.CENTER);
		//设置边框的背景
		tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_filter));
		((GradientDrawable) tx.getBackground()).setStroke((int)AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
		return ll;
	}

	//名称中与关键词相同（忽略大小写）的部分高亮显示
	private CharSequence highlightKeyword(String name) {
		// A window as long as the keyword slides over the name. A matching window is highlighted
		// as a whole and skipped; otherwise only its first character is added as plain text. If
		// the name is shorter than the keyword or the keyword is empty, the whole name is plain.
		String html = "";
		if (!TextUtils.isEmpty(keyword) && name.length() >= keyword.length()) {
			for (int i = 0; i < name.length() - keyword.length() + 1; i++) {
				String part = name.subSequence(i, keyword.length() + i).toString();
				if (!part.equals(keyword) && !isSameIgnoreCase(keyword, part)) {
					html = html + "<font  color='#000000'>" + name.substring(i, i + 1) + "</font>";
				} else {
					html = html + "<font  color='#F28300'>" + part + "</font>";
					// Moves i to the last character of the match so the loop's i++ continues right
					// after it.
					i += keyword.length() - 1;
				}
				// At the last window start, the characters not yet added are appended and the loop
				// ends. Keyword "ab" on "xaby" gives "x" plain, "ab" highlighted at i=1, then i
				// reaches 2 and the tail "y" is added.
				if (i >= name.length() - keyword.length()) {
					i++;
					html = html + "<font  color='#000000'>" + name.substring(i, name.length()) + "</font>";
					break;
				}
			}
			return Html.fromHtml(html);
		}
		return Html.fromHtml("<font  color='#000000'>" + name + "</font>");
	}

	/**
	 * True when the upper-case forms are equal, so "Ab" matches "aB".
	 */
	public boolean isSameIgnoreCase(String keyword, String part) {
		return part.toUpperCase().equals(keyword.toUpperCase()) || part.toLowerCase().equals(keyword.toUpperCase());
	}
	
	@Override
	public void onResume() {
		Log.i(logTag, "-------------onResume");
		super.onResume();

	}
	// 查询关键词相关的ＶＯＤ和ＬＩＶＥ，以及包含的视频
		public void searchByKeyword(final String keyword) {
			// An empty keyword returns before any request, so the loading view stays visible.
			System.err.println("----------keyword:"+keyword);
			if(TextUtils.isEmpty(keyword)){
				return;
			}
			ApiClient
					.getInstance()
					.search(keyword, ""+MobileApplication.instance.currentType.getId(), 1, 200,
							new StringResponseListener() {

								@Override
								public void onResponse(String result) {
									if (result != null) {
										System.err.println("----search_by_keyword:"+result);
										SearchListObject sObj = JsonUtil.fromJson(result,
												SearchListObject.class);
										
										List<SearchProgItem> mlist = new ArrayList<SearchProgItem>();
										
										if(sObj != null && sObj.getList() != null && sObj.getList().size() > 0){
											for(SearchProgItem sProgItem : sObj.getList()){
												// Items of type 3 are left out of the results.
												if(sProgItem.getType() != 3){
													mlist.add(sProgItem);	
												}
											}	
										}
										
										// The loading view is hidden only after a non-null
										// response, so a null response leaves it showing.
										loadingView.setHide();
										// No usable results records a search action with "0" and
										// shows the no-data image; otherwise the results go to
										// showSearchResults.
										if (mlist.size() <= 0){
											UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", "");
											noDataView.setVisibility(View.VISIBLE);
										}else {
											noDataView.setVisibility(View.GONE);
											showSearchResults(mlist);
										}
									}
								}
							});

		}
}
