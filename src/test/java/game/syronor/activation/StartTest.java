/*
 * Tests SyronorStartActivity end to end. With no authorization, its onCreate sets the market from
 * the manifest and starts GActivation, whose refusal dialog the tests drive. Once authorized, it
 * runs a version check in the background and then starts the game activity. The last test checks
 * that an exception thrown on another thread still reaches the default handler that was installed
 * before the start activity ran.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** The manifest's market is Google Play: the start runs GActivation, whose refusal ends in its failure dialog. */
	@Test
	public void startRunsTheLicenceCheckOfTheManifestMarketAndShowsTheRefusal() throws Exception {
		// setup runs onCreate, which reads the market and queues the check activity.
		Robolectric.buildActivity(SyronorStartActivity.class).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GActivation.class.getName(), started.getComponent().getClassName());
		assertEquals(SyronorContainer.Market.Android, SyronorContainer.getMarketType());

		// The queued intent is passed on, so GActivation gets any extras the start put in it.
		GActivation activation = Robolectric.buildActivity(GActivation.class, started).setup().get();
		// The refusal is delivered asynchronously, hence the wait.
		AlertDialog dialog = Waiting.forDialog();
		assertEquals(activation.getString(R.string.ka_failed), shadowOf(dialog).getTitle());
		assertEquals(activation.getString(R.string.ka_unlicensed_dialog_body), shadowOf(dialog).getMessage());
		assertFalse(SyronorContainer.getInstance().isAuthorized());

		// The negative button ends the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activation.isFinishing());
	}

	/** Once an allow is seen, the start runs the version check (unreachable here) and hands on to the game. */
	@Test
	public void onceAuthorizedTheStartRunsTheVersionCheckAndStartsTheGame() throws Exception {
		// onSuccess marks the container authorized before the start is set up, so its onCreate
		// takes the authorized path.
		SyronorContainer.getInstance().init(Robolectric.buildActivity(SyronorStartActivity.class).get(), SyronorContainer.Market.Android);
		SyronorContainer.syronorCallback.onSuccess(null);
		Robolectric.buildActivity(SyronorStartActivity.class).setup();
		// This resets the container after the start has already read it; the game is still
		// expected to start.
		SyronorContainer.syronorCallback.onFailed(null);
		// The version check runs off the main thread and cannot reach its server, so the looper is
		// polled until the hand-off is queued.
		Waiting.until(new Waiting.Condition() {
			public boolean met() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void anUncaughtExceptionStillReachesTheHandlerBeforeTheStart() throws Exception {
		final List<Throwable> caught = new ArrayList<Throwable>();
		// The previous handler is saved and restored in finally, so the recording handler does not
		// outlive this test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				caught.add(ex);
			}
		});
		try {
			Robolectric.buildActivity(SyronorStartActivity.class).setup();
			Thread failing = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("lost");
				}
			});
			// join waits until the thread has died and its handler has run, before the count is
			// read.
			failing.start();
			failing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(1, caught.size());
		assertEquals("lost", caught.get(0).getMessage());
	}
}
