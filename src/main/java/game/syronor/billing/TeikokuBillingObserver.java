package game.syronor.billing;

import android.content.Intent;

import game.syronor.billing.common.http.itemcodeGet;
import game.kemco.billing.teikoku.BillingMain_syronor;

import java.util.Arrays;
import java.util.HashSet;

import unnamed._u6e8u6e6u6e4;

/**
 * Forwards purchase events from BillingMain_syronor to the activity and stores the purchased points
 * and items.
 */
public class TeikokuBillingObserver extends BillingObserverBase {

	// テイコクデータ
	private BillingMain_syronor billingMainSyronor;

	public TeikokuBillingObserver(SyronorBillingBaseActivity activity) {
		super(activity);
	}

	private void createBillingMain() {
		// Each override runs the activity-side handling before the base behaviour.
		billingMainSyronor = new BillingMain_syronor(activity, getDlResponse(), getPurchaseID(activity)) {
			@Override
			public void biillingError(String error) {
				TeikokuBillingObserver.this.activity.handleBillingError(error);
				super.biillingError(error);
			}

			@Override
			public void item_Get(int priceGet, String[] itemGetID, String itemName, String[] entitledItemCodes) {
				// handleItemGet replaces billingMainSyronor, so super runs on the instance that
				// raised the event, not on the new one.
				TeikokuBillingObserver.this.handleItemGet(priceGet, itemGetID, itemName, entitledItemCodes);
				super.item_Get(priceGet, itemGetID, itemName, entitledItemCodes);
			}

			@Override
			public void notBilling() {
				TeikokuBillingObserver.this.activity.handleBillingError(_u6e8u6e6u6e4._۟ۦۥ(1830));
				super.notBilling();
			}
		};
	}

	private String[] getItemList_syronor() {
		final itemcodeGet itemCode = new itemcodeGet(activity) {
			private final HashSet<SyronorSku> availItem = new HashSet<SyronorSku>();

			@Override
			public void itemList(int count, String[] base64, int[] price, int[] point) {
				// For each returned code the first matching SyronorSku gets its price and point.
				// Unmatched codes are ignored. The arrays must hold at least count entries.
				for(int i = 0; i < count; i++) {
					for(final SyronorSku item : TeikokuBillingObserver.this.activity.skuList) {
						if(item.itemCode.equals(base64[i])) {
							item.price = price[i];
							item.point = point[i];
							availItem.add(item);
							break;
						}
					}
				}
			}

			@Override
			public void itemListError(String error) {
				TeikokuBillingObserver.this.activity.showErrorDialog(TeikokuBillingObserver.this.activity.getString(R.string.kbt_error_failed_itemdata), true, "");
			}

			@Override
			public void itemPointList(int count, String base64[], int price[], int point[]) {
				// 表示を担当しているKemcoSkuにアイテム情報を入れる
				for(final SyronorSku item : TeikokuBillingObserver.this.activity.skuList) {
					for(int i = 0; i < count; i++) {
						if(item.itemCode.equals(base64[i])) {
							item.price = price[i];
							item.point = point[i];
							availItem.add(item);
							break;
						}
					}
				}
				// 取得できなかったアイテムは購入不可にする
				for(SyronorSku item : TeikokuBillingObserver.this.activity.skuList) {
					if(!availItem.contains(item)) {
						item.isAvailable = false;
					}
				}
				TeikokuBillingObserver.this.activity.showBillingList();
			}
		};
		// Results arrive later through the callbacks above.
		itemCode.listGet_start();
		return null;
	}

	/**
	 * The response is saved and the billing object recreated before points and items are stored,
	 * and onSuccess comes last.
	 */
	protected void handleItemGet(int priceGet, String[] itemGetID, String itemName, String[] entitledItemCodes) {
		// TOASTで購入確認を表示
		String message = activity.getString(R.string.kb_purchase_thanks);
		// For priceGet 300 this is pointUnitFront, "300", then pointUnit. When priceGet is 0, only
		// the thanks text is shown.
		String point = activity.pointUnitFront + priceGet + activity.pointUnit;
		if(priceGet > 0 ) {
			message += point + " " + activity.getString(R.string.kb_add_point);
		}
		activity.showToast(message);
		new HashSet<String>(Arrays.asList(itemGetID));
		// レスポンスを保存
		saveDlResponse(itemName);
		// 課金処理を再生成
		createBillingMain();
		SyronorBilling.appendPoint(priceGet, activity);
		// The same amount is added to both the total and the monthly point count.
		SyronorBilling.appendMonthlyPoint(priceGet, activity);
		// 今回購入したアイテムを保存
		SyronorBilling.appendEntitledItem(itemGetID, activity);
		activity.onSuccess("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		// initializeBilling must run first, because billingMainSyronor is null before then. payInfo
		// is called only while http_flag is false.
		if(!billingMainSyronor.http_flag) {
			billingMainSyronor.payInfo();
		}
	}

	@Override
	public void initializeBilling() {
		createBillingMain();
		getItemList_syronor();
	}

	@Override
	public void startBilling(String code) {
		billingMainSyronor.start_Billing(code);
	}

	@Override
	public void startRestore() {
		// Restore uses the purchase entry point with an empty code.
		billingMainSyronor.start_Billing("");
	}
}
