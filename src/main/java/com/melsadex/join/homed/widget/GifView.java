/*
 * Plays an animated GIF by decoding a raw resource, or taking a given Movie, and drawing one frame
 * of it on each onDraw. The measured size is the movie's size times scale, and onLayout centres
 * that area. drawFrame scales the canvas and divides the offsets by scale so the frame still lands
 * centred. While not paused, onDraw advances movieTime from the uptime clock and schedules the
 * next redraw, which keeps the animation running for as long as visible stays true. The
 * visibility, window and screen callbacks update visible and ask for a redraw, and setPaused
 * shifts movieStart so playback resumes on the frame where it paused.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.melsadex.join.homed.lib.R;

/**
 * 播放GIF
 */

public class GifView extends View {

    private int gifResource; // gif资源
    private Movie movie; // 电影
    private volatile boolean paused; // 是否暂停

    /**
     * Uptime in ms that maps to movie time 0; 0 means not started yet, and the first updateTime
     * sets it.
     */
    private long movieStart; // 电影开始时间

    /**
     * Position inside the movie in ms; updateTime keeps it in [0, duration), but setMovieTime
     * stores whatever it is given.
     */
    private int movieTime; // 电影当前时间
    private boolean visible = true; // 是否可见


    /**
     * Filled from an integer attribute in init (default 1), so XML can only give whole factors.
     */
    private float scale; // 缩放
    private float offsetX; // X轴偏移
    private float offsetY; // Y轴偏移

    private int scaledWidth;
    private int scaledHeight;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.styleable.CustomTheme_gifViewStyle);
    }

    public GifView(Context context, AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draw to software bitmap due to Movie not being hardware
            // accelerated.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final TypedArray theme = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle,
                R.style.Widget_GifView);
        // -1 means no gif attribute, so movie stays null and onMeasure falls back to the suggested
        // minimum size.
        gifResource = theme.getResourceId(R.styleable.GifView_gif, -1);
        paused = theme.getBoolean(R.styleable.GifView_paused, false);
        scale = theme.getInt(R.styleable.GifView_scale, 1);
        theme.recycle();

        if (gifResource != -1) {
            movie = decodeRawMovie(gifResource);
        }
    }

    // 设置gif资源
    public void setMovieResource(int movieResource) {
        this.gifResource = movieResource;
        // Decodes on the calling thread; requestLayout is needed because the measured size comes
        // from the movie's dimensions.
        movie = decodeRawMovie(gifResource);
        requestLayout(); // 重新布局
    }

    private Movie decodeRawMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                // Runs in finally, so the stream is closed whether decoding returns or throws; a
                // failed close is ignored.
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    // 设置电影
    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout(); // 重新布局
    }

    // 获取电影
    public Movie getMovie() {
        return movie;
    }

    // 设置电影当前时间
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate(); // 重绘
    }

    // 设置暂停
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Example: paused at movieTime 400 and resumed at uptime 10,000 gives movieStart
            // 9,600, so the next updateTime yields 400 again instead of jumping ahead.
            movieStart = SystemClock.uptimeMillis() - movieTime; // 更新电影启动时间
        }
        invalidate(); // 重绘
    }

    // 隐藏gif
    public void setHide() {
        setPaused(true); // 暂停
        setVisibility(View.GONE); // 不可见
    }

    // 显示gif
    public void setShow() {
        setPaused(false); // 非暂停
        setVisibility(View.VISIBLE); // 可见
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                MeasureSpec.getSize(widthMeasureSpec);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                MeasureSpec.getSize(heightMeasureSpec);
            }

            // 按缩放比例计算尺寸
            scaledWidth = (int) (movieWidth * this.scale);
            scaledHeight = (int) (movieHeight * this.scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: width 300 with scaledWidth 200 gives offsetX 50; the offset goes negative when
        // the view is smaller than the scaled movie.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // When paused, the held frame is drawn but no redraw is scheduled, so the animation
            // stays still until setPaused(false) invalidates.
            if (!paused) {
                updateTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    // 在动画中执行重画
    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // This guard is what stops the redraw loop while the view, its window or the screen is not
        // visible.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation(); // 在16及以上的版本 直接用该方法重画
            } else {
                invalidate(); // 低版本 用invalidate()方法重画
            }
        }
    }

    // 更新电影时间
    private void updateTime() {
        long now = SystemClock.uptimeMillis(); // 当前时间
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration(); // 电影持续时间
        // A zero duration would make the modulo below throw ArithmeticException, so 1000 ms is
        // used instead.
        if (duration == 0) {
            duration = 1000;
        }
        // Example: movieStart 5,000, now 6,250, duration 1,000 gives movieTime 250, and playback
        // wraps every 1,000 ms.
        movieTime = (int) ((now - movieStart) % duration);
    }

    // 画帧
    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // Offsets are in view pixels but the canvas is already scaled, so dividing by scale keeps
        // the centring: offsetX 50 at scale 2 becomes 25, which draws at 50 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    // 屏幕状态改变处理
    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = (screenState == SCREEN_STATE_ON); // 屏幕是否打开
        scheduleRedraw();
    }

    // 可见性改变处理
    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE; changedView may be this view or one of its ancestors.
        visible = (visibility == 0);
        scheduleRedraw();
    }

    // 窗口可见性改变处理
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = (visibility == 0);
        scheduleRedraw();
    }

}
