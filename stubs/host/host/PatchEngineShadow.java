/*
 * Stand-in for the native patch engine (libpatcher) under Robolectric: a shadow of patcher's
 * native methods. It finds no update server, so startPatch calls patcher.startGame() as the
 * engine does when the game is up to date; updateCommand has nothing to download and does the
 * same; getProgress answers "<percent>-<text>" from what the engine last reported through
 * patcher.updateProgress, and before any report 0 with the text the screen shows (patcher reads
 * the part after "-", so it is never empty).
 */
package host;

import android.widget.TextView;

import com.norlevo.tap.patcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(patcher.class)
public class PatchEngineShadow extends ShadowActivity {
	/** The last command updateCommand was given, 0 before any. */
	public int lastCommand = 0;

	@Implementation
	protected int startPatch(String assetsPath, String encryptionPath, String urlPath, String fileName) {
		patcher.startGame();
		return 0;
	}

	@Implementation
	protected void updateCommand(int commandId) {
		lastCommand = commandId;
		patcher.startGame();
	}

	@Implementation
	protected String getProgress() {
		int percent = ReflectionHelpers.getStaticField(patcher.class, "m_iPercent");
		String text = ReflectionHelpers.getStaticField(patcher.class, "m_sPercentInfo");
		if (text == null) {
			TextView shown = ReflectionHelpers.getStaticField(patcher.class, "mTextViewInfo");
			text = shown.getText().toString();
		}
		return percent + "-" + text;
	}
}
