/*
 * Broadcast receiver that holds an Audio20577 reference; its onReceive ignores every broadcast it
 * gets.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20577$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio20577 activity;
    
	@Override
    public void onReceive(Context context, Intent intent) {
	}
}
