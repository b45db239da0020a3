/*
 * Downloads one URL into a file on a background thread and reports progress to a DownloadCallBack
 * on the thread that built the object. initialize sets the URL, target paths and callback and
 * resets all state, then download starts a thread that runs mdownRunnable. The runnable posts
 * start, update, over and complete messages to mHandler, which turns each into a callback call.
 * downloadCode is shared between the two threads and decides whether the file is kept.
 */
package sdk.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUtility {
	public static final String TAG = "DownlaodUtility";
	
	private static final int DOWN_START 	= 1;
	private static final int DOWN_UPDATE  	= 2;
	private static final int DOWN_OVER 		= 3;
	private static final int DOWN_COMPLETE  = 4;
	
	private String downloadUrl 	= null;
	private String savePath 	= "/data/data/<packagename>/files";
	private String saveFileName = "/data/data/<packagename>/files/none.tmp";
	
	private int progress 		= 0;
	private Thread downLoadThread = null;
	
	private boolean interceptFlag = false;
	
	private DownloadCallBack mContextCB;
	
	/**
	 * Written by the download thread and read by mHandler on DOWN_COMPLETE; -1 marks a malformed
	 * URL and -2 an I/O failure.
	 */
	private int downloadCode = 0;//小于0  err   1 downloading   2 success
	
	/**
	 * Call before download(); it resets progress, the cancel flag and the status so one instance
	 * can be reused. mContextCB must be non-null, since every handler message calls it.
	 */
	public void initialize( DownloadCallBack callback, String urlString, String savePathString, String saveFile )
	{
		mContextCB = callback;
		downloadUrl =urlString;
		savePath = savePathString;
		saveFileName = saveFile;

		progress 		= 0;
		downLoadThread = null;
		interceptFlag = false;	
		downloadCode = 0;
	}
	
	public DownloadUtility( Context context )
	{
		interceptFlag = false;	
	}
	
	/**
	 * Built during construction, so this no-argument Handler is bound to the constructing thread's
	 * Looper and the callbacks run there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE: 
					mContextCB.downUpdate(progress);
					break;
				case DOWN_COMPLETE:
					mContextCB.downComplete(downloadCode);
					break;	
				case DOWN_START:
					mContextCB.dwonStart();
					break;	
				// Forces a full bar even when no content length was known and progress stayed at
				// 0.
				case DOWN_OVER:
					mContextCB.downUpdate(100);
					break;
			}
		}
	};
	
	public void download(){
		downLoadThread = new Thread(mdownRunnable);
		downLoadThread.start();
	}
	
	private Runnable mdownRunnable = new Runnable() {

		@Override
		public void run() {
			// mkdir creates only the last path segment, so the parent of savePath must already
			// exist.
			File file = new File(savePath);//实例化文件目录对象
			if (!file.exists()) 
				file.mkdir();        //创建目录
			
			try{
				// A failure here is only logged and the download still goes ahead.
				utilitys.deleteFile( saveFileName, 0 );     //删除已任务下载文件
			}catch(Exception ex){
				Log.w(TAG, "delete saved file failed!" );
			}

			mHandler.sendEmptyMessage(DOWN_START);
			try {
				URL url = new URL(downloadUrl);
				Log.i(TAG, downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setRequestMethod("GET");
				
				// Connecting times out after 10 s and each read after 30 s; getContentLength below
				// gives -1 when the server sends no length.
				conn.setConnectTimeout( 10*1000 );
				conn.setReadTimeout( 30*1000 );
				conn.connect();
								
				//获取文件大小
				int length = conn.getContentLength();
								
				//创建输入流
				InputStream is = conn.getInputStream();

				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				
				// Status 1 is set only once the output file is open.
				downloadCode = 1;
				
				do
				{
					int numread = is.read(buf);
					count += numread;
					// Example: 512 bytes read of a 2048-byte body gives 25. Without a length it stays 0.
					if (length > 0) progress = (int) (((float) count / length) * 100); //更新进度
					// DOWN_UPDATE is posted before the end-of-stream check, so the last pass sends
					// one more update just before DOWN_OVER.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0)
					{
						mHandler.sendEmptyMessage(DOWN_OVER);	//下载完成
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);//取消时停止下载
				
				// Any exit from the loop without an exception counts as success.
				downloadCode = 2;
				
				fos.close();
				is.close();
				conn.disconnect();	
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downloadCode = -1;
			} catch (IOException e) {
				e.printStackTrace();
				downloadCode = -2;
			}
			
			// The partial file is removed before DOWN_COMPLETE is posted, so downComplete sees a
			// negative code only after this step.
			if( downloadCode != 2 ){
				utilitys.deleteFile( saveFileName, 0 );				
			}
			
			mHandler.sendEmptyMessage(DOWN_COMPLETE);
		}
	};	
	
}
