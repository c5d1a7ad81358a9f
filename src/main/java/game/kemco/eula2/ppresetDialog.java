/*
 * Inflates the prybacy_dialog layout into an alert dialog and wires its three views: one opens
 * EulaActivity2's policy screen, one opens the consent reset form, and one only closes.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import game.kemco.eula.R;

/** Offers the privacy policy, a reset of the consent, or closing. */
public class ppresetDialog {
	private final Activity activity;

	public ppresetDialog(Activity activity) {
		this.activity = activity;
	}

	public void choiceDialogView() {
		View layout = activity.getLayoutInflater().inflate(R.layout.prybacy_dialog, null);
		// The dialog is created before the listeners are set, because each listener dismisses this
		// same dialog before starting the next screen.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
		layout.findViewById(R.id.dialog_text_pp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				EulaActivity2.showPrivacyPolicy(activity);
			}
		});
		layout.findViewById(R.id.dialog_consent_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				ConsentActivity.showResetConsentForm(activity);
			}
		});
		layout.findViewById(R.id.dialog_pp_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
