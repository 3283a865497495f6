/*
 * Runs a search screen with three views: a home list of saved-keyword tags and hot picks, a live
 * suggestion list that fills as the user types, and a result fragment placed in a frame holder
 * once a query is committed by Enter, a tag, a suggestion or voice. Typing calls doSearch through
 * the text watcher. Committing a query swaps in the fragment, hides the other views and may save
 * the keyword to the database. The visibility of resultList, resultHolder, noDataView and
 * recommendList is shared state that onResume, onBackPressed and the network callbacks read to
 * decide what to show. Code that sets the input text itself must wrap the call in suppressWatcher
 * so it does not start a suggestion search.
 */
package com.melsadex.join.homed.mobile.search;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.database.SearchHistory;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.widget.AlertDialog;
import com.melsadex.join.homed.mobile.widget.AutoTagView;
import com.melsadex.join.homed.mobile.widget.GraphicVoiceInterface;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.DialogUtil;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/activity/search")
public class SearchActivity_2 extends BasePageIndicatorActivity {

	/**
	 * The simple name of the runtime class, used as the tag for every log call in this activity.
	 */
	String logTag = this.getClass().getSimpleName();
	/**
	 * Both are read from intent extras in onCreate. The label is sent to the search API as its
	 * type, and "0" is used when the extra is absent.
	 */
	private String hint,label;
	/**
	 * The last non-empty query sent by doSearch. onResume repeats it when the suggestion list or
	 * the no-data view was showing.
	 */
	private String lastQuery;
	
	/**
	 * represents one search history keyword
	 *
	 */
	public class HistoryItem {

		private int position; // index number of this item starting at 1
		private String text; // search history text

