/*
 * Runs a sticky service that, when created, loads notification tips from the notification.json
 * asset, creates a notification channel named by the loaded title, registers
 * LaunchBroadcastReceiver and starts a background loop. Every five minutes the loop calls
 * PushNotification, which posts each tip whose start hour equals the current hour. Each start
 * intent is routed through onServiceOp by its "op" extra: restart-game opens WelcomeActivity in a
 * new task, restart-service only counts and logs, and idle does nothing. The loop, the
 * notification code and onDestroy share mStop, mNM, mTickTime and the tip array, and onCreate sets
 * all of them before the loop starts.
 */
package com.norlevo.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.norlevo.tap.WelcomeActivity;
import com.yq.qmbjw.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchService extends Service{
	private final static String TAG = "LaunchService";
	private final static String mNotifyConfigJson = "notification.json";
	public static final String BROADCAST_ACTION = "com.norlevo.harry.LaunchBroadcastReceiver";
	public static final int FLAG_IDLE = 0;	
	public static final int FLAG_RESTARTGAME = 1;
	public static final int FLAG_RESTARTSERVICE = 2;
	public static final String SERVICE_OP  = "op";
	/*counters, only logged*/
	private static int mInitServiceSelf = 0;
	private static int mInitServiceCounter= 0;
	private static int mInitServiceLaunch= 0;
	private String mNotifyTitle = "magician";  //use for notification title
	/**
	 * Indexed by tip ID. It starts empty, so PushNotification posts nothing if the config never
	 * reaches the allocation.
	 */
	private NotifyObject[] mNotifyOjbectArray = new NotifyObject[0];
	private LaunchBroadcastReceiver receiver = null;
	/**
	 * The main thread writes it and the AsyncTask worker reads it, hence volatile; true means no
	 * loop should run.
	 */
	private volatile boolean mStop = true;
	private NotificationManager mNM = null;
	/**
	 * Null until onCreate creates it; PushNotification reuses it on every tick to read the current
	 * hour.
	 */
	private Time mTickTime = null;
	
	public LaunchService(){
		mInitServiceSelf++;			
		Log.i(TAG, "[HARRY]: ctor : " + mInitServiceSelf +" [" +this +"]");		
	}
	/**
	 * A missing bundle or a missing op key both leave mFlag at FLAG_IDLE, so a plain start or bind
	 * intent does nothing.
	 */
	private void onServiceOp(Intent intent, int startId){
		if(intent!= null){
			int mFlag = FLAG_IDLE;
			Bundle b = intent.getExtras();
			if(b!= null){
				mFlag = b.getInt(SERVICE_OP) ;
			}
			else{
				Log.i(TAG, "[HARRY]: LaunchService onServiceOp : bundle is null. [" + this +"]");
			}
			switch(mFlag){
			case FLAG_IDLE: //service bind or default case.
				idleExecute();
				break;
			case FLAG_RESTARTSERVICE:
				restartService();
				break;
			case FLAG_RESTARTGAME:
				restartGame();
				break;
				default:
					Log.i(TAG, "[HARRY]: do not handle op:" + mFlag);
					break;
			}
		}	
		else{
			Log.i(TAG, "[HARRY]: LaunchService onServiceOp : intent is null. [" + this +"]");
		}
		
	}
	private void idleExecute(){
		//use for track the function behavior.
	}
	/**
	 * If the file cannot be read or the JSON is bad, the title and array keep whatever was set
	 * before the failure. The array may then stay empty, and no tip is posted.
	 */
	private void readAppInternalJson(String filename){
		final String str = readAssetsJsonFile(filename);
		if(str!= null){
			try {
				JSONObject object = new JSONObject(str);
				mNotifyTitle = object.getString("title");
				
				JSONArray arr = object.getJSONArray("tips");
				int length = arr.length();
				// Sized one past the tip count so that IDs numbered from 1 fit; for example, three
				// tips with IDs 1, 2 and 3 give four slots with slot 0 empty. A duplicate ID
				// overwrites the earlier tip, and an ID outside 0..length throws
				// ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
				mNotifyOjbectArray = new NotifyObject[length+1];
				for(int index = 0; index< length; index++){
					object = arr.getJSONObject(index);
					int id = object.getInt("ID");
					int start = object.getInt("Start");
					int end = object.getInt("End");
					String content = object.getString("Content");
					mNotifyOjbectArray[id] = new NotifyObject(id, start, end, content);
				}
			} catch (JSONException e) {
				Log.i(TAG, "read notification.json failed");
				e.printStackTrace();
			}
		}
	}
	private void registerCustomReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);	
		// Kept in a field so unregisterCustomReceiver can remove this same instance.
		receiver = new LaunchBroadcastReceiver();
		Log.i(TAG, "[HARRY]: registerCustomReceiver: [" + receiver +"]");		
		registerReceiver(receiver, filter);
	}
	private void restartGame(){
		mInitServiceLaunch++;
		Log.i(TAG, "[HARRY]: restart Game time:" + mInitServiceLaunch);
		startActivity(gameIntent());
	}
	/** Opens WelcomeActivity in a new task, as the launcher does. */
	private Intent gameIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);		        
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}
	private void restartService(){
		mInitServiceCounter++;
		Log.i(TAG, "[HARRY]: restart Service time:" + mInitServiceCounter);		
	}
	private void startCounter(int id){
		mStop = false;
		// doInBackground publishes the counter, sleeps 300,000 ms (five minutes), then increments
		// the counter, for as long as mStop stays false. onProgressUpdate runs on the main thread
		// and checks mStop again, so an update that was queued before a stop posts nothing.
		new AsyncTask<Integer, Integer, Integer>(){
			@Override
			protected Integer doInBackground(Integer... postions) {
				int id = postions[0];
				
				while(mStop == false){
					publishProgress(id);
					try {
						Thread.sleep(5*60*1000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the sleep short; the loop keeps running while
						// mStop is false.
						e.printStackTrace();
					}
					id ++;
				}
				return id;
			}
			protected void onPostExecute(Integer result) {
				
			}
			protected void onProgressUpdate(Integer... values) {
		         super.onProgressUpdate(values);
		         int id = values[0];
		         if(mStop == false){
		        	 PushNotification(id);
		         }
		     }

		}.execute(0);
	}
	private void stopCounter(){
		mStop = true;
	}
	private void unregisterCustomReceiver(){
		if(receiver != null){
			Log.i(TAG, "[HARRY]: unregisterCustomReceiver: [" + receiver +"]");		
			this.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	/**
	 * For each tip that notifyThis accepts, any notification with the tip's ID is cancelled and a
	 * new one is posted under that ID, so each tip shows at most once at a time. With the
	 * five-minute tick, a tip with Start 9 is tested about twelve times during hour 9, but the
	 * 24-hour lockout in notifyThis lets only the first test pass.
	 */
	public void PushNotification(int mNotificationID){
		/*
		 * 实例化一个Notification变量，初始化其中的属性，如图标，简短消息，以及发送时间等；
		 * 实例化Intent，为这个Notification添加一个事件，用户点击时触发该事件。
		 */
		mTickTime.setToNow();
		long mWhenNotify = System.currentTimeMillis();      	 
        int mCurrentHour = mTickTime.hour;
        // Slot 0 is never read, so a tip with ID 0 is never posted. A slot that a broken tip left
        // empty is skipped.
        for(int index = 1, count= mNotifyOjbectArray.length; index< count; index++){
        	NotifyObject notify = mNotifyOjbectArray[index];
        	if(notify != null && notify.notifyThis(mWhenNotify, mCurrentHour)){
        		mNM.cancel(notify.mID);        		
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		                gameIntent(), 0);
		        // The channel ID TAG matches the channel created in onCreate, and tapping the
		        // notification opens gameIntent.
		        Notification n = new Notification.Builder(this, TAG).setSmallIcon(R.drawable.icon)
		        		.setTicker(mNotifyTitle).setWhen(mWhenNotify).setContentTitle(mNotifyTitle)
		        		.setContentText(notify.mContent).setContentIntent(contentIntent)
		        		.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).build();
		        mNM.notify(notify.mID, n);
        	}
        }
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// Clients in the same package can call getService on the returned LaunchBinder to reach
		// this instance.
		return mBinder;
	}
	public class LaunchBinder extends Binder{		
		 LaunchService getService() {  
	            return LaunchService.this;  
	        }  		
	}
	private final IBinder mBinder = new LaunchBinder();  
	@Override
	public void onCreate() {
		Log.i(TAG, "[HARRY]: LaunchService onCreate : " + mInitServiceSelf +" [" +this +"]");				
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);		
		// Clears notifications left over from an earlier run of the process before new ones can be
		// posted.
		mNM.cancelAll();    
        mTickTime =  new Time();
        mTickTime.setToNow(); // 取得系统时间。   
        // Runs before the channel is created so the channel name is the loaded title, or
        // "magician" if loading failed.
        readAppInternalJson(mNotifyConfigJson);	
        mNM.createNotificationChannel(new NotificationChannel(TAG, mNotifyTitle, NotificationManager.IMPORTANCE_DEFAULT));
        registerCustomReceiver();
        // Runs last so the manager, the clock and the tips are all set before the first progress
        // update.
        startCounter(0);
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "[HARRY]: LaunchService onDestroy : [" + this +"]");		
		// Only sets the flag; the worker exits after its current sleep, which can take up to five
		// minutes.
		stopCounter();
		unregisterCustomReceiver();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "[HARRY]: LaunchService onStart : " + startId +" : "+ intent +" [" +this +"]");		
		onServiceOp(intent,startId );
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "[HARRY]: LaunchService onStartCommand : " + startId +" : "+ intent +" [" +this +"]");
		onServiceOp(intent,startId );	
		// START_STICKY makes the system recreate the service after it is killed. A redelivered
		// null intent is logged and ignored by onServiceOp.
		return Service.START_STICKY;
	}
	/**
	 * The buffer is sized by available() and filled by a single read(). Any exception is logged
	 * and returns null, which readAppInternalJson treats as having no config.
	 */
	public String readAssetsJsonFile(String fileName){        
      String result=null;  
      try{  
        InputStream is=getAssets().open(fileName);  
        int size=is.available();  
        //Read the entire asset into a local byte buffer.  
        byte[] buffer=new byte[size];  
        is.read(buffer);  
        is.close();  
        //Convert the buffer into a string.      
        result=EncodingUtils.getString(buffer, "UTF-8");  
      }catch(Exception e){  
          Log.e(TAG,"ERROR: 文件读取错误:" +fileName);
          e.printStackTrace();
      }  
      return result;  

	}
}
