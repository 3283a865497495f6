/*
 * Shows one tab of live channels as a paged list with pull-to-refresh: either the channels for a
 * numeric label or, for label 2929, the user's favorite channels. The label read in onCreateView
 * picks the init method that wires the list, the loader that fetches pages and the adapter that
 * holds the rows. loadData, pull-to-refresh and the error view's retry all restart at page 1, and
 * scrolling to the bottom fetches the next page. The fields pageIndex, noMoreData, refreshing and
 * loadState are shared by every path: each successful response advances pageIndex, and loadState
 * (1 loading, 2 complete, 3 error, 4 no more) decides whether scrolling may request another page.
 * A failure on page 1 replaces the list with a full-screen error view, while later failures only
 * change the footer text, and a handler re-binds the rows every two minutes so that posters and
 * progress bars stay current.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab page that loads its rows 20 at a time from the server and shows loading, complete, error
 * or no-more state in a footer under the list.
 */
@Deprecated
public class ChannelViewPagerFragment extends BaseChannelFragment {
    /**
     * Comes from the "label" argument. 2929 selects the favorites request; any other value is sent
     * as the label parameter of the program request, and 0 also drops channels whose is_favorite
     * is 0.
     */
    private int labelType = 0;
    private TextView loadingStatusText;
    HFreeListView listView;
    private HeaderListAdapter adapter;
    private LinearLayout networkDisableLayout;
    private TextView reflashButton;
    private TextView networkDisableText;
    private ImageView networkDisableImage;
    PtrFrameLayout refreshLayout;
    private ProgramAdapter programAdapter;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Told about missing network from showErrorView and notifyNetworkError; every call checks it
     * for null first.
     */
    private ChannelListFragment_2.RetryListener networkStateListener;
    /**
     * Drives the two-minute re-bind; it is created in initHandler and set to null in onDestroy, so
     * the lifecycle methods check it before use.
     */
    private Handler handler;

    /**
     * Next page to request, starting at 1. The response callbacks read it to tell a first page
     * from a later one and increment it after each page that had items.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh so that the next response clears the adapter before adding rows;
     * every response that reaches the end of its callback resets it.
     */
    boolean refreshing = false;
    /**
     * Blocks scroll paging. It is set when a page has fewer than 20 items and on every failure,
     * and it is cleared by loadData, pull-to-refresh and retry.
     */
    boolean noMoreData = false;

