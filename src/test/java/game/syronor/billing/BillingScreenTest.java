/*
 * Robolectric tests of the Google Play billing screen. The game activity calls requestBilling, and
 * the intent it queues opens SyronorBillingBaseActivity; a static callback records every billing
 * event as a string. Purchases are signed with a freshly generated RSA key pair, whose public key
 * is placed in the app's meta-data. The screen's Play client and item list are swapped by
 * reflection, so a purchase can be consumed without a store. The reflection helpers are
 * package-visible and also used by BillingPartsTest.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayerActivity;

import game.syronor.billing.gplay.BillingV3Main;
import game.syronor.billing.gplay.Security;
import game.syronor.billing.gplay.SyronorInventory;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class BillingScreenTest {
	private final List<String> reported = new ArrayList<String>();
	private Activity game;
	private SyronorBillingBaseActivity screen;

	@Before
	public void openScreen() {
		// The callback is static, so @After clears it and a later test does not report into this
		// list.
		SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
			public void onBillingStart() { reported.add("start"); }
			public void onBillingSuccess(String item) { reported.add("success " + item); }
			public void onBillingFailed(String item) { reported.add("failed " + item); }
			public void onClose() { reported.add("close"); }
		});
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The queued intent is taken from the game activity and used to build the screen, so the
		// screen sees the request's extras.
		new SyronorBilling(game, SyronorBilling.MARKET_GOOGLE_PLAY, 13000, false).requestBilling(new String[] {"hitpoint_point_500", "hitpoint_point_100"});
		Intent request = shadowOf(game).getNextStartedActivity();
		screen = Robolectric.buildActivity(SyronorBillingBaseActivity.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void forgetCallback() {
		SyronorBilling.setCallback(null);
	}

	/** A private field of the object's class or of a class above it. */
	static Field declared(Object owner, String name) throws NoSuchFieldException {
		// Walks from the runtime class up through its superclasses and returns the first
		// declaration found, made accessible; it throws only after Object has been searched.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object field(Object owner, String name) throws Exception {
		return declared(owner, name).get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		declared(owner, name).set(owner, value);
	}

	/**
	 * Returns the first SyronorDialogFragment among the screen's fragments.
	 */
	private SyronorDialogFragment shownDialog() {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SyronorDialogFragment) {
				return (SyronorDialogFragment) fragment;
			}
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void requestBillingListsTheRequestedCatalogueItemsAndReportsThatBillingIsUnavailable() {
		ListView list = screen.findViewById(R.id.kb_billing_list);
		// Items are listed in the order they were requested, so hitpoint_point_500 comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("500 points", ((SyronorSku) list.getAdapter().getItem(0)).title);
		assertEquals("hitpoint_point_100", ((SyronorSku) list.getAdapter().getItem(1)).itemCode);
		assertEquals(100, ((SyronorSku) list.getAdapter().getItem(1)).point);

		// No Play Store here: the library's setup answers BILLING_UNAVAILABLE.
		assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1889), shownDialog().getArguments().getString(SyronorDialogFragment.MESSAGE));
		// The failure is reported with an empty item, right after the start.
		assertEquals(List.of("start", "failed "), reported);

		screen.findViewById(R.id.kb_billing_close).performClick();
		assertTrue(screen.isFinishing());
	}

	/** A purchase of hitpoint_point_100 signed with the keys. */
	private static Purchase signedPurchase(KeyPair keys, String token) throws Exception {
		// The signature is SHA1withRSA over the JSON's UTF-8 bytes, encoded as Base64 without line
		// breaks, the same form the verify test feeds Security.verifyPurchase.
		String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"syronor.hitpoint.mono\",\"productId\":\"hitpoint_point_100\","
				+ "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes("UTF-8"));
		return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	/**
	 * Puts the keys' public key in meta-data, gives googleBilling what the publisher's item list
	 * and the store would answer (100 points, consumed), starts buying hitpoint_point_100 and
	 * returns Play's listener.
	 */
	private PurchasesUpdatedListener buyingWith(KeyPair keys) throws Exception {
		// The meta-data key comes from the string table; the screen verifies signatures against
		// the public key it finds there.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName())
				.applicationInfo.metaData.putString(_u6e8u6e6u6e4._۟ۦۥ(1782), Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		Object observer = field(screen, "observer");
		BillingV3Main main = (BillingV3Main) field(observer, "billingMain");
		// The item list gives hitpoint_point_100 100 points, and ConsumingStore answers the
		// consume without a store.
		setField(main.googleBilling, "syronorInventory", new SyronorInventory("hitpoint_point_100=x=100"));
		setField(main.googleBilling, "billingClient", new ConsumingStore());
		((ISyronorBillingObserver) observer).startBilling("hitpoint_point_100");
		// googleBilling is itself Play's purchase listener, so the test calls it directly.
		return (PurchasesUpdatedListener) main.googleBilling;
	}

	private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

	@Test
	public void aSignedPurchaseThroughGooglePlayAddsTheItemsPointsAndThanks() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		buyingWith(keys).onPurchasesUpdated(OK, List.of(signedPurchase(keys, "token-1")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(100, new SyronorBilling(screen).getPoint());
		assertEquals(100, SyronorBilling.getMonthlyPoint(screen));
		assertEquals(screen.getString(R.string.kb_purchase_thanks) + "100pt " + screen.getString(R.string.kb_add_point),
				ShadowToast.getTextOfLatestToast());
		assertTrue(reported.contains("success "));
	}

	@Test
	public void aPurchaseListArrivingWhileAnotherIsHandledJoinsItsRun() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		PurchasesUpdatedListener play = buyingWith(keys);
		// Three signed purchases of 100 points each are expected to add up to 300.
		play.onPurchasesUpdated(OK, List.of(signedPurchase(keys, "token-1"), signedPurchase(keys, "token-2")));
		// The first purchase is consumed; the next step waits on the main looper when this arrives.
		play.onPurchasesUpdated(OK, List.of(signedPurchase(keys, "token-3")));
		// Running the looper lets the queued steps finish both lists in one run, so success is
		// reported once.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(300, new SyronorBilling(screen).getPoint());
		assertEquals(1, Collections.frequency(reported, "success "));
	}

	@Test
	public void verifyPurchaseAcceptsOnlyTheKeysSignature() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("{\"productId\":\"a\"}".getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		assertTrue(Security.verifyPurchase(key, "{\"productId\":\"a\"}", signature));
		// A changed payload, an empty key, an empty signature or a key that does not parse all
		// fail.
		assertFalse(Security.verifyPurchase(key, "{\"productId\":\"b\"}", signature));
		assertFalse(Security.verifyPurchase("", "{\"productId\":\"a\"}", signature));
		assertFalse(Security.verifyPurchase(key, "{\"productId\":\"a\"}", ""));
		assertFalse(Security.verifyPurchase("not a key", "{\"productId\":\"a\"}", signature));
	}

	/** The store's answer to a consume: OK. Nothing else is asked of it here. */
	private static final class ConsumingStore extends BillingClient {
		public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
			// Answers at once, on the calling thread, with OK and the same purchase token.
			listener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), params.getPurchaseToken());
		}
		public int getConnectionState() { return ConnectionState.CONNECTED; }
		public boolean isReady() { return true; }
		/**
		 * Any call the test does not expect throws, so an unplanned use of the store fails the
		 * test.
		 */
		public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
		public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { throw new UnsupportedOperationException(); }
		public Purchase.PurchasesResult queryPurchases(String type) { throw new UnsupportedOperationException(); }
		public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { throw new UnsupportedOperationException(); }
		public void endConnection() {}
		public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { throw new UnsupportedOperationException(); }
		public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }
		public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { throw new UnsupportedOperationException(); }
		public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { throw new UnsupportedOperationException(); }
		public void startConnection(BillingClientStateListener listener) { throw new UnsupportedOperationException(); }
	}
}
