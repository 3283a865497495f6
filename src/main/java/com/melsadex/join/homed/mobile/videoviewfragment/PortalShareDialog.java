/*
 * newInstance packs the share fields into the fragment's arguments, which the system keeps when it
 * recreates the dialog, and every later step reads them from there. onCreateView wires the five
 * share buttons and Cancel to onClick and starts loading the thumbnail. onStart docks the window
 * at the bottom, full width. onClick builds a fresh ShareContent from the arguments and whatever
 * thumbnail has loaded so far, hands it to the chosen share manager and dismisses.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.QqShareManager;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.melsadex.join.homed.share.WxShareManager;

/**
 * The share picker of the players and the subject page: WeChat friends or moments, QQ, Qzone or
 * Weibo share the programme through the app's share managers. The content type says what is
 * shared (1 a live channel, 21 a subject); the share links are built from it and the id. The
 * thumbnail is fetched when the dialog opens; a share made before it arrives goes without one.
 */
public class PortalShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the Glide callback, so it stays null until the image arrives, and stays null for
     * good when no thumbnail URL was given.
     */
    private Bitmap thumb;

    public static PortalShareDialog newInstance(String desc, String posterUrl, String id, String name,
                                                String thumbUrl, int contentType) {
        PortalShareDialog dialog = new PortalShareDialog();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("poster", posterUrl);
        args.putString("id", id);
        args.putString("name", name);
        args.putString("thumb", thumbUrl);
        args.putInt("type", contentType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set here because the dialog is built later, in onCreateDialog, with whatever style is
        // current then; STYLE_NO_TITLE drops its title bar.
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_portal_share, container, false);
        for (int id : new int[]{R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_qzone,
                R.id.share_weibo, R.id.cancel}) {
            view.findViewById(id).setOnClickListener(this);
        }
        String thumbUrl = getArguments().getString("thumb");
        if (!TextUtils.isEmpty(thumbUrl)) {
            // Glide.with(this) ties the load to this fragment's lifecycle, so it stops with the
            // fragment. An empty or null URL skips the load, and shares then go out with no
            // thumbnail.
            Glide.with(this).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    thumb = resource;
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Set in onStart because the dialog's window exists by then; without this the dialog
            // keeps the size and position its theme gives it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();
        ShareContent content = new ShareContent(args.getString("desc"), args.getString("id"),
                args.getString("name"), "", args.getInt("type"));
        content.imageUrl = args.getString("poster");
        content.thumb = thumb;
        int id = v.getId();
        // Both WeChat targets go through shareToWx, whose flag is true only for moments. Cancel
        // matches no branch and only dismisses.
        if (id == R.id.share_wechat || id == R.id.share_moments) {
            WxShareManager.getInstance(getActivity()).shareToWx(id == R.id.share_moments, content);
        } else if (id == R.id.share_qq) {
            QqShareManager.getInstance(getActivity()).shareToQQ(getActivity(), content);
        } else if (id == R.id.share_qzone) {
            QqShareManager.getInstance(getActivity()).shareToQzone(getActivity(), content);
        } else if (id == R.id.share_weibo) {
            WeiboShareManager.getInstance(getActivity()).shareToWeibo(getActivity(), content);
        }
        dismiss();
    }
}
