/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners. The radius is
 * given in dp and converted to pixels once, in the constructor. The transformation draws with that
 * radius and also puts it in the id, which Glide uses as a cache key.
 */
package com.melsadex.join.mobile.live.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation
{
    /**
     * This field belongs to each instance, so every instance keeps its own radius for drawing and
     * for its getId key.
     */
    private float radius = 0f;

    /**
     * The dp value is multiplied by the system display density; for example, 8dp at density 2.0
     * gives a 16-pixel radius. The context is only passed on to the superclass.
     */
    public RoundedCornersTransformation( Context context, int radiusDp )
    {
        super( context );
        radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform( BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight )
    {
        return roundCorners( pool, toTransform );
    }

    /**
     * The output has the same size as the source, and a null source returns null. Corner pixels
     * that the rounded shape does not cover stay transparent, which is why ARGB_8888 is used.
     */
    private Bitmap roundCorners( BitmapPool pool, Bitmap source )
    {
        if( null == source )
        {
            return null;
        }
        Bitmap result = pool.get( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
        if( null == result )
        {
            result = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
        }
        Canvas canvas = new Canvas( result );
        Paint paint = new Paint();
        paint.setShader( new BitmapShader( source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
        paint.setAntiAlias( true );
        // The rectangle covers the whole bitmap, and the same radius is used on both axes so the
        // corners are circular arcs.
        RectF rectF = new RectF( 0, 0, source.getWidth(), source.getHeight() );
        canvas.drawRoundRect( rectF, radius, radius, paint );
        return result;
    }

    @Override
    public String getId()
    {
        // The rounded radius is appended to the class name, so a 16-pixel radius gives the class
        // name followed by "16". Different radii cache separately, but radii that round to the
        // same whole number, such as 15.6 and 16.4, share a key.
        return getClass().getName() + Math.round( radius );
    }

}
