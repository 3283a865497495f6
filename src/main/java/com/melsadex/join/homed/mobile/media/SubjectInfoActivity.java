/*
 * Shows one subject page: it reads a subject id from the launching intent, requests the subject's
 * details, then pages through the subject's programs into a column grid and sends each tap to a
 * player or reader chosen by the item's type. onCreate builds the views, which starts the detail
 * request. A successful detail reply sets the favourite icon, the column count and the background
 * colour, and only then loads page 1. Each later page loads when the list comes to rest on its
 * last row. The network callbacks, the click handlers and the adapter share the fields
 * subjectInfo, firstItem, favoriteState, pageIndex and backgroundColor, so sharing works only
 * after both the details and at least one program page have arrived.
 */
package com.melsadex.join.homed.mobile.media;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.BucketAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.DrawableUtils;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.DetailAdapter;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under the router path shown. It expects an "id" string extra and reads an optional
 * "EXTRA_FROM_HOME" boolean when back is pressed.
 */
@Route(path = "/activity/subject")
public class SubjectInfoActivity extends BaseActivity {
    public final String logTag = SubjectInfoActivity.class.getSimpleName();
    private TextView backButton,favoriteButton,shareButton;
    private TextView titleText;
    private TextView noDataView;
    private View shadeView,shadeView1,titleBar,listView;
    private ImageView posterImage;
    private DetailAdapter toastHelper;
    /**
     * Holds six hex digits with no '#' and no alpha, so callers add a prefix to build ARGB
     * colours; for example "2e2e2e" becomes "#FF2e2e2e" (opaque) or "#002e2e2e" (transparent).
     * defaultColor is the fallback whenever the server value is unusable.
     */
    private String backgroundColor="2e2e2e",defaultColor="2e2e2e";
    private SubjectAdapter adapter;
    private HFreeListView freeListView;
    /**
     * Starts empty and is replaced by the intent extra, which may be null. Both loaders check it
     * with TextUtils.isEmpty, which accepts null, before parsing it as a long.
     */
    private String subjectId="";
    /**
     * Set to the first entry of the most recent non-empty page, after type 3 entries are removed.
     * share() treats it being non-null as proof that at least one program has loaded.
     */
    private SubjectListObject.SubjectItem firstItem;
    /**
     * Subject content types that switch the grid from 2 to 3 columns. onCreate adds the two codes,
     * and the detail callback compares them with subjectInfo.contenttype.
     */
    public List<String> contentTypes=new ArrayList();
    /**
     * 0 means not a favourite and any other value means a favourite. It is seeded from the detail
     * reply and flipped only after the server accepts a toggle.
     */
    private int favoriteState=0;
    /**
     * One-based page number. The scroll listener pre-increments it, and loadPrograms stores
     * whatever index it is given, so a call with 1 resets paging.
     */
    private int pageIndex=1;
    /**
     * Column count handed to the adapter. It starts at 2 and becomes 3 only when the subject's
     * content type is in contentTypes.
     */
    private int layoutType=2;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subectinfo);
        subjectId=getIntent().getStringExtra("id");
        // Created before initViews so that the toggle handler's toasts have a helper as soon as
        // the buttons can be clicked.
        toastHelper=new DetailAdapter(this);
        contentTypes.add("1101");
        contentTypes.add("1100");
        // initViews also starts the detail request, so the views and the adapter exist before any
        // network callback touches them.
        initViews();
        sendEnter();

    }
    /**
     * Reports that this subject was entered. The reply is only logged and changes no UI. The call
     * goes out even when the id would fail the digit check used by the loaders.
     */
    private void sendEnter(){
        ApiClient.getInstance().setEnter(subjectId, new JSONApiHelper.StringResponseListener(){
            @Override
            public void onResponse(String response) {
                Log.i(logTag, "setEnter:" + response);
            }});
    }
    /**
     * When the launcher passes EXTRA_FROM_HOME as false, back starts MainActivity as the root of a
     * new, cleared task with a fade and finishes this screen. If the extra is missing it defaults
     * to true, and the normal back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("EXTRA_FROM_HOME", true)){
            Intent it = new Intent(this,MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }else{
            super.onBackPressed();
        }
    }
    private void initViews() {
        shadeView=findViewById(R.id.shade);
        shadeView1=findViewById(R.id.shade1);
        titleBar=findViewById(R.id.newtitle1);
        // The title bar starts black; the subject colour is applied later only to the shade and
        // list views.
        titleBar.setBackgroundColor(getResources().getColor(R.color.black));
        listView=findViewById(R.id.listView);
        backButton=(TextView)findViewById(R.id.title_back);
        ViewStyler.applyIconFont(backButton);
        backButton.setOnClickListener(clickListener);
        titleText=(TextView)findViewById(R.id.title_text);
        titleText.setText("专题");
        favoriteButton=(TextView)findViewById(R.id.title_right);
        // The favourite button is made visible and then invisible, so it keeps its layout space
        // but stays hidden. It appears only when a detail reply succeeds, because that is when
        // favoriteState becomes known.
        favoriteButton.setVisibility(View.VISIBLE);
        ViewStyler.applyIconFont(favoriteButton);
        favoriteButton.setTextSize(19);
        favoriteButton.setVisibility(View.INVISIBLE);
        favoriteButton.setOnClickListener(clickListener);
        shareButton=(TextView)findViewById(R.id.title_right_share);
        shareButton.setVisibility(View.VISIBLE);
        ViewStyler.applyIconFont(shareButton);
        shareButton.setTextSize(19);
        shareButton.setOnClickListener(clickListener);
        noDataView=(TextView)findViewById(R.id.nodata);
        // The no-data view doubles as a retry button: clickListener calls loadSubjectInfo again
        // when it is tapped.
        noDataView.setOnClickListener(clickListener);
        posterImage=(ImageView)findViewById(R.id.big_poster);
        freeListView=(HFreeListView)findViewById(R.id.HFreeListView);
        // Pages load on demand. A new page is requested only when scrolling stops with the last
        // adapter position visible, not during a fling.
        freeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到最后一项时加载下一页
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==freeListView.getCount()-1){
                    // The pre-increment advances the shared counter before the request goes out,
                    // so page 1 is followed by page 2, then 3, on each rest at the bottom.
                    loadPrograms(++pageIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter is attached before loadSubjectInfo because the detail callback calls
        // adapter.setColumns and then loadPrograms, and both need it to exist.
        adapter=new SubjectAdapter(this,layoutType);
        freeListView.setAdapter(adapter);
        loadSubjectInfo();
    }
    private SubjectInfo subjectInfo;
    PortalShareDialog shareDialog;
    private void loadSubjectInfo(){
        // The id must be non-empty and all digits because it is sent as a number through
        // Long.parseLong. For example "123" proceeds, while "12a" or a missing extra shows the
        // no-data view and sends nothing.
        if(TextUtils.isEmpty(subjectId)||!TextUtils.isDigitsOnly(subjectId)){
            showNoData();
            return;
        }
        // POSTs a UTF-8 JSON body with the global access token and the numeric subject id,
        // labelled as "text/html".
        String requstName = AppConfig.slaveServerUrl + "subject/get_info";
        JSONObject params = new JSONObject();
        HttpRequester request=new HttpRequester();
        StringEntity entity=null;
        try {
            params.put("accesstoken",AppConfig.accessToken);
            params.put("subjectid",Long.parseLong(subjectId));
            entity = new StringEntity(params.toString(),"UTF-8");
        } catch (JSONException e) {
            showNoData();
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            showNoData();
            e.printStackTrace();
        }
        request.post(this, requstName, entity, "text/html", new HttpResponseListener(){
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    Log.i(logTag, "subjectinfo:  " + content);
                    Gson g = new Gson();
                    // Gson maps the whole reply onto SubjectInfo, and a ret of 0 is treated as
                    // success. Any other ret, or a null parse, shows the no-data view.
                    subjectInfo = g.fromJson(content, SubjectInfo.class);
                    if (subjectInfo != null && subjectInfo.getRet() == 0) {
                        // Hides a no-data view that an earlier failure may have left showing, for
                        // example after a retry tap succeeds.
                        if(noDataView.getVisibility()!=View.GONE)
                            noDataView.setVisibility(View.GONE);
                        titleText.setText(subjectInfo.name);
                        favoriteState=subjectInfo.is_favorite;
                        // The same icon and colour rule appears again in toggleFavorite: the
                        // selected glyph in the theme colour when the subject is a favourite,
                        // otherwise the unselected glyph in white.
                        if(favoriteState!=0){
                            favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                            favoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        } else {
                            favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                            favoriteButton.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        favoriteButton.setVisibility(View.VISIBLE);

                        // A matching content type switches to 3 columns before the first page
                        // loads, so the first bind already uses the 3-column sizing.
                        if(contentTypes.contains(subjectInfo.contenttype)) {
                            layoutType= 3;
                            adapter.setColumns(layoutType);
                        }
                        if (subjectInfo.poster_list != null)
                            System.out.println(" poater:  "+subjectInfo.poster_list.getPostUrl());
                        // The large header poster is drawn only when the list has a "bg640x360"
                        // entry; otherwise the image view is left as it is.
                        if (subjectInfo.poster_list != null && !TextUtils.isEmpty(subjectInfo.poster_list.getPostUrlBySize("bg640x360"))) {
                            Log.i(logTag,"big poster url ==="+subjectInfo.poster_list.getPostUrlBySize("bg640x360"));
                            ImageLoader.getInstance(SubjectInfoActivity.this).displayImage(subjectInfo.poster_list.getPostUrlBySize("bg640x360"), posterImage);
                        }
                        // Accepts the server background only when it is exactly six characters
                        // long. For example "1a2b3c" is used, while "#1a2b3c" (seven characters)
                        // or an empty value falls back to defaultColor.
                        if(!TextUtils.isEmpty(subjectInfo.background) && subjectInfo.background.length()==6){
                            backgroundColor=subjectInfo.background;
                        }else{
                            backgroundColor=defaultColor;
                        }

                        try{
                            // Three stops of the same RGB with alpha FF, 2F and 00 are passed in
                            // that order with BOTTOM_TOP. The list behind the shade gets the fully
                            // opaque colour.
                            int []backgroundColorInt={Color.parseColor("#FF"+backgroundColor),Color.parseColor("#2F"+backgroundColor),Color.parseColor("#00"+backgroundColor)};
                            GradientDrawable gradientDrawable=DrawableUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backgroundColorInt);
                            shadeView.setBackground(gradientDrawable);
                            listView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
                        }catch (Exception e){
                            backgroundColor=defaultColor;
                            int []backgroundColorInt={Color.parseColor("#FF"+backgroundColor),Color.parseColor("#6F"+backgroundColor),Color.parseColor("#00"+backgroundColor)};
                            int []backgroundColorInt1={Color.parseColor("#5F"+backgroundColor),Color.parseColor("#2F"+backgroundColor),Color.parseColor("#00"+backgroundColor)};
                            GradientDrawable gradientDrawable =DrawableUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,backgroundColorInt);
                            gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                            gradientDrawable.setLevel(6);
                            shadeView.setBackground(gradientDrawable);
                            GradientDrawable gradientDrawable1 =DrawableUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,backgroundColorInt1);
                            gradientDrawable1.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                            gradientDrawable1.setLevel(6);
                            shadeView1.setBackground(gradientDrawable1);
                            listView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
                        }
                        // Programs are requested only after a successful detail reply. As a
                        // result, the columns and background colour are settled before page 1 is
                        // bound.
                        loadPrograms(1);
                    } else{
                        showNoData();
                    }
                } else {
                    showNoData();
                }
                super.onSuccess(content);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                System.out.println("error content: "+content);
                showNoData();
                super.onFailure(error, content);
            }
        });
    }
    private void showNoData(){
        noDataView.setVisibility(View.VISIBLE);
    }
    private void loadPrograms(int index){
        if(TextUtils.isEmpty(subjectId)||!TextUtils.isDigitsOnly(subjectId)){
            return;
        }
        // Stores the requested page so that later scroll loads continue from it.
        pageIndex=index;
        String requstName = AppConfig.slaveServerUrl + "subject/program/get_list";
        JSONObject params = new JSONObject();
        HttpRequester request=new HttpRequester();
        StringEntity entity=null;
        try {
            params.put("accesstoken",AppConfig.accessToken);
            params.put("subjectid",Long.parseLong(subjectId));
            params.put("pageidx",index);
            // Each page asks for up to 30 programs.
            params.put("pagenum",30);
            entity = new StringEntity(params.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.post(this, requstName, entity, "text/html", new HttpResponseListener(){
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    Log.i(logTag, "subjectlist:  " + content);
                    Gson g = new Gson();
                    // Type 3 entries are collected into removeList and removed after the loop.
                    // Removing them inside the for-each would throw
                    // ConcurrentModificationException.
                    SubjectListObject result = g.fromJson(content, SubjectListObject.class);
                    List<SubjectListObject.SubjectItem> list =result.list;
                    List<SubjectListObject.SubjectItem> removeList =new ArrayList();
                    if(list!=null && list.size()>=0){
                        // 去除 type==3 的条目
                        for(SubjectListObject.SubjectItem item:list){
                            if(item.type==3)
                                removeList.add(item);
                        }
                        list.removeAll(removeList);

                        if(list.size()>0)
                            firstItem=list.get(0);
                        // Page 1 replaces the adapter contents, which also covers a retry that
                        // reloads from the start. Later pages are appended and then redrawn with
                        // notifyDataSetChanged.
                        if(index==1)
                            adapter.setItems(list);
                        else {
                            adapter.addItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                super.onSuccess(content);
            }
        });
    }

    /**
     * One listener serves all four buttons, dispatching on the view id.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    onBackPressed();
                    break;
                case R.id.title_right:
                    toggleFavorite();
                    break;
                case R.id.title_right_share:
                    share();
                    break;
                case R.id.nodata:
                    loadSubjectInfo();
                    break;
                default:
                    break;
            }
        }
    };
    private void toggleFavorite(){
        // Checks connectivity first and shows a toast instead of sending a request while offline.
        if(!VideoView_Movie.isNetworkConnected(this)){
            toastHelper.showToast("网络未连接，收藏失败");
            return;
        }
        // The button stays disabled until the reply arrives, so repeated taps cannot send
        // overlapping requests. It is re-enabled at the top of the callback on every path.
        favoriteButton.setEnabled(false);
        final String id=subjectId;
        // Sends whether the subject is currently a favourite, together with the id, so the server
        // call depends on the state before the toggle.
        ApiClient.getInstance().setFavorite(favoriteState != 0,id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                favoriteButton.setEnabled(true);
                if (response!= null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int ret=json.getInt("ret");
                        // Only a ret of 0 flips favoriteState and redraws the icon. For example, a
                        // state of 0 with ret 0 becomes 1 and shows the selected glyph. A non-zero
                        // ret or unparseable JSON leaves the state unchanged and shows a toast.
                        if(ret==0){
                            if(favoriteState==0)
                                favoriteState=1;
                            else
                                favoriteState=0;
                            if(favoriteState!=0){
                                favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                                favoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                            } else {
                                favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                                favoriteButton.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            favoriteButton.setEnabled(true);
                        }else{
                            toastHelper.showToast("后台返回出错，收藏失败");
                        }
                    } catch (JSONException e) {
                        toastHelper.showToast("后台返回出错，收藏失败");
                    }
                }else{
                    toastHelper.showToast("服务器访问出错，收藏失败");
                }
            }
        });
    }
    private void share(){
        // Sharing needs the details with a poster list, plus at least one loaded program.
        // Otherwise the tap silently does nothing.
        if(subjectInfo==null ||firstItem==null ||subjectInfo.poster_list==null )
            return;
        // Passes the description, default poster URL, id, name, a "640x338" poster and the
        // constant 21 to the dialog factory.
        shareDialog = PortalShareDialog.newInstance(subjectInfo.desc,subjectInfo.poster_list.getPostUrl(),subjectId,subjectInfo.name,subjectInfo.poster_list.getPostUrlBySize("640x338"),21);
        shareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
        return;
    }
    public String getItemSubtitle(SubjectListObject.SubjectItem currentElement) {
        // Type 21 items get no subtitle at all.
        if (currentElement.type == 21)
            return "";
        // A single-episode type 2 item whose content type matches the typeCode2 type shows its
        // score divided by ten. For example, a score of 85 becomes "8.5".
        if(currentElement.series_total==1 && currentElement.type==2){
            if(MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2)!=null && currentElement.content_type==MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type() )
                return currentElement.score/10f+"";
        }
        // This branch is taken for a single episode or an item with no current episode index. It
        // shows the score when the content type matches both configured types. Otherwise it shows
        // the duration in seconds: under 3600 as minutes and seconds, else as hours, minutes and
        // seconds. It returns when both type lookups are non-null or the current episode index is null.
        if(currentElement.series_total<=1 || TextUtils.isEmpty(currentElement.current_idx)){
            if(MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2)!=null && MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3)!=null) {
                if(currentElement.content_type==MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()
                        && currentElement.content_type==MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type())
                    return currentElement.score/10f+"";
                if (currentElement.duration < 3600)
                    return TimeUtil.formatMinSecWrapped(currentElement.duration);
                else
                    return TimeUtil.formatHourMinSec(currentElement.duration);
            }
            if (currentElement.current_idx == null)
                return currentElement.duration < 3600 ? TimeUtil.formatMinSecWrapped(currentElement.duration) : TimeUtil.formatHourMinSec(currentElement.duration);
        }
        // Reached for multi-episode items that have an index, and for items the branch above did
        // not return for. If current_idx equals series_total as text (for example "40" and 40),
        // the series is complete; otherwise the subtitle shows the latest episode. Both cases
        // prefer a date label when the event index is at least eight characters long.
        Log.i(logTag, "currentElement.getShowEvent_idx():"+currentElement.getShowEvent_idx() );
        // 电视剧，要显示是否更新到最新或者完结
        if (currentElement.current_idx.equals(currentElement.series_total+""))
        {
            // 显示全集
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8)
                return formatEpisodeDate(currentElement.getShowEvent_idx()) + "期";
            else
                return String.format(getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());

        }
        else
        {   // 显示更新至第几集
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8)
                return formatEpisodeDate(currentElement.getShowEvent_idx()) + "期";
            else
                return String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
        }
    }

    /**
     * set style to both parts of float number
     */
    private void styleNumberText(TextView text) {
        String ratingText = text.getText().toString();
        // Splits at the first '.', styling the whole part with text_style_1 and the dot onward
        // with text_style_2. For example "8.5" becomes "8" plus ".5". Text without a dot is left
        // unstyled.
        int index = ratingText.indexOf('.');
        if(index==-1) return;

        SpannableString spanString = new SpannableString(ratingText);
        setTextFontSpan(spanString, 0, index, R.style.text_style_1);
        setTextFontSpan(spanString, index, ratingText.length(), R.style.text_style_2);

        text.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    /**
     * 今年的日期显示为 MM-dd，其他年份原样返回，解析失败时返回今天的 MM-dd
     */
    private String formatEpisodeDate(String dateString) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The parse pattern follows the length: longer than eight characters is read as
        // yyyy-MM-dd, and exactly eight as yyyyMMdd. Callers only pass strings of eight or more
        // characters.
        if(dateString.length()>8) simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        else simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        DateFormat simpleDateFormat2;
        simpleDateFormat2 = new SimpleDateFormat("MM-dd");
        String today = simpleDateFormat2.format(new Date());

        // Today's MM-dd is set as the result up front, so a parse exception returns it unchanged.
        String result = today;
        try {
            Date currentDate = new Date();

            Date theDate = simpleDateFormat.parse(dateString);

            Calendar calToday = Calendar.getInstance();
            calToday.setTime(currentDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(theDate);


            // Only the year is compared. Any date in the current calendar year is shortened,
            // whatever its month.
            boolean isCurYear = (calToday.get(Calendar.YEAR) == cal
                    .get(Calendar.YEAR));

            if (isCurYear)
                result = simpleDateFormat2.format(theDate);
            else
                result = dateString;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "formatEvent_idx exception" + e.getMessage());
        }


        return result;
    }

    protected void setTextFontSpan(SpannableString spanString, int start, int end, int styleId) {
        // SPAN_EXCLUSIVE_EXCLUSIVE styles the range from start up to but not including end, and
        // does not extend to text inserted at either edge.
        spanString.setSpan(new TextAppearanceSpan(this, styleId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Grid adapter that reads the activity's backgroundColor and getItemSubtitle. It acts as its
     * own click listener, recovering each item from the cell's tag.
     */
    class SubjectAdapter extends BucketAdapter<SubjectListObject.SubjectItem> implements View.OnClickListener {
        public SubjectAdapter(Activity acti,Integer colum) {
            super(acti,colum);
        }
        @Override
        protected View createItemView(View convertView, int position, SubjectListObject.SubjectItem item, ViewGroup parent) {
            // Recycled cells are reused as they are, and a new cell is inflated only when none is
            // offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
            }
            // The background is reapplied on every bind, so recycled cells follow a colour set
            // after the first page.
            convertView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
            convertView.setPadding((int)AppConfig.dpToPx( 5f),(int)AppConfig.dpToPx( 5f),(int)AppConfig.dpToPx( 5f),(int)AppConfig.dpToPx( 5f));

            RatioImageView img = ((RatioImageView)convertView.findViewById(R.id.img));
            TextView program_source=(TextView) convertView.findViewById(R.id.program_source);
            TextView vipText=(TextView)convertView.findViewById(R.id.vip_text);

            // Clearing Glide on a recycled image view cancels any pending load, so an earlier
            // item's poster cannot land in this cell.
            Glide.clear(img);
            // Two columns use ratio 0.56 with the "246x138" poster. Any other column count uses
            // 1.33 with AppConfig.iconSizeSmall. No image is loaded when that size is missing.
            if ( columns==2) {
                img.setRatio(0.56f);
                if (item.poster_list.getPostUrlBySize("246x138") != null)
                    Glide.with(SubjectInfoActivity.this).load(item.poster_list.getPostUrlBySize("246x138")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
            }else{
                img.setRatio(1.33f);
                if (item.poster_list.getPostUrlBySize(AppConfig.iconSizeSmall) != null)
                    Glide.with(SubjectInfoActivity.this).load(item.poster_list.getPostUrlBySize(AppConfig.iconSizeSmall)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundColor(Color.parseColor("#"+backgroundColor));

            TextView posterView = (TextView)convertView.findViewById(R.id.textview_poster);
            TextView textView = (TextView)convertView.findViewById(R.id.name);
            textView.setTextColor(getResources().getColor(R.color.white));
            TextView vodPlayingView = (TextView)convertView.findViewById(R.id.title);


            TextView programPropertyRec = (TextView)convertView.findViewById(R.id.icon);
            programPropertyRec.setVisibility(View.GONE);
            ViewStyler.applyIconFont(programPropertyRec);
            programPropertyRec.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            program_source.setVisibility(View.VISIBLE);
            program_source.setTextColor(Color.parseColor("#999999"));
            IconHelper.getInstance().setIcon(program_source, item.source);
            textView.setText(item.name);
            posterView.setText(getItemSubtitle(item));
            System.out.println("aa "+getItemSubtitle(item));
            // Only type 2 items that took the single-episode path get number styling, because that
            // path can return a score such as "8.5".
            if((item.type==2) && (item.series_total<=1 || TextUtils.isEmpty(item.current_idx)))
                styleNumberText(posterView);
            posterView.setVisibility(View.VISIBLE);
            programPropertyRec.setVisibility(View.GONE);
            vodPlayingView.setVisibility(View.GONE);
            // 附加类型数据
            convertView.setTag(item);
            convertView.setOnClickListener(this);
            return convertView;
        }
        @Override
        public void onClick(View v) {
            SubjectListObject.SubjectItem item = (SubjectListObject.SubjectItem) v.getTag();
            if (item == null)
                return;
            // Types 99 and 4 open the movie player with the item id, while 1 opens the TV player
            // with it as channelid. Types 98 and 2 open a series, adding vodid only when the item
            // id differs from series_id. Type 9 opens the monitor player and 8 the news reader.
            // Types 5, 7 and any others do nothing.
            switch (item.type) {
                case 99:
                case 4:
                    //播放点播
                    Intent intent1 = new Intent(SubjectInfoActivity.this, VideoView_Movie.class);
                    intent1.putExtra("series_id", item. id);
                    intent1.putExtra("type", 3);
                    intent1.putExtra("action_param", 13);
                    intent1.putExtra("label", item.content_type + "");
                    startActivity(intent1);
                    break;
                case 1:
                    //播放电视频道
                    Intent intent2 = new Intent(SubjectInfoActivity.this, VideoView_TV.class);
                    intent2.putExtra("channelid", item.id);
                    intent2.putExtra("type", 1);
                    intent2.putExtra("action_param", 13);
                    intent2.putExtra("label", item.content_type + "");
                    startActivity(intent2);
                    break;
                case 98:
                case 2: {
                    // 播放剧集
                    Intent intent3 = new Intent(SubjectInfoActivity.this, VideoView_Movie.class);
                    intent3.putExtra("type", 98);
                    intent3.putExtra("series_id", item. series_id);
                    if(!item.series_id.equals(item.id))
                        intent3.putExtra("vodid", item.id);
                    intent3.putExtra("action_param", 13);
                    intent3.putExtra("label", item.content_type + "");
                    startActivity(intent3);
                    break;
                }
                case 5: {
                    break;
                }
                case 7: {
                    break;
                }
                case 9: {
                    //监控播放
                    Intent intent4 = new Intent(SubjectInfoActivity.this, MonitorPlayActivity.class);
                    intent4.putExtra("channelid", item.id);
                    startActivity(intent4);
                    break;
                }
                case 8: {
                    //资讯
                    ProgramActivity.pageTitle = "";
                    ProgramActivity.pageSubtitle = item.id;
                    Intent intent5 = new Intent(SubjectInfoActivity.this, ReadNewsActivity.class);
                    intent5.putExtra("news_id", item.id);
                    startActivity(intent5);
                    break;
                }
                default:
                    break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results with request codes 10103 or 10104 are passed to the Tencent SDK with a
        // QQShareListener. Every result, including those, still reaches super.
        if(requestCode==10103 || requestCode==10104)
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        super.onActivityResult(requestCode, resultCode, data);
    }
}
