/*
 * Shows a popup anchored at the bottom whose grid lists share targets, and hands the chosen
 * target's content to the matching share manager. The constructor builds the share title and
 * description from the service name and keeps the URLs. It then inflates the layout, sizes the
 * window by orientation and finally calls buildShareItems to fill the grid. Each grid cell carries
 * its ShareItem as a view tag, and ShareAdapter.onClick reads that tag to pick a branch by type.
 * The two WxShareManager targets first download the image on a background executor and share from
 * that thread; the two QqShareManager targets pass the image and icon URLs directly.
 */
package com.melsadex.join.mobile.live.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.share.QqShareManager;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WxShareManager;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.homed.util.ToastUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharePopupWindow extends PopupWindow {

    /**
     * Written by an executor thread in shareWithImage with the most recently downloaded image; the
     * same bitmap is also put into the ShareContent that the share call reads.
     */
    Bitmap bitmap = null;

    public enum ShareOrientation {
        PORTRAIT, LANDSCAPE
    }

    private MyHomeExpandGridView gridView;
    private Context context;
    ShareAdapter adapter;
    private List<ShareItem> shareItems = new ArrayList<>();
    private ShareListener listener;
    /**
     * A cached pool gives each shareWithImage call an idle or new worker thread, so several taps
     * can download at the same time.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private String shareDescription;
    private String shareTitle;
    private String shareUrl;
    private String imageUrl;
    private String iconUrl;

    /**
     * The context must be an Activity, because the QQ branches of onClick cast it to Activity;
     * serviceName is used only to format the title and description strings.
     */
    public SharePopupWindow(final Context context, boolean fromGroupChat, String serviceName, String iconUrl, String shareUrl, String imageUrl,
                            ShareOrientation
                                    orientation,
                            final ShareListener listener) {
        super(context);

        this.context = context;
        shareDescription = this.context.getString(R.string.share_bo_des, serviceName);
        shareTitle = this.context.getString(R.string.share_bo_title, serviceName);
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.popwindow_share, null);
        gridView = (MyHomeExpandGridView) rootView.findViewById(R.id.share_gridview);
        setContentView(rootView);

        if (orientation == null) {
            orientation = ShareOrientation.PORTRAIT;     // 不设置定向按竖屏处理
        }
        // Portrait fills the screen width; landscape uses 60% of it, e.g. a 1920 px wide screen
        // gives (int)(1920 × 0.6) = 1152 px.
        if (orientation == ShareOrientation.PORTRAIT) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setWidth((int) (ScreenUtils.getScreenWidth() * 0.6f));
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.bottomDialogStyle);

        // Colour 0 is a fully transparent drawable, so only the inflated layout's own background
        // is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        // Has to run after gridView is looked up above, because buildShareItems attaches the
        // adapter to it.
        buildShareItems();
    }

    /**
     * Adds the items in a fixed order, types 3 and 4 and then 5 and 6, each pair only when its
     * LiveConstants flag is set; with both flags off the grid gets an adapter over an empty list.
     * Because it appends to shareItems, a second call would duplicate every item.
     */
    private void buildShareItems() {

        if (LiveConstants.qqShareEnabled) {
            shareItems.add(new ShareItem(R.drawable.live_icon_share_qq_big, R.string.qq_text, R.color.color_qq_press, 3));
            shareItems.add(new ShareItem(R.drawable.live_icon_share_qqzone_big, R.string
                    .qq_zone_text, R.color.color_qqzone_press, 4));
        }

        if (LiveConstants.wechatShareEnabled) {
            shareItems.add(new ShareItem(R.drawable.live_icon_share_wechat_big, R.string
                    .wechat_text, R.color.color_wechat_press, 5));
            shareItems.add(new ShareItem(R.drawable.live_icon_pengyouquan_big, R.string
                    .circle_of_friends_text, R.color.color_wechat_press, 6));
        }

        adapter = new ShareAdapter(shareItems);
        gridView.setAdapter(adapter);
    }


    /**
     * Holds one grid cell's drawable, string and colour resource ids, plus the type code that
     * ShareAdapter.onClick switches on.
     */
    class ShareItem {
        int iconRes;
        int textRes;
        int type; // 1分享到家  2分享到微博  3分享到QQ  4分享到QZone  5分享到微信  6分享到朋友圈

        int colorRes;

        public ShareItem(int iconRes, int textRes, int colorRes, int type) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.colorRes = colorRes;
            this.type = type;
        }
    }

    /**
     * Acts as both the grid's adapter and the click listener of every cell, so one onClick serves
     * all targets and tells them apart by the cell's tag.
     */
    class ShareAdapter extends BaseAdapter implements View.OnClickListener {

        List<ShareItem> items = new ArrayList<>();

        public ShareAdapter(List<ShareItem> items) {
            // Keeps the caller's list object itself, so the adapter reads the same list as the
            // popup's shareItems field.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ShareItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every position reports id 0, so ids cannot tell items apart; nothing in this class
            // reads them.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ShareItem item = getItemAt(i);
            // Reuses a recycled cell when the grid offers one and inflates a new one only when it
            // does not.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_share, parent, false);
            }

            ImageView iconView = (ImageView) convertView.findViewById(R.id.share_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.share_text);

            // buildShareItems never adds type 7, so every cell it builds takes the else branch and
            // gets both its icon and its label.
            if (item.type == 7) {
                textView.setText("");
            } else {
                iconView.setImageResource(item.iconRes);
                textView.setText(context.getResources().getString(item.textRes));
            }

            // The tag is how onClick gets the item back, since the same listener object is
            // attached to every cell.
            convertView.setTag(item);
            convertView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            ShareItem item = (ShareItem) v.getTag();
            // Types 1 and 2 only show a toast and leave the popup open. Types 3 to 6 dismiss first
            // and then check the client app by package name, so a missing app still closes the
            // popup and shows a toast instead of sharing.
            switch (item.type) {
                case 1:
                    ToastUtils.show(context, "分享到家");
                    break;
                case 2:
                    ToastUtils.show(context, "分享到微博");
                    break;
                case 3:
                    dismiss();
                    if (!ActivityLauncher.isAppInstalled(context, "com.tencent.mobileqq")) {
                        ToastUtils.show(context, "您没有安装QQ客户端");
                        return;
                    }
                    ShareContent qContent = new ShareContent(shareDescription, shareUrl, shareTitle, "", 22);
                    qContent.iconUrl = iconUrl;
                    qContent.imageUrl = imageUrl;
                    QqShareManager.getInstance(context).shareToQQ((Activity) context, qContent);
                    break;
                case 4:
                    dismiss();
                    if (!ActivityLauncher.isAppInstalled(context, "com.tencent.mobileqq")) {
                        ToastUtils.show(context, "您没有安装QQ客户端");
                        return;
                    }
                    ShareContent zcontent = new ShareContent(shareDescription, shareUrl, shareTitle, "", 22);
                    zcontent.iconUrl = iconUrl;
                    zcontent.imageUrl = imageUrl;
                    QqShareManager.getInstance(context).shareToQzone((Activity) context, zcontent);
                    break;
                case 5:
                    dismiss();
                    if (!ActivityLauncher.isAppInstalled(context, "com.tencent.mm")) {
                        ToastUtils.show(context, "您没有安装微信客户端");
                        return;
                    }
                    ShareContent content = new ShareContent(shareDescription, shareUrl, shareTitle, "", 22);
                    content.iconUrl = iconUrl;
                    // Cell type 5 maps to shareWithImage code 4, which is shareToWx(false), and
                    // type 6 below maps to code 3, shareToWx(true). Unlike the QQ branches,
                    // imageUrl is not set on the content; the image is downloaded into
                    // content.bitmap instead.
                    shareWithImage(4, content, imageUrl);
                    break;
                case 6:
                    dismiss();
                    if (!ActivityLauncher.isAppInstalled(context, "com.tencent.mm")) {
                        ToastUtils.show(context, "您没有安装微信客户端");
                        return;
                    }
                    ShareContent shareContent = new ShareContent(shareDescription, shareUrl, shareTitle, "", 22);

                    shareContent.iconUrl = iconUrl;

                    shareWithImage(3, shareContent, imageUrl);
                    break;
                case 7:
                    break;
            }
        }
    }

    // 后台下载图片后分享到微信，type为3时分享到朋友圈，为4时分享给好友
    private void shareWithImage(final int type, final ShareContent content, final String imageUrl) {
        // Shown on the calling thread before the download starts; nothing further is shown when
        // the share finishes or fails.
        Toast.makeText(context, "请稍等", Toast.LENGTH_SHORT).show();
        // Download and share both run on an executor thread, so shareToWx is called off the main
        // thread. A code other than 3 or 4 downloads the image but shares nothing.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    bitmap = downloadBitmap(imageUrl);
                    content.bitmap = bitmap;
                    if (type == 3) {
                        WxShareManager.getInstance(context).shareToWx(true, content);
                    } else if (type == 4) {
                        WxShareManager.getInstance(context).shareToWx(false, content);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }

            private Bitmap downloadBitmap(String url) throws IOException {
                URL mUrl = new URL(url);
                URLConnection urlConnection = mUrl.openConnection();
                // Only connecting is limited, to 3000 ms; decodeStream then reads the response
                // body from the connection's input stream.
                urlConnection.setConnectTimeout(3000);
                return BitmapFactory.decodeStream(urlConnection.getInputStream());
            }
        });
    }

    /**
     * Declares no methods; the constructor only stores the instance in listener.
     */
    public interface ShareListener {

    }
}
