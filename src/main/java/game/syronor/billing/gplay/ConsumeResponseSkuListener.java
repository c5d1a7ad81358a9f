/*
 * Adapts the consume callback the same way: the SKU captured at construction is passed to the
 * subclass together with the library's result and purchase token, one instance per request.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/** Hands the library's consume answer on together with the SKU it was asked for. */
abstract class ConsumeResponseSkuListener implements ConsumeResponseListener {
	private final String skuID;

	ConsumeResponseSkuListener(String skuID) {
		this.skuID = skuID;
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		onConsumeResponse(billingResult, skuID, purchaseToken);
	}

	public abstract void onConsumeResponse(BillingResult billingResult, String skuID, String purchaseToken);
}
