/*
 * Callbacks for a download's start, progress value and completion code.
 */
package sdk.Common;

public interface DownloadCallBack {
	public void dwonStart();
	public void downUpdate(int progress);
	public void downComplete(int code);
}
