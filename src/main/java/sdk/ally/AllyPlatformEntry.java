package sdk.ally;

import android.app.Activity;

/**
 * Static entry to the partner platform; appApplication.onCreate installs the implementation.
 */
public class AllyPlatformEntry {
	public static AllyInterface mAllyInterface = null;

	public static void initiaize(Activity activity) {
		mAllyInterface.initiaize(activity);
	}

	public static void exit() {
		mAllyInterface.exit();
	}
}
