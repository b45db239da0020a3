/*
 * Robolectric tests of the static dialog and helper calls on harry. Each test makes a call, idles
 * the main looper so the dialog appears, reads it through Robolectric shadows and presses a
 * button. Engine replaces harry's static GetInput, so each button report goes into a shared static
 * list. setUp builds a fresh harry and then empties that list, so the order checked at the end of
 * a test comes from that test only.
 */
package com.norlevo.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HarryDialogsTest.Engine.class })
public class HarryDialogsTest {
	/** Plays the game engine: keeps what GetInput is given. */
	@Implements(harry.class)
	public static class Engine extends ShadowActivity {
		/**
		 * Static because GetInput is static. Values keep the order of the calls and persist across
		 * tests until setUp clears them.
		 */
		static final List<Integer> inputs = new ArrayList<Integer>();

		@Implementation
		protected static void GetInput(int ok) {
			inputs.add(ok);
		}
	}

	private harry game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(harry.class).setup().get();
		// Cleared after the build, so anything reported while the activity was being set up is
		// discarded too.
		Engine.inputs.clear();
	}

	private static AlertDialog shown() {
		// Runs the tasks queued on the main looper, so a dialog that the call posted exists before
		// the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Guards against reading an older, already closed dialog.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void alertShowsAndCancelCloses() {
		// The array is title then message; the message shown is the second element.
		harry.sayHello(new String[] { "标题", "内容" });
		AlertDialog dialog = shown();
		assertEquals("内容", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		AppStartTest.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// A negative press here only closes the dialog, unlike the library-failure dialog, which
		// kills the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void textInputFiltersEmojiAndReportsTheButton() {
		harry.OpenAlterEditText(new String[] { "名字", "输入名字", "老名字" });
		AlertDialog dialog = shown();
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("老名字", edit.getText().toString());
		assertEquals("请输入内容", edit.getHint().toString());
		// The input holds the emoji U+1F600 as a surrogate pair and U+2764; GetInputString returns
		// the text without both and shows a toast.
		edit.setText("新\uD83D\uDE00名字\u2764");
		assertEquals("新名字", harry.GetInputString());
		assertEquals("内容中含有表情被过滤", ShadowToast.getTextOfLatestToast());
		AppStartTest.click(dialog, AlertDialog.BUTTON_POSITIVE);

		// The third element pre-fills the field, so an empty one leaves it blank.
		harry.OpenAlterEditText(new String[] { "名字", "输入名字", "" });
		dialog = shown();
		assertEquals("", harry.GetInputString());
		AppStartTest.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(List.of(1, 0), Engine.inputs);
	}

	@Test
	public void libraryFailureDialogExitsTheGame() {
		harry.OpenLoadedlibDialog(new String[] { "错误", "加载失败" });
		AppStartTest.click(shown(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void qqGroupOpensQqOrSaysItIsMissing() {
		// With activity checking on, a start that no activity resolves fails, so the first join
		// returns false.
		shadowOf(game.getApplication()).checkActivities(true);
		assertFalse(harry.joinQQGroup("abc"));
		// The group key "abc" appears at the end of the percent-encoded url parameter; only this
		// exact intent is made resolvable below.
		Intent qq = new Intent().setData(android.net.Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
				+ "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dabc"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.tencent.mobileqq";
		info.activityInfo.name = "QQ";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(qq, info);
		assertTrue(harry.joinQQGroup("abc"));
		assertTrue(shadowOf(game).getNextStartedActivity().getData().toString().endsWith("k%3Dabc"));

		harry.openMixedDialog(new String[] {}, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
		// GetLocalResPath answers appConfig.mLocalFilesPath as loaded for this run.
		assertEquals(appConfig.mLocalFilesPath, harry.GetLocalResPath());
	}
}
