package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.GsonBuilder;
import com.melsadex.alarm.AlarmLauncher;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.util.ActivityNavigator;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryListActivity;
import com.melsadex.join.mobile.live.ConfirmBoPasswordDialog;
import com.melsadex.join.homed.widget.IconTextView;
import com.melsadex.join.homed.mobile.widget.MyHomeExpandGridView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment_2 extends BaseFragment {
    public static Activity activity;
    String tag = "HomeFragment_2";
    private static int[] topIconIds = { R.string.icon_detail_favorite_unselected, R.string.icon_detail_download_unselected, R.string.icon_detail_share_unselected, R.string.icon_my_preorder, R.string.icon_offline_waiting };
    private static int[] settingIconIds = { R.string.icon_set };
    ArrayList<String> menuTitles = new ArrayList<String>();
    

    ArrayList<HomeItem> familyItems = new ArrayList<HomeItem>();
    ArrayList<HomeItem> settingItems = new ArrayList<HomeItem>();
    ArrayList<HomeItem> memberItems = new ArrayList<HomeItem>();
    ArrayList<HomeItem> cardItems = new ArrayList<HomeItem>();
    ArrayList<HomeItem> shopItems = new ArrayList<HomeItem>();
    ArrayList<HomeItem> otherItems = new ArrayList<HomeItem>();
    HFreeListView listView;
    HeaderListAdapter adapter;
    SharedPreferences prefs;
    RoundImageView avatarView;
    TextView nicknameView;
    LinearLayout topShadowLayout;

    TextView messageView;
    TextView codeView;
    IconTextView favoriteView;
    IconTextView downloadView;
    IconTextView historyView;
    IconTextView orderView;
    IconTextView shareView;

    SharedPreferences orderPrefs;

    private class ItemHolder {
        TextView iconView;
        TextView titleView;
        TextView dotView;
        ImageView developingView;
    }

    private class HomeItemAdapter extends ArrayAdapter<HomeItem> {

        public HomeItemAdapter(Context context, int resource, List<HomeItem> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HomeItem item = getItem(position);
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.textview_with_icon2, parent, false);
                holder.iconView = (TextView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                holder.dotView = (TextView) convertView.findViewById(R.id.dot);
                ViewStyler.applyIconFont(holder.iconView);
                holder.developingView = (ImageView) convertView.findViewById(R.id.developing);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.iconView.setTextColor(Color.parseColor(item.iconColor));
            holder.iconView.setText(item.iconText);
            holder.dotView.setVisibility(item.showDot ? View.VISIBLE : View.GONE);
            // the item id doubles as the view id for itemClickListener
            convertView.setId(Integer.valueOf(item.id));
            if (!item.developing) {
                holder.developingView.setVisibility(View.GONE);
            } else {
                holder.developingView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(item.title);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_home_2, container, false);
        prefs = getActivity().getSharedPreferences(AppConfig.prefsName, Activity.MODE_PRIVATE);
        orderPrefs = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
        historyPrefs = getActivity().getSharedPreferences(AppConfig.prefsName, Activity.MODE_PRIVATE);
        prefsEditor = historyPrefs.edit();
        listView = (HFreeListView) view.findViewById(R.id.myHFreeListView);
        initSettingItems();
        initTopViews(view);
        setupList(view);
        return view;
    }

    public void initSettingItems() {
        settingItems.clear();
        settingItems.add(new HomeItem("5", "家长控制", getResources().getString(R.string.icon_myfamilycontrol), "#e89529", false));
        settingItems.add(new HomeItem("6", "家庭成员", getResources().getString(R.string.icon_mymembers), "#29b190", false));
        settingItems.add(new HomeItem("8", "系统设置", getResources().getString(R.string.icon_myset), "#1f9ad1", false));
    }

    private HomeItem findItemById(List<HomeItem> items, String id) {
        if (items == null || items.size() == 0) return null;
        for (HomeItem item: items) {
            if (TextUtils.equals(item.id, id))
                return item;
        }
        return null;
    }

    @SuppressLint("InflateParams")
    public void setupList(View view) {
        if (adapter == null) return;
        menuTitles.add("资费账单");
        menuTitles.add("我家账单");
        menuTitles.add("健康管理");
        menuTitles.add("我的车库");
        menuTitles.add("我的设置");
        menuTitles.add("智能家居");

        menuTitles.add("随手拍");

        menuTitles.add("通讯员");

        //我的设置模块
        createHeader("我的设置", listView, true, false,5);
        addItemGrid(settingItems);

        createHeader("通讯员", listView, true, true, 8);
        createHeader("雪亮工程", listView, true, true, 9);
        
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // fade in the top bar as the top header scrolls out of view
                if (firstVisibleItem != 0) {
                    System.err.println("----------firstVisibleItem:" + firstVisibleItem);
                    topShadowLayout.getBackground().setAlpha(255);
                    return;
                }
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                int top = c.getTop();
                float tempAlpha = -top * 255.0F / topHeaderHeight;
                topShadowLayout.getBackground().setAlpha((int) tempAlpha);
            }
        });
    }

    private void addItemGrid(ArrayList<HomeItem> items) {

        @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.grid_view, null);
        MyHomeExpandGridView itemGridView = (MyHomeExpandGridView) layout.findViewById(R.id.myGridView);
        HomeItemAdapter adapter = new HomeItemAdapter(getActivity(), 0, items);
        itemGridView.setAdapter(adapter);
        this.adapter.addView(layout);
    }

    public View createHeader(String name, HFreeListView listView, boolean hasTopSpace, boolean hasMore,
                             final int headerType) {
        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, listView, false);
        header.findViewById(R.id.line).setVisibility(View.GONE);

        if (!hasTopSpace) {
            header.findViewById(R.id.top_space).setVisibility(View.GONE);
        }
        if (!hasMore) {
            ((TextView) header.findViewById(R.id.more)).setVisibility(View.GONE);
        } else {
            ViewStyler.applyIconFont((TextView) header.findViewById(R.id.more));
        }
        if (headerType == 8) {
            header.findViewById(R.id.labelView).setPadding(getResources().getDimensionPixelOffset(R.dimen.home_header_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.home_header_padding_top),
                    getResources().getDimensionPixelOffset(R.dimen.home_header_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.home_header_padding_top));
        } else if (headerType == 9) {
            header.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
        }
        
        ((TextView) header.findViewById(R.id.name)).setText(name);

        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                headerHeightSum += header.getHeight();
            }
        });
        switch (headerType) {
            case 6:

                header.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

                break;
            case 7:
                header.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdWebViewActivity.start(getContext(), AppConfig.webBaseUrl + "portal.php", "随手拍", true, false);
                    }
                });

                break;
                //通讯员
            case 8:

                header.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLoggedIn()) {
                            showPasswordDialog();
                        } else {
                            showLoginTip();
                        }
                    }
                });

                break;
            case 9:
                header.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLoggedIn()) {
                            AlarmLauncher.launch(getContext());
                        } else {
                            showLoginTip();
                        }
                    }
                });

                break;

            default:

                break;
        }
        adapter.addView(header);
        adapter.notifyDataSetChanged();
        return header;
    }

    private void showPasswordDialog(){
        ConfirmBoPasswordDialog dialog = new ConfirmBoPasswordDialog();
        dialog.setListener(new ConfirmBoPasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean confirm) {
                if (confirm) {
                    ActivityNavigator.openBoDispatch(getContext());
                }
            }
        });
        dialog.show(getChildFragmentManager(), "ConfirmBoPasswordDialog");
    }

    int headerHeightSum = 0;
    int topHeaderHeight = -1;

    public void initTopViews(View view) {
        adapter = new HeaderListAdapter();
        topShadowLayout = (LinearLayout) view.findViewById(R.id.top_shadow_layout);
        topShadowLayout.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
        topShadowLayout.getBackground().setAlpha(0);
        @SuppressLint("InflateParams") View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home2_top_head, null, false);

        messageView = (TextView) view.findViewById(R.id.icon_message);
        codeView = (TextView) view.findViewById(R.id.icon_code);
        ViewStyler.applyIconFont(codeView);
        ViewStyler.applyIconFont(messageView);
        avatarView = (RoundImageView) header.findViewById(R.id.mycenter_icon);
        nicknameView = (TextView) header.findViewById(R.id.nickname);

        favoriteView = (IconTextView) header.findViewById(R.id.view_favorite);
        favoriteView.setText("我的收藏");
        favoriteView.setIcon(getResources().getString(topIconIds[0]));
        favoriteView.setTextColor(Color.parseColor("#FFFFFF"));

        downloadView = (IconTextView) header.findViewById(R.id.view_download);
        downloadView.setText("我的下载");
        downloadView.setIcon(getResources().getString(topIconIds[1]));
        downloadView.setTextColor(Color.parseColor("#FFFFFF"));

        historyView = (IconTextView) header.findViewById(R.id.view_history);
        historyView.setText("观看记录");
        historyView.setIcon(getResources().getString(topIconIds[4]));
        historyView.setTextColor(Color.parseColor("#FFFFFF"));

        orderView = (IconTextView) header.findViewById(R.id.view_order);
        orderView.setText("我的预约");
        orderView.setIcon(getResources().getString(topIconIds[3]));
        orderView.setTextColor(Color.parseColor("#FFFFFF"));

        shareView = (IconTextView) header.findViewById(R.id.view_share);
        shareView.setText("节目分享");
        shareView.setIcon(getResources().getString(topIconIds[2]));
        shareView.setTextColor(Color.parseColor("#FFFFFF"));

        adapter.addView(header);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                topHeaderHeight = header.getHeight();
            }
        });

        favoriteView.setOnClickListener(topClickListener);
        downloadView.setOnClickListener(topClickListener);
        orderView.setOnClickListener(topClickListener);
        shareView.setOnClickListener(topClickListener);
        historyView.setOnClickListener(topClickListener);
        avatarView.setOnClickListener(topClickListener);
        codeView.setOnClickListener(topClickListener);
        messageView.setOnClickListener(topClickListener);
    }

    View.OnClickListener topClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mycenter_icon:

                    if (AppConfig.loginState <= 0) {
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        break;
                    }
                    Intent in = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(in);
                    break;
                case R.id.icon_code:
                    Intent codeIntent = new Intent(getActivity(), QRZbarActivity.class);
                    startActivity(codeIntent);
                    break;

                case R.id.view_download: {
                    if (AppConfig.loginState < 0) {
                        showLoginTip();
                    } else {
                        Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                        intent.putExtra("type", 103);
                        startActivity(intent);
                    }

                    break;
                }
                case R.id.view_favorite: {
                    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 102);
                    startActivity(intent);
                    break;
                }
                case R.id.view_history: {
                    String key = "";
                    if (AppConfig.loginState > 0) {
                        key = "" + AppConfig.userId;
                    } else if (AppConfig.loginState == 0) {
                        key = "unlogin_history_list_size";
                    }
                    historyPrefs.edit().putInt(key, historyCount).commit();

                    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 101);
                    startActivity(intent);
                    if (historyView.getDotVisible() == View.VISIBLE) {
                        historyView.setDotVisible(View.GONE);
                    }
                    break;
                }
                case R.id.view_order: {
                    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 104);
                    startActivity(intent);
                    if (orderView.getDotVisible() == View.VISIBLE) {
                        orderPrefs.edit().putString("orders", "").commit();
                        orderView.setDotVisible(View.GONE);
                    }
                    break;
                }
                case R.id.view_share: {
                    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 111);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bundle;
            switch (v.getId()) {
                case 1:
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 114);
                    startActivity(intent);
                    break;

                case 2://我的账单
                    intent = new Intent(getActivity(), PayHistoryListActivity.class);
                    startActivity(intent);
                    break;

                case 3:
                    intent = new Intent(getActivity(), ChangeInfoActivity.class);
                    intent.putExtra("type", 19);
                    bundle = new Bundle();
                    bundle.putInt("package_type", 2);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                    break;

                case 4:
                    intent = new Intent(getActivity(), ChangeInfoActivity.class);
                    intent.putExtra("type", 19);
                    bundle = new Bundle();
                    bundle.putInt("package_type", 3);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                    break;

                case 5://家长控制
                    intent = new Intent(getActivity(), MemberListActivity.class);
                    startActivity(intent);
                    break;

                case 6://家庭成员
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 105);
                    startActivity(intent);
                    break;
                case 8://系统设置
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 110);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (AppConfig.loginState <= 0) {
            avatarView.setImageResource(R.drawable.user_default_img);
            nicknameView.setText("未登录");
        } else {
            if (!TextUtils.isEmpty(AppConfig.iconUrl)) {
                ImageLoader.getInstance(getActivity()).displayImage(AppConfig.iconUrl, avatarView);
            }
            if (prefs.getInt("showname", 2) == 1) {
                nicknameView.setText(prefs.getString("username", ""));
            } else {
                nicknameView.setText(prefs.getString("nickname", ""));
            }
        }
        loadHistoryCount();
        HomeItem settingItem = findItemById(settingItems, "8");
        if (settingItem != null) {
            UpdateInfo update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion, "null");
            if (update != null && update.getOrder() == 1) {
                settingItem.showDot = true;
            } else {
                settingItem.showDot = false;
            }
        }
        UpdateInfo update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateFavorite, "" + AppConfig.userId);
        if (update != null && update.getOrder() == 1) {
            favoriteView.setDotVisible(View.VISIBLE);
        } else {
            favoriteView.setDotVisible(View.GONE);
        }

        update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateDownload, "null");
        if (update != null && update.getOrder() == 1) {
            downloadView.setDotVisible(View.VISIBLE);
        } else {
            downloadView.setDotVisible(View.GONE);
        }
        if (!TextUtils.isEmpty(orderPrefs.getString("orders", ""))) {
            orderView.setDotVisible(View.VISIBLE);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    SharedPreferences historyPrefs;
    SharedPreferences.Editor prefsEditor;
    int historyCount = 0;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkHistoryUnread();
            }
        }
    };

    public void checkHistoryUnread() {
        String key = null;
        if (AppConfig.loginState > 0) {
            key = "" + AppConfig.userId;
        } else if (AppConfig.loginState == 0) {
            key = "unlogin_history_list_size";
        }

        int count = historyPrefs.getInt(key, 0);
        if (historyCount != 0 && key != null) {
            if (count < historyCount) {
                historyPrefs.edit().putInt(key, historyCount).commit();
                historyView.setDotVisible(View.VISIBLE);
            } else if (count > historyCount) {
                historyPrefs.edit().putInt(key, historyCount).commit();
            }
        } else {
            historyView.setDotVisible(View.GONE);
        }
    }

    public void loadHistoryCount() {
        String history_list_url = AppConfig.slaveServerUrl + "history/get_list?" + "accesstoken=" + AppConfig.accessToken + "&pageidx=" + 1 + "&pagenum=" + 10000;
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, history_list_url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        HistoryListObject obj = new GsonBuilder().create().fromJson(result, HistoryListObject.class);
                        if (obj.getHistoryList() != null) {
                            historyCount = obj.getHistoryList().size();
                        } else if (obj.getTotal() == 0) {
                            historyCount = 0;
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    public class HomeItem {
        String id;
        String title;
        String iconText;
        String iconColor;
        boolean showDot = false;
        boolean developing = false;

        public HomeItem(String _id, String _title, String icon, String color, boolean flagDeveloping) {
            id = _id;
            title = _title;
            iconText = icon;
            iconColor = color;
            showDot = false;
            developing = flagDeveloping;
        }
    }
}
