/*
 * Base class for billing observers: it holds the activity and stores and reads back the server
 * response from the download step. It also builds an identifier from three preference stores.
 * Subclasses supply startBilling and initializeBilling, and the remaining hooks are empty defaults
 * to override.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed._u6e8u6e6u6e4;

abstract public class BillingObserverBase implements ISyronorBillingObserver {
	protected SyronorBillingBaseActivity activity; // 使用アクティビティ
	// ログのときのタグ
	protected static String TAG = "SyronorBillingObserver"; 
	
	
	public BillingObserverBase(SyronorBillingBaseActivity activity)
	{
		this.activity = activity;
	}
	

	/**
	 * 識別IDを取得
	 * @param ctx コンテキスト
	 * @return 取得したID
	 */
	protected static String getPurchaseID(Context ctx) {
		// Joins three stored values in a fixed order: the first store, then the second, then the
		// store named after the package. A missing value adds nothing, so if only the first two
		// are set the result is those two joined.
		SharedPreferences firstSettings = ctx.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE);
		String firstId = firstSettings.getString(_u6e8u6e6u6e4._۟ۦۥ(1762), "");
		SharedPreferences secondSettings = ctx.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1825), Context.MODE_PRIVATE);
		String secondId = secondSettings.getString(_u6e8u6e6u6e4._۟ۦۥ(1826), "");
		SharedPreferences settingsPackage = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE); 
		String packageId = settingsPackage.getString(_u6e8u6e6u6e4._۟ۦۥ(1827), "");
		
		return firstId + secondId + packageId;	        		
	}
	
	/**
	 * 課金成功時のハンドリング
	 */
	protected void onSuccess() {
		
	}
	
	
	/**
	 * DL処理のサーバーレスポンスを取得
	 */
	protected String getDlResponse()
	{
		// Reads the same store and key that saveDlResponse writes, so it returns the last body
		// saved there.
		SharedPreferences setting = activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1828), Context.MODE_PRIVATE);
		return setting.getString(_u6e8u6e6u6e4._۟ۦۥ(1829),"");
	}
	
	/**
	 * DL処理のサーバーレスポンスを格納する
	 * @param body サーバーレスポンスのデータ
	 */
	protected void saveDlResponse(String body)
	{
		SharedPreferences setting = activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1828), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1829),body);
		// commit() writes synchronously, so the body is stored before this method returns.
		editor.commit();
	}
	

	abstract public void startBilling(String itemCode);
	
	protected void getSkuItemList()
	{
		
	}
	
	/**
	 * 課金サービス利用の初期化処理を行う
	 */
	public abstract void initializeBilling();
	
	/**
	 * アクティビティのonResume
	 */
	public void onResume(){
	
	}
	
	/**
	 * アクティビティのonDestroy
	 */
	public void onDestroy(){
	
	}

}
