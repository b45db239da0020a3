/*
 * Lists the device's storage volumes from StorageManager as StorageInfo records, and gives the
 * paths of those volumes for the activity passed at construction.
 */
package sdk.Common;

import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes, through StorageManager.
 */
public class StorageList {
	private Activity mActivity;

	public StorageList(Activity activity) {
		mActivity = activity;
	}

	public String[] getVolumnPaths() {
		StorageInfo[] infos = listAvaliableStorage(mActivity);
		// Paths keep the order that listAvaliableStorage returns.
		String[] paths = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			paths[i] = infos[i].path;
		}
		return paths;
	}

	public static StorageInfo[] listAvaliableStorage(Context context) {
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		List<StorageInfo> infos = new ArrayList<StorageInfo>();
		// Volumes with no directory are skipped, so the result can hold fewer entries than the
		// device has volumes.
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (dir != null) {
				infos.add(new StorageInfo(dir.getPath(), volume.getState()));
			}
		}
		return infos.toArray(new StorageInfo[infos.size()]);
	}
}
