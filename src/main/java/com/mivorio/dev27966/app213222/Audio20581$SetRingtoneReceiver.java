/*
 * Broadcast receiver tied to one Audio20581 screen. It matches the ringtone service's success and
 * error actions and takes no action for either.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService. Both success and error broadcasts are accepted, but
 * neither changes anything on screen.
 */
public class Audio20581$SetRingtoneReceiver extends BroadcastReceiver {		
	/**
	 * Owning screen, passed in by onStart when it registers this receiver.
	 */
	final Audio20581 activity;
	
	public Audio20581$SetRingtoneReceiver(Audio20581 a) {
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent i) {			
		String action = i.getAction();
		if ("com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update once the ringtone is set.
		} else if ("com.mivorio.dev27966.app213222.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here.
		}
	}		
}
