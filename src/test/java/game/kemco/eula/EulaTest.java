package game.kemco.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
	private Activity game;

	@Before
	public void startServer() throws Exception {
		VendorServer.start();
		VendorServer.clear();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	private syronorEulaClass fetch() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		syronorEulaClass eula = new syronorEulaClass(game) {
			@Override
			public void eulaInitCompleted() {
				done.countDown();
			}
		};
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return eula;
	}

	@Test
	public void aNewerEulaFromTheServerIsStoredAndRaisesTheUpdateFlag() throws Exception {
		VendorServer.publish(VendorServer.EULA, "3", "eulalang=en\n<HTML>terms</HTML>");
		syronorEulaClass eula = fetch();
		assertEquals(3, eula.EulaVerCheckNumber());
		assertEquals("3", EulaActivity.getEulaVer(game));
		assertEquals("eulalang=en\n<HTML>terms</HTML>\n", EulaActivity.getEulaString(game));
		assertTrue(eula.EulaUpCheck());

		eula.EulaUpCheckOK();
		assertFalse(eula.EulaUpCheck());
		eula.EulaUpCheckOKdelete();
		assertTrue(eula.EulaUpCheck());

		EulaActivity.showEula(game);
		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(EulaActivity.class.getName(), shown.getComponent().getClassName());
	}

	@Test
	public void withoutAnEulaThereIsNoVersionAndNothingToShow() throws Exception {
		syronorEulaClass eula = fetch();
		assertEquals(0, eula.EulaVerCheckNumber());
		assertEquals("", eula.EulaVerCheck());
		EulaActivity.showEula(game);
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}
}
