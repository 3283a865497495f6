/*
 * Shows a screen with a home's QR code above a list of pending join requests, and lets the user
 * accept or reject each request. onCreateView builds the views and registers with the event bus.
 * onResume and a matching bus event both reload the list from the server. Accepting or rejecting a
 * request reloads the list again when the server reports success. The QR payload is built only for
 * a logged-in super user, and its bitmap is drawn after layout so the image view's size is known.
 * The adapter field is shared between initViews and the list callback, which swaps its items in
 * place.
 */
package com.melsadex.join.homed.mobile.account;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.event.BusProvider;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RelevanceApplyList;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.DrawableUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCodeFragment extends BaseFragment {

    public final String TAG = EnterCodeFragment.class.getSimpleName();
    private TextView backButton;
    private TextView titleText;
    private HFreeListView applyListView;
    private ImageView qrImage;

    /**
     * Stays empty unless addQrHeader builds a payload; generateQrCode returns early on empty
     * content, so the image is then left blank.
     */
    private String qrContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_entercode, container, false);

        initViews(rootView);
        // Paired with the unregister in onDestroy, so getNewMessage receives bus events for the
        // whole span between the two calls.
        BusProvider.getInstance().register(this);

        return rootView;
    }



    private void initViews(View view) {
        backButton = (TextView) view.findViewById(R.id.title_back);
        ViewStyler.applyStyle(backButton);
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText("扫码加入");
        applyListView = (HFreeListView) view.findViewById(R.id.applylist);

        HeaderListAdapter headerAdapter = new HeaderListAdapter();
        // initViews assigns the adapter field here, before onResume first calls loadApplyList, so
        // that callback normally updates this adapter through setItems and the QR header stays in
        // the list.
        adapter = new ApplyListAdapter(new ArrayList<RelevanceApplyList.ApplyListItem>());
        headerAdapter.addAdapter(adapter);
        addQrHeader(headerAdapter);

        applyListView.setAdapter(headerAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, not just the first, so the request list is refetched each time the
        // screen comes back to the foreground.
        loadApplyList();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    private void addQrHeader(HeaderListAdapter adapter) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.entercode_item2, applyListView, false);
        qrImage = (ImageView) view.findViewById(R.id.image_code); // 替换为生成的二维码图片
        adapter.addView(view);

        try {
            // Only a logged-in super user (both flags equal to 1) gets a payload; for anyone else
            // the header keeps an empty image and qrContent stays empty.
            if (AppConfig.loginState != 1 || AppConfig.isSuperUser != 1) return;
            JSONObject jobject = new JSONObject();
            jobject.put("homeid", AppConfig.homeId);
            // The token value is a fixed prefix joined to the user id; with the home id and device
            // type 3 it is serialized into one JSON object string.
            jobject.put("accesstoken", "TOKEN" + AppConfig.userId);
            jobject.put("devicetype", 3);

            qrContent = jobject.toString();

            // Posting runs the encoding in a later message on the UI thread, after the view has
            // gone through layout, so the code is sized to the image view's measured width and
            // height.
            qrImage.post(new Runnable() {
                @Override
                public void run() {
                    generateQrCode(qrContent, qrImage.getWidth(), qrImage.getHeight());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Encodes contents as a QR code of sx by sy pixels and draws it into an ARGB bitmap. It then
     * trims the white margin so that about 20 pixels remain around the code before showing it in
     * qrImage. An encoding error is only logged and leaves the image unchanged.
     */
    private void generateQrCode(String contents, int sx, int sy) {
        try {
            if (TextUtils.isEmpty(contents)) return;

            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符编码

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, sx, sy, hints);

            // One int per pixel in row-major order, so pixel (x, y) sits at index y * sx + x; dark
            // modules become opaque black and light ones opaque white.
            int[] pixels = new int[sx * sy];
            boolean hasQrdata = false;
            int sleft = 0, stop = 0;
            for (int y = 0; y < sy; y++) {
                for (int x = 0; x < sx; x++) {
                    if (matrix.get(x, y)) {
                        // Only the first dark pixel in scan order is recorded. Its row is the top
                        // edge of the code and its column is the left edge, the corner of the
                        // top-left finder pattern.
                        if (!hasQrdata) {
                            hasQrdata = true;
                            stop = y;
                            sleft = x;
                        }
                        pixels[y * sx + x] = 0xff000000;
                    } else {
                        pixels[y * sx + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, sx, 0, 0, sx, sy);
            // A left margin of 20 pixels or less leaves nothing worth trimming, so the full bitmap
            // is shown; when no dark pixel exists, sleft stays 0 and also takes this branch.
            if (sleft <= 20) {
                qrImage.setImageBitmap(bitmap);
                return;
            }
            // 裁掉多余白边，四周保留20像素
            int offset = sleft - 20;
            int toffset = stop - 20;
            // offset is positive here because sleft is above 20, but toffset can still be negative
            // when the top margin is under 20 pixels; then the uncropped bitmap is used.
            if (offset < 0 || toffset < 0) {
                qrImage.setImageBitmap(bitmap);
                return;
            }
            // The crop removes the same amount from the right and bottom as from the left and top.
            // Example: a 600 by 600 bitmap whose first dark pixel is at (60, 60) gives offsets of
            // 40, so the crop starts at (40, 40), is 520 by 520, and leaves a 20-pixel white
            // border.
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, offset, toffset, sx - offset * 2, sy - toffset * 2);
            qrImage.setImageBitmap(bitmap2);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in initViews; loadApplyList builds and installs a new adapter only if this is still
     * null.
     */
    ApplyListAdapter adapter = null;
    private void loadApplyList() {
        // pageidx 1 with pagenum 10000 asks for all requests in a single page; the access token
        // travels in the query string.
        String api = AppConfig.accessServerUrl + "account/home/get_relevance_apply_list?homeid=" + AppConfig.homeId +
                "&pageidx=1&pagenum=10000&accesstoken=" + AppConfig.accessToken;
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, api, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // On null content nothing is parsed and the current rows stay as they are.
                        if (content != null) {
                            Log.i(TAG, content);

                            Gson gson = new Gson();
                            RelevanceApplyList applyList = gson.fromJson(content, RelevanceApplyList.class);
                            List<RelevanceApplyList.ApplyListItem> items = applyList.getApply_list();
                            // A response without an apply_list leaves the current rows untouched.
                            if (items == null) return;
                            List<RelevanceApplyList.ApplyListItem> removeList = new ArrayList<>();
                            for (RelevanceApplyList.ApplyListItem item : items) {
                                // Only items with status 1 are kept. Collecting the others into
                                // removeList first avoids changing the list while iterating it,
                                // which would throw ConcurrentModificationException.
                                if (item.getStatus() != 1)
                                    removeList.add(item);
                            }
                            items.removeAll(removeList); // 移除审批过的条目

                            if (items == null || items.size() < 0) return;
                            // Reversing puts the server's last item first, so it becomes the top
                            // row and index 0 below. When at least one request remains, that
                            // item's relevance id is stored with the user id and the current Unix
                            // time in seconds.
                            Collections.reverse(items);

                            // 保存最新的
                            if (items.size() > 0)
                                dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateApplyRelevance,
                                        AppConfig.userId + "",
                                        items.get(0).getRelevance_id() + "",
                                        System.currentTimeMillis() / 1000 + "",
                                        0);

                            // The null branch gives the list view a plain adapter without the QR
                            // header; once initViews has run it is not taken.
                            if (adapter == null) {
                                adapter = new ApplyListAdapter(items);
                                applyListView.setAdapter(adapter);
                            } else {
                                adapter.setItems(items);
                            }
                        }
                    }
                });

    }

    /**
     * result is 1 from the accept button and 0 from the reject button; the query names the home,
     * the applying user and the relevance record.
     */
    private void approveApply(int result, final RelevanceApplyList.ApplyListItem item) {
        String api = AppConfig.accessServerUrl + "account/home/relevance_approve?" +
                "homeid=" + AppConfig.homeId + "&userid=" + item.getUser_id() +
                "&accesstoken=" + AppConfig.accessToken + "&result=" + result + "&relevanceid=" + item.getRelevance_id();
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, api, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Log.i(TAG, content);
                            try {
                                JSONObject jo = new JSONObject(content);
                                // A ret of 0 counts as success; any other value shows the server's
                                // ret_msg in a short toast and keeps the list. A missing ret or
                                // ret_msg throws JSONException, which is only logged.
                                if (jo.getInt("ret") == 0) {
                                    // 审批成功,重新加载列表
                                    loadApplyList();
                                } else {
                                    Toast.makeText(getActivity(), "审批失败:" + jo.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Backs the request rows; setItems replaces the list reference rather than copying it, so the
     * fragment's filtered list becomes the adapter's own.
     */
    class ApplyListAdapter extends BaseAdapter {
        List<RelevanceApplyList.ApplyListItem> items = new ArrayList<>();

        public ApplyListAdapter(List<RelevanceApplyList.ApplyListItem> items) {
            this.items = items;
        }

        public void setItems(List<RelevanceApplyList.ApplyListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Positions double as ids, so an id does not follow a request across reloads.
         */
        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so rows are never recycled;
            // both buttons share one stroke drawable in the theme color.
            View v =  LayoutInflater.from(getActivity()).inflate(R.layout.list_item_applyitem, parent, false);
            TextView username = (TextView) v.findViewById(R.id.username);
            GradientDrawable gd = DrawableUtils.createStrokeDrawable(getResources().getColor(AppConfig.themeColorRes));
            TextView okButton = (TextView) v.findViewById(R.id.ok);
            TextView noButton = (TextView) v.findViewById(R.id.no);
            okButton.setBackground(gd);
            noButton.setBackground(gd);

            // Declared final so the click listeners below capture this row's item, and each button
            // acts on the request it was drawn for.
            final RelevanceApplyList.ApplyListItem item = items.get(position);
            username.setText(item.getUser_name());
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    approveApply(1, item);
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    approveApply(0, item);
                }
            });

            return v;
        }
    }

    /**
     * Otto delivers MessageEvent here while the fragment is registered; every event is printed,
     * and only type 1101 triggers a reload of the request list.
     */
    @Subscribe public void getNewMessage(MessageEvent me) {
        System.out.println("收到消息啦！ " + me.getContent());
        if (me.getType() == 1101) {
            loadApplyList();
        }
    }

}
