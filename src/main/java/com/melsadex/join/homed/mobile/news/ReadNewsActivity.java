/*
 * Shows one news article, picked by the news_id intent extra, as a single list built from header
 * views plus two sub-adapters. The list holds a title block, a body (either a WebView or an image
 * and text header), related recommendations, a praise bar and a threaded comment list. loadNews
 * fetches the article and bindNews builds the list. On the WebView path the extra headers stay
 * hidden until the page finishes, gets the content through show_content, and only then triggers
 * the recommendation and comment loads; the native path loads both at once.
 * newsInfo.my_praise_record decides whether a praise tap sends a praise or a cancel request. Entry
 * is reported when an article binds and exit on back press, linked through enteredNewsId.
 */
package com.melsadex.join.homed.mobile.news;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.FilterableArrayAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.database.DataViewInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.CommentListObject.CommentListItem;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.widget.ImagePopupWindow;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/news/detail")
public class ReadNewsActivity extends BaseActivity {
    /**
     * Log tag; setPraise also appends "content" to it for response logging.
     */
    public static String TAG = "ReadNewsActivity";

    /**
     * The four praise bar views are assigned only in initPraiseBar, and setPraise's response
     * callbacks write into them, so the praise bar must be built before any praise request can
     * run.
     */
    TextView upIcon;
    TextView upText;
    TextView downIcon;
    TextView downText;
    /**
     * Switches the screen between loading, empty, error and content states; the helper methods
     * below are its only callers here.
     */
    MultiStatusFrameLayout multiStatusLayout;

    /**
     * getStringExtra yields null when the extra is missing, and loadNews treats null and "" alike
     * through TextUtils.isEmpty.
     */
    private String newsId = "";
    HFreeListView listView;
    RecommendAdapter recommendAdapter;
    CommentAdapter commentAdapter;
    WebView webView;
    private View commentPopView;

