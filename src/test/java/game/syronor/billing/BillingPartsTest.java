/*
 * Robolectric tests of individual billing parts, run against a billing screen opened for Google
 * Play with two items. The parts are the age-limit dialog, the point-restore and terms buttons,
 * HttpUtil stream queries, the web store's pay_result, and the item-list parser. Private members
 * are reached by reflection through the field helpers from BillingScreenTest.
 */
package game.syronor.billing;

import static game.syronor.billing.BillingScreenTest.field;
import static game.syronor.billing.BillingScreenTest.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.unity3d.player.UnityPlayerActivity;

import game.kemco.billing.teikoku.BillingMain_syronor;
import game.syronor.activation.Waiting;
import game.syronor.billing.common.http.itemcodeGet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class BillingPartsTest {
	private SyronorBillingBaseActivity screen;

	@Before
	public void openScreen() {
		// The item codes and the market travel as extras under keys from the string table; the
		// looper is idled so the screen's posted setup work finishes.
		Intent request = new Intent(Robolectric.buildActivity(UnityPlayerActivity.class).get(), SyronorBillingBaseActivity.class)
				.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1867), new String[] {"hitpoint_point_100", "hitpoint_point_500"})
				.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1865), SyronorBilling.MARKET_GOOGLE_PLAY);
		screen = Robolectric.buildActivity(SyronorBillingBaseActivity.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SyronorAgeCheckFragment.AgeCheckLimit option(int flag, int limit) throws Exception {
		// The constructor is not accessible, so it is made accessible. Every text field is filled,
		// because the dialog and the confirmation show them.
		Constructor<SyronorAgeCheckFragment.AgeCheckLimit> make = SyronorAgeCheckFragment.AgeCheckLimit.class.getDeclaredConstructor();
		make.setAccessible(true);
		SyronorAgeCheckFragment.AgeCheckLimit option = make.newInstance();
		option.flag = flag;
		option.pLimit = limit;
		option.ageText = "age " + limit;
		option.pLimitText = "up to " + limit;
		option.dialogTitle = "confirm " + limit;
		option.dialogText = "<b>sure?</b>";
		option.dialogButtonY = "yes";
		option.dialogButtonN = "no";
		return option;
	}

	@Test
	public void pickingAnAgeOptionStoresItsMonthlyLimitAndRunsOkOrTheConfirmation() throws Exception {
		SyronorAgeCheckFragment.AgeCheckObject ages = new SyronorAgeCheckFragment.AgeCheckObject();
		ages.ageText = "How old are you?";
		ages.buttonList.add(option(0, 5000));
		ages.buttonList.add(option(1, 10000));
		final List<String> ran = new ArrayList<String>();
		Runnable ok = new Runnable() {
			public void run() {
				ran.add("ok");
			}
		};
		// Two options: flag 0 with a limit of 5000, and flag 1 with a limit of 10000.
		SyronorAgeCheckFragment.dialog(screen, ages, ok, null).show(screen.getSupportFragmentManager(), null);
		shadowOf(Looper.getMainLooper()).idle();
		ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.kb_age_check_dialog_listview);
		assertEquals(2, options.getAdapter().getCount());

		// The flag-1 option stores its 10000 limit right away but opens the confirmation dialog
		// instead of running ok.
		shadowOf(options).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10000, SyronorBilling.getMonthlyLimit(screen));
		assertTrue(ran.isEmpty());
		assertEquals("confirm 10000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The flag-0 option stores 5000 and runs ok at once.
		shadowOf(options).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, SyronorBilling.getMonthlyLimit(screen));
		assertEquals(List.of("ok"), ran);
	}

	@Test
	public void thePointRestoreDialogOpensWithItsInput() {
		screen.findViewById(R.id.kb_billing_point_restore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.kb_point_restore_input) instanceof EditText);
	}

	@Test
	public void theTermsPageReportsThatItCannotBeReached() throws Exception {
		// The page is fetched in the background and cannot be reached here. String.valueOf keeps
		// the comparison working while no message is set.
		screen.findViewById(R.id.kb_billing_terms).performClick();
		Waiting.until(new Waiting.Condition() {
			public boolean met() {
				return screen.getString(R.string.kb_offline).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
	}

	@Test
	public void aStreamRequestThatFailsIsNoSuccess() {
		// Nothing listens on port 9 of the loopback address, so the query fails; the body is an
		// empty array, not null.
		HttpUtil.HttpResult answer = HttpUtil.queryStream("https://127.0.0.1:9/none", new byte[] {1});
		assertFalse(answer.result);
		assertEquals(0, answer.byteArrayBody.length);
	}

	@Test
	public void theWebStoresPayResultReachesTheObserver() throws Exception {
		TeikokuBillingObserver observer = new TeikokuBillingObserver(screen);
		Method create = TeikokuBillingObserver.class.getDeclaredMethod("createBillingMain");
		create.setAccessible(true);
		// createBillingMain is private; calling it fills the billingMainSyronor field that the
		// test reads.
		create.invoke(observer);

		// A payment: its points and items are stored and thanked for.
		((BillingMain_syronor) field(observer, "billingMainSyronor")).pay_result(300, "itemA", "token");
		// A result of 300 adds 300 to both the point total and the monthly points, then toasts the
		// thanks.
		assertEquals(300, new SyronorBilling(screen).getPoint());
		assertEquals(300, SyronorBilling.getMonthlyPoint(screen));
		assertEquals(screen.getString(R.string.kb_purchase_thanks) + "300pt " + screen.getString(R.string.kb_add_point), ShadowToast.getTextOfLatestToast());

		// Nothing new for an item asked for: the store page opens, once; then it is reported as not billed.
		BillingMain_syronor again = (BillingMain_syronor) field(observer, "billingMainSyronor");
		// With item set to itemB, a zero result first opens the store page for itemB and leaves
		// http_flag false.
		setField(again, "item", "itemB");
		again.pay_result(0, "itemA", "");
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertTrue(store.getDataString().contains("item_code=itemB"));
		assertFalse(again.http_flag);
		// A second zero result reports the failure dialog instead and sets http_flag.
		again.pay_result(0, "itemA", "");
		shadowOf(Looper.getMainLooper()).idle();
		boolean reported = false;
		// The report is found as a SyronorDialogFragment whose message argument is the string from
		// the table.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			reported |= fragment instanceof SyronorDialogFragment
					&& _u6e8u6e6u6e4._۟ۦۥ(1830).equals(fragment.getArguments().getString(SyronorDialogFragment.MESSAGE));
		}
		assertTrue(reported);
		assertTrue(again.http_flag);
	}

	@Test
	public void theItemListIsParsedIntoAllItemsAndTheOnesWithPoints() throws Exception {
		final List<String> lists = new ArrayList<String>();
		itemcodeGet get = new itemcodeGet(screen) {
			public void itemList(int count, String[] names, int[] points, int[] flags) {
				lists.add(count + Arrays.toString(names) + Arrays.toString(points) + Arrays.toString(flags));
			}
			public void itemPointList(int count, String[] names, int[] points, int[] flags) {
				lists.add(count + Arrays.toString(names) + Arrays.toString(points) + Arrays.toString(flags));
			}
			public void itemListError(String code) {
				lists.add("error " + code);
			}
		};
		Method parse = itemcodeGet.class.getDeclaredMethod("item_chack", String[].class);
		parse.setAccessible(true);
		// Entries have the form name=points=flag. The first list is sized to all three entries, so
		// the slot for the malformed "broken" entry stays null and 0. Only A, whose flag is 1,
		// reaches the second list, packed at the front.
		parse.invoke(get, (Object) new String[] {"A=100=1", "B=50=0", "broken"});
		assertEquals(List.of("3[A, B, null][100, 50, 0][1, 0, 0]", "1[A, null, null][100, 0, 0][1, 0, 0]"), lists);
		assertFalse(lists.contains("error"));
	}
}
