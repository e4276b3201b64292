/*
 * A broadcast receiver for the Audio20580 screen whose onReceive takes no action on any cache
 * broadcast.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20580$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio20580 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}

}
