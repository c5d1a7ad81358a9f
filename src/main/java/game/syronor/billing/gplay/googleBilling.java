/*
 * Sets up in-app billing in three steps: connect to the billing service, load SKU details for the
 * item ids given to the constructor, then fetch an item list from a server into a
 * SyronorInventory. Success goes to initComplete and failure to biillingError. Purchases from the
 * purchase flow or from restoreRequest go into a queue that is handled one purchase at a time.
 * Each purchase is checked against the inventory and its signature, then consumed, acknowledged or
 * reported as an error. handlePurchaseCallback records a result line and posts the next step to
 * the main thread, and purchaseComplete receives all lines once the queue is empty. handlePurchase
 * reads syronorInventory, so it relies on the server list having loaded first.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import game.syronor.billing.common.http.GetUrlconnect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import unnamed._u6e8u6e6u6e4;

/**
 * Registered as the purchases listener in the constructor, so results of launchBillingFlow arrive
 * in onPurchasesUpdated.
 */
class googleBilling implements PurchasesUpdatedListener{

    private static final String TAG = "googleBilling";

    /**
     * Base address ending in a query separator; the constructor appends "pname=" and the package
     * name, so package "a.b" is requested with "pname=a.b".
     */
    private static final String ITEMS_URL       = "https://android.publisher.example/app/item/getitemlist.php?";

    /**
     * Bound to the main looper; handlePurchaseCallback posts each next queue step here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in the constructor and set to null by billingClientEndConnection. billingRequest,
     * handlePurchase and restoreRequest dereference it, so they must not run after the connection
     * is ended.
     */
    private BillingClient billingClient;

    /**
     * Built from the server reply in the constructor. handlePurchase and handlePurchaseCallback
     * look up SKU ids and point counts in it.
     */
    private SyronorInventory syronorInventory;
    /**
     * Null until the SKU query returns OK. getSkuDetails and getGplayItemList treat null as
     * "nothing loaded".
     */
    private List<SkuDetails> mySkuDetailsList;

    /**
     * The queue of the running chain, null while none runs. A purchase list arriving mid-run is
     * added to it, so one chain handles both lists and reports them together.
     */
    private Queue<Purchase> purchaseQueue;

    /**
     * Result lines of the form "sku:message:points" for the current chain. Set to null when a
     * chain starts and created on the first result.
     */
    private List<String> purchaseErrMessage;
    /**
     * Copy of the constructor's ids, so later changes to the caller's list do not alter the SKU
     * query.
     */
    private List<String> itemList;
    private Activity activity;
    /**
     * Copy of the restored purchases that restoreRequest hands to handlePurchaseList.
     */
    private List<Purchase> userPurchaselist;
    /** debug logdata */
    private void debugLog(String message) {
        // Logs at debug level under the tag returned by _u6e8u6e6u6e4._۟ۦۥ(1938); the TAG constant
        // is not used here.
        Log.d(_u6e8u6e6u6e4._۟ۦۥ(1938), message);
    }

