/*
 * Works out where patch, library and local files live, creates those directories and keeps the
 * results in public static fields that the activity reads. loadConfig is the entry point. It reads
 * the package name and the dialog strings, then restores or picks a storage root through
 * loadStorageConfig. Last, it derives the apk and local paths from that root, so those fields hold
 * only their defaults until it has run. The chosen root and its type are saved in
 * SharedPreferences, so later launches reuse them while the directory still exists.
 */
package com.norlevo.tap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yq.qmbjw.R;

import java.io.File;

import sdk.Common.StorageInfo;
import sdk.Common.StorageList;
import sdk.Common.SystemUtilitys;
import sdk.appNative;

public class appConfig {
	public static final int mLoadLibraryNative = 0;
	public static final int mLoadLibraryPatch = 1;
    public static final String mUserConfig = "jniUserConfig";
    public static final String TAG = "appCongfig";
	public static String mPackageName = "com.norlevo.harry";
	public static int mLoadLibraryStatus = mLoadLibraryNative;
	private static int mPatchPathType = 0;
	
	/**
	 * These are the path types saved in preferences. The value 2 has no constant and matches no
	 * branch of createPatchPath, and PATCH_PATH_MAX bounds the retry loop in loadStorageConfig.
	 */
	private static final int PATCH_PATH_NONE = 0;
	private static final int PATCH_PATH_SDCARD_PLATFORM = 1;
	private static final int PATCH_PATH_DATA_FILE = 3;
	private static final int PATCH_PATH_MAX = 4;
	
	static String mPatchAPKFile = "/apk/tap.apk";
	static String mPatchFullAPKFile= "/Full_apk/tap.apk";
    public static String mSdkDataPath = "/data/data/<packagename>/files";
    public static String mInternalPath = "/data/data/<packagename>/files";
    public static String mLocalFilesPath = "/data/data/<packagename>/files/local";
    public static String mLocalUnZipFilesPath = "/data/data/<packagename>/files/local";
    public static String mApkName = "tap.apk";
    public static String mOkBtn = "tap.apk";
    public static String mCancelBtn = "tap.apk";
    public static String mInPutMsg = "tap.apk";
    static String mLocalLibFile = mLocalFilesPath + "/lib/libcocos2dcpp.so";
    public static String GetPatchAbsolutePath() {
    	return mSdkDataPath;
	}
    
    /**
     * Tries each mounted volume in turn, using <volume>/data/<package> as the root and stopping at
     * the first one that createPath succeeds for. The type is set to sdcard before each create
     * attempt. If no volume works, root and type fall back to the app's internal files directory.
     */
    private static void InitMountedSDPath() {
    	boolean bSucess = false;
    	try {
    		StorageInfo[] szVolumns = StorageList.listAvaliableStorage(appNative.mAppActivity);
    		for (StorageInfo stInfo : szVolumns) {
    			if (!stInfo.isMounted()) {
					continue;
				}
    			mSdkDataPath = stInfo.path + "/data/" + mPackageName;
    			mPatchPathType = PATCH_PATH_SDCARD_PLATFORM;
    			if (SystemUtilitys.createPath(mSdkDataPath)) {
    				Log.d(TAG, "create SdkDataPath " + mSdkDataPath + " success!");
    				bSucess = true;
    				break;
				}
			}
    		// No mounted volume was usable: fall back to internal storage
    		if (!bSucess) {
    			mPatchPathType = PATCH_PATH_DATA_FILE;
    			mSdkDataPath = appNative.mAppActivity.getFilesDir().getAbsolutePath();
			}
		} catch (Exception e) {
			Log.d(TAG, "create directory failed!");
			e.printStackTrace();
		}
    }
    
    /**
     * Needs mSdkDataPath settled first, because both apk directories sit directly beneath it.
     */
    public static void createPatchApkPath(){
        mPatchFullAPKFile = mSdkDataPath + "/Full_apk";
        SystemUtilitys.createPath(mPatchFullAPKFile);
        SystemUtilitys.modifyPathPermission(mPatchFullAPKFile);
        mPatchAPKFile = mSdkDataPath + "/apk";
        SystemUtilitys.createPath(mPatchAPKFile);
        SystemUtilitys.modifyPathPermission(mPatchAPKFile);
    }
    
