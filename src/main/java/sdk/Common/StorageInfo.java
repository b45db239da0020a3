/*
 * One storage volume: its path, and its state, which isMounted compares with the mounted state.
 */
package sdk.Common;

import android.os.Environment;

/**
 * A storage volume's path and state.
 */
public class StorageInfo {
	public String path;
	private String state;

	public StorageInfo(String path, String state) {
		this.path = path;
		this.state = state;
	}

	public boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
