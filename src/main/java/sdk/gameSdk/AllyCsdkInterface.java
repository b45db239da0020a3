package sdk.gameSdk;

import android.app.Activity;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.game.framework.PluginWrapper;

import sdk.ally.AllyInterface;

/**
 * Partner platform backed by the channel-SDK plugin framework and the A8 channel SDK.
 */
public class AllyCsdkInterface implements AllyInterface {
	@Override
	public void initiaize(Activity activity) {
		PluginWrapper.init(activity);
	}

	@Override
	public void exit() {
		A8CSDKGameCenter.getInstance().onExit();
	}
}
