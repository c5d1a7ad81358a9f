/*
 * Checks the payment state for this app and user on a server, then passes the parsed purchase to
 * item_Get, opens a store page in a browser, or calls notBilling. start_Billing stores the
 * requested item and calls payInfo, which starts an httpres request when a network is connected.
 * Its dataLoad callback parses the reply and passes it to pay_result. biillingError, notBilling
 * and item_Get are empty here, so results reach a caller only through a subclass that overrides
 * them. http_flag carries state across pay_result calls: the browser opens once, and the next
 * unpaid result calls notBilling.
 */
package game.kemco.billing.teikoku;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import game.syronor.billing.common.http.httpres;

import unnamed._u6e8u6e6u6e4;

public class BillingMain_syronor
{
	private Activity act;
	private String pacName;
	private httpres http;
	/**
	 * True lets pay_result open the store browser. It is cleared when the browser opens and set
	 * again on every other outcome.
	 */
	public boolean http_flag;
	private String item;
	private String dlContent;
	private String uid;

	public void biillingError(String name){}

	public void notBilling(){}
	
	public void item_Get(int pt, String[] item, String dlc, String[] ctok){}
	
	/**
	 * defaultDlc is the item value that, with pt 0 and an empty dlc, pay_result treats as nothing
	 * bought.
	 */
	public BillingMain_syronor(Activity activity, String defaultDlc, String uid)
	{
		act=activity;
		http_flag=true;
		dlContent=defaultDlc;
		this.uid=uid;
		pacName = activity.getPackageName();
	}
	
	public void start_Billing(String name)
	{
		item = name;
		payInfo();
	}

	private void syronorBrowser()
	{
		Uri uri=Uri.parse("https://store.vendor.example/app/item/store.php?item_code="+item+"&pname="+pacName+"&u_id="+uid);
		Intent i=new Intent(_u6e8u6e6u6e4._۟ۦۥ(1763),uri);
		act.startActivity(i);
	}

	public void pay_result(int pt, String item, String dlc)
	{
		boolean dlval = false;
		// Example: pt 0, item equal to dlContent and dlc "" gives dlval true, which takes the
		// browser or notBilling path. Any other combination goes to item_Get.
		if(pt == 0 && item.equals(dlContent) && dlc.equals(""))dlval=true;
		if(dlval==false)
		{
			// The limit of 0 drops trailing empty pieces. item_Get receives the split item as
			// item, the raw item string as dlc, and the split dlc as ctok.
			String[] conTok=item.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			String[] itemKey=dlc.split(_u6e8u6e6u6e4._۟ۦۥ(836), 0);
			http_flag=true;
			item_Get(pt, conTok, item, itemKey);
		}
		else
		{
			// If start_Billing was called with an empty name, the browser never opens and
			// notBilling is called.
			if(http_flag==true && !(this.item.equals("")))
			{
				http_flag=false;
				syronorBrowser();
			}
			else
			{
				http_flag=true;
				notBilling();
			}
		}
	}
	
	public void payInfo(){
		// Frees any earlier request before starting a new one, so only one httpres is held at a
		// time.
		if(http!=null){
			http.free_httpres();
			http=null;
		}
		String url = "https://store.vendor.example/app/item/paymentcheck.php?pname="+pacName+"&u_id="+uid;
		
		ConnectivityManager cm = (ConnectivityManager)act.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no connected network, no request is made and the error hook gets a fixed message.
		if(ni!=null && ni.isConnected()){
			http =new httpres(act,url,false){
				public void dataLoad(String data){
					int payPoint;
					String itemCode="";
					String Contok="";
					boolean result=true;
					
					//data = payPoint[:itemCode][:Contok]
					String[] point = data.split(":",0);
					int spLen = point.length;
					// payPoint_re returns -1 for non-numeric text, so a literal "-1" is also
					// handled as a failure.
					payPoint=payPoint_re(point[0]);
					
					if(payPoint!=-1){
						if(spLen>1){
							// The second field counts as the item code if it contains one marker.
							// Otherwise it must contain the token marker, or the whole reply goes
							// to payInfo_error and pay_result is not called.
							if(point[1].indexOf(_u6e8u6e6u6e4._۟ۦۥ(1946))!=-1){
								itemCode=point[1];
								// After an item code, a third field is optional, but if present it
								// must contain the token marker.
								if(spLen>2){
									if(point[2].indexOf(_u6e8u6e6u6e4._۟ۦۥ(1947))==-1){
										payInfo_error(data);
										result=false;
									}else{
										Contok=point[2];
									}
								}
							}
							else{
								if(point[1].indexOf(_u6e8u6e6u6e4._۟ۦۥ(1947))==-1){
									payInfo_error(data);
									result=false;
								}else{
									Contok=point[1];
								}
							}
						}
					}else{
						payInfo_error(data);
						result=false;
					}
					if(result==true){
						pay_result(payPoint, itemCode, Contok);
					}
				}
			};
			http.execute(_u6e8u6e6u6e4._۟ۦۥ(1928));
		}else{
			payInfo_error(_u6e8u6e6u6e4._۟ۦۥ(1877));
		}
	}
	
	public void payInfo_error(String error){
		/*error処理をここに*/
		biillingError(error);
	}
	
	/**
	 * Returns -1 for any text Integer.parseInt rejects, such as "" or "12a".
	 */
	public int payPoint_re(String p){
		int pp;
		try{
			pp = Integer.parseInt(p);
		}catch(NumberFormatException e){
			pp=-1;
		}
		return pp;
	}
	
}
