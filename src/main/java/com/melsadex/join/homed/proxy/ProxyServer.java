/*
 * Serves registered upstream URLs from a local NanoHTTPD endpoint, handing each request a pipe
 * that one shared StreamReceiver fills. toProxyUri registers a URL and returns a loopback address
 * carrying it in the url parameter; serve streams only registered URLs, from an optional rangeTime
 * start. A request that arrives while a receiver is running joins it, restarting it at the new
 * range when one is given; otherwise a new receiver starts on the two-thread executor. streamInfo
 * is shared: the receiver fills it from the first response and the player reads it.
 */
package com.melsadex.join.homed.proxy;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class ProxyServer extends NanoHTTPD
{
	static final String logTag = "[" + ProxyServer.class.getSimpleName() + "]";
	DataSource source;
	StreamReceiver receiver;
	public StreamInfo streamInfo;
	ExecutorService executor;
	Pattern queryPattern;
	private final Set<String> proxiedUrls = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Read from bufferSize once, when the server is built; changing bufferSize later affects only
	 * new servers.
	 */
	private int chunkSize = bufferSize;
	public static int bufferSize = 256 * 1024;
	
	public ProxyServer(int port)
	{
		super(port);
		source = new DataSource();
		streamInfo = new StreamInfo();
		executor = Executors.newFixedThreadPool(2);
		queryPattern = Pattern.compile("[\\?&]([^&=]+)=([^&=]+)");
	}
	
	@Override
	public Response serve(IHTTPSession session)
	{
		String url = session.getParms().get("url");
		String rangeTime = session.getParms().get("rangeTime");
		System.out.println(logTag + " url = " + url);
		if (url != null && proxiedUrls.contains(url))
		{
			try
			{
				DataSpec spec = new DataSpec();
				spec.uri = Uri.parse(url);
				if (rangeTime != null) {
		 			spec.rangeTime = Long.parseLong(rangeTime);
		 			// rangeTime * 1000 * 1000 puts the value on StreamInfo's duration scale; e.g.
		 			// 1030 becomes 1,030,000,000, which for a time-shift stream yields
		 			// timeshiftBase + 1,030,000.
		 			spec.startTime = streamInfo.convertPosition(spec.rangeTime * 1000 * 1000);
		 		}
				 	
				StreamPipe pipe = new StreamPipe(chunkSize);
				
				InputStream inpipe = pipe.getInputStream();
				OutputStream outpipe = pipe.getOutputStream();
				
				// Locked with stopReceiver, so the receiver cannot be stopped or replaced between
				// the check and its use.
				synchronized (this) {
					if (receiver != null && receiver.stopped == false) {
						if (rangeTime != null) {
							receiver.restartWith(spec);
						}
						receiver.addOutputStream(outpipe);
					} else {
						receiver = new StreamReceiver(source, streamInfo, spec, outpipe);
						receiver.start(executor);
					}
				}
				
				return newChunkedResponse(Response.Status.OK, "video/mpeg", inpipe);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return super.serve(session);
	}
	
	@Override
	public void stop()
	{
		stopReceiver();
		executor.shutdown();
		
		super.stop();
	}
	
	public Uri toProxyUri(Uri uri)
	{
		int port = getListeningPort();
		// -1 from getListeningPort() or a non-http(s) scheme leaves the URI unproxied and unregistered.
		if (port == -1 || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())))
			return uri;
		
		proxiedUrls.add(uri.toString());
		return Uri.parse("http://127.0.0.1:" + port + "/?url=" + URLEncoder.encode(uri.toString()));
	}
	
	public Uri toProxyUriAt(Uri uri, long position)
	{
		return toProxyUri(uri).buildUpon().appendQueryParameter("rangeTime", "" + position / 1000).build();
	}

	public synchronized void stopReceiver() {
		if (receiver != null) {
			receiver.stop();
			receiver = null;
		}
	}
}
