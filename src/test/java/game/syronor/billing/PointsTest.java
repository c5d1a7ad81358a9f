package game.syronor.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StringTable;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private Activity game;
	private SyronorBilling billing;

	@Before
	public void createBilling() {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		billing = new SyronorBilling(game, SyronorBilling.MARKET_PACKAGE_AUTO, 9000, false);
	}

	@Test
	public void pointsAreKeptWithTheirHashAndATamperedStoreReadsZero() {
		billing.setPoint(100);
		assertEquals(150, billing.appendPoint(50));
		assertEquals(120, billing.usePoint(30));
		SyronorBilling.appendEntitledItem(new String[] {"hitpoint_unlock_all"}, game);
		assertEquals(120, billing.getPoint());

		game.getSharedPreferences(StringTable.get(1828), Context.MODE_PRIVATE).edit().putInt(StringTable.get(1856), 99999).commit();
		assertEquals(0, billing.getPoint());
		assertEquals(0, billing.usePoint(1));
	}

	@Test
	public void oldPlainPointsMoveToTheHashedStore() {
		game.getSharedPreferences(StringTable.get(1828), Context.MODE_PRIVATE).edit().putInt(StringTable.get(1861), 70).commit();
		assertEquals(70, billing.getPoint());
		assertEquals(false, game.getSharedPreferences(StringTable.get(1828), Context.MODE_PRIVATE).contains(StringTable.get(1861)));
	}

	@Test
	public void monthlyPointsStartAgainWhenTheServerTimeMovesToAnotherMonth() {
		SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.JANUARY, 3).getTime(), game);
		SyronorBilling.appendMonthlyPoint(100, game);
		SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.JANUARY, 31).getTime(), game);
		SyronorBilling.appendMonthlyPoint(50, game);
		assertEquals(150, SyronorBilling.getMonthlyPoint(game));
		SyronorBilling.handleServerTime(new GregorianCalendar(2026, Calendar.FEBRUARY, 1).getTime(), game);
		assertEquals(0, SyronorBilling.getMonthlyPoint(game));
		SyronorBilling.appendMonthlyPoint(10, game);
		SyronorBilling.handleServerTime(new GregorianCalendar(2027, Calendar.FEBRUARY, 1).getTime(), game);
		assertEquals(0, SyronorBilling.getMonthlyPoint(game));
	}

	@Test
	public void marketMaxPointAndOrientation() {
		billing.checkMarket();
		assertEquals(SyronorBilling.MARKET_GOOGLE_PLAY, billing.getMarket());
		billing.setMarket(SyronorBilling.MARKET_SYRONOR);
		billing.checkMarket();
		assertEquals(SyronorBilling.MARKET_SYRONOR, billing.getMarket());

		assertEquals(9000, billing.getMaxPoint());

		SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, SyronorBilling.getOrientation());
		SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
