/*
 * Holds one tip (ID, start hour, end hour, text) and decides when it is due. notifyThis accepts
 * only when the hour equals mStart and the time is past the stored lockout, then moves the lockout
 * 24 hours ahead.
 */
package com.norlevo.remote;

public class NotifyObject {
	public int mID = 0;
	public int mStart = 0;
	public int mEnd = 0;
	public String mContent = null;
	private long mLastNotifytime = 0;
	private final static long offset24Hour = 24*3600*1000;
	public NotifyObject(int id, int start, int end, String content){
		mID = id;
		mStart = start;
		mEnd = end;
		mContent = content;
		mLastNotifytime = 0;
	}
	public boolean notifyThis(long now, int hour){
		boolean bResult = false;
		
		if((now > mLastNotifytime)
				&&(mStart == hour)){			
			mLastNotifytime = now+offset24Hour;
			bResult = true;
		}
		
		return bResult;
	}

}
