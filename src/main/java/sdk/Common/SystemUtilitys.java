/*
 * Device and file helpers: network type, Wi-Fi and mobile-data switches, folder permissions, zip
 * extraction and recursive folder moves. The system services come from appNative.mAppContext,
 * which must be set before any network or switch call.
 */
package sdk.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.norlevo.tap.patcher;

import sdk.appNative;

/**
 * Device and file helpers; the context is appNative's.
 */
public class SystemUtilitys {
	private static final String TAG = "SystemUtilitys";

	/**
	 * 0 when no network is connected, else the connected network's type plus one.
	 */
	public static int getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) appNative.mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// ConnectivityManager types start at 0, so mobile (0) returns 1 and Wi-Fi (1) returns 2,
		// which keeps 0 free to mean no connection.
		return info.getType() + 1;
	}

	public static void toggleWiFi(boolean enabled) {
		WifiManager wifi = (WifiManager) appNative.mAppContext.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(enabled);
	}

	public static void toggleMobileData(boolean enabled) {
		TelephonyManager tm = (TelephonyManager) appNative.mAppContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.setDataEnabled(enabled);
	}

	public static boolean createPath(String path) {
		return patcher.createPath(path);
	}

	/**
	 * Makes the path readable and writable by all, so the package installer can read it.
	 */
	public static void modifyPathPermission(String path) {
		File file = new File(path);
		// The false argument extends each permission beyond the owner; execute also lets others
		// enter a folder.
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(true, false);
	}

	/**
	 * Extracts every entry of the archive under destDir, keeping its relative path.
	 */
	public static void unZip(String archive, String destDir) {
		try {
			ZipFile zip = new ZipFile(archive);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry may come before its folder's entry, or without one, so the parent
				// folders are made first.
				out.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				FileOutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[8192];
				for (int n; (n = is.read(buf)) > 0;) {
					os.write(buf, 0, n);
				}
				os.close();
				is.close();
			}
			zip.close();
		} catch (IOException e) {
			// An I/O error stops extraction at that entry and leaves the entries already written
			// in place.
			Log.e(TAG, "unZip " + archive + " failed", e);
		}
	}

	/**
	 * Moves what fromDir holds into toDir, sub-folders included.
	 */
	public static void fileMove(String fromDir, String toDir) {
		File[] files = new File(fromDir).listFiles();
		// A missing source, or one that is not a folder, gives null here, and nothing is moved.
		if (files == null) {
			return;
		}
		createPath(toDir);
		for (File file : files) {
			File target = new File(toDir, file.getName());
			if (file.isDirectory()) {
				fileMove(file.getPath(), target.getPath());
				// Removes the source folder once its contents are moved; delete fails and leaves
				// the folder if anything stayed behind.
				file.delete();
			} else {
				// Clears an existing target first so the renamed file replaces it.
				target.delete();
				file.renameTo(target);
			}
		}
	}
}
