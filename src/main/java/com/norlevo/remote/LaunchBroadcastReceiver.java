/*
 * Receives broadcasts that carry an op code under LaunchService.SERVICE_OP and passes the
 * restart-game and restart-service codes on to LaunchService, whose onServiceOp then picks the
 * action. Every other code is logged and dropped. LaunchService registers an instance of this
 * receiver for its BROADCAST_ACTION when it is created and unregisters it when it is destroyed.
 */
package com.norlevo.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LaunchBroadcastReceiver extends BroadcastReceiver{
	private final static String TAG = "LaunchBroadcastReceiver";	
	
	/**
	 * Static, so the counts cover every instance in the process; they are only written to the log.
	 */
	private static int mInitCounter= 0;	
	private static int mReceiveCounter= 0;
		
	public LaunchBroadcastReceiver() {
		mInitCounter++;	
		Log.i(TAG, "[HARRY]: initialize time: " + mInitCounter +" [" +this +"]");		
	}
	/**
	 * Copies the broadcast's extras and replaces the op key with the given type, so the service
	 * sees exactly the code that was checked; with no extras, a fresh bundle holds just the op.
	 */
	private void startService(Context context, Intent intent, int mReceiveType){
		Bundle b = intent.getExtras();
		if(b!=null){
			b.remove(LaunchService.SERVICE_OP);		
			
		}
		else{
			b = new Bundle();
		}
		b.putInt(LaunchService.SERVICE_OP, mReceiveType);
		
		Intent ireceiver = new Intent(context, LaunchService.class);	
		ireceiver.putExtras(b);	
		ireceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(ireceiver);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		mReceiveCounter++;
		Log.i(TAG, "[HARRY]: onReceive:" + mReceiveCounter +" [" +this +"]");		
		if(intent!= null){
			Bundle b = intent.getExtras();
			if(b!= null){
				// getInt returns 0 (FLAG_IDLE) when the key is missing, so such a broadcast ends
				// in the "do not handle" branch.
				int mReceiveType = b.getInt(LaunchService.SERVICE_OP) ;
				if((mReceiveType == LaunchService.FLAG_RESTARTGAME)
						|| (mReceiveType == LaunchService.FLAG_RESTARTSERVICE)){
					Log.i(TAG, "[HARRY]: begin start Service: onReceive: " + mReceiveType);					
					startService(context, intent, mReceiveType);
				}
				else{
					Log.i(TAG, "[HARRY]: do not handle type:" + mReceiveType);					
				}					
			}
			else{
				Log.i(TAG, "[HARRY]: onReceive : bundle is null.");
			}
		}
		else{
			Log.i(TAG, "[HARRY]: onReceive : intent is null.");
		}
	}

}
