/*
 * Receives the ringtone service's success and error broadcasts for the Audio20576 screen and takes
 * no action on either, so a ringtone result changes nothing on the screen.
 */
package com.mivorio.dev27966.app213222;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class that will process any interesting broadcast messages from the selected
 * SetRingtoneService.
 */
public class Audio20576$SetRingtoneReceiver extends BroadcastReceiver {
	
   /**
    * Registered for both SetRingtoneService actions in onStart and unregistered in onStop.
    */
   final Audio20576 activity;
	
	/**
	 * Construct the SetRingtoneReceiver.
	 * @param activity The Audio activity associated with the receiver.
	 */
	public Audio20576$SetRingtoneReceiver(Audio20576 activity) {
		
		super();
		this.activity = activity;
		
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        // The activity's filter only admits these two actions, and both fall into empty branches.
        String action = intent.getAction();
        if ("com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Nothing to update once the ringtone is set.
        }
        else if ("com.mivorio.dev27966.app213222.SetRingtoneService.ERROR".equals(action)) {
        	// Errors are not shown here.
        }
    }
}
