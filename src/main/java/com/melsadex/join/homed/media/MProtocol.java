/*
 * JNI binding to a native player. The constructor obtains a native peer, methods forward play,
 * pause, seek, stop and property reads to native calls, and native_callback relays native events
 * to the Callback given at construction. A static weak reference records which instance last
 * called open. close and release reach the native side only when this instance is that one or none
 * is recorded. open, close and the active check share one static lock.
 */
package com.melsadex.join.homed.media;

import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;

/**
 * protocol callback and operation demo
 */
class MProtocol {
    static final String TAG = MProtocol.class.getSimpleName();
    
	/**
	 * Once the recorded instance is collected, get() returns null and no instance counts as active
	 * until the next open.
	 */
	private static WeakReference<MProtocol> activeInstance;
	private static final Object sActiveLock=new Object();
	
	public static final int
	PROTOCOL_PREPARE = 0,
    PROTOCOL_PLAY = 1,
    PROTOCOL_PAUSE = 2,
    PROTOCOL_STOP = 3,
    PROTOCOL_CLOSE = 4,
    PROTOCOL_FASTFORWARD =5,
    PROTOCOL_BACKFORWARD = 6,
    PROTCCOL_SEEK = 7,
    PROTOCOL_BEGIN = 8,
    PROTOCOL_END = 9,
    PROTOCOL_OPT_SUCCESS = 1,
    PROTOCOL_OPT_FAILURE = 2;
	
	/* 直播: MPLAYER_SET_MEDIA_INFO、准备完毕
	 * 回看: MPLAYER_PLAY_SUCCESS 第一帧开始显示
	 * 
	 */
	
	public static final int MPLAYER_PLAY_SUCCESS = 0,
			MPLAYER_PROP_STATUS = 1,
			MPLAYER_PROP_SPEED = 3,
			MPLAYER_PROP_DURATION = 7,
            MPLAYER_PROP_ELAPSED = 8,
            MPLAYER_PROP_TSTV_STARTTIME = 9,
            MPLAYER_PROP_TSTV_ENDTIME = 10,
            MPLAYER_PROP_TSTV_PRESENTTIME = 5003,
            MPLAYER_SET_MEDIA_INFO = 9;

	
	static {
		System.loadLibrary("ipanel_homed_player_jni");
	}
	/**
	 * Native handle from native_init; 0 aborts construction, and the value is passed back to
	 * native_stop and native_exit.
	 */
	int peer;
    //机顶盒里面Player抽象模型时可能没有c++里面那么多协议属性，以自己头文件为准
	
	MProtocol(Callback cb) {
        peer = 0;
		// Assigned before native_init gives the native side a weak reference, so any event
		// delivered from then on finds mCallback set.
		mCallback = cb;
		peer  = native_init(new WeakReference<>(this));
		if (peer == 0) {
			throw new RuntimeException("impl error");
		}
	}

	//传入 Plater模式
	protected void open(String url, Surface surface,int openMode) {
		synchronized(sActiveLock){
			// The three-argument native_open is static and receives no instance, so this instance
			// is recorded as active under the lock right after it.
			native_open(url, surface, openMode);
			activeInstance= new WeakReference(this);
		}
    }
	
	protected boolean isActiveInstance(){
		synchronized(sActiveLock){
			return (activeInstance == null) || (activeInstance.get() == this);
		}
	}

	protected boolean close() {
		synchronized(sActiveLock){
			// isActiveInstance re-enters sActiveLock, which Java's reentrant monitors allow.
			if( isActiveInstance() ){
				// With the slot cleared, every instance passes the active check until someone
				// opens again.
				activeInstance= null;
				return native_close();
			} else {
				return false;
			}
		}
    }

	protected void release() {
        // Skips native_exit when a different, still reachable instance was the last to open.
        if( isActiveInstance() ) {
            native_exit(peer);
        }
    }
	
	protected boolean play() {
		// Same native call that setSpeed(1) makes.
		return native_play(1);
	}

    protected boolean setSpeed(int speed) {
        return native_play(speed);
    }
	
	protected boolean fastForward(int speed) {
		return native_fastForward(speed);
	}
	
	protected boolean backForward(int speed) {
		return native_backForward(speed);
	}
	
	protected boolean seek(long pos) {        
        // The position goes to native code as a decimal string; PlayerBridge passes seconds.
        return native_seek(Long.toString(pos));
	}
	
	protected boolean pause() {
		return native_pause();
    }

    protected boolean stop(int peer) {
        Log.i(TAG, "stop,peer=" + peer);
        return native_stop(peer);
    }

    protected boolean stop() {
        Log.i(TAG, "stop,peer=" + peer);
        return native_stop(peer);
    }

    protected long getProperties(int property) {
        // Any value that does not parse as a long, including null, yields 0, so 0 can mean either
        // a real zero or an unreadable property.
        String szTsvmode = native_get(property);
        long result = 0;
        try {
            result = Long.parseLong(szTsvmode);
        } catch (Exception e) {
        }
        return result;
    }

	protected void setProperty(int property, int value)
	{
	    native_set(property, value);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	Callback mCallback;
	protected interface Callback {
        void onEvent(int msg, int opt, int opt2, String s);
	}
	
	@SuppressWarnings("unused")
	private static final void native_callback(Object obj_ref, int msg, int opt, int opt2, String s){	
		// Native code passes back the weak reference given to native_init. Events for an instance
		// already collected, or one without a callback, are dropped.
		if(obj_ref instanceof WeakReference){
			MProtocol instance = (MProtocol)(((WeakReference) obj_ref ).get());
			if(instance != null){
				if (instance.mCallback != null) {
					Log.i(TAG,"Native_Callback msg is "+msg );
					instance.mCallback.onEvent(msg, opt, opt2, s);
				}
			}
		}
	}
	
	private static native void native_open(String url, Surface surface,int openMode);
	private native int native_init(WeakReference<MProtocol> weak_this);
	private native boolean native_stop(int peer);
	private native boolean native_pause();
	private native boolean native_seek(String pos);
	private native void native_exit(int peer);
	private native boolean native_fastForward(int speed);
	private native boolean native_backForward(int speed);
	private native boolean native_play(int speed);
	private native boolean native_close();
	private native void native_open(String url, Surface surface);
	private native String native_get(int property);
	private native boolean native_set(int property, int value);
}
