/*
 * Tests CActivation, the publisher's activation screen. Every test opens it under the Syronor
 * market, with a signing certificate that cannot match the publisher's. Assertions read the shown
 * dialogs by title and the static error list by code, and check that nothing is written to the
 * activation preferences. errorCodes keeps the order in which the codes were added.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class PublisherActivationTest {
	private CActivation activation;

	/**
	 * The signature swap makes the activity's certificate check fail, and the static error list is
	 * cleared so each test counts only its own codes.
	 */
	@Before
	public void openActivation() {
		// An installed app always has a signing certificate; this one is not the publisher's.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("syronor.hitpoint.mono").signatures =
				new Signature[] {new Signature("3082test".getBytes())};
		SyronorContainer.clearError();
		// The game activity is set up first so the container has a live activity to work from.
		SyronorContainer.getInstance().init(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), SyronorContainer.Market.Syronor);
	}

	/**
	 * Returns the first dialog that is still showing with the given title, so a dismissed dialog
	 * of the same title does not match.
	 */
	private AlertDialog dialogTitled(int title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && activation.getString(title).equals(shadowOf((AlertDialog) dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog titled " + activation.getString(title));
	}

	private List<Integer> errorCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ActivationError e : SyronorContainer.getError()) {
			codes.add(e.code);
		}
		return codes;
	}

	@Test
	public void thanksProceedAndTheFailureDialogListingTheErrors() {
		// The error is added before the activity starts, so it is first in the list the failure
		// message prints.
		SyronorContainer.addError(new ActivationError().setCode(0).setInfo("not bought").setVisible(true));
		activation = Robolectric.buildActivity(CActivation.class).setup().get();
		assertTrue(dialogTitled(R.string.ka_thanks_title).isShowing());
		// The app's signature is not the publisher's: the failure is shown at once.
		AlertDialog failure = dialogTitled(R.string.ka_failed);
		// Traced: the first message string, then a newline and each visible info in parentheses,
		// then the second string, then every code in list order in parentheses: 0 from the added
		// error and 111 added by the activity itself.
		assertEquals(activation.getString(R.string.ka_failed_message) + "\n(not bought)" + activation.getString(R.string.ka_failed_message2) + "(0)(111)",
				shadowOf(failure).getMessage());

		// Proceeding from the thanks dialog appends 305 and shows the no-mobile-data message.
		dialogTitled(R.string.ka_thanks_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0, 111, 305), errorCodes());
		AlertDialog noMobileData = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activation.getString(R.string.ka_access_3g), shadowOf(noMobileData).getMessage());

		// Closing the failure dialog empties the static list and ends the activity.
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SyronorContainer.getError().isEmpty());
		assertTrue(activation.isFinishing());
	}

	private SharedPreferences stored() {
		return activation.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE);
	}

	@Test
	public void noServerReplyCountsAsNotPurchased() {
		activation = Robolectric.buildActivity(CActivation.class).setup().get();
		// The list is cleared after setup, so the codes from the signature check do not count
		// here.
		SyronorContainer.clearError();
		// A null reply adds 304 and then 0, stores nothing and leaves the container unauthorized.
		activation.serverResponce(null);
		assertEquals(List.of(304, 0), errorCodes());
		assertTrue(stored().getAll().isEmpty());
		assertFalse(SyronorContainer.getInstance().isAuthorized());
	}

	/** The CRC is decoded with a hidden prefix: every reply, purchased too, stops there as malformed. */
	@Test
	public void aPurchasedReplyStopsAtTheHiddenCrcPrefixAndStoresNothing() {
		activation = Robolectric.buildActivity(CActivation.class).setup().get();
		SyronorContainer.clearError();
		// "1:ff" adds 303, -1 and 303 in that order and writes no preference.
		activation.serverResponce("1:ff");
		assertEquals(List.of(303, -1, 303), errorCodes());
		assertTrue(stored().getAll().isEmpty());
	}
}
