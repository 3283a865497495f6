/*
 * Cuts a log string into consecutive pieces of bounded length and prints each piece with Log.d in
 * order; the static loggingEnabled switch, shared by all callers, turns the printing off.
 */
package com.melsadex.join.protocol.chunk;

import android.util.Log;

import java.util.ArrayList;

public class LogChunks {
	/**
	 * 是否启用日志分片打印
	 */
	public static boolean loggingEnabled = true;
	
	/** 
	 * 将日志按每段最多 maxLength 个字符进行分片
	 */
	public static ArrayList<String> splitIntoChunks(String rawLog, int maxLength) {
		ArrayList<String> log = new ArrayList<String>();
		int remain = rawLog.length(); 
		int startIndex = 0;
        // Full pieces are taken while enough text remains, then the tail: 4500 characters give
        // pieces of 2000, 2000 and 500. An empty string skips the loop and gives an empty list, so
        // nothing is printed.
        while (remain != 0) {
            String chunk;
            if (remain >= maxLength) {
                chunk = rawLog.substring(startIndex, startIndex + maxLength);
                startIndex += maxLength;
                remain -= maxLength;
            } else {
                chunk = rawLog.substring(startIndex, rawLog.length());
                startIndex += remain;
                remain = 0;
            }
    		log.add(chunk);
        }
        return log;
	}
	
	/** 
	 * 将日志按每段最多 2000 个字符进行分片
	 */
	public static ArrayList<String> splitIntoChunks(String rawLog) {
		return splitIntoChunks(rawLog, 2000); 
	}
	
	/** 
	 * 分片打印输出log日志（Log.d）
	 */
	public static void logChunked(String tag, String rawLog) {
		if (!loggingEnabled)		return;
		
		ArrayList<String> chunkList = splitIntoChunks(rawLog);
		for (String chunk : chunkList){
			Log.d(tag, chunk);
		}
	}
}
