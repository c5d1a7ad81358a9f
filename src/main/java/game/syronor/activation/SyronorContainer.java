/*
 * Keeps one shared instance whose init() must run before authorize(), isAuthorized(), getTarget()
 * or sendMail() are used, since they read its target and market. authorize() picks the licence
 * activity to start, and that activity reports through the static syronorCallback. init() replaces
 * that callback, so its outcomes set this instance's allowed flag or restart the target. Errors go
 * to a static list that is kept until clearError().
 */
package game.syronor.activation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringTable;

/**
 * Holds the licence check of one start: the activity that started it, the market whose check
 * runs, the errors that the checks report and the callback that joins the flow.
 */
public class SyronorContainer {
	public enum Market { Android, Syronor, Auto, Disabled, Both }

	/** The callbacks that the licence activities report to, each with the reporting activity. */
	public interface SyronorCallback {
		void onSuccess(Activity activity);

		void onFailed(Activity activity);

		void onSuccessDialog(Activity activity);

		void onFailedDialog(Activity activity);

		void onErrorDialog(Activity activity);
	}

	private static final SyronorContainer instance = new SyronorContainer();
	private static final List<ActivationError> errors = new ArrayList<ActivationError>();

	public static boolean opened = false;
	public static long lastContactTime = 0;
	public static SyronorCallback syronorCallback;

	private Activity target;
	private Market market;
	private boolean initialized = false;
	/** An allow seen in this run. */
	private boolean allowed = false;
	/** For Both: Google Play was asked first, so the next authorize() asks the publisher. */
	private boolean androidTried = false;

	public static SyronorContainer getInstance() {
		return instance;
	}

	public void init(Activity target, Market market) {
		this.target = target;
		this.market = market;
		androidTried = false;
		initialized = true;
		syronorCallback = new SyronorCallback() {
			public void onSuccess(Activity activity) {
				allowed = true;
			}

			public void onFailed(Activity activity) {
				allowed = false;
			}

			/** Runs the start again: now authorized, it goes on to the version check and the game. */
			public void onSuccessDialog(Activity activity) {
				// Starts a new copy of the target's class from the reporting activity, which then
				// finishes, so the start runs again with isAuthorized() now true through allowed.
				activity.startActivity(new Intent(activity, SyronorContainer.this.target.getClass()));
				activity.finish();
			}

			public void onFailedDialog(Activity activity) {
				// finishAffinity ends the reporting activity together with the activities below it
				// in its task.
				activity.finishAffinity();
			}

			public void onErrorDialog(Activity activity) {
				Toast.makeText(activity, R.string.ka_error, Toast.LENGTH_LONG).show();
			}
		};
	}

	public static boolean isInitialized() {
		return instance.initialized;
	}

	public static Activity getTarget() {
		return instance.target;
	}

	public static Market getMarketType() {
		return instance.market;
	}

	public boolean isAuthorized() {
		// Checked in order: Disabled needs no check, then an allow seen in this process, then what
		// CActivation has stored for the target.
		return market == Market.Disabled || allowed || CActivation.checkPreference(target);
	}

	/** Starts the licence check of the market. */
	public void authorize() {
		Market check = market;
		if (market == Market.Auto) {
			// As SyronorBilling.checkMarket: the publisher's own store when the package says so.
			check = target.getPackageName().contains(StringTable.get(1796)) ? Market.Syronor : Market.Android;
		} else if (market == Market.Both) {
			// Both alternates only once: the first call asks Android and every later call asks
			// Syronor until init() clears androidTried. For example, init followed by three
			// authorize calls starts GActivation, CActivation, CActivation.
			check = androidTried ? Market.Syronor : Market.Android;
			androidTried = true;
		}
		// Disabled matches neither branch, so no activity is started.
		if (check == Market.Android) {
			target.startActivity(new Intent(target, GActivation.class));
		} else if (check == Market.Syronor) {
			target.startActivity(new Intent(target, CActivation.class));
		}
	}

	public static void addError(ActivationError error) {
		errors.add(error);
	}

	public static List<ActivationError> getError() {
		return errors;
	}

	public static void clearError() {
		errors.clear();
	}

	/** The inquiry mail, written from the target activity. */
	public static void sendMail() {
		// Reads the instance's target, so init() must have run first; the mailto URI carries no
		// address, and the subject and body come from string resources.
		Activity activity = instance.target;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ka_mailtitle));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.ka_mailbody));
		activity.startActivity(intent);
	}
}
