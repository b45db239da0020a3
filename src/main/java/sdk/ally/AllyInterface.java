package sdk.ally;

import android.app.Activity;

/**
 * The partner platform's calls that AllyPlatformEntry passes on.
 */
public interface AllyInterface {
	public void initiaize(Activity activity);
	public void exit();
}