		public HistoryItem(int position, String text) {
			this.position = position;
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Rebuilt on each buildHistoryTags call from historyList, then handed to tagView.setTags.
	 */
	ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>(); // search
																		// history
																		// entries

	TextView voiceButton;
	ListView resultList;
	/**
	 * Hosts concatAdapter, which stacks the history header, the tag view, the hot header, the
	 * three-column grid and the rank list.
	 */
	HFreeListView recommendList;
	EditText searchInput;
	TextView cancelButton;
	TextView deleteButton;
	ImageView noDataView;
	TextView searchIcon;
	Dialog loadingDialog;
	GifView loadingView;
	GraphicVoiceInterface voiceInterface;
	AutoTagView tagView;
	/**
	 * Holds SearchResultFragment_2. When it is visible, the screen is in the committed-result
	 * state.
	 */
	FrameLayout resultHolder;

	/**
	 * Replaced by each refreshHome call. The recommendation callbacks compare against this
	 * reference to drop replies meant for an older adapter.
	 */
	HeaderListAdapter concatAdapter;
	RankListAdapter listAdapter;
	RecommendGridAdapter gridAdapter;

	/**
	 * The alert shown when voice input returns no text. Its confirm button retries listening and
	 * its cancel button returns to the screen.
	 */
	AlertDialog.AlertConfig dialogInfo = new AlertDialog.AlertConfig("未识别到相关内容", "返回", "再试一次");
	AlertDialog alertDialog;
	List<SearchHistory> historyList = new ArrayList<SearchHistory>(); // search history entry list
	/**
	 * True while code sets the input text itself. It stops afterTextChanged from running a
	 * suggestion search for that text.
	 */
	boolean suppressWatcher = false;

	/**
	 * Confirm disables the voice button while a new listening attempt runs. Cancel enables it
	 * again.
	 */
	AlertDialog.AlertCallback dialogCallback = new AlertDialog.AlertCallback() {

		@Override
		public void onConfirm() {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			voiceButton.setClickable(false);
			// The watcher is detached so clearing the text does not fire its empty-text branch,
			// which would switch the views back to home. It is attached again straight after.
			searchInput.removeTextChangedListener(textWatcher);
			searchInput.setText("");
			searchInput.addTextChangedListener(textWatcher);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
			startVoiceInput();
		}

		@Override
		public void onCancel() {
			if (alertDialog != null)
				alertDialog.dismiss();
            searchInput.clearFocus();
			voiceButton.setClickable(true);
		}
	};
	/**
	 * Drives the suggestion flow: every edit either starts doSearch or restores the home view, and
	 * then updates the voice or clear icon.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text that was not set by code starts a search. Otherwise the result views
			// are hidden and recommendations shown. A suppressed non-empty text therefore also
			// hides resultHolder, so any caller that sets text must set its own visibility after
			// setText.
			if (!suppressWatcher && !TextUtils.isEmpty(s.toString())) {
				doSearch(s.toString());
			} else {
				// get back to voice input    
				if (TextUtils.isEmpty(s.toString()))
					searchIcon.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				resultHolder.setVisibility(View.GONE);
				if (recommendList != null)
					recommendList.setVisibility(View.VISIBLE);
			}
			// set the button icon
			if (voiceButton != null) {
				// The button shows the voice glyph when the text is empty and the clear glyph
				// otherwise. clickListener compares this label to pick its action.
				if (TextUtils.isEmpty(s.toString())) 
					voiceButton.setText(getResources().getString(R.string.icon_voice)); 
				else 
				voiceButton.setText(getResources().getString(R.string.icon_clear));
			}
		}
	};
	
	/**
	 * One handler for the delete, cancel and voice/clear buttons, chosen by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.delete: {
				// Clears all stored history, drops the current tags and rebuilds home. With a
				// count of 0, buildHistoryTags adds no history section.
				dbHelper.getInstance(MobileApplication.instance).clearSearch(); 
				tagView.removeAllViews(); 
				refreshHome();  
				break;
			}
			case R.id.cancel: {
				onBackPressed();
				break;
			}
			case R.id.icon_voice: {  
				// The button's current label decides the action: the voice glyph starts listening,
				// anything else clears the input.
				if (voiceButton.getText().equals(getResources().getString(R.string.icon_voice))) {
					startVoiceInput();
				} else { 
					// Clearing fires the watcher's empty branch, which brings back the home view.
					searchInput.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
					voiceButton.setText(getResources().getString(R.string.icon_voice)); 
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(logTag, "---------------oncreate");
		super.onCreate(savedInstanceState);
		// Initializes the iFlytek speech SDK before the layout is set, so voiceInterface can
		// listen later.
		SpeechUtility.createUtility(SearchActivity_2.this, "appid=YOUR_APP_ID");
		setContentView(R.layout.activity_search_2);
		hint = getIntent().getStringExtra("hint");
		// The extra key is spelled "lable" here, so a sender must use that exact key.
		label = getIntent().getStringExtra("lable");
		initViews();
	}

	@Override
	protected void onResume() {
		Log.i(logTag, "------------onresume");
		super.onResume(); 
		if(resultList.getVisibility() == View.VISIBLE || noDataView.getVisibility() == View.VISIBLE){
			 if (loadingDialog != null) {
		          loadingDialog.show();
		        }
			doSearch(lastQuery);
		}else if(resultHolder.getVisibility() == View.VISIBLE){
			if (resultList != null) {
				resultList.setVisibility(View.GONE);
			}
			if (recommendList != null) {
				recommendList.setVisibility(View.GONE);
			}
		}else{ 
	        if (loadingDialog != null) {
	          loadingDialog.show();
	        }
			refreshHome();
		}
	}

	/**
	 * Looks up views and wires listeners. It hides the voice overlay, result holder and
	 * recommendation list, and shows the loading dialog until a network reply dismisses it.
	 */
	private void initViews() {
		loadingView = (GifView) findViewById(R.id.loadingview);
		loadingView.setVisibility(View.GONE);
		loadingDialog = DialogUtil.createLoadingDialog(SearchActivity_2.this);
		if (loadingDialog != null) {
			loadingDialog.show();
		}  
		voiceButton = (TextView) findViewById(R.id.icon_voice);
		if (voiceButton != null) {
			ViewStyler.applyIconFont(voiceButton); 
			voiceButton.setOnClickListener(clickListener);
		}
		
		searchIcon = (TextView) findViewById(R.id.icon_search);  
		ViewStyler.applyIconFont(searchIcon);
		
		cancelButton = (TextView) findViewById(R.id.cancel); 
		cancelButton.setOnClickListener(clickListener);
		searchInput = (EditText) findViewById(R.id.text_input);
		if (!TextUtils.isEmpty(hint)) {
			searchInput.setHint(hint);
		}
		searchInput.addTextChangedListener(textWatcher);
		// Enter with non-empty text commits the query to the result fragment rather than the
		// suggestion list.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// the key up of the same press is consumed too: the search runs once a press
					if (TextUtils.isEmpty(searchInput.getText()) || event.getAction() != KeyEvent.ACTION_DOWN) {
						return true; // does not hide keyboard
					}
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0); 
					// commitAllowingStateLoss lets the swap go through even if the activity state
					// was already saved.
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(searchInput.getText().toString()))
					.commitAllowingStateLoss();
					
