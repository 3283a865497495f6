package com.melsadex.join.mobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.download.PlayUrlResolver;
import com.melsadex.join.homed.mobile.devicecontrol.ServerEventHandler;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * IntentService used to initialize app state.
 */
public class InitializeService extends IntentService {

	public InitializeService() {
		super("InitializeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melsadex.mobile.service.action.init".equals(action)) {
                initializeApp();
            }
        }
	}
	
	/**
	 * Runs on the IntentService worker thread, so these calls stay off the main thread.
	 */
	private void initializeApp() {
		ServerEventHandler.getConnection(this);
		
		DownloadRecordManager.initialize(this);
		
		PlayUrlResolver.initialize(this);
		
		// Ready now
		MobileApplication.instance.onReady();
	}
	
	/**
     * Starts this service to perform action. If
     * the service is already performing a task this action will be queued.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction("com.melsadex.mobile.service.action.init");
        // Each call adds another init request, and initializeApp runs once per request.
        context.startService(intent);
    }
}
