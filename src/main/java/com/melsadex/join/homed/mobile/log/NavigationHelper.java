/*
 * Starts two program screens. The program list gets its intent from
 * ProgramListActivity.createIntent using type and label. The EPG screen for one channel is sent
 * type 1 plus the channel id and name.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.homed.mobile.media.ProgramListActivity;

public final class NavigationHelper {
    public static void startProgramList(Context context,int type,int label){
        context.startActivity(ProgramListActivity.createIntent(context,type,label));
    }

    public static void startEpgChannel(Context context,String channelName,String channelId){
        Intent intent = new Intent(context, EpgActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_name", channelName);
        context.startActivity(intent);
    }
}