					resultHolder.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					if (recommendList != null)
						recommendList.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					// A keyword is saved only if it holds something besides spaces. For example, "
					// " is skipped, while " tv " is saved as typed.
					if (!TextUtils.isEmpty(searchInput.getText().toString().replaceAll(" ", "")))
						dbHelper.getInstance(MobileApplication.instance)
								.saveSearch(new SearchHistory(searchInput.getText().toString()));
					return true;
				}
				// Other keys return false so the EditText still handles normal typing.
				return false;
			}
		});
		resultList = (ListView) findViewById(R.id.search_listview);
		resultList.setDividerHeight(0);
		noDataView = (ImageView) findViewById(R.id.nodata);
		noDataView.setVisibility(View.GONE);
		voiceInterface = (GraphicVoiceInterface) findViewById(R.id.voice_interface);
		if (voiceInterface != null) {
			voiceInterface.setVisibility(View.GONE);
		}
		resultHolder = (FrameLayout)findViewById(R.id.my_frame_holder);
		resultHolder.setVisibility(View.GONE);
		
		recommendList = (HFreeListView) findViewById(R.id.hFreeListView);
		if (recommendList != null) { 
			recommendList.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh adapter. History tags are added at once, while the hot section arrives later
	 * in the recommendation reply, which is also where the adapter is set on recommendList.
	 */
	public void refreshHome() {
		concatAdapter = new HeaderListAdapter();
		buildHistoryTags(); 
		loadRecommendations();
	}

	/**
	 * Inflates a section header and appends it to the given adapter, which is also returned. Only
	 * a header with the delete button enabled wires that button to clear history.
	 */
	public HeaderListAdapter addSectionHeader(String sectionTitle, boolean showDeleteButton,
			HeaderListAdapter concatAdapter) {
		View view = LayoutInflater.from(this).inflate(R.layout.home_header_search, recommendList,
				false);
		view.setTag("history");
		TextView header = (TextView) view.findViewById(R.id.name);
		header.setText(sectionTitle);
		if (showDeleteButton) {
			deleteButton = (TextView) view.findViewById(R.id.delete);
			// This field points to the newest header that has a delete button.
			deleteButton.setTextSize(20);
			ViewStyler.applyIconFont(deleteButton); 
			deleteButton.setOnClickListener(clickListener);
		} else {
			((TextView) view.findViewById(R.id.delete)).setVisibility(View.GONE);
		} 
		 
		concatAdapter.addView(view);
		return concatAdapter;
	}

	public void buildHistoryTags() {
		int totalNum = (int) dbHelper.getInstance(SearchActivity_2.this).getSearchCount();
		// With no stored searches, neither the header nor the tags are added.
		if (totalNum <= 0) {
			return;
		}

		addSectionHeader("历史搜索", true, concatAdapter);

		historyList.clear();
		historyItems.clear();
		historyList = dbHelper.getInstance(MobileApplication.instance).getSearchHistory(10, totalNum - 10);
		// The returned list is reversed before numbering, so the entry the database returned last
		// becomes item 1.
		Collections.reverse(historyList);

		// t is advanced inside the constructor call. ++t gives positions 1..n while get(t - 1)
		// reads indexes 0..n-1. For example, size 3 gives (1, item0), (2, item1), (3, item2).
		for (int t = 0; t < historyList.size();) {
			HistoryItem historyItem = new HistoryItem(++t, historyList.get(t - 1).getKeyword());
			historyItems.add(historyItem);
		}

		// A new tag view is inflated on each rebuild with no parent. concatAdapter adds it below
		// the header.
		tagView = (AutoTagView) LayoutInflater.from(this).inflate(R.layout.layout_auto_tag_view, null,
				false);
		tagView.removeAllViews();

		tagView.setTags(historyItems, true, 
				new OnTagClickListener() {

					@Override
					public void onTagClick(String t) {
						Log.i(logTag, "点击了：" + t);
						// The flag keeps setText from starting a suggestion search. The watcher
						// still hides resultHolder, so the visibility lines below must follow
						// setText.
						suppressWatcher = true;
						searchInput.setText(t);
						searchInput.setSelection(t.length());
						
						getSupportFragmentManager().beginTransaction()
						.replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(t))
						.commitAllowingStateLoss();
						
						resultHolder.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
						recommendList.setVisibility(View.GONE);
						noDataView.setVisibility(View.GONE);   
						suppressWatcher = false;
					}
				});
		tagView.setTag("tags");
		concatAdapter.addView(tagView);
	}

	/**
	 * Requests page 1 with up to 100 items for the query. A reply that still matches the input
	 * fills the suggestion list or shows the no-data image. Empty queries return without any
	 * request.
	 */
	public void doSearch(final String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		lastQuery = query;
		// A null label is sent as "0".
		ApiClient.getInstance().search(query, (label == null) ? "0" : label, 1, 100,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						// a reply for an older query, or one arriving after a result was opened, is ignored
						if (resultHolder.getVisibility() == View.VISIBLE || !query.equals(searchInput.getText().toString())) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							return;
						}
						if (response != null) {
							// parse json to bean object
							SearchListObject bean = JsonUtil.fromJson(response, SearchListObject.class);
							// A null bean or an empty list takes the no-data branch below.
							if (bean != null && bean.getList().size() > 0) {
								List<SearchEntry> list = new ArrayList<SearchEntry>();
								for (SearchListObject.SearchProgItem item : bean.getList()) {
									// Every suggestion uses priority 1, one line and the
									// highlighted flag. SuggestAdapter reads only the name.
									list.add(new SearchEntry(item.getName(), 1, 1,true)); 
								}
								if (TextUtils.isEmpty(searchInput.getText().toString())) {
									// make sure that the searched data corresponds to the latest input
									resultList.setVisibility(View.GONE);
									noDataView.setVisibility(View.GONE);
									resultHolder.setVisibility(View.GONE);
									if (recommendList != null)
										recommendList.setVisibility(View.VISIBLE);
									return;
								} else {
									resultList.setVisibility(View.VISIBLE);
									if (recommendList != null)
										recommendList.setVisibility(View.GONE);
									resultHolder.setVisibility(View.GONE);
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									noDataView.setVisibility(View.GONE); 
									System.err.println("------------line 466");
									resultList.setAdapter(new SuggestAdapter(SearchActivity_2.this, list, query));
								}
							} else {
								// no data
								noDataView.setVisibility(View.VISIBLE); 
								if (recommendList != null)
									recommendList.setVisibility(View.GONE);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								resultHolder.setVisibility(View.GONE);
								resultList.setVisibility(View.GONE);
							}
							// Posted for any non-null reply, whether it held hits or not, using
							// the current type id.
							UserActionPoster.getInstance(SearchActivity_2.this).postSearchAction(query,
									MobileApplication.instance.currentType.getId() + "", "");
						} else {
							// A null reply only closes the loading dialog and leaves the views
							// unchanged.
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Hides the keyboard, then listens. A recognized phrase goes straight to the result fragment,
	 * and an empty result opens the retry alert.
	 */
	private void startVoiceInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		voiceInterface.startListening(new GraphicVoiceInterface.VoiceResultListener() {
			@Override
			public void onResult(String result) {
				if (result == null || result.length() == 0) {
					alertDialog = AlertDialog.newInstance(dialogInfo, dialogCallback);
					alertDialog.show(SearchActivity_2.this.getSupportFragmentManager(), "alert"); 
				} else {  
					// Same pattern as a tag click: the flag is held while setting text, and
					// visibility is set after setText so the watcher's branch is overridden.
					suppressWatcher = true;
					searchInput.setText(result);
					searchInput.setSelection(result.length());
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(result))
					.commitAllowingStateLoss();
					
					resultHolder.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					recommendList.setVisibility(View.GONE); 
					noDataView.setVisibility(View.GONE);
					suppressWatcher = false;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (resultList != null && resultList.getVisibility() == View.VISIBLE)
			resetSearch();
		else if (resultHolder != null && resultHolder.getVisibility() == View.VISIBLE)
			resetSearch();
		else if (noDataView != null && noDataView.getVisibility() == View.VISIBLE)
			resetSearch();
		else if (voiceInterface.isShowing()) 
			resetSearch(); 
		else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Hides every result view and clears the input, which fires the watcher's empty branch. It
	 * then rebuilds home and closes the voice overlay if it is open.
	 */
	public void resetSearch() {
		resultList.setVisibility(View.GONE);
		resultHolder.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		if (loadingDialog != null)
			loadingDialog.dismiss();
		searchInput.setText("");
		refreshHome();
		if (voiceInterface.isShowing()) { 
			voiceInterface.hide();
		}
	}

	/**
	 * Lists suggestion names with the typed keyword highlighted. Tapping a row saves it as history
	 * and opens it in the result fragment.
	 */
	class SuggestAdapter extends ArrayAdapter<SearchEntry> {
		String keyword;

		public SuggestAdapter(Activity context, List<SearchEntry> items, String kw) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, items);
			keyword = kw;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.weighgridlayout_textview, parent, false);
			}
			// Rows are reused as they are recycled, so the divider is hidden on every bind rather
			// than only on inflate.
			view.findViewById(R.id.lastdivider).setVisibility(View.GONE);
			final SearchEntry entry = getItem(position);
			AutofitTextView textView = (AutofitTextView) view.findViewById(R.id.textview); 
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(getResources().getColor(R.color.transparent));
			if (!TextUtils.isEmpty(keyword)) {
				textView.setText(highlightMatch(entry.name));
			} else {
				textView.setText(Html.fromHtml("<font  color='#000000'>" + entry.name + "</font>"));
			} 
			  
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(logTag, "立即搜索");
					SearchHistory sh = new SearchHistory();
					sh.setKeyword(entry.name);
					if (!TextUtils.isEmpty(sh.getKeyword().replaceAll(" ", "")))
						dbHelper.getInstance(MobileApplication.instance).saveSearch(sh);
					// The fragment is swapped before setText. The watcher's suppressed branch then
					// hides resultHolder, and the lines after setText show it again.
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(entry.name))
					.commitAllowingStateLoss();
					suppressWatcher = true;
					// Focus is cleared before the text changes.
					searchInput.clearFocus();
					searchInput.setText(entry.name);    
					resultHolder.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					if (recommendList != null)
						recommendList.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					suppressWatcher = false;
				}
			});
			return view;
		}

		/**
		 * search keyword will be highlighted
		 * 
		 * @param fullText title entry
		 * @return the highlighted (or not) title entry 
		 */
		private CharSequence highlightMatch(String fullText) {
			// Slides a window the length of the keyword across the text. A window that matches is
			// emitted in orange and skipped over whole, while a window that does not match emits
			// one black character and moves on one. For example, "abcd" with keyword "bc": t=0
			// "ab" gives black "a"; t=1 "bc" gives orange "bc" and t becomes 2; 2 >= 4-2, so "d"
			// is appended in black and the loop stops. Text shorter than the keyword is returned
			// all black.
			String finalText = "";
			if (!TextUtils.isEmpty(this.keyword) && fullText.length() >= this.keyword.length()) {
				// There are length(text) - length(keyword) + 1 windows. With "abcd" and "bc", that
				// gives t = 0, 1, 2.
				for (int t = 0; t < fullText.length() - this.keyword.length() + 1; ++t) {
					CharSequence testText = fullText.subSequence(t, this.keyword.length() + t);
					if (!testText.equals(this.keyword)
							&& !matchesIgnoreCase(this.keyword, testText.toString())) { 
						finalText += "<font  color='#000000' >" + fullText.substring(t, t + 1)
								+ "</font>";
					} else { 
						finalText += "<font  color='#F28300'>" + testText.toString() + "</font>";
						// One less than the keyword length, because the loop's ++t adds the last
						// step.
						t += this.keyword.length() - 1;
					} 
					// Appends whatever follows the final window. A match that reaches to or past
					// the final window also lands here and appends whatever follows it, which may
					// be nothing.
					if (t >= fullText.length() - this.keyword.length()) {
						int endIndex = fullText.length();
						finalText += "<font  color='#000000'>" + fullText.substring(t + 1, endIndex)
								+ "</font>";
						break;
					}
				} 
				return Html.fromHtml(finalText); 
			} else { 
				finalText = "<font  color='#000000'>" + fullText + "</font>";
				return Html.fromHtml(finalText);
			} 
		}

		/**
		 * Returns true when both strings are equal after upper-casing, so "AB" matches "ab". The
		 * second comparison is ORed in, so either one passing counts as a match.
		 */
		public boolean matchesIgnoreCase(String first, String second) {
			return second.toUpperCase().equals(first.toUpperCase()) || second.toLowerCase().equals(first.toUpperCase());
		}
	}

	/**
	 * doSearch builds one entry per API item with 1, 1 and true. SuggestAdapter reads only the
	 * name.
	 */
	public static class SearchEntry {
		public String name;
		private int priority;
		private int maxLines;
		private boolean highlighted;

		public SearchEntry(String name, int priority, int maxLines, boolean highlighted) { 
			this.name = name;
			this.priority = priority;
			this.maxLines = maxLines;
			this.highlighted = highlighted; 
		}
	}

	/**
	 * Passed to tagView.setTags. buildHistoryTags treats the text it receives as the keyword to
	 * search.
	 */
	public interface OnTagClickListener {
		void onTagClick(String text);
	}
	
	/**
	 * Shows the first three hot items as poster tiles, each opening a detail activity chosen by
	 * item type.
	 */
	class RecommendGridAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		int layoutRes;
		private boolean initialized = false;

		public RecommendGridAdapter(Context context, int resource, List<RecommendData.RecommendInfo> items) {
			super(context, resource, items);
			this.layoutRes = resource;
		}

		/**
		 * Callers pass subList views of the parsed list. addAll copies the items into the adapter,
		 * and notify redraws the grid.
		 */
		public void replaceItems(List<RecommendData.RecommendInfo> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets a ViewHolder stored as its tag, and recycled rows read it back to
			// skip findViewById.
			if (view == null) {
				view = LayoutInflater.from(SearchActivity_2.this).inflate(this.layoutRes, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.program_name);
				holder.posterView = (ImageView) view.findViewById(R.id.program_poster);
				holder.cornerIconView = (ImageView) view.findViewById(R.id.corner_icon);
				holder.cornerIconView.setVisibility(View.VISIBLE);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final RecommendData.RecommendInfo info = getItem(position);
			
			holder.nameView.setText(info.getName());
			// A poster is loaded only when the item has a non-empty poster URL. The "160x200"
			// argument picks the fitted size.
			if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
				ImageLoader.getInstance(holder.posterView.getContext()).displayImage(
						info.getPoster_list().getFitPostUrl("160x200"),
						holder.posterView);
			}
			view.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// Type 21 opens the subject page by id. Type 1 opens the TV player with the id
					// as channelid. Any other type opens the movie player by series_id.
					if (info.getType() == 21) {
						Intent intent = new Intent(SearchActivity_2.this, SubjectInfoActivity.class);
						intent.putExtra("id", info.getId());
						startActivity(intent);
					}else if (info.getType() == 1) { 
						Intent intent = new Intent(SearchActivity_2.this, VideoView_TV.class);
						intent.putExtra("channelid", info.getId());
						intent.putExtra("type", 1);
						intent.putExtra("action_param", 10);
						startActivity(intent);
					}else{

						Intent intent = new Intent(getContext(), VideoView_Movie.class);
						intent.putExtra("series_id", info.getSeries_id());
						intent.putExtra("type", 98);
						// vodid is added only when both ids are non-empty and differ, so an item
						// whose id equals its series id opens as the series.
						if (!TextUtils.isEmpty(info.getSeries_id()) && !TextUtils.isEmpty(info.getId()) && !info.getSeries_id().equals(info.getId())) {
							intent.putExtra("vodid", info.getId());
						}
						intent.putExtra("action_param", 23L);
						getContext().startActivity(intent); 
					}  
					// Closes the voice overlay after starting the new activity, so it is gone on
					// return.
					if(voiceInterface.isShowing()){  
						voiceInterface.hide();
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Shared by both adapters. rankView is set only in the rank list, and the poster and corner
	 * icon only in the grid.
	 */
	class ViewHolder {
		TextView nameView;
		TextView rankView;
		ImageView posterView;
		ImageView cornerIconView;
	}
	
	/**
	 * Lists the hot items after the first three, with a numbered badge per row.
	 */
	class RankListAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		private boolean highlightTop = false;

		public RankListAdapter(Context context, List<RecommendData.RecommendInfo> items) {
			super(context, 0, items);
		}

		public void replaceItems(List<RecommendData.RecommendInfo> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		public void setHighlightTop(Boolean value) {
			this.highlightTop = value;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rank, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.program_name);
				holder.rankView = (TextView) view.findViewById(R.id.rank_order);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final RecommendData.RecommendInfo info = getItem(position);
			// The background is reset on each bind and mutated, so changing its color does not
			// alter other rows that share the same drawable state.
			holder.rankView.setBackgroundResource(R.drawable.bg_item_rank);
			GradientDrawable dw = (GradientDrawable) holder.rankView.getBackground().mutate();
			// Positions 0, 1 and 2 use the theme color at full, 150 and 50 alpha, and all later
			// rows are gray.
			if (position == 0) {
				dw.setColor(getResources().getColor(AppConfig.themeColorRes));
			} else if (position == 1) {
				dw.setColor(getResources().getColor(AppConfig.themeColorRes));
				dw.setAlpha(150);
			} else if (position == 2) {
				dw.setColor(getResources().getColor(AppConfig.themeColorRes));
				dw.setAlpha(50);
			} else {
				dw.setColor(Color.parseColor("#CACACA"));
			}
			
			// Numbering starts at 4 because items 1 to 3 are in the grid. Position 0 shows "4".
			holder.rankView.setText((4 + position) + "");
			holder.nameView.setText(info.getName());
			
			view.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					if (info.getType() == 21) {
						Intent intent = new Intent(SearchActivity_2.this, SubjectInfoActivity.class);
						intent.putExtra("id", info.getId());
						startActivity(intent);
					}else if (info.getType() == 1) { 
						Intent intent = new Intent(SearchActivity_2.this, VideoView_TV.class);
						intent.putExtra("channelid", info.getId());
						intent.putExtra("type", 1);
						intent.putExtra("action_param", 10);
						startActivity(intent);
					}else{ 
						Intent intent = new Intent(getContext(), VideoView_Movie.class);
						intent.putExtra("series_id", info.getSeries_id());
						intent.putExtra("type", 98);
						// Unlike the grid, this checks only for null ids, so an empty id still
						// goes in as vodid when it differs.
						if(info != null && info.getSeries_id() != null && info.getId() != null && !info.getSeries_id().equals(info.getId())) 
							intent.putExtra("vodid", info.getId()); 
						intent.putExtra("action_param", 23L);
						getContext().startActivity(intent);  
					} 
					if(voiceInterface.isShowing()){  
						voiceInterface.hide();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Loads hot items for the home view. It does nothing unless a current type with at least one
	 * child exists. Content type 0 uses the label request, and any other type uses the general
	 * recommendation request, each asking for 30.
	 */
	private void loadRecommendations() {
		if (MobileApplication.instance.currentType == null || MobileApplication.instance.currentType.getChildren() == null
				|| MobileApplication.instance.currentType.getChildren().size() <= 0) {
			return;
		}
		// Captures the adapter in use now. If refreshHome has since made a new one, the reply
		// returns early instead of appending sections to the new adapter.
		final HeaderListAdapter requestAdapter = concatAdapter;
		if(MobileApplication.instance.currentType.getProgram_property().getContent_type() == 0){
			ApiClient.getInstance().getRecommendByLabel("1100", "30", 
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (requestAdapter != concatAdapter) {
								return;
							}
							if (json != null) {
							Log.i(logTag, json);
							// parse json to bean object
							final GsonBuilder builder = new GsonBuilder();
							final Gson gson = builder.create();
							RecommendData bean = gson.fromJson(json, RecommendData.class);
							// A reply needs at least one recommend group, and only the first
							// group's items are shown.
							if (bean.getRecommendList() != null && bean.getRecommendList().size() > 0) {
								// The hot section header has no delete button.
								addSectionHeader("热门搜索", false, concatAdapter);

								GridView gridView = new GridView(SearchActivity_2.this);
								gridView.setNumColumns(3);
								AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
										AbsListView.LayoutParams.WRAP_CONTENT);
								gridView.setLayoutParams(layoutParams);
								gridAdapter = new RecommendGridAdapter(SearchActivity_2.this, R.layout.grid_item_rank,
										new ArrayList<RecommendData.RecommendInfo>());
								gridView.setAdapter(gridAdapter);
								concatAdapter.addView(gridView);
								listAdapter = new RankListAdapter(SearchActivity_2.this,
										new ArrayList<RecommendData.RecommendInfo>());
								listAdapter.setHighlightTop(true);
								concatAdapter.addAdapter(listAdapter);

								// The adapter is attached to the list here, once the hot section
								// has been built.
								recommendList.setAdapter(concatAdapter);
								concatAdapter.notifyDataSetChanged();
                                
								List<RecommendData.RecommendInfo> itemList = bean.getRecommendList().get(0)
										.getRecommendInfoList();
								int itemCount = itemList.size();
								// Splits the items between grid and list. For example, 10 items
								// put indexes 0 to 2 in the grid and 3 to 9 in the list, labelled
								// 4 to 10. With 2 items both go to the grid and the list stays
								// empty.
								if(itemCount > 3){
									gridAdapter.replaceItems(itemList.subList(0, 3));
									listAdapter.replaceItems(itemList.subList(3, itemCount));
								}else{
									gridAdapter.replaceItems(itemList.subList(0, itemCount));
								}
								if (loadingDialog != null)
									loadingDialog.dismiss();
								resultList.setVisibility(View.GONE);
								recommendList.setVisibility(View.VISIBLE);

					            // The keyboard is hidden once recommendations are shown.
					            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
							} else {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								// The message reports that fetching data failed, for a parsed
								// reply with no recommend groups.
								Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (loadingDialog != null)
								loadingDialog.dismiss();
							Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
			});
		} else {
			// Handled exactly like the label request above. Only the API call and its arguments
			// differ.
			ApiClient.getInstance().getRecommendData("0", "30", 
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (requestAdapter != concatAdapter) {
								return;
							}
							if (json != null) {
								Log.i(logTag, json);
								// parse json to bean object
								final GsonBuilder builder = new GsonBuilder();
								final Gson gson = builder.create();
								RecommendData bean = gson.fromJson(json, RecommendData.class);
								if (bean.getRecommendList() != null && bean.getRecommendList().size() > 0) {
									addSectionHeader("热门搜索", false, concatAdapter);

									GridView gridView = new GridView(SearchActivity_2.this);
									gridView.setNumColumns(3);
									AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
											AbsListView.LayoutParams.WRAP_CONTENT);
									gridView.setLayoutParams(layoutParams);
									gridAdapter = new RecommendGridAdapter(SearchActivity_2.this, R.layout.grid_item_rank,
											new ArrayList<RecommendData.RecommendInfo>());
									gridView.setAdapter(gridAdapter);
									concatAdapter.addView(gridView);
									listAdapter = new RankListAdapter(SearchActivity_2.this,
											new ArrayList<RecommendData.RecommendInfo>());
									listAdapter.setHighlightTop(true);
									concatAdapter.addAdapter(listAdapter);

									recommendList.setAdapter(concatAdapter);
									concatAdapter.notifyDataSetChanged();
	                                
									List<RecommendData.RecommendInfo> itemList = bean.getRecommendList().get(0)
											.getRecommendInfoList();
									int itemCount = itemList.size();
									if(itemCount > 3){
										gridAdapter.replaceItems(itemList.subList(0, 3));
										listAdapter.replaceItems(itemList.subList(3, itemCount));
									}else{
										gridAdapter.replaceItems(itemList.subList(0, itemCount));
									}
									if (loadingDialog != null)
										loadingDialog.dismiss();
									resultList.setVisibility(View.GONE);
									recommendList.setVisibility(View.VISIBLE);

						            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
								} else {
									if (loadingDialog != null)
										loadingDialog.dismiss();
									Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
			});
		}
	}
}
