/*
 * The billing screen calls initializeBilling once in onCreate, then forwards buy and restore taps
 * and its lifecycle events.
 */
package game.syronor.billing;

import android.content.Intent;

/** One store's purchase flow, driven by SyronorBillingBaseActivity. */
public interface ISyronorBillingObserver {
	void initializeBilling();

	void startBilling(String itemCode);

	void startRestore();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onResume();

	void onDestroy();
}
