/*
 * A polling helper for tests. until alternates between running the main looper's pending tasks and
 * checking a condition, and gives up with an AssertionError. forDialog uses it to wait for an
 * alert dialog to show.
 */
package game.syronor.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the main looper while the app's background threads finish. */
public final class Waiting {
	private Waiting() {}

	public interface Condition {
		boolean met();
	}

	public static void until(Condition condition) throws InterruptedException {
		// 200 tries with a 25 ms sleep between them give roughly five seconds before the timeout.
		for (int i = 0; i < 200; i++) {
			// Running the looper delivers results that background threads have posted, so the
			// condition sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** The newest alert dialog once one is showing. */
	public static AlertDialog forDialog() throws InterruptedException {
		until(new Condition() {
			public boolean met() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		// Read again once the condition holds; this is the dialog the condition checked.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
