package game.syronor.newsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class NewsPopupTest {
	private static Object field(syronorAdvPop pop, String name) throws Exception {
		Field field = syronorAdvPop.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(pop);
	}

	/** The news itself needs the server's reply, whose request stops at the hidden HTTP method. */
	@Test
	public void theBannerShowsAtItsPlaceHidesAndIsFreed() throws Exception {
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		syronorAdvPop pop = new syronorAdvPop(game, "en");
		pop.adv_bunner_view(0, 40);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow window = (PopupWindow) field(pop, "popupWindow");
		assertTrue(window.isShowing());
		assertEquals(pop.getBannerSizeW(), window.getWidth());
		assertEquals(shadowOf(((ImageView) field(pop, "bannerImage")).getDrawable()).getCreatedFromResId(), R.drawable.kemcobanner_en);

		pop.setOpenFlag(false);
		assertFalse(pop.reOpenFlag());
		pop.adv_view_off();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(window.isShowing());

		pop.freeAdvView();
		assertNull(field(pop, "popupWindow"));
	}

	/** The news reply as the updater hands it on: the marker, then version, panel height and page name. */
	@Test
	public void aNewsReplyIsCachedOnlyWithAllItsFieldsAndANumericHeight() throws Exception {
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		syronorAdvPop pop = new syronorAdvPop(game, "en");
		shadowOf(Looper.getMainLooper()).idle();
		Object updater = field(pop, "advUpdater");
		Method updated = updater.getClass().getMethod("updataOK", String.class);
		updated.setAccessible(true);
		String news = _u6e8u6e6u6e4._۟ۦۥ(1913), sep = _u6e8u6e6u6e4._۟ۦۥ(836);

		updated.invoke(updater, news + sep + "2" + sep + "300" + sep + "news.html");
		assertEquals(300, field(pop, "webHight"));
		assertEquals("news.html", field(pop, "access_html"));

		// A short reply or one whose height is no number keeps what was cached.
		updated.invoke(updater, news + sep + "3");
		updated.invoke(updater, news + sep + "3" + sep + "tall" + sep + "other.html");
		assertEquals("2", field(pop, "adv_ver"));
		assertEquals(300, field(pop, "webHight"));
		assertEquals("news.html", field(pop, "access_html"));
	}
}
