/*
 * Sits between the googleBilling wrapper and the app, turning its callbacks into overridable
 * methods. The constructor copies the SKU list and builds a googleBilling subclass whose callbacks
 * forward to init, Complete, pay_result and Error here. Those in turn call initComplete,
 * purchaseComplete, item_Get and biillingError, which a further subclass fills in. pay_result
 * compares a purchase's item list with dlContent, and then either clears saved state through
 * notBilling or passes split item lists on to item_Get. savePreData holds the check flag and
 * backup string that notBilling, item_Get and the no-argument pay_result work with.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import game.syronor.billing.SyronorBilling;
import game.syronor.billing.common.http.httpres;

import java.util.ArrayList;
import java.util.List;

import unnamed._u6e8u6e6u6e4;

public class BillingV3Main {
	static final String TAG = "BillingV3Main";
	private Activity act;

	private String item = "";
	private String   dlContent = "";
	private List<String> app_itemlist;
	private String pacName;
	private httpres http = null;
	private boolean http_flag;

	public googleBilling googleBilling = null;

	/**
	 *
	 * コンストラクタ
	 *
	 * @param Activity 呼び出し元のActivityをしてします。
	 *
	 * @param String ダウンロードコンテンツ
	 *
	 * @param List アイテムIDのリスト
	 *
	 */
	public BillingV3Main(Activity activity,String dlContent,List<String> skuItemList) {
		act = activity;

		http_flag = true;
		this.dlContent = dlContent;

		//アイテムIDのリスト
		app_itemlist = new ArrayList<String>(skuItemList);

		//パッケージネームを取得
		pacName = act.getPackageName();
		
		//GoogleBillingクラスをインスタンス化
		googleBilling = new googleBilling(activity,app_itemlist){

			@Override
			public void initComplete(SyronorInventory inventory,
									List<SkuDetails> skuDetailsList) {
				BillingV3Main.this.init(inventory,skuDetailsList);

			}

			@Override
			public void purchaseComplete(List<String> purchaselist) {
				BillingV3Main.this.Complete(purchaselist);
			}

			@Override
			public void item_Get(int gplayflag, String dlitem, String item_id) {
				BillingV3Main.this.pay_result(gplayflag,dlitem,item_id);
			}

			// The purchase list is not read. Clearing dlContent makes the next dlItemCheck against
			// it return false unless the new item list is empty.
			@Override
			public void getGplayUserUnlockItem(List<Purchase> purchaseList) {
						//購入済みアイテムのトークンをクリア
				SyronorBilling.clearEntitledItem(BillingV3Main.this.act.getApplicationContext());
					//ダウンロードコンテンツをクリア
				BillingV3Main.this.dlContent = "";
			}

			@Override
			public void biillingError(String error) {
				// The "err_code=" prefix goes only to the log; the raw code is what is forwarded.
				String err = "err_code=" + error;
				Log.d(_u6e8u6e6u6e4._۟ۦۥ(1929), err);
				BillingV3Main.this.Error(error);
			}
		};

	}


	public void biillingError(String error){
		return;
	}

	//取引完了
	public void Complete(List<String> purchaselist) {
		purchaseComplete(purchaselist);
	}
	public void purchaseComplete(List<String> purchaselist){return;}

	//請求開始エラー
	public void Error(String error) {
		biillingError(error);
	}

	public String getGplayItemList(String[] skuList) {
		return googleBilling.getGplayItemList(skuList);
	}

	// 購入処理を呼び出します。
	public void start_Billing(String item) {
		// Records the last requested item before the purchase flow starts.
		this.item = item;
		googleBilling.billingRequest(item);
	}




	// 保存データのフラグをクリアします。
	public void notBilling() {
		savePreData savedata = new savePreData(act,pacName);
		savedata.savChackFlag(false);
		savedata.savBackClear();
		return;
	}

	public void not(){
		notBilling();
		return;
	}

	/**
	 *
	 * 課金の初期化完了時に呼び出されます。
	 *
	 */
	public void init(SyronorInventory inventory,List<SkuDetails> skuDetailsList){
		initComplete(inventory,skuDetailsList);
	}

	/**
	 *
	 * 課金の初期化完了時に呼び出されます。
	 *
	 */
	public void initComplete(SyronorInventory inventory,List<SkuDetails> skuDetailsList){return;}

	/**
	 *
	 * 課金処理の結果を受け取ります。
	 *
	 */
	public void pay_result(int purchase_state,String dlitem,String devpayload){
		// Saved state is only cleared when the state is 0, every item in dlitem already appears in
		// dlContent and no payload is given. In every other case dlContent is replaced and both
		// strings are split into arrays for item_Get.
		if (purchase_state == 0 && dlItemCheck(this.dlContent, dlitem) && devpayload.equals("")) {
			notBilling();
		} else {
			this.dlContent = dlitem;
			String[] dlitems = dlitem.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			String[] devpayloads = devpayload.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			http_flag = true;
			item_Get(purchase_state,dlitems,dlitem,devpayloads);
		}
	}

	/**
	 *
	 * 通信でアイテムを取得が成功した場合に呼び出されます。
	 *
	 */
	public void get(int purchase_state,String[] devpayloads,String dlitem,String[] items){
		item_Get(purchase_state,devpayloads,dlitem,items);
	}

	/**
	 *
	 * 通信でアイテムを取得が成功した場合に呼び出されます。
	 *
	 */
	public void item_Get(int purchase_state,String[] items,String dlitem,String[] devpayloads){
		savePreData savedata = new savePreData(act,pacName);
		savedata.savChackFlag(false);
		savedata.savBackClear();
		return;
	}
	

	//------------------------------------
	//strからintに変換
	public int payPoint_re(String point){
		// For example, "12" gives 12 and "abc" gives -1, so -1 cannot be told apart from a real
		// "-1".
		int pay_point = 0;
		try{
			pay_point = Integer.parseInt(point);
		}
		catch(NumberFormatException e){
			pay_point = -1;
		}
		return pay_point;
	}
	//-----------------------------
	//アイテム情報取得エラー
	public void payInfo_error(String error){
		http_flag = true;
		biillingError(error);
	}

	//アイテム情報取得
	public void payInfo(){
		return;
	}

	public void start_Restore(){
		googleBilling.restoreRequest();
	}

	//payload確認
	public boolean dlItemCheck(String backitem,String newitem){
		boolean checkflag = true;
		if(newitem.equals("") || newitem == null){
			return checkflag;
		}else if(backitem.equals("") || backitem == null){
			return checkflag = false;
		}else{
			checkflag = true;
			String[] back_item = backitem.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			String[] new_item = newitem.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			for(String nitem : new_item){
				if(!nitem.equals("")){
					for(String bitem : back_item){
						if(!bitem.equals("")){
							if(nitem.equals(bitem)){
								checkflag = true;
								break;
							}
							checkflag = false;
						}
					}
					if(!checkflag)
						break;
				}
			}
		}
		return checkflag;
	}

	/**
	 * Rebuilds a pay_result call from the saved backup. Entries containing "=" add the integer
	 * after it to flag, counting 0 if it is not a number. Other entries are joined back into
	 * dlitem with the same separator. For example, entries a, x=2, b, y=3 give a flag of 5 and
	 * dlitem a and b, so saved state is cleared only when the counts sum to 0.
	 */
	public void pay_result(){
		savePreData savedata = new savePreData(act,pacName);
		String backdata = savedata.resBackup();
		String[] devpayloads = backdata.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
		String dlitem = "";
		int flag = 0;
		for(String item : devpayloads){
			if(item.indexOf("=") != -1){
				String[] num = item.split("=", 0);
				int nu = 0;
				try{
					nu = Integer.parseInt(num[1]);
				}
				catch(NumberFormatException e){
					nu = 0;
				}
				flag = flag + nu;
			}else if(dlitem.equals("")){
				dlitem = dlitem + item;
			}else{
				dlitem = dlitem + _u6e8u6e6u6e4._۟ۦۥ(836) + item;
			}
		}
		String devpayload = "";
		pay_result(flag,dlitem,devpayload);
	}

	public void googlebillingClientDisconnect(){
		// googleBilling is a public field, so it is checked before the billing connection is
		// ended.
		if(googleBilling != null)
		{
			googleBilling.billingClientEndConnection();
		}
	}

}
