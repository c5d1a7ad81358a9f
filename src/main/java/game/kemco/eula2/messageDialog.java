/*
 * Shows a title and message in an alert dialog whose single OK button has no listener, so a tap
 * only dismisses it.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;

/** A message with one button that closes it. */
public class messageDialog {
	private final Activity activity;

	public messageDialog(Activity activity) {
		this.activity = activity;
	}

	public void consentDialogView(String title, String message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
