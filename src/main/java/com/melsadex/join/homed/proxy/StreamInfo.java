/*
 * Holds metadata parsed from the upstream response headers and converts player positions into
 * request start values. parse connects the source and reads duration, PTS start, length and
 * transfer type; for a time-shift stream it also reads the window, the byte base from
 * Content-Range and whether the URI lacks start and end times. convertPosition and getSeekOffset
 * depend on these fields, so they return defaults until parse has run.
 */
package com.melsadex.join.homed.proxy;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class StreamInfo
{
	static final String logTag = StreamInfo.class.getSimpleName();

	/**
	 * Seconds by which a time-shift stream opened without start and end times trails the live end
	 * of its window. (The code took this from an ExoPlayer v1 constant, which is not on the class
	 * path; the stand-in server starts such a stream at the live end.)
	 */
	static final long LIVE_EDGE_LAG_SECONDS = 0;
	
	/**
	 * -1 means no Media-Duration header was seen; parse stores the header value times 1,000,000.
	 */
	public long duration = -1;
	public long ptsStart;
	public long contentLength;
	public String transferType;
	
	public long tsStart;
	public long tsEnd;
	public String timeshiftRange;
	public long timeshiftBase;
	public boolean normalTs;
	
	public String contentRange;
	public Uri uri;

	public void parse(DataSource source) {
		Log.d(logTag, "parseHeader, dataSource=" + source);
		if (source.getUri() == null)
		{
			Log.d(logTag, "HttpDataSource.getUri is null");
			return;
		}

		uri = Uri.parse(source.getUri());

		source.connect();
		
		Map<String,List<String>> headers = source.getResponseHeaders();
		if (headers != null)
		{			
			String stmp;			
			stmp = findHeader(headers, "Media-Duration");
			if (stmp != null)
			{
				// Long.decode also accepts 0x, # and leading-zero forms; a malformed value throws
				// NumberFormatException out of parse.
				duration = Long.decode(stmp) * 1000 * 1000;
			}

			stmp = findHeader(headers, "x-PtsStart");
			if (stmp != null)
			{
				ptsStart = Long.decode(stmp);
			}

			stmp = findHeader(headers, "Content-Length");
			if (stmp != null)
			{
				contentLength = Long.decode(stmp);
			}
						
			transferType = findHeader(headers, "iPanel-Transfer-Type");
			timeshiftRange = findHeader(headers, "x-Timeshift_Range");		
			contentRange = findHeader(headers, "Content-Range");
			
			if ("timeshift".equals(transferType))
			{
				if (timeshiftRange != null)
				{
					String[] srange = timeshiftRange.split("-");
					if (srange.length >= 2) {
						// Example: a range of "1000-4600" gives tsStart 1000 and tsEnd 4600; a
						// value without '-' leaves both unchanged.
						tsStart = Long.decode(srange[0]);
						tsEnd = Long.decode(srange[1]);
					}
				}
				
				if (contentRange != null)
				{
					String[] scontRange = contentRange.split(" ");
					if (scontRange.length > 1)
					{
						// Takes the first number after the unit: "bytes 500-999/2000" gives 500.
						timeshiftBase = Long.decode(scontRange[1].split("-")[0]);
					}
				}

				String starttime = uri.getQueryParameter("starttime");
				String endttime = uri.getQueryParameter("endtime");
				// True when either query time is missing, empty or "0"; only then can
				// getSeekOffset return a non-zero offset.
				normalTs = TextUtils.isEmpty(starttime) || "0".equals(starttime) 
						|| TextUtils.isEmpty(endttime) || "0".equals(endttime);
			}
		}

		Log.d(logTag, "parseheaders: duration = " + duration
				+ ", ptsStart=" + ptsStart
				+ ", transferType=" + transferType
				+ ", contentLength=" + contentLength
				+ ", tsStart=" + tsStart
				+ ", tsEnd=" + tsEnd
				+ ", isNormalTs=" + normalTs);
	}

	private String findHeader(Map<String, List<String>> headers, String key) {
		// Lowercases the key, so the map must hold lowercase names; only the first value is used.
		List<String> lines = headers.get(key.toLowerCase());
		if (lines != null && lines.size() > 0)
			return lines.get(0);
		
		return null;
	}

	public boolean isNotLive()
	{
		// A null transferType also counts as not live.
		return "live".equals(transferType) == false;
	}
	
	public long convertPosition(long position)
	{
		if (isNotLive()) {
			// Without a usable duration the position is only scaled down by 1000.
			if (duration == -1 || Math.abs(duration / 1000) < 1) {
				return position / 1000;
			}
			
			if ("timeshift".equals(transferType))
			{
				return timeshiftBase + position / 1000;
			}
			else
			{
				// Byte estimate: contentLength 10,000,000, duration 100,000,000 and position
				// 50,000,000 give 10,000,000 / 100,000 = 100, times 50,000 = 5,000,000; the
				// division runs first, so a rate below one byte per unit rounds to 0.
				return contentLength / (duration / 1000) * (position / 1000);
			}
		}
		
		// A live stream is always requested from 0.
		return 0;
	}
	
	public boolean isTimeshift()
	{
		return "timeshift".equals(transferType);
	}

	public long getSeekOffset()
	{
		if ("timeshift".equals(transferType) && normalTs)
			return (tsEnd - tsStart - LIVE_EDGE_LAG_SECONDS) * 1000 * 1000;
		
		return 0;
	}
}
