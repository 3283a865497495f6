package com.melsadex.join.homed.mobile.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Custom Glide module that keeps the disk cache in internal storage
 * with a larger size limit.
 */
public class CustomCachingGlideModule implements GlideModule
{
    /**
     * No components are registered here, so Glide keeps its default loaders and decoders.
     */
    @Override
    public void registerComponents(final Context context, final Glide glide)
    {
    }

    /**
     * The size argument is in bytes: 100 * 1024 * 1024 = 104,857,600.
     */
    @Override
    public void applyOptions(final Context context, final GlideBuilder builder)
    {
        // Setup to use internal disk (app bundle private data) with a 100MB limit
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024));
    }
}
