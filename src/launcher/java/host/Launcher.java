/*
 * Runs the class as a plain JUnit run from main, so Robolectric sets up the app before the single
 * test method starts. Each pass of launch() starts the intent the app queued last. It then drains
 * the main looper around a short sleep so worker threads can post back, and asks printScreen() for
 * anything new. printScreen keeps the printed dialogs and the toast count across passes, so each
 * dialog and toast is printed once.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host's part of the start: runs the app under Robolectric as a launcher would. It
 * starts the manifest's MAIN/LAUNCHER activity, lets the main looper run, follows each activity
 * that the app starts and prints what the screen shows, until nothing new happens. It asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<Dialog> printed = new ArrayList<Dialog>();
	private int toasts = 0;

	@Test
	public void launch() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> current = null;
		// quiet counts passes in a row with nothing new, and any new activity, intent or screen
		// output resets it to 0. The run therefore ends only after 40 empty passes, which is at
		// least two seconds given the 50 ms sleep in each.
		for (int quiet = 0; quiet < 40; quiet++) {
			if (next != null && next.getComponent() != null) {
				System.out.println("activity: " + next.getComponent().getClassName());
				if (current != null) {
					current.pause().stop();
				}
				current = start(next);
				quiet = 0;
			} else if (next != null) {
				System.out.println("intent (no activity here): " + next.getAction() + " " + next.getData());
				quiet = 0;
			}
			// Idling before and after the sleep runs both what is already queued and what worker
			// threads post during those 50 ms.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (printScreen()) {
				quiet = 0;
			}
			// Takes one queued intent per pass and removes it from the queue, so when several
			// start at once the later ones come in the following passes.
			next = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("nothing new happens: done");
	}

	private ActivityController<? extends Activity> start(Intent intent) {
		try {
			// asSubclass throws ClassCastException when the class is not an Activity, and setup()
			// runs create through resume, so the screen is up before the looper idles.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints each dialog and toast not printed yet; true when there was one. */
	private boolean printScreen() {
		boolean any = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog that is not showing yet is skipped without being recorded, so it is printed
			// in the pass where it appears.
			if (printed.contains(dialog) || !dialog.isShowing()) {
				continue;
			}
			printed.add(dialog);
			any = true;
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
				System.out.println("  dialog: title=\"" + shadow.getTitle() + "\" message=\"" + shadow.getMessage() + "\"");
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == Button.VISIBLE) {
						System.out.println("    button: \"" + button.getText() + "\"");
					}
				}
			} else {
				System.out.println("  dialog: " + dialog.getClass().getName());
			}
		}
		// When several toasts appeared since the last pass, only one line with the latest toast's
		// text is printed, and the count catches up.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
			any = true;
		}
		return any;
	}
}
