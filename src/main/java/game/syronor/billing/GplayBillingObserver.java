/*
 * Connects the activity's product list to a BillingV3Main and turns its callbacks into activity
 * updates. initializeBilling reads the application meta-data and then calls createBillingMain,
 * which passes every item code from activity.skuList along with the saved download response.
 * initComplete copies store price, title and description onto matching products, marks the rest
 * unavailable, then shows the list. purchaseComplete reports the result for nowItemCode, which
 * startBilling sets and startRestore and purchaseComplete clear. item_Get saves the server body
 * and adds points and entitled items, and onDestroy disconnects the billing client.
 */
package game.syronor.billing;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.SkuDetails;

import game.syronor.billing.gplay.BillingV3Main;
import game.syronor.billing.gplay.SyronorInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed._u6e8u6e6u6e4;

public class GplayBillingObserver extends BillingObserverBase {
    /**
     * Item code of the purchase in progress; when it is empty, purchaseComplete skips matching and
     * reports success.
     */
    private String nowItemCode = "";
    private BillingV3Main billingMain;

	
    public GplayBillingObserver(SyronorBillingBaseActivity activity){
    	super(activity);
    }
    
	/**
	 * 課金サービス利用の初期化処理を行う
	 */
    @Override
    public void initializeBilling()
    {
    	ApplicationInfo appInfo;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName() , PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appInfo = null;
		}
		appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1782));

		createBillingMain();
	}


	private void createBillingMain()
	{
		ArrayList<String> skus = new ArrayList<>();
		for(SyronorSku sku : activity.skuList)
		{
			skus.add(sku.itemCode);
		}
		
		// The saved download response from the previous handleItemGet is passed in with the item
		// codes, in skuList order.
		billingMain = new BillingV3Main(activity,getDlResponse(),skus)
	    {
	    	@Override
	    	public void initComplete(SyronorInventory inventory, List<SkuDetails> skuDetails)
	    	{
	    		HashSet<SyronorSku> availableSkus = new HashSet<>();
	    		
	    		for(SyronorSku sku : activity.skuList)
	    		{
	    			// Products missing from the inventory are skipped here, so the second pass
	    			// marks them unavailable.
	    			if(!inventory.exists(sku.itemCode))
	    			{
	    				continue;
	    			}
	    			SkuDetails bsku = null;
	    			if(skuDetails!=null)
	    			{
		    			// Linear search; if several details share a code, the last one wins.
		    			for(SkuDetails skud : skuDetails)
		    			{
		    				if(skud.getSku().equals(sku.itemCode))
		    				{
		    					bsku = skud;
		    				}
		    			}
	    			}
	    			if(bsku != null)
	    			{ // 商品情報に価格等がある場合
	    				try {
	    					sku.priceString = bsku.getPrice();
	    					sku.title = bsku.getTitle();
	    					// The non-greedy pattern removes each parenthesised part, so "Gold
	    					// Pack (My Game)" becomes "Gold Pack " with the trailing space kept.
	    					sku.title = sku.title.replaceAll("\\(.+?\\)", "");
	    					sku.itemDetail = bsku.getDescription();
	    					// Added only after all four fields are set; if an exception is thrown
	    					// first, the product stays out of the set and is marked unavailable.
	    					availableSkus.add(sku);
	    				} catch (Exception e) {
	    		    		e.printStackTrace();
	    		    	}
	    			}    		
	    			
    	    	}
	    		
	    		// Second pass: anything not collected above gets isAvailable = false, while kept
	    		// products are not touched, so an earlier false is not reset to true.
	    		for(SyronorSku sku : activity.skuList)
	    		{
	    			if(availableSkus.contains(sku))
	    				continue;
	    			
	    			sku.isAvailable = false;
    			}

	    		// The list is shown only after both passes, so it sees the final prices and
	    		// availability.
	    		activity.runOnUiThread(new Runnable() {
	    			public void run() {
		    			activity.showBillingList();
	                }
	    		});
	    	}
	    	
	    	@Override
	    	public void purchaseComplete(List<String> completeItemCodes)
	    	{
	    		String errMessage = "";
	    	
	    		if(!nowItemCode.equals("")) // アイテムコードなしでのこのメソッド使用は禁止
	    		{
	    			for(String completItemCode :completeItemCodes)
	    			{
	    				// Each entry is colon-separated: the item code, a status compared with the
	    				// string for key 1656, and a point amount. For example, a third field of
	    				// 50 appends pointUnitFront + "50" + pointUnit and the add-point text to
	    				// the thanks message.
	    				String[] split = completItemCode.split(":");
	    				if(split[0].equals(nowItemCode))
	    				{
	    					if(split[1].equals(_u6e8u6e6u6e4._۟ۦۥ(1656))) 
	    		    		{
	    			    		String message = activity.getString(R.string.kb_purchase_thanks);
	    			    		if(split[2] != null && !split[2].equals(_u6e8u6e6u6e4._۟ۦۥ(366))){
	    			    	    	String point = activity.pointUnitFront+split[2] +activity.pointUnit;
	    			    			message +=  point + " " +activity.getString(R.string.kb_add_point);
	    			    		}
	    		    			activity.showToast(message);
	    			    		//ポイント上乗せ処理など行う場合、必要に応じてここにコードを追加
	    		    		}else{
	    		    			// Any other status text becomes the message passed to
	    		    			// handleBillingError.
	    		    			errMessage = split[1];
	    		    		}
	    					// Only the first entry for the current item is handled.
	    					break;
	    				}
	    			}
	    		}
	    		// Cleared before reporting, so a later callback without a new startBilling does
	    		// not match this item again.
	    		nowItemCode = "";
	    		
	    		if(errMessage.equals("")){
		    		activity.onSuccess("");
	    		}else{
	    			activity.handleBillingError(errMessage);
	    		} 
	    	}
	    	
	    	@Override
	    	public void item_Get(int point, String[] itemKeyNames, String body, String[] response)
	    	{
	    		handleItemGet(point,itemKeyNames,body,response);
	    	}

			@Override
			public void biillingError(String errMessage) {
				activity.handleBillingError(errMessage);
			}

			@Override
			public void notBilling() {
				activity.handleBillingError(_u6e8u6e6u6e4._۟ۦۥ(1830));
				
			}	    	
	    };
	}
	

	/**
	 * ユーザーから取得したitemkey配列・ポイントの追加をするメソッド。必要に応じてサーバーへの書き換え要求などここに設定します。
	 * @param point 加算ポイント
	 * @param itemKeyNames 購入済のitemキー配列
	 * @param body サーバーレスポンスのデータ
	 */
	protected void handleItemGet(int point, String[] itemKeyNames, String body, String[] response)
	{
		HashSet<String> items = new HashSet<String>(Arrays.asList(itemKeyNames));

		// Saved so that getDlResponse can hand it to the next BillingV3Main that createBillingMain
		// builds.
		saveDlResponse(body);
		
		SyronorBilling.appendMonthlyPoint(point,activity);
		SyronorBilling.appendPoint(point,activity);
		
		SyronorBilling.appendEntitledItem(itemKeyNames,activity);
	}
	

    public void startBilling(String itemCode)
    {
    	billingMain.start_Billing(itemCode);
		// purchaseComplete matches incoming results against this code.
		nowItemCode = itemCode;
    }

    @Override
    public void startRestore()
    {
    	billingMain.start_Restore();
    	// A restore has no current item, so purchaseComplete reports success without matching.
    	nowItemCode = "";
    }
    /* (非 Javadoc)
	 * @see game.syronor.billing.ISyronorBillingObserver#onActivityResult(int, int, android.content.Intent)
	 */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
    
  
    
	/* (非 Javadoc)
	 * @see game.syronor.billing.ISyronorBillingObserver#onResume()
	 */
    @Override
	public void onResume(){
	
	}
	
	/* (非 Javadoc)
	 * @see game.syronor.billing.ISyronorBillingObserver#onDestroy()
	 */
    @Override
	public void onDestroy(){
		// Null when initializeBilling never reached createBillingMain.
		if(billingMain != null)
		{
			billingMain.googlebillingClientDisconnect();
		}
	}
}
