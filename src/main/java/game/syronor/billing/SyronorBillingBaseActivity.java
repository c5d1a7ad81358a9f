/*
 * onCreate builds the item list from the requested codes, wires the buttons and tells
 * SyronorBilling.callback that the screen opened. It then picks the store observer from the market
 * extra, and every purchase, restore and lifecycle event after that goes through this observer.
 * The public methods turn billing outcomes into callback calls and error dialogs. currentItem and
 * finishOnError carry state from the start of a purchase to its error handling.
 */
package game.syronor.billing;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import game.syronor.asct.AsctUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StringTable;

/**
 * The billing screen that SyronorBilling's request methods open: lists the requested catalogue
 * items, buys and restores through the store of the market extra, and reports to
 * SyronorBilling.callback.
 */
public class SyronorBillingBaseActivity extends FragmentActivity implements SyronorDialogFragment.SyronorDialogListener {
	private static final int DIALOG_ERROR = 1;

	public final ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>();
	public String pointUnitFront = "";
	public String pointUnit = "";

	private ISyronorBillingObserver observer;
	private List<String> catalogueCodes;
	private TypedArray catalogueIcons;
	private String currentItem = "";
	private boolean finishOnError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value of -1 leaves the requested orientation unchanged.
		if (SyronorBilling.getOrientation() != -1) {
			setRequestedOrientation(SyronorBilling.getOrientation());
		}
		Intent intent = getIntent();
		// The catalogue is loaded before the list is shown, so showBillingList() at the end of the
		// wiring finds skuList filled.
		loadCatalogue(intent.getStringArrayExtra(StringTable.get(1867)));

