/*
 * Adapts the billing library's acknowledge callback, which carries only a result, by capturing the
 * SKU at construction and passing both to the subclass; one instance serves one acknowledge
 * request.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/** Hands the library's acknowledge answer on together with the SKU it was asked for. */
abstract class AcknowledgePurchaseResponseSkuIDListener implements AcknowledgePurchaseResponseListener {
	private final String skuID;

	AcknowledgePurchaseResponseSkuIDListener(String skuID) {
		this.skuID = skuID;
	}

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		onAcknowledgePurchaseResponse(billingResult, skuID);
	}

	public abstract void onAcknowledgePurchaseResponse(BillingResult billingResult, String skuID);
}
