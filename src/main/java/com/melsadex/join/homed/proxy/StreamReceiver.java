/*
 * Copies one upstream stream into any number of output streams on an executor thread. run opens
 * the source with dataSpec and parses StreamInfo from a 200 response when it has not been parsed
 * yet. It then reads 1500-byte chunks and writes each to every registered output until end of
 * stream, stop or an error. restartWith and addOutputStream are called from server threads while
 * run loops; outputStreams is guarded by its own lock, and stopped marks the receiver as finished
 * for both the loop and the server.
 */
package com.melsadex.join.homed.proxy;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class StreamReceiver implements Runnable
{
	static final String logTag = "[" + StreamReceiver.class.getSimpleName() + "]";
	DataSource source;
	StreamInfo streamInfo;
	volatile boolean restartPending = false;
	
	DataSpec dataSpec;

	List<OutputStream> outputStreams;
	volatile boolean stopped = false;
	
	public StreamReceiver(DataSource source, StreamInfo streamInfo, DataSpec spec, OutputStream out)
	{
		this.outputStreams = new ArrayList<OutputStream>();
		this.source = source;
		this.streamInfo = streamInfo;
		this.dataSpec = spec;
		
		if (out != null)
			outputStreams.add(out);
	}
	
	public void addOutputStream(OutputStream out) {
		synchronized (outputStreams) {
			// Once run has finished, a late stream is closed at once so its reader gets an end
			// instead of no data.
			if (stopped && out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
				return;
			}
			outputStreams.add(out);
		}
	}

	public void restartWith(DataSpec spec) {
		dataSpec = spec;
		// Picked up at the top of the next loop pass, so the reopen happens on the reading thread
		// after the current read returns.
		restartPending = true;
	}

	public void stop() {
		Log.d(logTag, "stop receiver");
		stopped = true;
		try {
			source.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start(ExecutorService executor) {
		executor.submit(this);
	}

	@Override
	public void run() {
		try {
			long startTime = SystemClock.elapsedRealtime();
			source.open(dataSpec);
			
			if (source.getResponseCode() == HttpURLConnection.HTTP_OK && streamInfo.transferType == null)
				streamInfo.parse(source);
			
			byte[] buffer = new byte[1500];
			int amount;
			long bytes = 0;
			
			while (!stopped) {
				if (restartPending) {
					source.open(dataSpec);
					restartPending = false;
				}
				amount = source.read(buffer, 0, buffer.length);
				if (amount == -1) {
					Log.d(logTag, "read return -1");
					break;
				}

				if (stopped)
					break;
				
				synchronized (outputStreams) {
					for (Iterator<OutputStream> itor = outputStreams.iterator(); itor.hasNext(); ) {
						OutputStream out = itor.next();
						try {
							out.write(buffer, 0, amount);
						} catch (Exception e) {
							Log.d(logTag, "OutList write exception", e);
							// A failing output is dropped so the others keep receiving.
							itor.remove();
						}
					}
				}
								
				bytes += amount;
				long endTime = SystemClock.elapsedRealtime();
				long duration = endTime - startTime;
				
				if (duration > 3000) {
					// Example: 3,072,000 bytes in 3000 ms gives 3,072,000,000 / 1024 / 3000 = 1000
					// KB/s; the counters restart after each window longer than 3 seconds.
					long speed = (bytes * 1000 / 1024) / duration;
					Log.d(logTag, "speed = " + speed + "KB/S, duration=" + duration + ", outList size=" + outputStreams.size()); 
					bytes = 0;
					startTime = endTime;
				}
			}

			Log.d(logTag, "read loop complete");
		} catch (Exception e) {
			Log.d(logTag, "source read exception", e);
		} finally {
			// Closing every pipe ends each reader's stream. Setting stopped makes the server
			// create a fresh receiver for the next request, so the shared source is closed first.
			try {
				if (source != null)
					source.close();
			} catch (Exception e3) {
			}

			synchronized (outputStreams) {
				// Set under the list lock, so addOutputStream either adds before this loop closes
				// everything or closes the stream itself.
				stopped = true;
				for (OutputStream out : outputStreams) {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e2) {
						}
					}
				}
			}

			Log.d(logTag, "receiver stopped");
		}
	}
}
