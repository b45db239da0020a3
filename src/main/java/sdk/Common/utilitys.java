package sdk.Common;

import java.io.File;

public class utilitys {
	/**
	 * Deletes the file, or the folder and all it holds.
	 */
	public static void deleteFile(String path, int flag) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath(), flag);
			}
		}
		file.delete();
	}
}
