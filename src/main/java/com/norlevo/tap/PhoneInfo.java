/*
 * Gathers device details into static fields when InitPhoneInfo is given an Activity. The sources
 * are the telephony IDs, the build properties, the Wi-Fi MAC, the first lines of /proc/cpuinfo,
 * memory from ActivityManager and /proc/meminfo, and the screen size. adjustValue turns each
 * missing or empty string into "0". getPhoneInfo then serializes the fields into one JSON object
 * of strings. Until InitPhoneInfo runs, the fields hold their placeholder names. The memory
 * helpers read mAppActivity, so they work only after it has been set.
 */
package com.norlevo.tap;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {
	public static Activity mAppActivity = null;
	public static String mIMEI = "IMEI";
	public static String mIMSI = "IMSI";
	public static String mTELNO = "TELNO";
	public static String mPROVIDER = "PROVIDER";
	public static String mMODEL = "MODEL";
	public static String mBARND = "BRAND";
	public static String mPRODUCT = "PRODUCT";
	public static int mSDK = 0;
	public static String mRELEASE = "RELEASE";
	public static String mMAC = "MAC";
	public static String mCPUMODEL = "CPUMODEL";
	public static String mCPURATE = "CPURATE";
	public static String mNOWM = "NOWM";
	public static String mTOTALM = "TOTALM";
	public static int mWIDTH = 0;
	public static int mHEIGTH = 0;
	public static void InitPhoneInfo(Activity app){
		mAppActivity = app;		
		
		// If there is no TelephonyManager, all four telephony fields become "0".
		TelephonyManager tm = (TelephonyManager) mAppActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){
			mIMEI= tm.getDeviceId();			
			mIMSI= tm.getSubscriberId();
			mTELNO=tm.getLine1Number();
			// Derived from the raw IMSI before adjustValue, so a null IMSI gives "Other" rather
			// than "0".
			mPROVIDER = getProvidersName(mIMSI);
			mIMEI = adjustValue(mIMEI);
			mIMSI = adjustValue(mIMSI);
			mTELNO = adjustValue(mTELNO);
			mPROVIDER= adjustValue(mPROVIDER);
		}
		else{
			mIMEI= "0";			
			mIMSI= "0";
			mTELNO= "0";
			mPROVIDER = "0";
		}
		mMODEL = android.os.Build.MODEL;
		mBARND = android.os.Build.BRAND;
		mPRODUCT = android.os.Build.PRODUCT;
		mSDK = android.os.Build.VERSION.SDK_INT;
		mRELEASE = android.os.Build.VERSION.RELEASE;	
		mMODEL = adjustValue(mMODEL);
		mBARND = adjustValue(mBARND);
		mPRODUCT = adjustValue(mPRODUCT);
		mRELEASE= adjustValue(mRELEASE);
		
		WifiManager wifi = (WifiManager) mAppActivity.getSystemService(Context.WIFI_SERVICE);
		if(wifi != null){
			WifiInfo info = wifi.getConnectionInfo();
			if(info!= null){
				// If the WifiManager or its info is null, mMAC keeps its previous value, which on
				// a first call is the "MAC" placeholder; adjustValue leaves that unchanged.
				mMAC = info.getMacAddress();
			}
		}
		mMAC = adjustValue(mMAC);		
		
		// getCpuInfo writes the two CPU fields itself, while the memory helpers return their
		// strings.
		getCpuInfo();
		mNOWM = getAvailMemory();
		mTOTALM = getTotalMemory();
		mCPUMODEL= adjustValue(mCPUMODEL);
		mCPURATE= adjustValue(mCPURATE);
		mNOWM= adjustValue(mNOWM);
		mTOTALM= adjustValue(mTOTALM);
		
		DisplayMetrics dm = new DisplayMetrics();
		if(dm!= null){
			mAppActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mWIDTH = dm.widthPixels;
			mHEIGTH = dm.heightPixels;
			
		}
	}
	/**
	 * Returns "0" for null or empty input and returns anything else as it is; for example, ""
	 * becomes "0" and "Pixel" stays "Pixel".
	 */
	private static String adjustValue(String value){
		String string = value;
		if(value== null) string = "0";
		else if(value.length()== 0) string ="0";
		return string;
	}
	private static String getAvailMemory() {
	    ActivityManager am = (ActivityManager) mAppActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    if(am!= null){
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        if(mi!= null){
		        am.getMemoryInfo(mi);
		        // Formatter turns the byte count into a short readable size; "0 KB" is returned
		        // only when no ActivityManager is available.
		        return Formatter.formatFileSize(mAppActivity.getBaseContext(), mi.availMem);
	        }
	    }
	    return "0 KB";
	}
	private static void getCpuInfo(){
		mCPUMODEL= "0";
		mCPURATE= "0";
		FileReader fr = null;
		BufferedReader bufferedReader = null;						
	   /*读取CPU型号*/
	   try {
	       fr = new FileReader("/proc/cpuinfo");	
	       bufferedReader = new BufferedReader(fr, 8192);
	       // Takes the third whitespace-separated token of a line; for example, "Processor :
	       // AArch64 rev 4" splits into Processor, :, AArch64, rev, 4, giving "AArch64". A line
	       // with fewer than three tokens leaves "0".
	       String[] fields = bufferedReader.readLine().split("\\s+");           
	       if (2 < fields.length) 
	       {
	    	   mCPUMODEL = fields[2];
	       }	
	       /*读取CPU频率*/
	       fields = bufferedReader.readLine().split("\\s+");           
	       if (2 < fields.length) 
	       {
	    	   mCPURATE = fields[2];
	       }	       
	       if(mCPUMODEL.length()== 0) mCPUMODEL= "0";
	       if(mCPURATE.length()==0) mCPURATE= "0";	        
	   } catch (FileNotFoundException e) {
		   mCPUMODEL= "0";
		   mCPURATE= "0";
	   } catch(IllegalArgumentException e){
		   mCPUMODEL= "0";
		   mCPURATE= "0";
	   }catch (IOException e) {
		   mCPUMODEL= "0";
		   mCPURATE= "0";
	   }finally{
		 //Close the readers.
           try{if (fr!= null) fr.close();}catch (IOException e){}
           // Each reader is closed on its own and any close error is ignored, so one failed close
           // does not stop the other.
           try{if (bufferedReader!= null) bufferedReader.close();}catch (IOException e){}       		   
	   }
	}
	public static String getPhoneInfo(){
		 JSONObject json;
		 // Returned if building the object throws. The numbers are converted to strings so every
		 // value is a string, and consumers must match the key spellings "BARND" and "HEIGTH"
		 // exactly.
		 String str = "{\"id\":\"1\"}";	      	
		  try{
		      json = new JSONObject();
		      json.put("IMEI", mIMEI);
		      json.put("IMSI", mIMSI);
		      json.put("TELNO", mTELNO);
		      json.put("PROVIDER", mPROVIDER);    
		      
		      json.put("MODEL", mMODEL);
		      json.put("BARND", mBARND);
		      json.put("PRODUCT", mPRODUCT); 
		      json.put("SDK", String.valueOf(mSDK));
		      json.put("RELEASE", mRELEASE);
		      json.put("MAC", mMAC); 
		      
		      json.put("CPUMODEL", mCPUMODEL);
		      json.put("CPURATE", mCPURATE);
		      json.put("NOWM", mNOWM); 
		      json.put("TOTALM", mTOTALM);
		      json.put("WIDTH", String.valueOf(mWIDTH));
		      json.put("HEIGTH", String.valueOf(mHEIGTH)); 
		      
		      str = json.toString();
		  }catch (JSONException e){}
		  return str;
	}

	public static String getProvidersName(String IMSI){
		if(IMSI == null) return "Other";
		if(IMSI.length() == 0) return "Other";
         //IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        
        String ProvidersName = "Other";
        // Compares prefixes of the IMSI; for example, "460011234567890" starts with "46001" and
        // gives "Unicom", while any other prefix gives "Other".
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
             ProvidersName = "Mobile";
         } else if (IMSI.startsWith("46001")) {
             ProvidersName = "Unicom";
         } else if (IMSI.startsWith("46003")) {
             ProvidersName = "Telecom";
         }
        return ProvidersName;
	}
	private static String getTotalMemory() {
	    //操作文件的一些类
	    FileReader fileReader = null;
	    BufferedReader bufferedReader = null;
	    long initial_memory = 0;

	    try {
	        // Reads only the first line and takes its second token as kB; for example, "MemTotal:
	        // 3882124 kB" gives 3882124 × 1024 = 3,975,294,976 bytes. The product is computed as a
	        // long. A number too big for int throws NumberFormatException, which the
	        // IllegalArgumentException handler catches, leaving 0.
	        fileReader = new FileReader("/proc/meminfo");
	        bufferedReader = new BufferedReader(fileReader, 8192);
	        //解析字符串
	        String[] fields = bufferedReader.readLine().split("\\s+");
	        if(fields.length> 1){
		        //数值单位为kB, 乘以1024转为字节
		        initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
	        }
	        
	    } catch (FileNotFoundException e) {
	    } catch (IllegalArgumentException e) {
	    }catch ( IOException e) {
	    }finally{
	        // Close the FileReader.
	    	if (fileReader != null) {
	            try {
	                fileReader.close();
	            } catch (IOException e) {}
	        }
	        //Close the BufferedReader.
	        if (bufferedReader != null) {
	            try {
	                bufferedReader.close();
	            } catch (IOException e) {}
	        }
	    }
	    
	    //Byte转乘KB或者MB，内存大小规格化。
	    return Formatter.formatFileSize(mAppActivity.getBaseContext(), initial_memory);
	}
}
