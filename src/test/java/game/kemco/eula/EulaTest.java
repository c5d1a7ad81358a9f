/*
 * Checks how syronorEulaClass stores the EULA against VendorServer. A newer server version is
 * stored and raises the update flag, and a second fetch after confirming keeps the flag down. With
 * no server, the bundled asset's version and text are stored instead. Each test uses a new
 * UnityPlayerActivity as context and stops the server afterwards.
 */
package game.kemco.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.VendorServer;
import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
	private Activity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		VendorServer.stop();
	}

	private syronorEulaClass fetch() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// Only the constructor runs, so it must start the fetch itself; the latch opens in
		// eulaInitCompleted, and the test fails if that takes more than 10 seconds.
		syronorEulaClass eula = new syronorEulaClass(game) {
			@Override
			public void eulaInitCompleted() {
				done.countDown();
			}
		};
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return eula;
	}

	/** The text of an EULA file, after its version line. */
	private static String text(File file) throws Exception {
		String whole = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Drops everything up to the first newline; with no newline, indexOf gives -1 and the
		// whole text is kept.
		return whole.substring(whole.indexOf('\n') + 1);
	}

	@Test
	public void anAppOnAnOlderVersionStoresTheServersNewerEulaAndRaisesTheUpdateFlag() throws Exception {
		VendorServer.start();
		syronorEulaClass eula = fetch();
		assertEquals(3, eula.EulaVerCheckNumber());
		assertEquals("3", EulaActivity.getEulaVer(game));
		assertEquals(text(new File("stubs/server/get_eula.txt")), EulaActivity.getEulaString(game));
		assertTrue(eula.EulaUpCheck());

		// The flag can be lowered and raised again without a new fetch.
		eula.EulaUpCheckOK();
		assertFalse(eula.EulaUpCheck());
		eula.EulaUpCheckOKdelete();
		assertTrue(eula.EulaUpCheck());

		EulaActivity.showEula(game);
		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(EulaActivity.class.getName(), shown.getComponent().getClassName());
	}

	@Test
	public void anAppOnTheNewestVersionKeepsItsEula() throws Exception {
		VendorServer.start();
		// Confirming after the first fetch keeps the flag down when the second fetch sees the same
		// version 3.
		fetch().EulaUpCheckOK();
		syronorEulaClass again = fetch();
		assertEquals(3, again.EulaVerCheckNumber());
		assertEquals(text(new File("stubs/server/get_eula.txt")), EulaActivity.getEulaString(game));
		assertFalse(again.EulaUpCheck());
	}

	@Test
	public void withoutTheServerTheBundledEulaIsStored() throws Exception {
		// No server is started here, so the fetch falls back to the bundled EULA, version 2
		// against the server's 3.
		syronorEulaClass eula = fetch();
		assertEquals(2, eula.EulaVerCheckNumber());
		assertEquals(text(new File("src/main/assets", _u6e8u6e6u6e4._۟ۦۥ(1951))), EulaActivity.getEulaString(game));
		assertTrue(eula.EulaUpCheck());
	}
}
