/*
 * Robolectric tests of the activation container. Each test first calls init with a start activity
 * and a market, then checks which check activity authorize starts, or checks what isAuthorized
 * returns after stored preferences or the static syronorCallback change it. The error list is
 * static and outlives a single test, so the test that uses it clears it first. Started activities
 * are read one at a time from the application's queue, so each assertion sees the next start in
 * order.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
	private Activity start;
	/**
	 * This is whatever getInstance returns. Every test that depends on a market calls init again,
	 * so the market that test sets is the one in force.
	 */
	private final SyronorContainer container = SyronorContainer.getInstance();

	@Before
	public void createStart() {
		// get() builds the activity without running its lifecycle, so its onCreate starts nothing
		// and the queue holds only what the container starts.
		start = Robolectric.buildActivity(SyronorStartActivity.class).get();
	}

	/**
	 * Pops the next queued start, so calling it again moves on to the following one.
	 */
	private String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An explicit intent yields its class name and an implicit one its action; an empty queue
		// yields null.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	@Test
	public void authorizeStartsTheLicenceCheckOfTheMarket() {
		container.init(start, SyronorContainer.Market.Android);
		container.authorize();
		assertEquals(GActivation.class.getName(), nextStarted());

		container.init(start, SyronorContainer.Market.Syronor);
		container.authorize();
		assertEquals(CActivation.class.getName(), nextStarted());

		// The package name does not name the publisher's store, so Auto is Google Play.
		container.init(start, SyronorContainer.Market.Auto);
		// Auto resolves the same way as Android, so GActivation is started.
		container.authorize();
		assertEquals(GActivation.class.getName(), nextStarted());

		// Disabled needs no authorize call: init alone leaves the container authorized.
		container.init(start, SyronorContainer.Market.Disabled);
		assertTrue(container.isAuthorized());
	}

	@Test
	public void bothFallsBackToThePublisherWhenGooglePlayRefuses() throws Exception {
		container.init(start, SyronorContainer.Market.Both);
		container.authorize();
		assertEquals(GActivation.class.getName(), nextStarted());
		// setup runs GActivation's check, which is refused here because no store is present; Both
		// then moves on to the publisher check.
		Robolectric.buildActivity(GActivation.class).setup();
		// The refusal arrives off the main thread, so the looper is polled until a start is
		// queued.
		Waiting.until(new Waiting.Condition() {
			public boolean met() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertEquals(CActivation.class.getName(), nextStarted());
	}

	@Test
	public void authorizedOnlyAfterAnAllowOrAStoredPublisherActivation() {
		container.init(start, SyronorContainer.Market.Android);
		// GActivation.checkPreference passes on its default value; that does not count.
		assertTrue(GActivation.checkPreference(start));
		assertFalse(container.isAuthorized());

		// Writes the publisher activation's preference file directly: a boolean, the device id
		// from Utility.getIMEI and a long. commit is synchronous, so the next isAuthorized call
		// reads these values.
		start.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE).edit()
				.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1753), true)
				.putString(_u6e8u6e6u6e4._۟ۦۥ(1755), Utility.getIMEI(start))
				.putLong(_u6e8u6e6u6e4._۟ۦۥ(1754), 255)
				.commit();
		assertTrue(container.isAuthorized());
		// With the stored activation removed, nothing else marks the container authorized.
		CActivation.removePreference(start);
		assertFalse(container.isAuthorized());

		// The callback's success and failure set and clear the state that isAuthorized reports.
		SyronorContainer.syronorCallback.onSuccess(start);
		assertTrue(container.isAuthorized());
		SyronorContainer.syronorCallback.onFailed(start);
		assertFalse(container.isAuthorized());
	}

	@Test
	public void theErrorListKeepsWhatIsAddedUntilCleared() {
		// The list is static, so it is cleared first and index 0 is this test's error.
		SyronorContainer.clearError();
		ActivationError error = new ActivationError(ActivationError.NOT_PURCHASED, "not purchased");
		SyronorContainer.addError(error);
		assertEquals(error, SyronorContainer.getError().get(0));
		SyronorContainer.clearError();
		assertTrue(SyronorContainer.getError().isEmpty());
	}

	@Test
	public void afterTheSuccessDialogTheStartRunsAgainAndAfterTheFailureDialogTheAppEnds() {
		container.init(start, SyronorContainer.Market.Android);
		Activity activation = Robolectric.buildActivity(GActivation.class).get();
		// The success dialog's path starts SyronorStartActivity again and finishes the activity
		// that showed it.
		SyronorContainer.syronorCallback.onSuccessDialog(activation);
		assertEquals(SyronorStartActivity.class.getName(), nextStarted());
		assertTrue(activation.isFinishing());

		Activity other = Robolectric.buildActivity(GActivation.class).get();
		// The failure dialog's path only finishes the activity; the assertion after the mail test
		// shows that nothing is restarted.
		SyronorContainer.syronorCallback.onFailedDialog(other);
		assertTrue(other.isFinishing());
	}

	/** The refusal dialog's inquiry button writes the mail from the target activity, then the app ends. */
	@Test
	public void theInquiryMailOfTheRefusalDialog() throws Exception {
		container.init(start, SyronorContainer.Market.Android);
		// setup runs the licence check, which is refused, and the refusal dialog appears
		// asynchronously.
		GActivation activation = Robolectric.buildActivity(GActivation.class).setup().get();
		AlertDialog refusal = Waiting.forDialog();
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts its work, so the looper must run before the mail intent is queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail has no recipient: the data is only the scheme.
		assertEquals("mailto:", mail.getDataString());
		assertEquals(start.getString(R.string.ka_mailtitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(start.getString(R.string.ka_mailbody), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activation.isFinishing());
		// The mail is the only start, so the activity ends without starting anything else.
		assertNull(nextStarted());
	}
}