		setContentView(R.layout.kb_billing);
		((ListView) findViewById(R.id.kb_billing_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes skuList directly, since the adapter shows that same list in
				// order; rows whose isEnabled is false are not clickable.
				buy(skuList.get(position));
			}
		});
		findViewById(R.id.kb_billing_restore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				observer.startRestore();
			}
		});
		findViewById(R.id.kb_billing_point_restore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SyronorPointRestoreFragment().show(getSupportFragmentManager(), null);
			}
		});
		findViewById(R.id.kb_billing_terms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AsctUtil(SyronorBillingBaseActivity.this).checkAndShowWebview(null);
			}
		});
		findViewById(R.id.kb_billing_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		showBillingList();

		if (SyronorBilling.callback != null) {
			SyronorBilling.callback.onBillingStart();
		}
		// Only MARKET_SYRONOR selects TeikokuBillingObserver; a missing extra or any other value
		// uses GplayBillingObserver.
		int market = intent.getIntExtra(StringTable.get(1865), SyronorBilling.MARKET_GOOGLE_PLAY);
		observer = market == SyronorBilling.MARKET_SYRONOR ? new TeikokuBillingObserver(this) : new GplayBillingObserver(this);
		observer.initializeBilling();
		if (intent.getBooleanExtra(StringTable.get(1869), false)) {
			observer.startRestore();
		}
	}

	/** The catalogue items of the requested codes, in the requested order, and the point units. */
	private void loadCatalogue(String[] requestedCodes) {
		// The point units and catalogue arrays load even for a null request, so row labels have
		// their units and onDestroy always has an icon array to recycle.
		Resources res = getResources();
		pointUnitFront = res.getString(syronor.hitpoint.mono.resources.R.string.kb_point_unit_front);
		pointUnit = res.getString(syronor.hitpoint.mono.resources.R.string.kb_point_unit);
		catalogueCodes = Arrays.asList(res.getStringArray(syronor.hitpoint.mono.resources.R.array.kb_item_code));
		catalogueIcons = res.obtainTypedArray(syronor.hitpoint.mono.resources.R.array.kb_item_icon);
		String[] names = res.getStringArray(syronor.hitpoint.mono.resources.R.array.kb_item_name);
		String[] details = res.getStringArray(syronor.hitpoint.mono.resources.R.array.kb_item_detail);
		int[] points = res.getIntArray(syronor.hitpoint.mono.resources.R.array.kb_item_point);
		if (requestedCodes == null) {
			return;
		}
		// The name, detail and point arrays must line up index for index with kb_item_code.
		// Unknown codes are skipped and a repeated code is added twice; for example, catalogue [a,
		// b, c] and request [c, x, a] give skuList [c, a].
		for (String code : requestedCodes) {
			int i = catalogueCodes.indexOf(code);
			if (i >= 0) {
				skuList.add(new SyronorSku(code, names[i], details[i], points[i]));
			}
		}
	}

	public void showBillingList() {
		((ListView) findViewById(R.id.kb_billing_list)).setAdapter(new ArrayAdapter<SyronorSku>(this, 0, skuList) {
			@Override
			public boolean isEnabled(int position) {
				return getItem(position).isAvailable;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused, so every field below is set each time to overwrite the
				// old item's values.
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.kb_billing_row, parent, false);
				}
				SyronorSku sku = getItem(position);
				((ImageView) row.findViewById(R.id.kb_billing_row_icon))
						.setImageResource(catalogueIcons.getResourceId(catalogueCodes.indexOf(sku.itemCode), 0));
				((TextView) row.findViewById(R.id.kb_billing_row_title)).setText(sku.title);
				((TextView) row.findViewById(R.id.kb_billing_row_detail)).setText(sku.itemDetail);
				// Store price text wins, then a positive numeric price, else nothing. For example,
				// point 300 with no text and price 120 gives pointUnitFront + "300" + pointUnit +
				// " 120".
				String price = sku.priceString != null ? sku.priceString : sku.price > 0 ? String.valueOf(sku.price) : "";
				((TextView) row.findViewById(R.id.kb_billing_row_price)).setText(pointUnitFront + sku.point + pointUnit + " " + price);
				row.setEnabled(sku.isAvailable);
				return row;
			}
		});
	}

	/** With kb_monthly_limit set, the age check (which stores the monthly limit) comes first. */
	private void buy(final SyronorSku sku) {
		if (!getResources().getBoolean(syronor.hitpoint.mono.resources.R.bool.kb_monthly_limit)) {
			startBilling(sku.itemCode);
			return;
		}
		// The age data arrives through a callback, and billing starts only when the age dialog
		// runs the Runnable.
		SyronorAgeCheckFragment.getAgeCheckJson(this, new SyronorAgeCheckFragment.AgeCheckJsonCallback() {
			@Override
			public void callback(SyronorAgeCheckFragment.AgeCheckObject ageCheckObject) {
				SyronorAgeCheckFragment.dialog(SyronorBillingBaseActivity.this, ageCheckObject, new Runnable() {
					public void run() {
						startBilling(sku.itemCode);
					}
				}, null).show(getSupportFragmentManager(), null);
			}
		});
	}

	private void startBilling(String itemCode) {
		// Remembered so handleBillingError() reports the item being bought; before any purchase it
		// keeps its initial value.
		currentItem = itemCode;
		observer.startBilling(itemCode);
	}

	public void showToast(String message) {
		SyronorDialogFragment.showToast(message, this);
	}

	public void onSuccess(String item) {
		if (SyronorBilling.callback != null) {
			SyronorBilling.callback.onBillingSuccess(item);
		}
	}

	public void handleBillingError(String message) {
		showErrorDialog(message, false, currentItem);
	}

	/** Reports item as failed and shows message; with finish set, closing the dialog ends the screen. */
	public void showErrorDialog(String message, boolean finish, String item) {
		if (SyronorBilling.callback != null) {
			SyronorBilling.callback.onBillingFailed(item);
		}
		// Only the latest error's setting counts, so a later call with false stops an earlier
		// pending true from ending the screen.
		finishOnError = finish;
		SyronorDialogFragment.showDialog(SyronorDialogFragment.dialog(DIALOG_ERROR, "", message, false, this), this);
	}

	public void onPositiveButton(int dialogId) {
		// Both buttons act the same, so the one rule lives in onNegativeButton.
		onNegativeButton(dialogId);
	}

	public void onNegativeButton(int dialogId) {
		if (dialogId == DIALOG_ERROR && finishOnError) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		observer.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		observer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The observer shuts down before the icons are recycled and the callback is told; after
		// recycle() no row can be drawn.
		observer.onDestroy();
		catalogueIcons.recycle();
		if (SyronorBilling.callback != null) {
			SyronorBilling.callback.onClose();
		}
		super.onDestroy();
	}
}
