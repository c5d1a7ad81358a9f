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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
