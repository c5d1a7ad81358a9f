/*
 * Fetches the app's item list from a server by package name and passes it to callbacks that a
 * subclass implements. listGet_start checks for an active network and reports itemListError if
 * there is none. Otherwise it runs an httpres GET, whose dataLoad either reports an error value or
 * splits the body into entries for item_chack. item_chack parses each name=point=flag entry, calls
 * itemList with all entries and then calls itemPointList with only the entries whose flag is
 * positive. Results arrive on the UI thread through httpres.onPostExecute.
 */
package game.syronor.billing.common.http;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed._u6e8u6e6u6e4;

public abstract class itemcodeGet {
	private static final String ITEM_LIST_URL =  "https://android.syronor-mobile.com/app/item/getitemlist.php?";
	private Activity act = null;
	private httpres http = null;
	private String pacname;


	/**
	 *
	 * コンストラクタ
	 *
	 * @param Activity 呼び出し元のActivityをしてします。
	 *
	 */
	public itemcodeGet(Activity act){
		this.act = act;
		this.pacname = act.getPackageName();
	}

	/**
	 *
	 * 単品・複数アイテムの設定を受け取る準備をします。
	 *
	 */
	public void listGet_start(){
		String url = ITEM_LIST_URL + "pname=" + pacname;
		ConnectivityManager manager = (ConnectivityManager) act.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// The device counts as offline when there is no active network or it is not connected, and
		// no request is made in that case.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if(isConnected == false)
			itemListError(_u6e8u6e6u6e4._۟ۦۥ(1877));
		else
		{
			http = new httpres(act,url,false){
				@Override
				public void dataLoad(String str) {
					if(str != null && !str.equals(""))
					{
						String item_erro = _u6e8u6e6u6e4._۟ۦۥ(1884);
						String item_erro2 = "=";
						// Only a body exactly equal to the looked-up error value goes to
						// itemListError; any other non-empty body is parsed as the list.
						if(str.equals(item_erro) && !str.equals(item_erro2)){
							itemListError(str);
						}
						else{
							String[] dlitem = str.split(_u6e8u6e6u6e4._۟ۦۥ(836),0);
							item_chack(dlitem);
						}
					}
					else
					{
						// A null or empty body, which httpres returns on an HTTP 400 or higher or
						// a failed read, is reported with a fixed error value.
						str = _u6e8u6e6u6e4._۟ۦۥ(1880);
						itemListError(str);
					}
				}
			};
			http.execute(_u6e8u6e6u6e4._۟ۦۥ(1928));
		}
	}


	public abstract void itemList(int itemNum , String[] item_name , int[] item_point ,int[] item_flag);
	public abstract void itemPointList(int itemNum,String[] item_name , int[] item_point , int[] item_flag);

	public abstract void itemListError(String code);

	/**
	 * Entries that do not split into exactly three parts are skipped and leave null and 0 at their
	 * index in the full arrays. The point arrays are packed from index 0 in input order.
	 */
	private void item_chack(String[] item_data){
		int datasize = item_data.length;
		String[] pointItemName = new String[datasize];
		int[] pointItemPoint = new int[datasize];
		int[] pointItemFlag = new int[datasize];
		String[] itemName = new String[datasize];
		int[] itemPoint = new int[datasize];
		int[] itemFlag = new int[datasize];
		int pointItemNum = 0;
		for(int i = 0 ; datasize > i ; i++){
			String item_str = item_data[i];
			String[] item = item_str.split("=", 0);
			if(item.length == 3){

				int flag = Integer.parseInt(item[2]);
				// For example, entries "x=10=1" and "y=20=0" give pointItemNum 1 with x at slot 0,
				// while both entries appear in the full arrays.
				if(flag > 0){
					pointItemName[pointItemNum] = item[0];
					pointItemPoint[pointItemNum] = Integer.parseInt(item[1]);
					pointItemFlag[pointItemNum] = Integer.parseInt(item[2]);
					pointItemNum++;
				}
				itemName[i] = item[0];
				itemPoint[i] = Integer.parseInt(item[1]);
				itemFlag[i] = Integer.parseInt(item[2]);

			}
		}
		// itemList gets datasize, skipped slots included; itemPointList gets pointItemNum, though its
		// arrays are still datasize long.
		itemList(datasize, itemName, itemPoint, itemFlag);
		itemPointList(pointItemNum, pointItemName, pointItemPoint, pointItemFlag);
	}
}
