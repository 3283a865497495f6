/*
 * Wraps an Android MediaPlayer behind PlayerBase, passing each MediaPlayer callback on with this
 * player as the source. An http source carrying playtype and playtoken query parameters is routed
 * through a local ProxyServer. A seek on a proxied stream stops, resets and re-prepares the
 * MediaPlayer on a proxy URI that carries a rangeTime, and seekOffset adds back where that new
 * stream begins. The prepared and seeking flags tell the first prepare, which is reported to the
 * listener, apart from a re-prepare after a seek, which starts playback by itself. The proxy is
 * created on first use and torn down by reset or release.
 */
package com.melsadex.join.homed.proxy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melsadex.join.mediaplayer.PlayerBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ProxyPlayer extends PlayerBase
{
	static final String logTag = ProxyPlayer.class.getSimpleName();
	
	/**
	 * Every control call delegates here, and the listeners set in the constructor rewrap its
	 * callbacks so clients see this player as the source.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Non-null only while a proxied source is in use; the time and seek methods branch on it and
	 * fall back to the MediaPlayer when it is null.
	 */
	ProxyServer proxy;
	/**
	 * The source URI as given, before proxying; seekTo builds each new proxy URI from it.
	 */
	Uri uri;
	/**
	 * Where the currently prepared stream starts, in getCurrentPosition's scale; each re-prepared
	 * stream counts from zero, so getCurrentTime adds this back.
	 */
	long seekOffset;
	
	/**
	 * prepared is set after the first onPrepared; seeking is set by seekTo and cleared when the
	 * re-prepare finishes or fails, and start() does nothing while it is set.
	 */
	boolean prepared = false;
	boolean seeking = false;
	
	/**
	 * Kept so seekTo can re-attach output after reset(); surface is used when set, otherwise
	 * surfaceHolder.
	 */
	Surface surface;
	SurfaceHolder surfaceHolder;
	/**
	 * Chooses the setDataSource form seekTo uses: null means the string-path form.
	 */
	Context context;
	
	public ProxyPlayer()
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				Log.d(logTag, "onPrepared mPrepared=" + prepared + ", mSeeking=" + seeking);
				// After the first prepare, a prepare only follows a seekTo, so playback resumes by
				// itself and the listener is not told again.
				if (prepared)
				{
					mp.start();
					seeking = false;
				}
				else
				{
					if (proxy != null)
					{
						// Example: tsStart 1000 and tsEnd 4600 on a stream opened without start
						// and end times give getSeekOffset 3,600,000,000, so seekOffset becomes
						// 3,600,000 and the clock begins at the end of the window.
						seekOffset = proxy.streamInfo.getSeekOffset() / 1000;
					}
					
					if (onPreparedListener != null)
					{
						onPreparedListener.onPrepared(ProxyPlayer.this);
					}
					
					prepared = true;
				}
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (onCompletionListener != null)
					onCompletionListener.onCompletion(ProxyPlayer.this);
			}
		});
		
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				if (onErrorListener != null)
					return onErrorListener.onError(ProxyPlayer.this, what, extra);
				
				return false;
			}
		});
		
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				if (onBufferingUpdateListener != null)
					onBufferingUpdateListener.onBufferingUpdate(ProxyPlayer.this, percent);
			}
		});

		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
		{
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
			{
				if (onVideoSizeChangedListener != null)
					onVideoSizeChangedListener.onVideoSizeChanged(ProxyPlayer.this, width, height);
			}
		});
		
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				if (onInfoListener != null)
					return onInfoListener.onInfo(ProxyPlayer.this, what, extra);
				
				return false;
			}
		});			
	}
		
	@Override
	public void setOption(int category, String option)
	{
	}
	
	@Override
	public long getCurrentTime()
	{
		return seekOffset + mediaPlayer.getCurrentPosition();
	}
	
	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}
	
	@Override
	public long getDuration()
	{
		if (proxy != null)
		{
			// StreamInfo keeps -1 until a Media-Duration header is parsed; dividing by 1000 brings
			// it to the scale getCurrentTime uses.
			long duration = proxy.streamInfo.duration;
			if (duration > 0)
				return duration / 1000;
		}
		
		return mediaPlayer.getDuration();
	}
	
	@Override
	public long getTimeshiftStart()
	{
		if (proxy != null)
		{
			// tsStart is scaled by 1000, the same threshold seekTo compares positions against.
			return proxy.streamInfo.tsStart * 1000;
		}
		return super.getTimeshiftStart();
	}
	
	@Override
	public long getAbsolutePosition()
	{
		return getTimeshiftStart() + getCurrentTime();
	}
	
	@Override
	public long getTimeshiftEnd()
	{
		if (proxy != null)
		{
			return proxy.streamInfo.tsEnd * 1000;
		}
		return super.getTimeshiftEnd();
	}
	
	@Override
	public void seekTo(long position)
	{
		Log.d(logTag, "seekTo " + position);
		
		// Without a proxy the MediaPlayer seeks in place; the int cast truncates positions outside
		// int range.
		if (proxy == null)
		{
			mediaPlayer.seekTo((int) position);
			return;
		}
		
		long seekTime = position;
		if (proxy.streamInfo.isTimeshift())
		{
			// positions at or past the window start are absolute, smaller ones are relative to it
			if (seekTime >= proxy.streamInfo.tsStart * 1000)
			{
				// Example with tsStart 1000: position 1,030,000 gives seekOffset 30,000 and
				// requests 1,030,000; position 30,000 gives the same offset and the same request.
				seekOffset = seekTime - proxy.streamInfo.tsStart * 1000;
			}
			else
			{
				seekOffset = seekTime;
				seekTime += proxy.streamInfo.tsStart * 1000;
			}
		}
		else
		{
			// A non-time-shift stream restarts at the requested position, so that position becomes
			// the offset directly.
			seekOffset = seekTime;
		}
		
		Log.d(logTag, "seekTo seekTime=" + seekOffset + ", seek=" + seekTime);
		seeking = true;

		// The two branches differ only in the setDataSource form; both rebuild the player because
		// the proxy serves the new position as a new stream.
		if (context == null)
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				// rangeTime is seekTime / 1000, so 1,030,000 becomes 1030 and any remainder below
				// 1000 is dropped.
				Uri seekUri = proxy.toProxyUriAt(uri, seekTime);
				mediaPlayer.setDataSource(seekUri.toString());
				if (surface != null)
					mediaPlayer.setSurface(surface);
				else
					mediaPlayer.setDisplay(surfaceHolder);
				// Completion arrives in onPrepared, which restarts playback and clears seeking.
				mediaPlayer.prepareAsync();				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Cleared so start() works again, then reported as an unknown media error with
				// extra 0.
				seeking = false;
				if (onErrorListener != null)
					onErrorListener.onError(ProxyPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
		else
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				Uri seekUri = proxy.toProxyUriAt(uri, seekTime);
				mediaPlayer.setDataSource(context, seekUri);
				if (surface != null)
					mediaPlayer.setSurface(surface);
				else
					mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.prepareAsync();				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				seeking = false;
				if (onErrorListener != null)
					onErrorListener.onError(ProxyPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}
	
	@Override
	public void seekTo(int position)
	{
		seekTo((long) position);
	}
	
	@Override
	public void setSpeed(int speed)
	{
	}
	
	@Override
	public void prepareAsync() throws IllegalStateException, IOException
	{
		mediaPlayer.prepareAsync();
	}
	
	@Override
	public void setLooping(boolean looping)
	{
	}
	
	@Override
	public void setDataSource(String path) throws IOException
	{
		uri = Uri.parse(path);
		
		// The field keeps the unproxied URI; only the MediaPlayer sees the proxy address.
		mediaPlayer.setDataSource(proxyIfNeeded(uri).toString());
	}
	
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException
	{
		setDataSource(context, uri, null);
	}
	
	Uri proxyIfNeeded(Uri uri) {
		// Only plain http with both playtype and playtoken query parameters is proxied; any other
		// URI is returned unchanged.
		if ("http".equalsIgnoreCase(uri.getScheme())
					&& (uri.getQueryParameter("playtype") != null && uri.getQueryParameter("playtoken") != null)) {
			
			if (proxy == null)
			{
				// Port 0 lets the system choose a free port. An IOException from start() is only
				// printed, and the proxy stays assigned.
				proxy = new ProxyServer(0);
		        try
		        {
					proxy.start();
				}
		        catch (IOException e)
		        {
					e.printStackTrace();
				}
			}
			
			// Registers the URL with the server, which only streams registered URLs.
			uri = proxy.toProxyUri(uri);
			Log.d(logTag, "proxy uri = " + uri);
		}
		
		return uri;
	}
	
	@Override
	public void pause()
	{
		mediaPlayer.pause();
	}
	
	@Override
	public void start()
	{
		Log.d(logTag, "start mSeeking=" + seeking);
		// Ignored during a seek; playback restarts when the re-prepare completes.
		if (seeking)
		{
			return;
		}
		
		mediaPlayer.start();
	}
	
	@Override
	public void stop()
	{
		mediaPlayer.stop();
	}
	
	@Override
	public void release()
	{
		mediaPlayer.release();
		if (proxy != null)
		{
			// stop() stops the receiver and shuts down the executor, so the next proxied source
			// builds a new server.
			proxy.stop();
			proxy = null;
		}
		
		// Cleared so the next source is treated as a first prepare again.
		prepared = false;
		seeking = false;
	}

	@Override
	public void setDisplay(SurfaceHolder sh)
	{
		surfaceHolder = sh;
		mediaPlayer.setDisplay(sh);
	}

	@Override
	public void setSurface(Surface surface)
	{
		this.surface = surface;
		mediaPlayer.setSurface(surface);
	}
	
	@Override
	public void setAudioStreamType(int streamMusic)
	{
		mediaPlayer.setAudioStreamType(streamMusic);
	}
	
	@Override
	public void setKeepAlive(int second)
	{
	}
	
	@Override
	public void reset()
	{
		mediaPlayer.reset();
		// Unlike release, reset also zeroes seekOffset and leaves the MediaPlayer usable for a new
		// source.
		seekOffset = 0;
		if (proxy != null)
		{
			proxy.stop();
			proxy = null;
		}
		
		prepared = false;
		seeking = false;
	}
	
	@Override
	public String getTrackName(int index)
	{
		return null;
	}
	
	@Override
	public List<Integer> getTrackList()
	{
		return null;
	}
	
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		// this.uri keeps the unproxied URI and context selects the Context form in seekTo; the
		// parameter is then replaced by the proxied URI.
		this.uri = uri;
		this.context = context;
	
		uri = proxyIfNeeded(uri);
		// The headers overload needs API level 14; on older versions the headers are dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			mediaPlayer.setDataSource(context, uri, headers);
		}
		else
		{
			mediaPlayer.setDataSource(context, uri);
		}
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}
	
	@Override
	public int getVideoWidth()
	{
		return mediaPlayer.getVideoWidth();
	}
	
	@Override
	public int getVideoHeight()
	{
		return mediaPlayer.getVideoHeight();
	}

}
