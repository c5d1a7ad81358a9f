/*
 * Reads the current locale from the activity's resource configuration.
 */
package game.kemco.utility;

import android.app.Activity;

import java.util.Locale;

public class system {
	/** The locale of the activity's configuration. */
	public static Locale getSystemLocal(Activity activity) {
		return activity.getResources().getConfiguration().locale;
	}
}
