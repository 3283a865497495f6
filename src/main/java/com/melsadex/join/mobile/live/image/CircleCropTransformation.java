/*
 * Glide transformation that crops a bitmap to the largest centred square and paints it as an
 * anti-aliased circle. It reuses a pooled bitmap when one is available. Every instance reports the
 * same id.
 */
package com.melsadex.join.mobile.live.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation
{
    public CircleCropTransformation( Context context )
    {
        super( context );
    }

    /**
     * outWidth and outHeight are ignored; the size of the result comes only from the source.
     */
    @Override
    protected Bitmap transform( BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight )
    {
        return cropCircle( pool, toTransform );
    }

    private Bitmap cropCircle( BitmapPool pool, Bitmap source )
    {
        // For a 400x300 source the side is 300, x is 50 and y is 0, so the shader moves the image
        // 50 pixels left and the middle square is drawn.
        int size = Math.min( source.getWidth(), source.getHeight() );
        int x = ( source.getWidth() - size ) / 2;
        int y = ( source.getHeight() - size ) / 2;
        // ARGB_8888 keeps an alpha channel, which the corners outside the circle need to stay
        // transparent. A new bitmap is created only when the pool has none of this size.
        Bitmap result = pool.get( size, size, Bitmap.Config.ARGB_8888 );
        if( null == result )
        {
            result = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
        }
        Canvas canvas = new Canvas( result );
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader( source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
        // A square source needs no offset, so no matrix is set.
        if( 0 != x || 0 != y )
        {
            Matrix matrix = new Matrix();
            matrix.setTranslate( -x, -y );
            shader.setLocalMatrix( matrix );
        }
        paint.setShader( shader );
        paint.setAntiAlias( true );
        // The circle is centred in the square and touches all four sides.
        float r = size / 2f;
        canvas.drawCircle( r, r, r, paint );
        return result;
    }

    @Override
    public String getId()
    {
        // The id is the class name alone, so all instances share one cache key; that holds because
        // the transformation has no parameters.
        return getClass().getName();
    }

}
