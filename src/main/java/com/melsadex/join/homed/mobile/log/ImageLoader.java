/*
 * Loads an image URL into an ImageView through Glide or Picasso, chosen by the static loaderType.
 * loaderType stays at 1 in this class, so the Glide branch is the one taken.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;

public class ImageLoader {
    // 1: Glide, 2: Picasso
    private static int loaderType = 1;

    public static void loadImage(ImageView imageView, Context context, String url) {
        // A null or empty URL returns without touching the view, so whatever image it already
        // shows stays.
        if (TextUtils.isEmpty(url))
            return;
        switch (loaderType) {
            case 1:
                Glide.with(context).load(url)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
                break;
            case 2:
                Picasso.with(context).load(url).into(imageView);
                break;
        }
    }
}
