/*
 * Passes each message to Log.d under the caller's tag.
 */
package game.kemco.utility;

import android.util.Log;

/** Debug output of the EULA and consent screens. */
public class DebugLog {
	public static void Log(String tag, String message) {
		Log.d(tag, message);
	}
}