    /**
     * 0 before any load; after that it holds the value set by showLoading (1), showLoadComplete
     * (2), showLoadError (3) or showNoMoreData (4).
     */
    private int loadState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the layout through createContentView; the views used below are
        // looked up in it.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The arguments must hold an Integer under "label"; if the value is missing, unboxing it
        // throws a NullPointerException.
        labelType = (Integer) getArguments().getSerializable("label");
        // label 2929 shows the favorite channels, every other label a program list
        if (labelType == 2929) {
            initFavoriteView(layout);
        } else {
            initProgramView(layout);
        }
        // The handler has to exist before the first delayed re-bind message can be queued on it.
        initHandler();
        handler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
        return layout;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dropping message 1 stops the periodic re-bind while the fragment is not in the
        // foreground.
        if (handler != null) handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queues the re-bind again, two minutes from now.
        if (handler != null) handler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message and callback. The field is then cleared
            // so the null checks in onPause and onResume skip it.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    protected void loadIfVisible(boolean force) {
        // Ignores the caller's argument: the favorites tab always passes true to the base class
        // and every other label passes false.
        if (labelType == 2929) {
            super.loadIfVisible(true);
        } else {
            super.loadIfVisible(false);
        }
    }
    /**
     * Looks up the views both list modes share; both init methods call it before touching
     * refreshLayout or listView.
     */
    private void bindViews(View v) {
        listView = (HFreeListView) v.findViewById(R.id.HFreeListView);
        // A transparent selector keeps pressed rows from drawing the list's default highlight.
        listView.setSelector(R.color.transparent);

        refreshLayout = (PtrFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
        networkDisableLayout = (LinearLayout) v.findViewById(R.id.netword_disable_layout);
        reflashButton = (TextView) v.findViewById(R.id.reflash);
        networkDisableText = (TextView) v.findViewById(R.id.netword_disable_text);
        networkDisableImage = (ImageView) v.findViewById(R.id.netword_disable_image);
    }

    private void initProgramView(View v) {
        bindViews(v);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a 300 ms delay the paging state is reset and page 1 is requested.
                // refreshComplete runs right after the request starts, so the header closes before
                // the response arrives; the response then clears the old rows because refreshing
                // is true.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pageIndex = 1;
                        refreshing = true;
                        noMoreData = false;
                        loadProgramList(pageIndex);
                        refreshLayout.refreshComplete();
                    }
                }, 300);
            }
        });
        programAdapter = new ProgramAdapter(getActivity());
        adapter = new HeaderListAdapter();
        adapter.addAdapter(programAdapter);
        // The footer is the last item of the combined adapter and carries the load-status text
        // that the show* helpers update.
        adapter.addView(getFooterView(listView));
        loadingStatusText = (TextView) getFooterView(listView).findViewById(R.id.text);
        loadingStatusText.setText("");
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is requested only when scrolling stops at the bottom and the last
                // load completed (loadState 2). showLoading sets 1 as soon as a request starts, so
                // a second request cannot begin while one is in flight, and after an error (3) or
                // the last page (4) scrolling stops paging until a refresh.
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !noMoreData) {
                    if (loadState == 2) {
                        loadProgramList(pageIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so the bottom counts as reached once the
                // last or second-to-last item is visible; for example, first 10 plus 9 visible
                // gives 19, which is at least 20 - 1.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });
    }

    /**
     * Wires the same refresh, footer and bottom-scroll logic as initProgramView, but feeds
     * favoriteAdapter through loadFavoriteList.
     */
    private void initFavoriteView(View v) {
        bindViews(v);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pageIndex = 1;
                        refreshing = true;
                        noMoreData = false;
                        loadFavoriteList(pageIndex);
                        refreshLayout.refreshComplete();
                    }
                }, 300);
            }
        });
        favoriteAdapter = new FavoriteAdapter(getActivity());
        adapter = new HeaderListAdapter();
        adapter.addAdapter(favoriteAdapter);
        adapter.addView(getFooterView(listView));
        loadingStatusText = (TextView) getFooterView(listView).findViewById(R.id.text);
        loadingStatusText.setText("");
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !noMoreData) {
                    if (loadState == 2) {
                        loadFavoriteList(pageIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });

    }

    /**
     * Message 1 fires every two minutes and re-binds the rows, which reloads each poster with a
     * fresh time query and recomputes the progress bars. It re-queues itself after each run. A new
     * view's handler takes over from the last view's, whose messages are dropped.
     */
    private void initHandler() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Only one of the two adapters is created for a given label, hence the null
                    // checks.
                    if (labelType == 2929) {
                        if (favoriteAdapter != null)
                            favoriteAdapter.notifyDataSetChanged();
                    } else {
                        if (programAdapter != null)
                            programAdapter.notifyDataSetChanged();
                    }
                    sendEmptyMessageDelayed(1, 2 * 60 * 1000);
                }
            }
        };
    }

    /**
     * The pageIndex parameter only fills pageidx in the request. The callback reads and advances
     * the field instead, so callers pass the field's current value.
     */
    private void loadProgramList(final int pageIndex) {
        showLoading();
        String url = AppConfig.slaveServerUrl + "homed/program/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // Every image size asked for is 246x138; chnlsize puts AppConfig.avatarSize in front of
        // it, separated by "|".
        params.put("sdsize",       "246x138");
        params.put("hdsize",       "246x138");
        params.put("vodsize",      "246x138");
        params.put("chnlsize",
        AppConfig.avatarSize + "|246x138");
        params.put("appsize",      "246x138");
        params.put("livesize",     "246x138");
        params.put("musicsize",    "246x138");
        params.put("pageidx", "" + pageIndex);
        // The page size of 20 is also the threshold below which a page is treated as the last.
        params.put("pagenum", "20");
        params.put("label", "" + labelType);

        Log.d("homed_debug", "getProgramListData url:" + url);
        JSONApiHelper.callJSONAPI(MobileApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped, because the views and resources used below need the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (content != null) {
                            Log.d("homed_debug", "content:" + content);
                            Gson gson = new GsonBuilder().create();
                            ProgramListObject programListObject = gson.fromJson(content, ProgramListObject.class);
                            // A non-zero ret is a server-side failure: a full error view on page
                            // 1, footer error text on later pages.
                            if (programListObject.getRet() != 0) {

                                if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                    showErrorView(0);
                                } else {
                                    showLoadError();
                                }
                                noMoreData = true;
                            } else {
                                // Even on a successful reply, the listener hears about
                                // disconnection if the device reports network type 0.
                                notifyNetworkError();
                                if (programListObject.getList() != null) {
                                    if ((programListObject.getList() == null) || (programListObject.getList().size() != 0)) {
                                        List<ProgramListObject.ProgramListItem> list = programListObject.getList();
                                        // The size is checked before filtering. For example, a
                                        // page of 20 items with 3 hidden still leaves noMoreData
                                        // false, shows 17 rows and moves pageIndex to 2.
                                        if (list.size() < 20) {
                                            noMoreData = true;//没有更多数据
                                        }
                                        List<ProgramListObject.ProgramListItem> list_tmp = new ArrayList<ProgramListObject.ProgramListItem>();
                                        for (ProgramListObject.ProgramListItem p : list) {
                                            // Items with a non-zero is_hide are collected here and
                                            // taken out of the list by removeAll below.
                                            if (p.getIs_hide() != 0) {
                                                list_tmp.add(p);
                                            }
                                        }
                                        // On label 0, channels with is_favorite 0 are also
                                        // removed, so that tab keeps only favorites.
                                        if (labelType == 0) {
                                            for (ProgramListObject.ProgramListItem p : list) {
                                                if (p.getIs_favorite() == 0) {
                                                    list_tmp.add(p);
                                                }
                                            }
                                        }
                                        list.removeAll(list_tmp);
                                        Log.d("homed_debug", "mProgramList.size():" + list.size());
                                        // On a pull-to-refresh the old rows are dropped even when
                                        // the field pageIndex is no longer 1.
                                        if (refreshing) {
                                            programAdapter.clearItems();
                                        }
                                        // Page 1 replaces the rows; later pages append to them and
                                        // then notify the list.
                                        if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                            programAdapter.clearItems();
                                            programAdapter.setItems(list);
                                        } else {
                                            programAdapter.addItems(list);
                                            programAdapter.notifyDataSetChanged();
                                        }
                                        // Advances only after a page with items, so the next
                                        // bottom scroll asks for the following page.
                                        ChannelViewPagerFragment.this.pageIndex++;
                                        if (noMoreData) {
                                            showNoMoreData();
                                        } else {
                                            showLoadComplete();
                                        }
                                    } else {
                                        // An empty list on page 1 shows the no-data view; on later
                                        // pages it just marks the end.
                                        if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                            showErrorView(2);
                                        } else {
                                            showNoMoreData();
                                        }

                                        noMoreData = true;
                                    }
                                } else {
                                    if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                        showErrorView(2);
                                    } else {
                                        showNoMoreData();
                                    }
                                    noMoreData = true;
                                }
                            }

                        } else {
                            // Null content means the request itself failed; showErrorView(1) then
                            // checks the network to choose the message.
                            if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                showErrorView(1);
                            } else {
                                showLoadError();
                            }
                            noMoreData = true;
                        }
                        refreshing = false;
                    }
                });
    }

    /**
     * Follows the same flow as loadProgramList, with three differences: items are not filtered, a
     * non-zero ret after page 1 shows "no more" text instead of an error, and the list check is
     * folded into one condition.
     */
    private void loadFavoriteList(final int pageIndex) {
        showLoading();
        // The posters are requested at the same 246x138 size the program list uses; the page size
        // is again 20.
        String url = AppConfig.slaveServerUrl + "favorite/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("postersize", "246x138");
        params.put("pageidx", "" + pageIndex);
        params.put("pagenum", "20");
        params.put("type", "1");
        params.put("isdesc", "1");
        params.put("pfflag", "1");

        Log.d("homed_debug", "getFavoriteListData url:" + url);
        JSONApiHelper.callJSONAPI(MobileApplication.instance,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            FavoriteListObject favoriteListObject = gson.fromJson(content, FavoriteListObject.class);
                            if (favoriteListObject.getRet() != 0) {

                                if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                    showErrorView(0);
                                } else {
                                    showNoMoreData();
                                }
                                noMoreData = true;
                            } else if (favoriteListObject.getFavoriteList() != null && ((favoriteListObject.getFavoriteList() == null) || (favoriteListObject.getFavoriteList().size() != 0))) {
                                notifyNetworkError();
                                List<FavoriteListObject.FavoriteListItem> list = favoriteListObject.getFavoriteList();
                                // As in loadProgramList, a short page marks the end; the footer
                                // then reads "no more" instead of "complete".
                                if (list.size() < 20) {
                                    noMoreData = true;//没有更多数据
                                }
                                Log.d("homed_debug", "mProgramList.size():" + list.size());
                                if (refreshing) {
                                    favoriteAdapter.clearItems();
                                }
                                if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                    favoriteAdapter.clearItems();
                                    favoriteAdapter.setItems(list);
                                } else {
                                    favoriteAdapter.addItems(list);
                                    favoriteAdapter.notifyDataSetChanged();
                                }
                                ChannelViewPagerFragment.this.pageIndex++;
                                if (noMoreData) {
                                    showNoMoreData();
                                } else {
                                    showLoadComplete();
                                }
                            } else {

                                if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                    showErrorView(2);
                                } else {
                                    showNoMoreData();
                                }
                                noMoreData = true;
                            }

                        } else {
                            if (ChannelViewPagerFragment.this.pageIndex == 1) {
                                showErrorView(1);
                            } else {
                                showLoadError();
                            }
                            noMoreData = true;
                        }
                        refreshing = false;
                    }
                });
    }

    /**
     * Supplies the page layout holding the list, the pull-to-refresh frame and the error views
     * that bindViews looks up.
     */
    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
    }

    /**
     * Refers to its fragment only through a WeakReference. Its own handleMessage just reads the
     * reference and returns, so all work is left to the subclasses.
     */
    public static class WeakFragmentHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public WeakFragmentHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = this.fragmentRef.get();
            if (fragment == null)
                return;
        }
    }
    /**
     * Restarts paging at page 1 with the loader that matches the label; the loader's showLoading
     * at once turns loadState from 2 to 1.
     */
    @Override
    public void loadData() {
        noMoreData = false;
        pageIndex = 1;
        loadState = 2;
        if (labelType != 2929) {
            loadProgramList(pageIndex);
        } else {
            loadFavoriteList(pageIndex);
        }
    }

    /**
     * Each footer helper stores its loadState value and sets the matching footer text. The null
     * check covers calls made before an init method has found the footer text view.
     */
    private void showLoading() {
        loadState = 1;
        if (loadingStatusText != null) {
            loadingStatusText.setText(getResources().getString(R.string.loading_data));
        }
    }

    private void showLoadComplete() {
        loadState = 2;
        if (loadingStatusText != null) {
            loadingStatusText.setText(getResources().getString(R.string.load_data_complete));
        }
    }

    private void showLoadError() {
        loadState = 3;
        if (loadingStatusText != null) {
            loadingStatusText.setText(getResources().getString(R.string.load_data_error));
        }
    }

    private void showNoMoreData() {
        loadState = 4;
        if (loadingStatusText != null) {
            loadingStatusText.setText(getResources().getString(R.string.load_data_nomore));
        }
    }

    // ret: 0 = server returned an error, 1 = request failed, 2 = no data
    private void showErrorView(int ret) {
        // The list frame is hidden and the error layout takes its place until a retry restores the
        // list.
        refreshLayout.setVisibility(View.GONE);
        networkDisableLayout.setVisibility(View.VISIBLE);
        if (ret == 0) {
            //服务器返回有误
            networkDisableImage.setBackground(getResources().getDrawable(R.drawable.image_server_return_false));
            networkDisableText.setText(getResources().getString(R.string.server_retrun_false));
        } else if (ret == 2) {
            //无数据
            networkDisableImage.setBackground(getResources().getDrawable(R.drawable.image_no_data));
            networkDisableText.setText(getResources().getString(R.string.channel_no_data));
            // The refresh button is hidden for no data; the layout's own click listener below
            // still retries.
            reflashButton.setVisibility(View.GONE);
        } else if (NetworkUtil.getNetworkType(getActivity()) == 0) {
            //无网络连接
            networkDisableImage.setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
            networkDisableText.setText(getResources().getString(R.string.network_disconnection));
            if (networkStateListener != null)
                networkStateListener.onRetry();

        } else {
            // Otherwise a second network check picks between a server exception (network up) and
            // no network (network down, with the reason passed to the listener).
            if (NetworkUtils.isNetworkAvailable()) {
                Log.d("ChannelViewPagerFragment", "cannot connect Server");
                //服务器异常
                networkDisableImage.setBackground(getResources().getDrawable(R.drawable.image_service_exception));
                networkDisableText.setText(getResources().getString(R.string.service_exception));
            } else {
                //无网络
                networkDisableImage.setBackground(getResources().getDrawable(R.drawable.image_network_disable));
                networkDisableText.setText(getResources().getString(R.string.network_disable));
                if (networkStateListener != null)
                    networkStateListener.onRetryWithReason(getResources().getString(R.string.network_disable));

            }
        }

        // Both the button and the whole error layout retry in the same way: reset paging, show the
        // list again and request page 1 for the current label.
        reflashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMoreData = false;
                pageIndex = 1;
                loadState = 2;
                refreshLayout.setVisibility(View.VISIBLE);
                networkDisableLayout.setVisibility(View.GONE);
                if (labelType == 2929) {
                    loadFavoriteList(pageIndex);
                } else {
                    loadProgramList(pageIndex);
                }

            }
        });
        networkDisableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMoreData = false;
                pageIndex = 1;
                loadState = 2;
                refreshLayout.setVisibility(View.VISIBLE);
                networkDisableLayout.setVisibility(View.GONE);
                if (labelType == 2929) {
                    loadFavoriteList(pageIndex);
                } else {
                    loadProgramList(pageIndex);
                }
            }
        });
    }

    /**
     * Called on successful program and favorite responses; it reports a disconnection only when
     * the device's network type is 0 and a listener is set.
     */
    private void notifyNetworkError() {
        if (NetworkUtil.getNetworkType(getActivity()) == 0) {
            if (networkStateListener != null) {
                networkStateListener.onRetryWithReason(getResources().getString(R.string.network_disconnection));
            }
        }
    }

    /**
     * Binds channel rows for the program tab. Each bind reloads the poster and recomputes the
     * progress bar, so the fragment's periodic notifyDataSetChanged refreshes both.
     */
    class ProgramAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> {

        public ProgramAdapter(Activity a) {
            super(a, Integer.valueOf(1));
        }

        @Override
        protected View createItemView(View convertView, int position, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            ProgramViewHolder holder = null;
            // A new row view is inflated only when there is nothing to recycle; its holder is kept
            // in the view's tag and reused on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel, parent, false);
                holder = new ProgramViewHolder();
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.poster = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.channel_name);
                holder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
                holder.playText = (TextView) convertView.findViewById(R.id.channel_play);
                ViewStyler.styleIcon(holder.playIcon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ProgramViewHolder) convertView.getTag();
            }
            // The VIP label shows when is_purchased is 0.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the player with action_param 5, the channel id, type 1 and this tab's
                    // label as a string.
                    Intent intent = new Intent(getActivity(), VideoView_TV.class);
                    intent.putExtra("action_param",5);
                    intent.putExtra("channelid", item.getId());
                    intent.putExtra("type", 1);
                    intent.putExtra("label", "" + labelType);
                    startActivity(intent);
                }
            });

            // The current time in seconds is appended to the poster URL, and both of Glide's
            // caches are skipped, so each bind downloads a new frame of the live poster.
            Glide.with(ChannelViewPagerFragment.this).load(
                    item.getPoster_list().getRealtimePostUrl() + "&time=" + TimeUtil.currentTimeSeconds())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.poster);
            // The URL is kept without the time suffix so that refreshHandler can add a fresh one
            // on each reload.
            holder.posterUrl=item.getPoster_list().getRealtimePostUrl();
            holder.name.setText(item.getName());
            // The fallback text is set first because row views are recycled; it is replaced when
            // the first pf_info entry supplies a name.
            holder.playText.setText("\u65e0\u8282\u76ee\u4fe1\u606f");
            holder.progressBar.setProgress(getProgressPercent(item));
            if (item.getPf_info() != null) {
                if (item.getPf_info().size() > 0) {
                    holder.playText.setText((item.getPf_info().get(0)).getName());
                }
            }
            return convertView;
        }

        /**
         * Elapsed share of the first pf_info entry as a percentage. For example, start 1000, end
         * 4600 and now 2800 give 100 × 1800 / 3600 = 50. Multiplying by 100L keeps the math in
         * long, and ProgressBar keeps values before the start or after the end within its range.
         */
        private int getProgressPercent(ProgramListObject.ProgramListItem item) {
            if ((item.getPf_info() != null) && (item.getPf_info().size() != 0)) {
                long t1 = item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
                return (int) ((100L * (TimeUtil.currentTimeSeconds() - item.getPf_info().get(0).getStart_time())) / t1);
            } else {
                return 0;
            }
        }

        class ProgramViewHolder {
            ImageView poster;
            TextView name;
            TextView playIcon;
            TextView playText;
            ProgressBar progressBar;
            TextView vipText;
            String posterUrl = "";
            /**
             * Each holder has its own handler. Message 1 reloads the poster with a fresh time
             * suffix, caching only the transformed result on disk and cross-fading, then re-queues
             * itself. Removing message 1 first leaves at most one pending reload for this holder.
             */
            WeakFragmentHandler refreshHandler = new WeakFragmentHandler(ChannelViewPagerFragment.this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        refreshHandler.removeMessages(1);
                        Glide.with(poster.getContext())
                                .load(posterUrl + "&time=" + TimeUtil.currentTimeSeconds())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .crossFade()
                                .into(poster);
                        refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
                    }
                }
            };
        }
    }
    /**
     * Binds favorite rows with the same layout and refresh behaviour as ProgramAdapter, reading
     * the favorite item's own getters.
     */
    class FavoriteAdapter  extends BucketAdapter<FavoriteListObject.FavoriteListItem> {

        public FavoriteAdapter(Activity a) {
            super(a, Integer.valueOf(1));
        }

        @Override
        protected View createItemView(View convertView, int position, final FavoriteListObject.FavoriteListItem item, ViewGroup parent) {

            FavoriteViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel, parent, false);
                holder = new FavoriteViewHolder();
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.poster = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.channel_name);
                holder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
                holder.playText = (TextView) convertView.findViewById(R.id.channel_play);
                ViewStyler.styleIcon(holder.playIcon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (FavoriteViewHolder) convertView.getTag();
            }
            // The VIP label shows when is_purchased is 0.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the player with action_param 6 and an empty label, where the program
                    // tab passes 5 and its label.
                    Intent intent = new Intent(getActivity(), VideoView_TV.class);
                    intent.putExtra("channelid", item.getId());
                    intent.putExtra("type", 1);
                    intent.putExtra("action_param", 6);
                    intent.putExtra("label", "");
                    startActivity(intent);
                }
            });

            holder.name.setText(item.getName());
            Glide.with(ChannelViewPagerFragment.this).load(
                    item.getPosterList().getRealtimePostUrl() + "&time=" + TimeUtil.currentTimeSeconds())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.poster);
            holder.posterUrl=item.getPosterList().getRealtimePostUrl();
            holder.progressBar.setProgress(getProgressPercent(item));
            // Recycled rows always get either the first pf_info name or the fallback text.
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                holder.playText.setText((item.getPf_info().get(0)).getName());
            } else {
                holder.playText.setText("\u65e0\u8282\u76ee\u4fe1\u606f");
            }
            return convertView;
        }

        /**
         * The same elapsed-percentage formula as in ProgramAdapter, applied to the first pf_info
         * entry of a favorite.
         */
        private int getProgressPercent(FavoriteListObject.FavoriteListItem item) {
            if ((item.getPf_info() != null) && (item.getPf_info().size() != 0)) {
                long t1 = item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
                return (int) ((100L * (TimeUtil.currentTimeSeconds() - item.getPf_info().get(0).getStart_time())) / t1);
            } else {
                return 0;
            }
        }

        class FavoriteViewHolder {
            ImageView poster;
            TextView name;
            TextView playIcon;
            TextView playText;
            ProgressBar progressBar;
            TextView vipText;
            String posterUrl = "";
            /**
             * Per-holder poster reload, identical to the one in ProgramViewHolder: reload with a
             * new time suffix, then re-queue after two minutes.
             */
            WeakFragmentHandler refreshHandler = new WeakFragmentHandler(ChannelViewPagerFragment.this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        refreshHandler.removeMessages(1);
                        Glide.with(poster.getContext())
                                .load(posterUrl + "&time=" + TimeUtil.currentTimeSeconds())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .crossFade()
                                .into(poster);
                        refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
                    }
                }
            };
        }
    }
}
