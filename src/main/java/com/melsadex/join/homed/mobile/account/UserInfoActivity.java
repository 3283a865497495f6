/*
 * Shows a user's profile as a list of setting rows and sends changes back to the account server.
 * onCreate picks the user, either from the "userid" and "nickname" extras or the logged-in user
 * from AppConfig. It then builds a fixed table of row descriptors. Every onResume calls get_info;
 * on ret 0 the parsed UserInfoObject is stored in userInfo and a fresh InfoAdapter is set. The
 * adapter draws each row from the table and fills values from userInfo through bindItem. Row
 * clicks go through openPage to ChangeInfoActivity; the date listener posts a new birthday; the
 * unlink button asks for confirmation and then calls cancel_relevance.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;
import cn.melsadex.android.net.imgcache.ImageLoader;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.widget.DialogCallback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    /**
     * 使用ListView，item有各种类型
     */

    public static String TAG = "UserInfoActivity";
    /**
     * Stays null until the first get_info reply with ret 0. InfoAdapter reads it for every avatar
     * and value row, so the adapter is only installed after this is assigned.
     */
    public UserInfoObject userInfo;
    private TextView titleBack, titleText;
    private ListView listView;
    /**
     * Row table in display order: a row's position in the list is its index here. bindItem and
     * getView both look rows up by that index.
     */
    private ItemData[] items;
    private String nickname = "";
    private String userId = "";
    private int flag = 0;
    /**
     * Gates dateSetListener: a picked date is posted only while this is true.
     */
    public Boolean editable = false;
    public String[] genders = new String[]{"男", "女"};//性别选择
    public String[] themeColors = new String[]{"儿童绿", "深海蓝", "烂漫紫", "深灰色"};//主题色
    public String[] showNameOptions = new String[]{"用户名", "昵称"};
    /**
     * bindItem indexes this array and themeColors with the server id minus one, so id 1 maps to
     * the first entry.
     */
    public String[] formatNames = new String[]{"版式一", "版式二", "版式三", "版式四", "版式五"};
    private int mode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycenter);
        // Both extras may be absent; the empty check below then falls back to the logged-in user.
        nickname = getIntent().getStringExtra("nickname");
        userId = getIntent().getStringExtra("userid");
        if (TextUtils.isEmpty(userId)) { // opened as "my centre": the current user
            userId = AppConfig.userId + "";
            nickname = AppConfig.username;
        }
        // Rows with view type 0 and code 0 are blank separators. Type 1 is the avatar row, type 2
        // a title and value row, type 3 the unlink button. The code picks the value in bindItem
        // and the target page in openPage. The value strings are never displayed, because bindItem
        // fills the real ones.
        items = new ItemData[]{
                new ItemData("", "", "", 0, 0),
                new ItemData("头像", "", getMoreIconText(), 1, -109),
                new ItemData("用户名", "user0001", getMoreIconText(), 2, -100),
                new ItemData("昵称", "幸福", getMoreIconText(), 2, -101),
                new ItemData("性别", "女", getMoreIconText(), 2, -102),
                new ItemData("生日", "1999-09-12", getMoreIconText(), 2, -103),
                new ItemData("名称显示", "昵称", getMoreIconText(), 2, -104),
                new ItemData("", "", "", 0, 0),
                new ItemData("主题选择", "儿童绿", getMoreIconText(), 2, -105),
                new ItemData("Portal选择", "版式一", getMoreIconText(), 2, -106),
                new ItemData("", "", "", 0, 0),
                new ItemData("手机号绑定", "13000000000", getMoreIconText(), 2, -108),
                new ItemData("QQ绑定", "已绑定", getMoreIconText(), 2, -109),
                new ItemData("", "", "", 0, 0),
                new ItemData("家庭住址", "", getMoreIconText(), 2, -110),
                new ItemData("", "", "", 0, 0),
                new ItemData("解除关联家庭", "", "", 3, -112)
        };
        initView();
    }

    private void initView() {
        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.mycenter_list);
        ViewStyler.applyIconFont(titleBack);
        // The title shows the nickname from the intent or, for the user's own centre,
        // AppConfig.username.
        titleText.setText(nickname);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads on every return to this screen, so values changed in ChangeInfoActivity, or by
        // the birthday post, show up without manual refresh.
        loadUserInfo();
        super.onResume();
    }


    private void loadUserInfo() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The token and user id go in the query string of a GET through JSONApiHelper, with
        // NoCache so the values are always fetched fresh.
        String url = AppConfig.accessServerUrl + "account/user/get_info?accesstoken=" + AppConfig.accessToken;
        url += "&userid=" + userId;
        JSONApiHelper.callJSONAPI(this, //获取详细信息
                JSONApiHelper.CallbackType.NoCache,
                url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            Gson gson = new Gson();
                            UserInfoObject info = gson.fromJson(result, UserInfoObject.class);
                            // A null result or a nonzero ret leaves the previous adapter and
                            // userInfo in place.
                            if (info.getRet() == 0) {
                                userInfo = info;
                                // A new adapter is built rather than notified, so every row is
                                // inflated again with the fresh userInfo.
                                listView.setAdapter(new InfoAdapter());
                            }
                        }
                    }
                });


    }

    @Override
    public void showTipDialog(String message) {
        // Tip dialogs use MessageDialog type 105 with the given message.
        MessageDialog.newInstance(105, message).show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Takes a list position, not a row code: it looks up the row's code and writes the matching
     * userInfo field into textView. Only type 2 rows call it, so code -109 here is the QQ row, not
     * the avatar row that shares that code. Codes with no case, such as the unlink row, leave the
     * view untouched.
     */
    public void bindItem(int code, TextView textView) {
        switch (items[code].code) {
            case -110:
                textView.setText(userInfo.getAddress());
                // The address may be long, so it is kept to one line.
                textView.setSingleLine(true);
                break;
            case -109:
                textView.setText(userInfo.getQq_bind_flag() == 1 ? "已绑定" : "未绑定");
                break;
            case -108:
                textView.setText(userInfo.getTelephone());
                break;
            case -106:
                // A format id of 0 falls back to the first layout name; otherwise the id is
                // one-based. For example, id 3 gives formatNames[2], "版式三".
                textView.setText(userInfo.getFormat_id() == 0 ? "版式一" : formatNames[userInfo.getFormat_id() - 1]);
                break;
            case -105:
                // Same one-based mapping for themes: style id 2 gives themeColors[1], "深海蓝", and 0
                // falls back to the first colour.
                textView.setText(userInfo.getStyle_id() == 0 ? "儿童绿" : themeColors[userInfo.getStyle_id() - 1]);
                break;
            case -104:
                // A show_name of 1 displays the user-name option; any other value displays the
                // nickname option.
                textView.setText(userInfo.getShow_name() == 1 ? "用户名" : "昵称");
                break;
            case -103:
                textView.setText(userInfo.getBirthday());
                break;
            case -102:
                // A gender of 1 is shown as male; every other value, including 0, is shown as
                // female.
                textView.setText(userInfo.getGender() == 1 ? "男" : "女");
                break;
            case -101:
                textView.setText(userInfo.getNick_name());
                break;
            case -100:
                textView.setText(userInfo.getUser_name());
                break;
            default:
                break;
        }
    }

    /**
     * Opens a row's page in ChangeInfoActivity: the nickname (type 0, a member's on another user's
     * centre) and, on the user's own centre, the theme (type 11) and the phone binding (type 1:
     * binds a number, or unbinds the bound one). The other rows open nothing.
     */
    void openPage(int code) {
        // True when viewing someone other than the logged-in user. For example, AppConfig.userId 7
        // and userId "8" give member true, and then only the nickname row opens a page.
        boolean member = !userId.equals(String.valueOf(AppConfig.userId));
        Bundle data = new Bundle();
        int type;
        if (code == -101) {
            type = 0;
            data.putBoolean("member", member);
            data.putString("userid", userId);
        } else if (code == -105 && !member) {
            type = 11;
        } else if (code == -108 && !member) {
            type = 1;
            // "bind" is true when no phone number is stored, so the page binds a new number.
            // Otherwise it gets the current number and unbinds it.
            data.putBoolean("bind", TextUtils.isEmpty(userInfo.getTelephone()));
            data.putString("number", userInfo.getTelephone());
        } else {
            return;
        }
        // The page type and its Bundle travel as the "type" and "data" extras.
        startActivity(new Intent(this, ChangeInfoActivity.class).putExtra("type", type).putExtra("data", data));
    }

    /**
     * Immutable row descriptor: title is the label shown, viewType selects the layout in getView,
     * and code identifies the row for bindItem and openPage.
     */
    private static class ItemData {
        private final String title;
        private final String value;
        private final String extra;
        private final int viewType;
        private final int code;

        public ItemData(String title, String value, String extra, int viewType, int code) {
            this.title = title;
            this.value = value;
            this.extra = extra;
            this.viewType = viewType;
            this.code = code;
        }
    }

    class InfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the row table never changes after onCreate.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A fresh layout is inflated on every call because the row types use different
            // layouts. convertView is only returned unchanged for an unknown type.
            switch (items[position].viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item1, parent, false);
                    TextView userMore = (TextView) view.findViewById(R.id.mycenter_more);
                    ViewStyler.applyIconFont(userMore);
                    RoundImageView userIcon = (RoundImageView) view.findViewById(R.id.user_icon);
                    //加载用户信息界面的用户头像
                    ImageLoader.getInstance(UserInfoActivity.this).displayImage(userInfo.getIcon_url().getIcon_140(), userIcon);
                    // When the logged-in user is a superuser, the arrow is hidden. It is made
                    // INVISIBLE rather than GONE, so the row keeps its layout width.
                    if (AppConfig.loginState == 1 && AppConfig.isSuperUser == 1)
                        userMore.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
                    TextView text1 = (TextView) view.findViewById(R.id.mycenter_title);
                    TextView text2 = (TextView) view.findViewById(R.id.mycenter_info);
                    TextView text3 = (TextView) view.findViewById(R.id.mycenter_more);
                    text1.setText(items[position].title);
                    // Passes the position; bindItem resolves it to the row code itself.
                    bindItem(position, text2);
                    ViewStyler.applyIconFont(text3);
                    View region = view.findViewById(R.id.click_region);
                    // position is final, so each listener opens the page for its own row's code.
                    region.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPage(items[position].code);
                        }
                    });
                    if (AppConfig.loginState == 1 && AppConfig.isSuperUser == 1)
                        text3.setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
                    Button button = (Button) view.findViewById(R.id.cancel_relevance);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageDialog dialog = MessageDialog.newInstance(100);
                            dialog.show(getSupportFragmentManager(), "cancel relevance");
                            // Runs the show transaction now, so the dialog is attached before its
                            // texts, button visibilities and listener are set.
                            getSupportFragmentManager().executePendingTransactions();
                            dialog.setTexts("取消关联将删去该家庭成员，是否继续？", "是", "", "否");
                            // Hides the middle button, leaving only the yes and no choices.
                            dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                            dialog.setListener(dialogListener);
                        }
                    });
                    break;
                default:
                    break;
            }
            return view;
        }
    }


    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (!editable) {
                return;
            }
            // DatePicker months are zero-based, so one is added, and no zero padding is applied.
            // For example, 2000, month 2, day 5 gives "2000-3-5".
            String date = year + "-" + (month + 1) + "-" + day;
            adjustBirthday(date);
        }
    };

    DialogCallback dialogListener = new DialogCallback() {
        @Override
        public void onButtonClick(int type) {

            // Only button type 102 from the confirmation dialog unlinks; any other button just
            // closes it.
            if (type == 102) {
                cancelRelevance();
            }

        }
    };

    /**
     * Posts the new birthday and reloads the profile when the server answers ret 0. Nothing is
     * sent when no user id is set.
     */
    public void adjustBirthday(String date) {

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String url = AppConfig.accessServerUrl + "account/user/adjust_info";

        HttpRequester httpRequester = new HttpRequester();
        JSONObject object = new JSONObject();
        StringEntity params = null;
        try {
            object.put("accesstoken", AppConfig.accessToken);
            object.put("birthday", date);
            // The user id is sent as a JSON number, so userId must hold a decimal long.
            object.put("userid", Long.parseLong(userId));
            params = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The JSON body is sent with a "text/html" content type.
        httpRequester.post(this, url, params, "text/html", new HttpResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d(TAG, result);
                    JSONObject object = new JSONObject(result);
                    int ret = object.getInt("ret");
                    if (ret == 0) {
                        System.out.println("adjust birth :" + result);
                        // A fresh get_info rebuilds the list, so the new birthday appears.
                        loadUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });


    }

    public void cancelRelevance() {
        // Unlinks this user from the home in AppConfig.homeId.
        String url = AppConfig.accessServerUrl + "account/user/cancel_relevance?accesstoken="
                + AppConfig.accessToken + "&homeid=" + AppConfig.homeId + "&userid=" + userId;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            Log.i(TAG, result);
                            try {
                                JSONObject object = new JSONObject(result);
                                int ret = object.getInt("ret");
                                if (ret == 0) {
                                    // On success the screen closes, since the member shown here is
                                    // no longer linked.
                                    onBackPressed();
                                } else {
                                    showTipDialog("解除关联失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    String getMoreIconText() {
        // Text of the icon-font glyph for the "more" arrow, stored as extra text on each row.
        return getResources().getString(R.string.icon_more);
    }

}