    CommentListObject commentList;
    /**
     * Only the WebView path fills this list: the recommendation section header and the blank
     * spacer. They are hidden while the page loads and revealed in onPageFinished.
     */
    List<View> headerViews = new ArrayList<View>();
    /**
     * Reloads the whole comment list after a post. The null check matters because commentAdapter
     * exists only after bindNews has built the list for a non-null article.
     */
    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onCommentPosted() {
            if (commentAdapter != null) {
                loadComments();
            }
        }
    };

    /**
     * Set in bindNews; the header builders, praise logic and WebView callback all dereference it,
     * so they only run after a bind with non-null info.
     */
    private NewsInfoObject.NewsInfo newsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews looks up views, and newsId must be read
        // before initViews, because initViews calls loadNews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readnews);
        newsId = this.getIntent().getStringExtra("news_id");
        initViews();
    }

    /**
     * Hides the title text and turns the right title slot into a small label that opens
     * ChangeInfoActivity with type 12 and a bundle carrying the news id. The label keeps the text
     * set here, since nothing in this class changes it afterwards.
     */
    void initViews() {
        TextView titleBack = (TextView) findViewById(R.id.title_back);
        ViewStyler.setIconFont(titleBack);

        View titleText = findViewById(R.id.title_text);
        titleText.setVisibility(View.INVISIBLE);
        TextView tvVisitTimes = (TextView) findViewById(R.id.title_right);

        tvVisitTimes.setVisibility(View.VISIBLE);
        tvVisitTimes.setText("0跟帖");
        tvVisitTimes.setTextSize(12.5f);
        listView = (HFreeListView) findViewById(R.id.listView);
        // commentPopView has to be assigned before initCommentButton, which attaches its click
        // listener to it.
        commentPopView = findViewById(R.id.popview_comment);
        multiStatusLayout = (MultiStatusFrameLayout) findViewById(R.id.multiStatusFrameLayout);

        initCommentButton();

        loadNews();
        tvVisitTimes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadNewsActivity.this, ChangeInfoActivity.class);
                intent.putExtra("type", 12);
                Bundle bundle = new Bundle();
                bundle.putString("id", newsId);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        // The title back arrow goes through onBackPressed so that the exit report and the
        // home-task handling there also apply.
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    private void showContent() {
        multiStatusLayout.showContent();
    }

    private void showLoading() {
        multiStatusLayout.showLoading();
    }

    private void showEmpty() {
        multiStatusLayout.showEmpty(R.drawable.image_no_data, "", "暂无相关数据");
    }

    /**
     * Retry reruns the full loadNews, so a failed article fetch goes back through the loading
     * state and rebinds from scratch.
     */
    private void showError() {
        multiStatusLayout.showError(R.drawable.image_service_exception, "", "数据异常", "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews();
            }
        });
    }

    //加载新闻详情
    private void loadNews() {
        // With no id the screen goes straight to the empty state and no request is made.
        if (TextUtils.isEmpty(newsId)) {
            showEmpty();
            return;
        }

        showLoading();
        ApiClient.getInstance().getNewsInfo(newsId, new ApiCallback<NewsInfoObject>(NewsInfoObject.class) {
            @Override
            public void onSuccess(NewsInfoObject result) {
                // Only the success path reaches bindNews; any error leaves the error state with
                // its retry button.
                bindNews(result);
            }

            @Override
            public void onError(Throwable t, int errno, String strMsg) {
                showError();
            }
        });
    }

    private void bindNews(NewsInfoObject result) {
        // The entry report is sent before the null check, so it goes out even when the server
        // returns no article info.
        reportEnter();
        newsInfo = result.getInfo();

        // With no info the screen shows empty, but the view is still recorded so the id counts as
        // read.
        if (newsInfo == null) {
            showEmpty();

            // Stores the view time in whole seconds: 12,345 ms becomes "12". RecommendAdapter
            // later looks up this record to colour titles of already-read items.
            dbHelper.getInstance(this).saveData(dbHelper.DataType.DataNews, "" + AppConfig.userId, newsId, "" + System.currentTimeMillis() / 1000);
            return;
        }

        HeaderListAdapter adapter = new HeaderListAdapter();

        // type为0或内容是完整的HTML页面时用WebView显示
        if (newsInfo.getType() == 0 || (!TextUtils.isEmpty(newsInfo.getContent()) && newsInfo.getContent().startsWith("<html") && newsInfo.getContent().endsWith("</html>"))) {
            // The order of addView/addAdapter calls is the on-screen order: title, web body,
            // section header, recommendations, spacer, praise bar, comments.
            addTitleHeader(adapter);
            addWebViewHeader(adapter);

            // Kept in headerViews so that the recommendation header does not show under an empty
            // or still-loading page.
            View header = addSectionHeader("相关推荐", adapter);
            headerViews.add(header);

            recommendAdapter = new RecommendAdapter(this, new ArrayList<RecommendInfo>());
            adapter.addAdapter(recommendAdapter);

            View blankHeader = LayoutInflater.from(this).inflate(R.layout.hfreelistviewhead, null);
            adapter.addView(blankHeader);
            headerViews.add(blankHeader);
            View view2 = LayoutInflater.from(this).inflate(R.layout.view_praise, listView, false);
            view2.setBackgroundColor(0xFFFFFFFF);
            initPraiseBar(view2);
            adapter.addView(view2);

            commentAdapter = new CommentAdapter(this, new ArrayList<CommentChild>());
            adapter.addAdapter(commentAdapter);

            // showContent, loadRecommend and loadComments are not called on this path. They run in
            // onPageFinished after the delay, so the loading state stays until the page has
            // rendered.
            listView.setAdapter(adapter);
            // Hides the tracked header and spacer with GONE so that they take no space until the
            // page is ready.
            setHeadersHidden(true);
        } else {
            // The native path has no page to wait for, so content is shown and both follow-up
            // loads start immediately.
            showContent();

            addTitleHeader(adapter);
            // May add nothing; see addImageHeader's early returns.
            addImageHeader(adapter);
            addContentHeader(adapter);

            // On this path the section header is not tracked in headerViews, so it is never
            // hidden.
            addSectionHeader("相关推荐", adapter);
            recommendAdapter = new RecommendAdapter(this, new ArrayList<RecommendInfo>());
            adapter.addAdapter(recommendAdapter);

            loadRecommend(newsId);

            View blankHeader = LayoutInflater.from(this).inflate(R.layout.hfreelistviewhead, null);
            adapter.addView(blankHeader);

            View view2 = LayoutInflater.from(this).inflate(R.layout.view_praise, listView, false);
            view2.setBackgroundColor(0xFFFFFFFF);
            initPraiseBar(view2);
            adapter.addView(view2);

            commentAdapter = new CommentAdapter(this, new ArrayList<CommentChild>());
            adapter.addAdapter(commentAdapter);

            listView.setAdapter(adapter);

            loadComments();
        }

        // The same read record as the empty case, written once the list is built.
        dbHelper.getInstance(this).saveData(dbHelper.DataType.DataNews, "" + AppConfig.userId, newsId, "" + System.currentTimeMillis() / 1000);
    }

    // 标题
    void addTitleHeader(HeaderListAdapter adapter) {
        // Fills the title block; the visit count comes from getTimes and is shown as a plain
        // number.
        View headerView = LayoutInflater.from(this).inflate(R.layout.news_title, listView, false);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.news_title);
        TextView tvSource = (TextView) headerView.findViewById(R.id.news_time);
        TextView tvVisitTimes = (TextView) headerView.findViewById(R.id.visit_times);

        TextView visitIcon = (TextView) headerView.findViewById(R.id.visit_icon);
        ViewStyler.setIconFont(visitIcon);

        tvTitle.setText(newsInfo.getTitle());
        // Without a source only the release time is shown; otherwise the source and the time are
        // separated by four tab characters.
        if (TextUtils.isEmpty(newsInfo.getSource())) {
            tvSource.setText(newsInfo.getRelease_time());
        } else {
            tvSource.setText(String.format("%s\t\t\t\t%s", newsInfo.getSource(), newsInfo.getRelease_time()));
        }

        tvVisitTimes.setText(newsInfo.getTimes() + "");

        adapter.addView(headerView);
    }

    // 图片
    private void addImageHeader(HeaderListAdapter adapter) {
        // Adds no header when the article has no images at all, or none at the 500x280 size that
        // this header displays.
        if (newsInfo.news_img_list == null || newsInfo.news_img_list.size() == 0) {
            return;
        }

        if(newsInfo.getNewsPosterListBySize("500x280").size() == 0) {
            return;
        }
        View imgView = LayoutInflater.from(this).inflate(R.layout.news_image, listView, false);
        ImageView imvImg = (ImageView) imgView.findViewById(R.id.news_img);
        // The header shows a single image, the one getNewsImgBySize returns for 500x280.
        ImageLoader.getInstance(this).displayImage(newsInfo.getNewsImgBySize("500x280"), imvImg);

        TextView tvIcon = (TextView) imgView.findViewById(R.id.news_icon);
        ViewStyler.setIconFont(tvIcon);
        // The counter is the number of 500x280 posters, so four posters give "共4张图".
        int size = newsInfo.getNewsPosterListBySize("500x280").size();
        TextView tvCount = (TextView) imgView.findViewById(R.id.news_count);
        tvCount.setText("共" + size + "张图");
        imgView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Tapping opens a popup over the root readNewsViews with the same 500x280 list
                // that was counted above.
                ImagePopupWindow popupImages = new ImagePopupWindow(ReadNewsActivity.this, newsInfo.getNewsPosterListBySize("500x280"), 0, 0);
                popupImages.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        adapter.addView(imgView);
    }

    // 内容
    void addContentHeader(HeaderListAdapter adapter) {
        // Turns the plain-text body into simple HTML for a TextView, with remote images loaded by
        // HtmlImageGetter.
        View contentView = LayoutInflater.from(this).inflate(R.layout.news_content, listView, false);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.news_content);
        // Removes every pair of ideographic spaces and every '+', then, if ";}" occurs, drops
        // everything up to and including its last occurrence.
        String tmp = newsInfo.getContent().toString().replace("\u3000\u3000", "").replace("+", "");
        if (tmp.contains(";}")) {
            tmp = tmp.substring(tmp.lastIndexOf(";}") + 2);
        }
        // Lines are split on CRLF, and empty ones are skipped. "a\r\n\r\nb" gives ["a","","b"] and
        // builds "<br />a<br /><br />b". When the first line is empty, the next line still gets
        // the double break: "\r\nx" gives "<br /><br /><br />x".
        String[] strs = tmp.split("\r\n");
        StringBuilder sb = new StringBuilder("<br />");
        for(int i = 0; i < strs.length; ++i) {
            if (TextUtils.isEmpty(strs[i])) continue;
            if(i == 0) sb.append(strs[i]);
            else {
                sb.append("<br /><br />");
                sb.append(strs[i]);
            }

        }
        // fromHtml asks the getter for a drawable for each <img> tag; those drawables fill in
        // later when their bitmaps arrive.
        tvTitle.setText(Html.fromHtml(sb.toString(), new HtmlImageGetter(tvTitle, this), null));
        adapter.addView(contentView);
    }

    private void setHeadersHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        for(View v : headerViews) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Builds the WebView header that renders the body. It fires the deferred reveal and loads once
     * the page finishes.
     */
    private void addWebViewHeader(HeaderListAdapter adapter) {
        Logger.log("addWebViewItem");
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_item_webview, listView, false);
        adapter.addView(headerView);

        webView = (WebView) headerView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 自适应
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true from shouldOverrideUrlLoading means link taps are consumed, and the view
        // never navigates away from the article.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug(TAG, " onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(TAG, "onPageFinished");
                // A null body is sent as an empty string so that the script call stays well
                // formed.
                String content = newsInfo.getContent() == null ? "" : newsInfo.getContent();
                // JSONObject.quote wraps the body in a JavaScript string literal with quotes,
                // backslashes and control characters escaped, so arbitrary HTML passes as one
                // argument.
                String script = "show_content(" + JSONObject.quote(content) + ")";
                // From KitKat the script runs through evaluateJavascript; older versions go
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    // The URL form is percent-decoded before it runs, so each % is escaped first:
                    // "50%" becomes "50%25" and decodes back to "50%".
                    webView.loadUrl("javascript:" + script.replace("%", "%25"));
                }

                // After a 500 ms delay the hidden headers are revealed, the recommendations and
                // comments load, and the loading state is replaced by content.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHeadersHidden(false);

                        loadRecommend(newsId);
                        loadComments();

                        showContent();
                    }
                }, 500);
            }

        });
        // A complete HTML body is loaded directly as data. Any other body gets the bundled
        // news_detail.html template, and onPageFinished then passes the body to its show_content
        // function.
        if (!TextUtils.isEmpty(newsInfo.getContent()) && newsInfo.getContent().startsWith("<html") && newsInfo.getContent().endsWith("</html>")) {
            webView.loadDataWithBaseURL(null, newsInfo.getContent(), "text/html", "utf-8", null);
        } else {
            webView.loadUrl("file:///android_asset/news/news_detail.html");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView exists only on the WebView path. It is detached from its parent before
        // stopLoading and destroy, so the destroyed view is no longer part of the list's
        // hierarchy.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Adds a titled section header with its "more" link and top spacing hidden. It returns the
     * view so that callers can track it in headerViews.
     */
    private View addSectionHeader(String title, HeaderListAdapter adapter) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.home_readnews_header, listView, false);
        TextView tvName = (TextView) headerView.findViewById(R.id.name);
        tvName.setText(title);

        TextView tvMore = (TextView) headerView.findViewById(R.id.more);
        tvMore.setVisibility(View.GONE);

        final View topSpace = headerView.findViewById(R.id.top_space);
        topSpace.setVisibility(View.GONE);

        adapter.addView(headerView);
        return headerView;
    }

    void initPraiseBar(View view) {
        // One listener serves all four views: the up icon or text sends praise 1, the down icon or
        // text sends praise 0.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId())
                {
                    case R.id.up_icon:
                    case R.id.up_text:
                        setPraise(newsId, 1);
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        setPraise(newsId, 0);
                        break;
                }
            }
        };

        upIcon = (TextView) view.findViewById(R.id.up_icon);
        upText = (TextView) view.findViewById(R.id.up_text);
        downIcon = (TextView) view.findViewById(R.id.down_icon);
        downText = (TextView) view.findViewById(R.id.down_text);

        ViewStyler.setIconFont(upIcon);
        ViewStyler.setIconFont(downIcon);

        upIcon.setOnClickListener(listener);
        upText.setOnClickListener(listener);
        downIcon.setOnClickListener(listener);
        downText.setOnClickListener(listener);

        // setOnClickListener makes a view clickable, so the login check has to come after the
        // listeners are attached. When loginState is negative the taps are switched off.
        if(AppConfig.loginState < 0) {
            upIcon.setClickable(false);
            upText.setClickable(false);
            downIcon.setClickable(false);
            downText.setClickable(false);
        } else {
            upIcon.setClickable(true);
            upText.setClickable(true);
            downIcon.setClickable(true);
            downText.setClickable(true);
        }

        // The counts are shown as the display strings the article provides.
        upText.setText(newsInfo.getShowPraise_num()); // 赞用户数
        downText.setText(newsInfo.getShowDegrade_num()); // 踩用户数

        // Record 1 highlights the up icon in the theme colour and record 0 the down icon; any
        // other value leaves both unselected.
        int state = newsInfo.getMy_praise_record();
        if (state == 1) // 赞
        {
            upIcon.setText(getResources().getString(R.string.icon_detail_up_selected));
            upIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else if (state == 0) // 踩
        {
            downIcon.setText(getResources().getString(R.string.icon_detail_down_selected));
            downIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        }
    }

    /**
     * Uses the stored record as a small state machine. -1 means not yet voted and sends a praise
     * request. A tap that matches the current vote (1 with praise 1, or 0 with praise 0) becomes
     * -2 and sends a cancel. A tap on the opposite button only shows a toast. Any other record
     * value sends nothing.
     */
    private void setPraise(String id, final int praise) {
        int state = newsInfo.getMy_praise_record();
        if (state == 1) // 已赞
        {
            if (praise != 1) {
                Toast.makeText(this, "已经点赞", Toast.LENGTH_SHORT).show();
                return;
            }
            // Switching to -2 here means the following state == 0 check is skipped, so praise 1 on
            // record 1 goes straight to the cancel request.
            state = -2;
        }

        if (state == 0) // 已踩
        {
            if (praise != 0) {
                Toast.makeText(this, "已经点踩", Toast.LENGTH_SHORT).show();
                return;
            }
            state = -2;

        }

        if (state == -1) // 默认：点赞或踩
        {
            String url = AppConfig.slaveServerUrl + "score/praise";
            RequestParams params = new RequestParams();
            params.put("accesstoken", AppConfig.accessToken);
            params.put("id", id);
            params.put("praise", "" + praise);

            // The request is tied to the application context rather than the activity; its
            // callback still updates this activity's views.
            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (content != null) {
                        Log.d(TAG + "content", content);
                        try {
                            JSONObject json = new JSONObject(content);
                            int ret = json.getInt("ret");
                            // For ret 9021 or 9022 only a line is printed, and the praise bar and
                            // record stay as they were.
                            if (ret == 9021 || ret == 9022) {
                                System.out.println("退出登录：    setPraise");
                                return;
                            }
                            // Only ret 0 changes the UI. The chosen icon is highlighted, its count
                            // is replaced by the server's praise_num or degrade_num, and the
                            // record is set so that the next tap on the same button cancels.
                            if (ret == 0) {
                                if (praise == 1) // 点赞数，点踩数，字体颜色
                                {
                                    upIcon.setText(getResources().getString(R.string.icon_detail_up_selected));
                                    upIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                                    upText.setText(json.getInt("praise_num") + "");
                                } else if (praise == 0) {
                                    downIcon.setText(getResources().getString(R.string.icon_detail_down_selected));
                                    downIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                                    downText.setText(json.getInt("degrade_num") + "");
                                }
                                newsInfo.setMy_praise_record(praise);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (state == -2) // 取消点赞或踩
        {
            // The cancel request passes flag "0" and leaves the praise value out of the
            // parameters; praise is used only to choose which side to reset.
            String url = AppConfig.slaveServerUrl + "score/cancel_praise";
            RequestParams params = new RequestParams();
            params.put("accesstoken", AppConfig.accessToken);
            params.put("id", id);
            params.put("flag", "0");

            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (content != null) {
                        Log.d(TAG + "content", content);
                        try {
                            JSONObject json = new JSONObject(content);
                            int ret = json.getInt("ret");
                            if (ret == 9021 || ret == 9022) {
                                System.out.println("退出登录：    setPraise");
                                return;
                            }

                            // On ret 0 the icon for the cancelled side returns to the unselected
                            // glyph in black, its count is refreshed from the response, and the
                            // record goes back to -1 so that either button can vote again.
                            if (ret == 0) {
                                if (praise == 1) // 点赞数，点踩数，字体颜色
                                {
                                    upIcon.setText(getResources().getString(R.string.icon_detail_up_unselected));
                                    upIcon.setTextColor(getResources().getColor(R.color.black));
                                    upText.setText(json.getInt("praise_num") + "");
                                } else if (praise == 0) {
                                    downIcon.setText(getResources().getString(R.string.icon_detail_down_unselected));
                                    downIcon.setTextColor(getResources().getColor(R.color.black));
                                    downText.setText(json.getInt("degrade_num") + "");

                                }
                                newsInfo.setMy_praise_record(-1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    //加载评论
    private void loadComments() {
        // Requests the comment history as a GET with all parameters in the query string: page 1,
        // up to 500 comments, asc=0.
        String url = AppConfig.slaveServerUrl + "score/get_history_comment?accesstoken=" + AppConfig.accessToken + "&id=" + newsId + "&deleteflag=2&pageidx=1&pagenum=500&asc=0";

        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    System.out.println("getComments," + content);
                    Gson gson = new GsonBuilder().create();
                    List<CommentChild> list = new ArrayList<CommentChild>();
                    List<CommentChild> firstList = new ArrayList<CommentChild>();
                    List<CommentChild> lastList = new ArrayList<CommentChild>();
                    // Each response replaces commentList; its total is used below for the input
                    // hint.
                    commentList = gson.fromJson(content, CommentListObject.class);

                    if (commentList.getComment_list() != null) {
                        for (CommentListItem item: commentList.getComment_list()) {
                            CommentChild objcomment = new CommentChild();
                            objcomment.setCommentInfo(item);
                            // Comments are sorted by their quote_comment chain. An empty chain
                            // makes a top-level comment. One '|'-separated segment makes a reply
                            // to a top-level comment, and two segments make a reply to such a
                            // reply. Chains of three or more segments are dropped.
                            if (TextUtils.isEmpty(item.getQuote_comment())) {
                                list.add(objcomment);
                                objcomment.setParent(null);
                            } else {
                                // String.split drops trailing empty strings, so "7|" counts as one
                                // segment, just like "7".
                                int length = item.getQuote_comment().split("\\|").length;
                                if (length == 1) {
                                    firstList.add(objcomment);
                                } else if (length == 2) {
                                    lastList.add(objcomment);
                                }
                            }
                        }

                        // Second-level replies attach to the first-level reply whose comment_id
                        // equals their first segment. For example, a chain "12|7" attaches to the
                        // reply with id 12. A reply with no match is never shown.
                        for (CommentChild om : lastList) {
                            for (CommentChild first : firstList) {
                                if (om.getCommentInfo().getQuote_comment().split("\\|")[0].equals(first.getCommentInfo().getComment_id() + "")) {
                                    if (first.getChildren() == null)
                                        first.setChildren(new ArrayList<CommentChild>());
                                    first.getChildren().add(om);
                                    om.setParent(first);
                                    break;
                                }
                            }
                        }

                        // First-level replies attach in the same way to a top-level comment; both
                        // passes stop at the first match.
                        for (CommentChild fl : firstList) {
                            for (CommentChild first : list) {
                                if (fl.getCommentInfo().getQuote_comment().split("\\|")[0].equals(first.getCommentInfo().getComment_id() + "")) {
                                    if (first.getChildren() == null)
                                        first.setChildren(new ArrayList<CommentChild>());
                                    first.getChildren().add(fl);
                                    fl.setParent(first);
                                    break;
                                }
                            }
                        }

                        // Only top-level comments go to the adapter; replies are reached through
                        // getChildren when rows are drawn.
                        commentAdapter.replaceItems(list);
                        TextView inputComment=(TextView)findViewById(R.id.input_comment);
                        // The hint shows the next ordinal, so a total of 4 reads "发表第5条评论".
                        inputComment.setText("发表第" + (commentList.getTotal() + 1) + "条评论");
                    }
                }
            }
        });
    }

    //加载相关推荐
    void loadRecommend(String id) {
        // Asks for 3 recommendations related to this id, with every poster size set to 246x138
        // except the channel size, which puts the avatar size first.
        String url = AppConfig.slaveServerUrl + "recommend/get_recommend_by_id";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);
        params.put("num", "3");
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("chnlsize", AppConfig.avatarSize + "|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");

        params.put("option", "1");

        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content == null)
                    return;

                Gson gson = new GsonBuilder().create();
                RecommendData rl = gson.fromJson(content, RecommendData.class);
                // A null body or a missing recommendation list leaves the adapter as it is.
                if (rl.getRecommendList() == null)
                    return;

                // Only the first list in the response is shown.
                recommendAdapter.replaceItems(rl.getListByIndex(0));
            }
        });
    }

    void initCommentButton() {
        TextView commentIcon = (TextView) findViewById(R.id.input_icon);
        ViewStyler.setIconFont(commentIcon);

        commentPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null for the quoted id and nickname makes this a top-level comment;
                // commentListener reloads the list once it is posted.
                CommentPopupWindow popupComment = new CommentPopupWindow(ReadNewsActivity.this, newsId,
                        null, null, commentListener);
                popupComment.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Supplies drawables for <img> tags in Html.fromHtml, filling each one asynchronously through
     * Glide.
     */
    static class HtmlImageGetter implements Html.ImageGetter {
        Context context;
        TextView textView;

        HtmlImageGetter(TextView textView, Context context) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // The empty LevelListDrawable is returned at once so that fromHtml can finish. The
            // bitmap is added as level 1 later, when Glide delivers it.
            final LevelListDrawable levelList = new LevelListDrawable();
            Log.i("MImageGetter", "image--url==" + source);
            Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {


                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                    showBitmap(resource, glideAnimation);
                }

                @SuppressWarnings("deprecation")
                public void showBitmap(Bitmap bitMap, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable bitmapDrawable = null;
                    if (bitMap != null) {
                        bitmapDrawable = new BitmapDrawable(bitMap);

                        levelList.addLevel(1, 1, bitmapDrawable);
                        // Bounds match the bitmap's pixel size, so a 300x200 bitmap gets bounds
                        // (0,0,300,200).
                        levelList.setBounds(0, 0, bitMap.getWidth(), bitMap.getHeight());
                        levelList.setLevel(1);
                        TextView t = textView;
                        t.invalidate();
                        // Setting the same text again makes the TextView lay out again, so the
                        // span takes the new drawable bounds instead of its initial empty size.
                        t.setText(t.getText());
                    }
                }

            });
            return levelList;
        }

    }

    /**
     * enteredNewsId is set only when the setEnter response arrives, so an exit is reported only
     * for an entry the server has answered.
     */
    private void reportEnter() {
        ApiClient.getInstance().setEnter(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String value) {
                Log.i(TAG, "setEnter:" + value);
                enteredNewsId = newsId;
            }
        });
    }

    private void reportExit() {
        System.out.println("~~~~~setExit~~~~~");
        // Nothing is sent when no entry response has arrived yet.
        if(TextUtils.isEmpty(enteredNewsId)) {
            return;
        }
        ApiClient.getInstance().setExit(enteredNewsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String value) {
                Log.i(TAG, "setExit:" + value);
                // Cleared on response, so the same entry is not reported as exited twice.
                enteredNewsId = "";
            }
        });
    }

    /**
     * Shared by reportEnter and reportExit; it holds the id of the article whose entry has been
     * acknowledged.
     */
    private String enteredNewsId = "";

    @Override
    public void onBackPressed() {
        // In this class only onBackPressed reports the exit, and both the hardware back key and
        // the title arrow lead here.
        reportExit();
        // The extra defaults to true, so an ordinary back happens unless a caller explicitly
        // passes false. In that case MainActivity starts in a fresh, cleared task with a fade, and
        // this screen finishes.
        if (!getIntent().getBooleanExtra("EXTRA_FROM_HOME", true)) {
            Intent dashboardIntent = new Intent(this, MainActivity.class);
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboardIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the related-recommendation rows and routes taps by item type.
     */
    class RecommendAdapter extends FilterableArrayAdapter<RecommendInfo> {

        public RecommendAdapter(Context context, List<RecommendInfo> temp) {
            super(context, 0, temp);
        }

        /**
         * Swaps the whole item list and refreshes the rows.
         */
        public void replaceItems(List<RecommendInfo> objs){
            clear2();
            addAll(objs);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecommendInfo recommendInfo = this.getItem(position);
            RecommendViewHolder holder = null;
            // View holder pattern: children are looked up once per inflated row and reused through
            // the tag when rows are recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.list_item_news1, parent, false);
                holder = new RecommendViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.commentCount = (TextView)convertView.findViewById(R.id.comment_count);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);

                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }

            // The poster is loaded only when a URL exists; otherwise the recycled image view is
            // left untouched.
            if(recommendInfo.getPoster_list().getPostUrl() != null) {
                ImageLoader.getInstance(holder.icon.getContext()).displayImage(recommendInfo.getPoster_list().getPostUrl(), holder.icon);
            }

            holder.title.setText(recommendInfo.getName());
            if (TextUtils.isEmpty(recommendInfo.getSource())) {
                // A missing source is shown as "未知来源" in front of the formatted release time.
                holder.source.setText("未知来源    " + ActivityLauncher.formatTime(recommendInfo.getRelease_time()));
            } else {
                holder.source.setText(recommendInfo.getSource() + "    " + ActivityLauncher.formatTime(recommendInfo.getRelease_time()));
            }

            holder.commentCount.setText( recommendInfo.getComment_num() + "评论");
            dbHelper helper = dbHelper.getInstance(ReadNewsActivity.this);
            // Rows whose id has a stored read record (written by bindNews when that article was
            // opened) use color_8; unread ones use color_1.
            DataViewInfo data = helper.getData(dbHelper.DataType.DataNews, "" + AppConfig.userId, recommendInfo.getId());
            if (data == null) {
                holder.title.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.color_8));
            }

            if (recommendInfo.getType() == 21) { //专题标志
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so that it captures this position's item
            // rather than the one a recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Types 8, 4, 2 and 21 each open a different screen; any other type ignores
                    // the tap. A type-8 item opens another ReadNewsActivity without
                    // EXTRA_FROM_HOME, so back there behaves normally.
                    if (recommendInfo.getType() == 8) {  // 新闻类型
                        Intent intent = new Intent(ReadNewsActivity.this, ReadNewsActivity.class);
                        intent.putExtra("news_id", recommendInfo.getId());
                        startActivity(intent);
                    } else if (recommendInfo.getType() == 4) { // 剧集类型
                        Intent intent = new Intent(ReadNewsActivity.this, VideoView_Movie.class);
                        intent.putExtra("series_id", recommendInfo.getSeries_id());
                        intent.putExtra("type", 3);
                        intent.putExtra("action_param", 10);
                        startActivity(intent);
                    }else if(recommendInfo.getType() == 2) { //单片
                        Intent intent = new Intent(ReadNewsActivity.this, VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id",recommendInfo.getSeries_id());
                        // A single video passes its own id as vodid only when it differs from its
                        // series id.
                        if (!recommendInfo.getSeries_id().equals(recommendInfo.getId()))
                            intent.putExtra("vodid", recommendInfo.getId());
                        intent.putExtra("action_param", 10);
                        startActivity(intent);
                    } else if(recommendInfo.getType() == 21) { //专题
                        Intent intent = new Intent( ReadNewsActivity.this, SubjectInfoActivity.class);
                        intent.putExtra("id", recommendInfo.getId());
                        startActivity(intent);
                    }

                }//end onClick

            });

            return convertView;
        }

        class RecommendViewHolder {
            ImageView icon;
            TextView title;
            TextView source;
            TextView commentCount;
            ImageView subjectFlag;
        }
    }

    /**
     * Shows top-level comments, each with up to three nested reply rows and an optional button
     * that reveals all replies.
     */
    class CommentAdapter extends FilterableArrayAdapter<CommentChild> {
        public CommentAdapter(Context context, List<CommentChild> commons) {
            super(context, 0, commons);
        }

        public void replaceItems(List<CommentChild> objs) {
            this.clear2();
            this.addAll(objs);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            // Row children are looked up once and kept in the holder; the white background is set
            // only when the row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
                holder = new CommentViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
                holder.content = (TextView) convertView.findViewById(R.id.comment_read_content);
                holder.nickName = (TextView) convertView.findViewById(R.id.comment_read_label);
                holder.date = (TextView) convertView.findViewById(R.id.comment_date);
                holder.replyIcon = (TextView) convertView.findViewById(R.id.reply_icon);
                ViewStyler.setIconFont(holder.replyIcon);

                holder.commentView = (LinearLayout) convertView.findViewById(R.id.commentView);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_content);
                holder.showMoreButton = (TextView) convertView.findViewById(R.id.btn_show);

                holder.container.setBackgroundColor(0xFFFFFFFF);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            final CommentChild comment = this.getItem(position);
            holder.content.setText(comment.getCommentInfo().getComment());
            if (!TextUtils.isEmpty(comment.getCommentInfo().getNick_name())) {
                holder.nickName.setText(comment.getCommentInfo().getNick_name());
            }

            holder.date.setText(TimeUtil.getRelativeTime(comment.getCommentInfo().getTime()));
            if(!TextUtils.isEmpty(comment.getCommentInfo().geticon())) {
                ImageLoader.getInstance(holder.avatar.getContext()).displayImage(comment.getCommentInfo().geticon(), holder.avatar);
            }

            // A normal bind shows at most three reply rows, and bindChildren clears the rows a
            // recycled view held before.
            bindChildren(holder, comment, false);
            final int replyCount = countReplies(comment);

            // The button appears only when the two-level reply count is above 3. For example, one
            // reply with three replies of its own counts 4 and shows "查看全部回复(4)".
            if (comment.getChildren() != null && replyCount > 3) {
                holder.showMoreButton.setVisibility(View.VISIBLE);
                holder.showMoreButton.setText("查看全部回复(" + replyCount + ")");
            } else {
                holder.showMoreButton.setVisibility(View.GONE);
            }

            final CommentViewHolder holder2 = holder;
            holder.showMoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Rebinding with showAll lists every reply and hides the button, but only
                    // until the row is bound again.
                    bindChildren(holder2, comment, true);

                    holder2.showMoreButton.setVisibility(View.GONE);

                }
            });

            // Tapping a comment's body opens the comment popup quoting that comment's id and
            // nickname.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentPopupWindow popupComment = new CommentPopupWindow(ReadNewsActivity.this, newsId,
                            comment.getCommentInfo().getComment_id() + "", comment.getCommentInfo().getNick_name(), commentListener);
                    popupComment.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };
            holder.contentLayout.setOnClickListener(listener);

            return convertView;
        }

        class CommentViewHolder {
            LinearLayout container;
            RoundImageView avatar;
            TextView replyIcon;
            TextView content;
            TextView nickName;
            TextView date;

            LinearLayout commentView;
            LinearLayout contentLayout;
            TextView showMoreButton;
        }

        /**
         * With replies, the row gets 10 dp of bottom padding and a freshly rebuilt reply block.
         * Without replies, the block is hidden and the padding is reset to zero.
         */
        private void bindChildren(CommentViewHolder holder2, CommentChild comment, boolean showAll) {
            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                holder2.container.setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0f));

                holder2.commentView.removeAllViews();
                holder2.commentView.setVisibility(View.VISIBLE);

                for (CommentChild reply : comment.getChildren()) {
                    addReplies(holder2.commentView, reply, showAll);
                }

            } else {
                holder2.commentView.setVisibility(View.GONE);
                holder2.container.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Counts direct replies plus their replies, the two levels loadComments builds. Two
         * replies with 1 and 2 replies of their own give 2 + 1 + 2 = 5.
         */
        private int countReplies(CommentChild comment) {
            int count = 0;
            if(comment.getChildren() != null) {
                for(CommentChild reply1 : comment.getChildren()) {
                    ++count;
                    if(reply1.getChildren() != null) {
                        count += reply1.getChildren().size();
                    }
                }
            }
            return count;
        }

        /**
         * Adds one reply and then its own replies. The limit of three checks the layout's total
         * child count, so it covers rows added for earlier siblings too.
         */
        private void addReplies(LinearLayout layout, CommentChild comment,
                                boolean isShowAll) {
            if (comment == null)
                return;

            // For example, a first reply with two sub-replies fills rows 1 to 3, and the next
            // sibling returns here without adding anything.
            if (!isShowAll && layout.getChildCount() >= 3) {
                return;
            }

            // Direct replies are drawn as head rows; their own replies below are drawn as non-head
            // rows.
            addReplyView(layout, comment, true);

            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                for (CommentChild reply : comment.getChildren()) {
                    if (!isShowAll && layout.getChildCount() >= 3) {
                        return;
                    }
                    addReplyView(layout, reply, false);

                    if (!isShowAll && layout.getChildCount() >= 3) {
                        return;
                    }
                }
            }
        }

        /**
         * Inflates one reply row. Head rows show the reply icon, hide reply_text2 and reply_text3,
         * and open the comment popup for that reply on tap.
         */
        void addReplyView(LinearLayout layout, CommentChild reply, boolean isHead) {
            View replyView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.replycommentview, layout, false);

            TextView replyIcon = (TextView) replyView.findViewById(R.id.reply_icon);
            ViewStyler.setIconFont(replyIcon);

            TextView nickName = (TextView) replyView.findViewById(R.id.reply_text1);
            TextView targetNickName=(TextView) replyView.findViewById(R.id.reply_text3);
            TextView date = (TextView) replyView.findViewById(R.id.reply_text2);
            TextView time = (TextView) replyView.findViewById(R.id.reply_text4);

            final CommentListItem commentItem = reply.getCommentInfo();

            nickName.setText(commentItem.getNick_name());

            time.setText(TimeUtil.getRelativeTime(commentItem.getTime()));

            TextView content = (TextView) replyView.findViewById(R.id.reply_content);
            content.setText(commentItem.getComment());

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentPopupWindow popupComment = new CommentPopupWindow(ReadNewsActivity.this, newsId,
                            commentItem.getComment_id() + "", commentItem.getNick_name(), commentListener);
                    popupComment.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            if (isHead) {
                View contentLayout = replyView.findViewById(R.id.linear_content);
                contentLayout.setOnClickListener(listener);
                date.setVisibility(View.GONE);
                targetNickName.setVisibility(View.GONE);
            } else {
                replyIcon.setVisibility(View.GONE);
                date.setVisibility(View.VISIBLE);
                targetNickName.setVisibility(View.VISIBLE);
                if (reply.getParent() != null && !TextUtils.isEmpty(reply.getParent().getCommentInfo().getNick_name())) {
                    targetNickName.setText(reply.getParent().getCommentInfo().getNick_name());
                }
            }
            layout.addView(replyView);

        }
    }
}
