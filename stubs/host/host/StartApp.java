/*
 * Starts the app in Robolectric as Android does from the launcher: the application is created,
 * WelcomeActivity is started, then each activity and service that it starts is built in turn
 * (LaunchService, patcher, harry). It prints what each screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName() + " created");
		Activity screen = Robolectric.buildActivity(Class.forName(launcher(app)).asSubclass(Activity.class)).setup().get();
		show(screen);
		for (int n = 0; n < 2; n++) {
			Intent intent = nextActivity(app);
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			show(screen);
		}
	}

	private static String launcher(Application app) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
	}

	/** Builds each service started so far, and waits (in the app's time) for the next activity. */
	public static Intent nextActivity(Application app) throws Exception {
		Intent[] next = new Intent[1];
		runUntil(() -> {
			buildStartedServices(app);
			next[0] = shadowOf(app).getNextStartedActivity();
			return next[0] != null;
		}, 15000);
		if (next[0] == null) {
			throw new AssertionError("no activity was started");
		}
		return next[0];
	}

	private static void buildStartedServices(Application app) {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("Service started: " + service.getComponent().getClassName());
			try {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main thread, letting the app's time pass too, until done or millis have passed. */
	public static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static void show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		show(activity.getWindow().getDecorView(), "  ");
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			System.out.println("  dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ProgressBar) {
			System.out.println(indent + "progress: " + ((ProgressBar) view).getProgress());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
