/*
 * Drives ConsentActivity and its helpers with VendorServer either running or absent. The tests
 * cover downloading, showing and agreeing to the page; skipping it when consent is stored; the
 * error dialog when nothing can be fetched; and a reply cut off mid-body. They also cover the back
 * key, the choice and reset dialogs, and the '#'-joined storage of consentSaveData. Saved data is
 * read back through consentSaveData's static getters.
 */
package game.kemco.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import game.kemco.eula.R;
import game.syronor.activation.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed._u6e8u6e6u6e4;
import server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	/** Version entries are "version" + hidden835 + "language", joined by hidden836. */
	private static final String SEPARATOR = _u6e8u6e6u6e4._۟ۦۥ(835);
	private Activity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		VendorServer.stop();
	}

	private ConsentActivity openConsent() {
		return Robolectric.buildActivity(ConsentActivity.class).setup().get();
	}

	/** Runs the main looper until the screen has shown something or moved on. */
	private void settle(final ConsentActivity consent) throws InterruptedException {
		// Waits for any of the three outcomes the screen can reach (finishing, an error dialog, or
		// the page shown), and the test then checks which one happened.
		Waiting.until(new Waiting.Condition() {
			public boolean met() {
				return consent.isFinishing() || consent.dialog != null
						|| consent.findViewById(R.id.consent_webview).getVisibility() == View.VISIBLE;
			}
		});
	}

	private String nextActivity(Activity from) {
		// Removes the queued intent, so each started activity is seen once; returns null when
		// nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void downloadsShowsAndAgreeMovesOnToTheGame() throws Exception {
		VendorServer.start();
		ConsentActivity consent = openConsent();
		settle(consent);
		WebView page = consent.findViewById(R.id.consent_webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Consent to the privacy policy"));
		// The version is saved as timestamp, separator and language, the same form the next test
		// writes in order to skip the page.
		assertEquals("202106101800" + SEPARATOR + "en", consentSaveData.GetConsentVersion(consent));
		String policy = new String(Files.readAllBytes(Paths.get("stubs/server/get_eula2.txt")), StandardCharsets.UTF_8);
		assertEquals(policy.substring(policy.indexOf('\n') + 1), consentSaveData.GetPPPage(consent, "en"));

		// The page's script object is reached by reflection because the test can't name its class;
		// Agree is invoked on it as the page's script would invoke it.
		Object script = shadowOf(page).getJavascriptInterface(_u6e8u6e6u6e4._۟ۦۥ(1968));
		script.getClass().getMethod("Agree", String.class).invoke(script, "adtargeting=true,age=true");
		assertEquals("en:adtargeting=true,age=true", consentSaveData.GetConsentData(consent, "en"));
		assertEquals(UnityPlayerActivity.class.getName(), nextActivity(consent));
		assertTrue(consent.isFinishing());
	}

	@Test
	public void withConsentStoredForTheLanguageItMovesOnAtOnce() throws Exception {
		consentSaveData saved = new consentSaveData(game);
		// A matching version plus an entry for "en" lets the screen move on without the server,
		// which is never started here.
		saved.SaveConsentFormVersion("202106101800" + SEPARATOR + "en");
		saved.SaveConsentState("en", "adtargeting=true");
		ConsentActivity consent = openConsent();
		settle(consent);
		assertEquals(UnityPlayerActivity.class.getName(), nextActivity(consent));
		assertTrue(consent.isFinishing());
	}

	@Test
	public void withoutAPageTheErrorDialogEndsTheScreen() throws Exception {
		ConsentActivity consent = openConsent();
		settle(consent);
		AlertDialog error = consent.dialog;
		assertEquals(consent.getString(R.string.err_not_access_title), shadowOf(error).getTitle());
		assertEquals(consent.getString(R.string.err_not_access), shadowOf(error).getMessage());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, after which the screen is finishing and has started
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(consent.isFinishing());
		assertEquals(null, nextActivity(consent));
	}

	@Test
	public void aPrivacyPolicyReplyCutOffPartWayIsNotHandedOn() throws Exception {
		HttpsServer cutting = VendorServer.listen();
		// A length of 0 selects chunked encoding, so the client can't tell from a length that the
		// body is short; throwing after the flush drops the connection mid-body.
		cutting.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("eula_ver=1\n<!--eula_en.html-->\n<p>The privacy".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			throw new IOException("the connection drops");
		});
		cutting.start();
		final List<String> handedOn = new ArrayList<String>();
		// A one-element array lets the anonymous class set the flag.
		final boolean[] done = {false};
		try {
			new syronorEulaClass2Get(game, "") {
				public void connectCompleted(String result) {
					handedOn.add(result);
				}
				public void eula2GetCompleted() {
					done[0] = true;
				}
			};
			// eula2GetCompleted must still come after the failure; the finally block stops the
			// server even when the wait fails.
			Waiting.until(() -> done[0]);
		} finally {
			cutting.stop(0);
		}
		assertEquals(List.of(), handedOn);
	}

	@Test
	public void backShowsTheToastAndStays() {
		ConsentActivity consent = openConsent();
		// Returning true means the key was consumed: a toast appears and the activity stays open.
		assertTrue(consent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(consent.getString(R.string.toast_mes_backkey), ShadowToast.getTextOfLatestToast());
		assertFalse(consent.isFinishing());
	}

	@Test
	public void theChoiceDialogOpensThePolicyResetsTheConsentOrCloses() {
		// An entry is stored first, so the reset below has consent to clear.
		new consentSaveData(game).SaveConsentState("en", "adtargeting=true");
		ConsentActivity.showchoiceDialogView(game);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Each tap dismisses the dialog before its own action, so isShowing is false right after
		// the click.
		choice.findViewById(R.id.dialog_text_pp).performClick();
		assertFalse(choice.isShowing());
		assertEquals(EulaActivity2.class.getName(), nextActivity(game));

		ConsentActivity.showchoiceDialogView(game);
		choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.findViewById(R.id.dialog_consent_reset).performClick();
		assertFalse(choice.isShowing());
		Intent reset = shadowOf(game).getNextStartedActivity();
		assertEquals(ConsentActivity.class.getName(), reset.getComponent().getClassName());
		// A reset starts ConsentActivity with a boolean extra set to true, empties the stored
		// consent string and raises the reset flag.
		assertTrue(reset.getBooleanExtra(_u6e8u6e6u6e4._۟ۦۥ(1959), false));
		assertEquals("", consentSaveData.GetConsentData(game));
		assertTrue(consentSaveData.GetResetFlag(game));

		ConsentActivity.showchoiceDialogView(game);
		choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.findViewById(R.id.dialog_pp_close).performClick();
		assertFalse(choice.isShowing());
		assertEquals(null, nextActivity(game));
	}

	@Test
	public void theResetMessageShowsAndItsButtonCloses() {
		ConsentActivity.showResetConsentMessage(game);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.consent_reset_form_message), shadowOf(message).getMessage());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling processes the dismissal that the button posts before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(message.isShowing());
	}

	@Test
	public void savedConsentKeepsOneEntryPerKeyAndFallsBackAsWritten() {
		consentSaveData saved = new consentSaveData(game);
		assertEquals("en", consentSaveData.GetLanguageData(game));
		// Entries are stored as "key:value#" in save order.
		saved.SaveConsentState("en", "1");
		saved.SaveConsentState("enx", "2");
		saved.SaveConsentState("ja", "1");
		assertEquals("en:1", consentSaveData.GetConsentData(game, "en"));
		// Saving a key drops its entry, not a longer key's, and appends the new one.
		saved.SaveConsentState("en", "3");
		assertEquals("enx:2#ja:1#en:3#", consentSaveData.GetConsentData(game));
		assertEquals("", consentSaveData.GetConsentData(game, "fr"));

		// delConsentState reports whether an entry was removed: true the first time, false once
		// "en" is gone.
		assertTrue(saved.delConsentState("en"));
		assertEquals("enx:2#ja:1#", consentSaveData.GetConsentData(game));
		assertFalse(saved.delConsentState("en"));
		// Neither the device language nor the first fallback has an entry: the second one.
		assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1870), consentSaveData.GetLanguageData(game));
		saved.SaveConsentState(_u6e8u6e6u6e4._۟ۦۥ(831), "1");
		assertEquals(_u6e8u6e6u6e4._۟ۦۥ(831), consentSaveData.GetLanguageData(game));
	}
}