    /** 初期化 */
    public googleBilling(Activity activity, List<String> items) {
        debugLog(_u6e8u6e6u6e4._۟ۦۥ(1937));
        this.activity = activity;
        itemList = new ArrayList<>(items);
        // Pending purchases are enabled, which is why handlePurchase has a PENDING branch.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        // Connection setup is asynchronous, so every later init step runs inside
        // onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Any non-OK setup code goes through ErrorChenk to biillingError, and initComplete
                // is then never called.
                if (responseCode == BillingResponseCode.OK) {
                    // The billing client is ready. Query the SKU details here.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // The product type string here is the same value restoreRequest passes to
                    // queryPurchasesAsync.
                    params.setSkusList(itemList).setType(_u6e8u6e6u6e4._۟ۦۥ(1584));
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode == BillingResponseCode.OK ) {
                                        // Stored before the server request so that initComplete
                                        // can receive it and getSkuDetails works afterwards.
                                        mySkuDetailsList = skuDetailsList;
                                        //ログ出力
                                        skuDetailsListLog(mySkuDetailsList);

                                        //サーバからitemlistを取得
                                        String pname = activity.getPackageName();
                                        String redirect_url = ITEMS_URL + "pname=" + pname;
                                        // The overridden dataLoad receives the reply text of the
                                        // request started by start().
                                        new GetUrlconnect(activity,redirect_url, false){
                                            @Override
                                            public void dataLoad(String returnStr) {

                                                debugLog("resStr=" + returnStr);

                                                // The inventory is parsed from the reply; an empty
                                                // inventory counts as a failed load.
                                                syronorInventory = new SyronorInventory(returnStr);
                                                if(!syronorInventory.isEmpty()){
                                                    initComplete(syronorInventory,mySkuDetailsList);
                                                }else{
                                                    // If the reply contains the text from
                                                    // _u6e8u6e6u6e4._۟ۦۥ(1884), the whole reply is
                                                    // passed on as the error; otherwise the code is
                                                    // "ACCESSERROR".
                                                    String billingErrCode =  (returnStr.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1884)) == -1 ) ? "ACCESSERROR" : returnStr;
                                                    biillingError(billingErrCode);
                                                }

                                            }
                                        }.start();	//マルチスレッドで実行
                                    } else {
                                        ErrorChenk(responseCode);
                                    }
                                }
                            });
                } else {
                    ErrorChenk(responseCode);
                }
            }
        });
    }

    /**
     * Empty hook called once, after both the SKU query and the server list succeed.
     */
    public void initComplete(SyronorInventory inventory, List<SkuDetails> mySkuDetailsList){

    }

    /**
     * Empty hook for every failure path. It can receive ResponseCodeCheck output (possibly null),
     * "ACCESSERROR", the raw server reply or the restore message.
     */
    public void biillingError(String strCode){



    }

    private void skuDetailsListLog(List<SkuDetails> skuDetailsList){

        // Builds one "Sku=x Price=y" line per entry, or "No Sku" when the list is null, and logs
        // it in one call.
        StringBuffer skuDetailsLog = new StringBuffer("");
        if(skuDetailsList != null){
            for(SkuDetails detail : skuDetailsList){
                skuDetailsLog.append( "Sku="+ detail.getSku() + " Price=" + detail.getPrice() + "\n");
            }
        }else{
            skuDetailsLog.append("No Sku");
        }
        debugLog("querySkuDetailsAsync complete! : mySkuDetailsList=" + skuDetailsLog.toString());
    }


    /** Verifies that the purchase was signed correctly for this developer's public key. */
    private boolean verifyValidSignature(String signedData, String signature) {
        // meta-dataに設定したPublic Keyを取得
        PackageManager pm = activity.getPackageManager();
        // The public key is read from the app's manifest meta-data under the key from
        // _u6e8u6e6u6e4._۟ۦۥ(1782). If the package lookup fails, an empty key is passed to
        // Security.verifyPurchase.
        String base64Key;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            base64Key = ai.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1782));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            base64Key = "";
        }
        // Verify purchase with the provided key
        return Security.verifyPurchase(base64Key, signedData, signature);
    }

    /** エラーチェック */
    public void ErrorChenk(int code) {
        // Maps the response code to a message and forwards it to biillingError.
        String err_str = ResponseCodeCheck(code);
        biillingError(err_str);
    }

    /** エラーコードチェック */
    public String ResponseCodeCheck(int code) {
        // This default is kept for DEVELOPER_ERROR and ERROR, which break without assigning. OK
        // maps to the same text handlePurchase uses for an already acknowledged purchase.
        String errMessage = _u6e8u6e6u6e4._۟ۦۥ(1895);

        switch (code) {
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1885);
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1887);
                break;
            case BillingResponseCode.OK:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1656);
                break;
            case BillingResponseCode.USER_CANCELED:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1908);
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1889);
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1891);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1901);
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                errMessage = _u6e8u6e6u6e4._۟ۦۥ(1903);
                break;
            // Codes not listed return null, so callers such as biillingError and
            // handlePurchaseCallback can receive null.
            default:
                errMessage = null;
                break;
        }

        return errMessage;
    }

    /**
     * If the SKU id is unknown or details have not loaded, no flow starts and nothing is reported.
     */
    public void billingRequest(String strCode){
        //skuIDの注文処理へ
        SkuDetails skuDetails = getSkuDetails(strCode);	//skuからskuDetailを取得する
        if(skuDetails != null){
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The purchase outcome comes back asynchronously through onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * Empty grant hook. Consumables call it with their point count and empty strings;
     * non-consumables call it with 0 and the SKU id.
     */
    public void item_Get(int point,String strCode,String orderId){

    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void billingClientEndConnection(){
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Ids without loaded details are skipped, and only the prefix is returned if none are loaded.
     * For example, ids ["a","b"] with only "a" known give "GET_ITEM_LIST:a=<price>" followed by
     * the separator from _u6e8u6e6u6e4._۟ۦۥ(836).
     */
    public String getGplayItemList(String[] saveItems){
        StringBuffer itemLog = new StringBuffer("");

        itemLog.append("GET_ITEM_LIST:");

        if(this.mySkuDetailsList != null){
            for(int i=0;i < saveItems.length;i++){
                SkuDetails skuDetail = getSkuDetails(saveItems[i]);
                if(skuDetail != null){
                    itemLog.append(skuDetail.getSku()+ "=" + skuDetail.getPrice() + _u6e8u6e6u6e4._۟ۦۥ(836));
                }
            }
        }
        return itemLog.toString();
    }

    /**
     * Linear scan without a break, so if two entries share an id the last one wins. Returns null
     * when the id is absent or the details are not loaded.
     */
    public SkuDetails getSkuDetails(String strCode){
        SkuDetails rtnDetails = null;
        if(mySkuDetailsList != null){
            for(SkuDetails detail : mySkuDetailsList){		//インベントリをループ
                if(detail.getSku().equals(strCode)){			//対象のSKUが存在する
                    rtnDetails = detail;					//SKUDetailを保持
                }
            }
        }
        return rtnDetails;
    }

    /**
     * An ArrayDeque polls in insertion order, so purchases are handled in list order.
     */
    private Queue<Purchase> getQueuePurchaseList(List<Purchase> purchaseList){
        Queue<Purchase> purchaseQueue = new ArrayDeque<>();

        for(Purchase pl : purchaseList){
            purchaseQueue.add(pl);
        }
        return purchaseQueue;
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        debugLog(_u6e8u6e6u6e4._۟ۦۥ(1945));
        int responseCode = billingResult.getResponseCode();
        // An OK code with a null list falls to the last branch and is reported like any other
        // error; the cancel branch does the same thing.
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            handlePurchaseList(purchases);	//複数購入ループ処理
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            ErrorChenk(responseCode);	//エラーメッセージ処理
        } else {
            // Handle any other error codes.
            ErrorChenk(responseCode);	//エラーメッセージ処理
        }
    }

    /**
     * Empty hook that receives one chain's result lines. It receives null if the chain had no
     * purchases.
     */
    public void purchaseComplete(List<String> purchaseErrMessage) {

    }

    public void handlePurchaseList(List<Purchase> purchases){
        if(purchaseQueue != null){	// a chain is running: it takes these purchases too
            purchaseQueue.addAll(purchases);
            return;
        }
        // Clearing the error list here means each chain reports only its own results.
        purchaseQueue = getQueuePurchaseList(purchases);	//キュー型で購入リストをもらう
        purchaseErrMessage = null;	//エラーメッセージをヌルクリア
        // Only the first step starts here; each later step is posted by handlePurchaseCallback.
        handlePurchaseQueueCheck(purchaseQueue);
    }

    /**
     * Takes one purchase per call. On an empty queue the chain ends: purchaseQueue is cleared
     * before purchaseComplete runs, so a list arriving from that point on starts a new chain
     * instead of joining the finished one.
     */
    public void handlePurchaseQueueCheck(Queue<Purchase> queue) {
        Purchase purchase = queue.poll();	//キューから購入を1件取り出す

        /*キュー型購入リストのループ処理*/
        if(purchase != null) {
            handlePurchase(purchase);
        }else{
                purchaseQueue = null;	// the chain ends here
                purchaseComplete(purchaseErrMessage);
        }
    }

    /**
     * Every branch calls handlePurchaseCallback exactly once, directly or from an async listener.
     * A new branch must do the same, or the chain stops with purchaseQueue still set and every
     * later list only queues.
     */
    public void handlePurchase(Purchase purchase) {

        String itemJson = purchase.getOriginalJson();

        // Only the first SKU of a purchase is looked up, here and in every call below.
        if(syronorInventory.exists(purchase.getSkus().get(0))) {
            debugLog(purchase.getSkus().get(0));
            // Verify signature
            if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                int purchaseState = purchase.getPurchaseState();

                debugLog("purchase.itemid=" + purchase.getSkus().get(0) + ":" + "Token=" + purchase.getPurchaseToken());

                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // A positive point count means consume, zero means acknowledge, and a negative
                    // count is reported with the text from _u6e8u6e6u6e4._۟ۦۥ(1941).
                    if(syronorInventory.getConsumablePoint(purchase.getSkus().get(0)) > 0 ){  // 消費型アイテムの処理
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        debugLog(_u6e8u6e6u6e4._۟ۦۥ(1939));
                        // The listener is built with the SKU id, which its callback receives as
                        // skuID.
                        billingClient.consumeAsync(consumeParams,
                                new ConsumeResponseSkuListener(purchase.getSkus().get(0)) {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String skuID, String purchaseToken) {
                                        debugLog("onConsumeResponse:" + skuID + ":token=" + purchaseToken);
                                        int responseCode = billingResult.getResponseCode();
                                        if (responseCode == BillingResponseCode.OK ) {
                                            // Points are granted only on OK, but the chain
                                            // continues on any code, with the mapped message as
                                            // the result.
                                            item_Get(syronorInventory.getConsumablePoint(skuID),"","");
                                        }
                                        String myError = ResponseCodeCheck(responseCode);
                                        handlePurchaseCallback(skuID,myError);
                                    }
                                });
                    }else if( syronorInventory.getConsumablePoint(purchase.getSkus().get(0)) == 0){
                        debugLog(_u6e8u6e6u6e4._۟ۦۥ(1940));
                        // 非消費型アイテムのアカウント承認処理
                        if (!purchase.isAcknowledged()) {
                            // 承認されていない場合は承認処理をする
                            debugLog("購入が非承認");

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Acknowledgement is asynchronous, and the grant and result happen in
                            // its callback.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseSkuIDListener(purchase.getSkus().get(0)) {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult, String skuID) {

                                            debugLog("onAcknowledgePurchaseResponse:" + skuID);
                                            int responseCode = billingResult.getResponseCode();
                                            if (responseCode == BillingResponseCode.OK ) {
                                                item_Get(0,skuID,"");
                                            }

                                            handlePurchaseCallback(skuID, ResponseCodeCheck(responseCode));
                                        }
                                    });
                        } else {
                            //承認済みなので承認処理は不要
                            item_Get(0, purchase.getSkus().get(0), "");
                            // Already acknowledged purchases are granted again and reported with
                            // the same text ResponseCodeCheck gives for OK.
                            handlePurchaseCallback( purchase.getSkus().get(0) , _u6e8u6e6u6e4._۟ۦۥ(1656));
                        }

                    }else{
                        handlePurchaseCallback( purchase.getSkus().get(0) , _u6e8u6e6u6e4._۟ۦۥ(1941));

                    }
                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                    // Pending purchases are neither consumed, acknowledged nor granted; only the
                    // result line is recorded.
                    String Err = _u6e8u6e6u6e4._۟ۦۥ(1256);
                    debugLog(Err);
                    handlePurchaseCallback( purchase.getSkus().get(0) , Err);
                } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    String Err = _u6e8u6e6u6e4._۟ۦۥ(1942);
                    debugLog(Err);
                    handlePurchaseCallback( purchase.getSkus().get(0) , Err);

                }
            } else {
                debugLog(_u6e8u6e6u6e4._۟ۦۥ(1943));
                // A failed signature check is reported with the same text the constructor looks
                // for in the server reply.
                handlePurchaseCallback(purchase.getSkus().get(0) , _u6e8u6e6u6e4._۟ۦۥ(1884));
            }
        }else{
            debugLog("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // A SKU missing from the server inventory is reported without being consumed or
            // acknowledged.
            handlePurchaseCallback( purchase.getSkus().get(0) , _u6e8u6e6u6e4._۟ۦۥ(1944));
        }


    }

    // リスナからのコールバック
    public void handlePurchaseCallback(String strCode, String errMessage) {

        // Created lazily because handlePurchaseList resets the list to null for each chain.
        if(purchaseErrMessage == null){
            purchaseErrMessage = new ArrayList<>();
        }
        // The point count is looked up even for failures. For example, sku "gem", message "M" and
        // 100 points give "gem:M:100".
        purchaseErrMessage.add(strCode + ":" + errMessage + ":" + syronorInventory.getConsumablePoint(strCode));
        // The zero delay makes the next poll run as a fresh main-thread message after the current
        // callback returns, not nested inside it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePurchaseQueueCheck(purchaseQueue);
            }
        }, 0);


    }

    /** Restore request User unlock item */
    public void restoreRequest() {
        // Delegates with an empty saveDlItem, which is only logged.
        restoreRequest("");
    }

    /** Restore request User unlock item */
    public void restoreRequest(final String saveDlItem) {
        debugLog("restoreRequest call:saveDlItem=" + saveDlItem);

        // Owned purchases go through the same chain as new ones, so consumables get consumed and
        // unacknowledged items get acknowledged.
        billingClient.queryPurchasesAsync(_u6e8u6e6u6e4._۟ۦۥ(1584),
        new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    List<Purchase> purchaselist = new ArrayList<>(purchases);
                    if(!purchaselist.isEmpty()){

                        // The list is checked again after this call, so an override can remove
                        // entries in place. If it empties the list, the no-purchase message is
                        // reported.
                        getGplayUserUnlockItem(purchaselist);

                        if(!purchaselist.isEmpty()){
                            userPurchaselist = new ArrayList<>(purchaselist);
                            handlePurchaseList(userPurchaselist);
                        } else{
                            String message_body = _u6e8u6e6u6e4._۟ۦۥ(1830);
                            biillingError(message_body);
                        }
                    }else{
                        String message_body = _u6e8u6e6u6e4._۟ۦۥ(1830);
                        biillingError(message_body);
                    }
                } else{
                    ErrorChenk(responseCode);	//エラーメッセージ処理
                }
            }
        });
    }

    /**
     * Empty hook that receives the mutable restored list before it is handled.
     */
    public void getGplayUserUnlockItem(List<Purchase> purchaseList){

    }
}