    /**
     * Type 1 uses the primary external storage when it is mounted, and InitMountedSDPath
     * otherwise. Type 3 uses the internal files directory. Any other value leaves both root and
     * type untouched.
     */
    private static void createPatchPath(int nPathType) {
		if (nPathType == PATCH_PATH_SDCARD_PLATFORM) {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					String sDirString = sdcardDir.toString();
					StorageList sm = new StorageList(appNative.mAppActivity);
					String[] volumePaths = sm.getVolumnPaths();

					// The toast branch is taken only when both the default directory string and
					// the volume list are empty.
					if (TextUtils.isEmpty(sDirString)
							&& (volumePaths == null || volumePaths.length <= 0)) {
						Log.d(TAG, "[HARRY]: default sdcard path is empty!");
						Toast.makeText(appNative.mAppActivity, "Don't has sdcard!", Toast.LENGTH_LONG).show();
					} else {
						mSdkDataPath = sdcardDir.toString() + "/data/" + mPackageName;
						mPatchPathType = PATCH_PATH_SDCARD_PLATFORM;
					}
				}else {
					InitMountedSDPath();
				}
			} catch (Exception e) {
				Log.d(TAG, "create directory failed!");
				e.printStackTrace();
			}
		}else if (nPathType == PATCH_PATH_DATA_FILE) {
			mSdkDataPath = appNative.mAppActivity.getFilesDir().getAbsolutePath();
			mPatchPathType = PATCH_PATH_DATA_FILE;
		}
	}
    
    /**
     * mLocalLibFile goes under internal storage, while the local, unzip and assets directories
     * hang off mSdkDataPath. This must therefore run after the storage root is chosen.
     */
    public static void createRelativePath(){
    	mInternalPath = appNative.mAppActivity.getFilesDir().getAbsolutePath();
    	sdk.Common.Log.d(TAG, "mInternalPath: "+mInternalPath);
    	mLocalLibFile = mInternalPath + "/lib/libcocos2dcpp.so";
    	SystemUtilitys.createPath(mInternalPath + "/lib");
        mLocalFilesPath = mSdkDataPath + "/local";
        mLocalUnZipFilesPath = mLocalFilesPath + "/unzip/";
        SystemUtilitys.createPath(mLocalFilesPath);
        SystemUtilitys.createPath(mLocalUnZipFilesPath);
        SystemUtilitys.modifyPathPermission(mLocalUnZipFilesPath);
        SystemUtilitys.createPath(mLocalFilesPath + "/assets");
    }
    
    public static void loadConfig(){
    	// The package name must be set before loadStorageConfig, which builds the sdcard root from
    	// it. The two create calls afterwards derive their paths from the root it leaves.
    	mPackageName = appNative.mAppActivity.getPackageName();
        mApkName = appNative.mAppActivity.getResources().getString(
                R.string.apk_name);
        mOkBtn = appNative.mAppActivity.getResources().getString(R.string.okBtn);
        mCancelBtn = appNative.mAppActivity.getResources().getString(R.string.cancelBtn);
        mInPutMsg = appNative.mAppActivity.getResources().getString(R.string.inputMsg);
		loadStorageConfig();
    	createPatchApkPath();
    	createRelativePath();
    }
    
    private static void loadStorageConfig() {
    	int n = 0;
    	int nSdcardPath = 0;
    	// The status key holds the saved path type and the postion key holds the root; their
    	// defaults are 0 and "/".
    	SharedPreferences storage = appNative.mAppActivity.getSharedPreferences(mUserConfig, Context.MODE_APPEND);
    	mPatchPathType = storage.getInt("initialize_sdcard_path_status", 0);
    	mSdkDataPath = storage.getString("initialize_sdcard_path_postion", "/");
    	SharedPreferences.Editor doc = storage.edit();
    	// A new root is chosen when no type was saved or when the saved root no longer exists on
    	// disk.
    	if(mPatchPathType == PATCH_PATH_NONE){
    		nSdcardPath = 1;
    	}else {
			if(!new File(mSdkDataPath).exists()){
				nSdcardPath = 1;
			}
		}
    	if(nSdcardPath == 1){
    		n = PATCH_PATH_SDCARD_PLATFORM;
    		// Example with nothing saved: n=1 calls createPatchPath(1). If that leaves the type at
    		// 0, n=2 changes nothing, and n=3 sets the internal files directory and type 3, which
    		// ends the loop. If the saved type was nonzero, the loop stops after the first attempt
    		// whatever that attempt did.
    		do {
    			createPatchPath(n);
    			n++;
    		} while (mPatchPathType == PATCH_PATH_NONE && n < PATCH_PATH_MAX);
    		// Only a newly chosen root is written back, and commit writes it synchronously.
    		doc.putInt("initialize_sdcard_path_status", mPatchPathType);
    		doc.putString("initialize_sdcard_path_postion", mSdkDataPath);
    		doc.commit();
    	}
    	Log.d(TAG, "[HARRY]: Patch-Path-Type:" + mPatchPathType);
    	Log.d(TAG, "[HARRY]: Patch-Path:" + mSdkDataPath);
    }
    
    /**
     * Checks whichever path mLocalLibFile holds at call time, which depends on whether
     * createRelativePath has already run.
     */
    public static void selectLoadLibrary(){
    	if(new File(mLocalLibFile).exists()){
    		mLoadLibraryStatus = mLoadLibraryPatch;
    	}else{
    		mLoadLibraryStatus = mLoadLibraryNative;
    	}
    }
}
