/*
 * Keeps a EULA text and its version up to date in SharedPreferences, first from bundled assets,
 * then from a server. The constructor reads the stored version and loads the first asset that
 * opens. The first line of that asset, minus its first 8 characters, is the asset version, and the
 * remaining lines are the text. Stored data is overwritten when the stored version is missing,
 * lower or not numeric. A background request then replaces text and version when the server's
 * first line contains "eulaver=". Every write sets an update flag, which EulaUpCheck reads and
 * EulaUpCheckOK or EulaUpCheckOKdelete clear or set.
 */
package game.kemco.eula;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import game.kemco.utility.simpleAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import unnamed._u6e8u6e6u6e4;

public class syronorEulaClass {
	private static final String KEY="SYRONOR_EULA";
	private static final String EULA="EULA_STRING";
	private static final String VER="EULA_VER";
	private static final String CHECK="EULA_VERUP_FLAG";
	private SharedPreferences save;
	private String pacname="";
	/**
	 * Starts as the stored version and is replaced by the asset version when that one wins. It is
	 * then sent in the server query.
	 */
	private String ver="";	//最新EULA、或いはアプリEULAver
	private Activity activity;
	private static final String EULA_CHACK="https://eula.publisher.example/eula/get_eula.php?";
	public syronorEulaClass(Activity ac){
		activity=ac;
		save=ac.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
		ver=save.getString(_u6e8u6e6u6e4._۟ۦۥ(1952), _u6e8u6e6u6e4._۟ۦۥ(366));	//最新EULA、或いはアプリEULAver
		
		//assetsデータ読み込み
		
		String newEulaVer=_u6e8u6e6u6e4._۟ۦۥ(366);
		StringBuffer readbuff = new StringBuffer();
		// is stays null if the first asset fails to open, which triggers the fallback to the
		// second asset.
		InputStream is = null;
		try{
			is = ac.getAssets().open(_u6e8u6e6u6e4._۟ۦۥ(1950));
		}catch(Exception e){
		}
		try{
			if(is==null){
				is = ac.getAssets().open(_u6e8u6e6u6e4._۟ۦۥ(1951));
			}
			InputStreamReader isr=new InputStreamReader(is,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String str;
			while( (str = br.readLine()) != null){
				//一行目を読み込み(ver)
				if(newEulaVer.equals(_u6e8u6e6u6e4._۟ۦۥ(366))){
					// Only the first line sets the version. A first line shorter than 8 characters
					// throws inside the try, so reading stops and newEulaVer keeps its default.
					newEulaVer=str.substring(8);
				}else{
					readbuff.append(str+"\n");
				}
			}
			if(is!=null){
				is.close();
			}
			br.close();
		}catch(Exception e){
		}
		
		//eulaバージョンチェック
		try{
			// Example: stored "3" and asset "5" gives 3 < 5, so the asset text and version are
			// saved with the flag set. Stored "5" and asset "5" leave everything unchanged. A
			// non-numeric value on either side goes to the catch.
			if(ver.equals(_u6e8u6e6u6e4._۟ۦۥ(366)) || Integer.parseInt(ver)<Integer.parseInt(newEulaVer)){
				//保存されているバージョンが未定義もしくは最新よりも低い						
				ver=newEulaVer;
				SharedPreferences.Editor saveEd = save.edit();
				saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1952),ver);
				saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1949),readbuff.toString());
				saveEd.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957),true);
				saveEd.commit();	//保存
			}			
		}catch(NumberFormatException e){
			//数値でないバージョン
			ver=newEulaVer;
			SharedPreferences.Editor saveEd = save.edit();
			// This stores the same value used as the "missing" default, not newEulaVer.
			// EulaVerCheck then reports "", and the next start overwrites again. ver still holds
			// newEulaVer for the request.
			saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1952),_u6e8u6e6u6e4._۟ۦۥ(366));
			saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1949),readbuff.toString());
			saveEd.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957),true);
			saveEd.commit();	//保存
		}
		
		pacname=ac.getPackageName();
			
		//最新EULAデータ取得
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run(){				
			
			new simpleAsyncTask(activity){
				@Override
				protected String doInBackground() {

					String urlStr = EULA_CHACK+"eula_ver="+ver+"&lang=all&pname="+pacname;
					 
					HttpURLConnection http = null;
					try {
					    URL url = new URL(urlStr);
					    http = (HttpURLConnection)url.openConnection();
					    http.setUseCaches(false);
					    // Allows 5 s to connect and 10 s to read. Any failure is swallowed and the
					    // asset-based data stays stored.
					    http.setConnectTimeout(5000);
					    http.setReadTimeout(10000);
						int responseCode = http.getResponseCode();
				
						if(responseCode == HttpURLConnection.HTTP_OK){
							BufferedReader br = new BufferedReader( new InputStreamReader(http.getInputStream()) );
							String str;
							String newVercheck="";
							StringBuffer buff = new StringBuffer();
							while((str = br.readLine()) != null) {
								//1行目読み込み
								if(newVercheck.equals("")){
									newVercheck=str;
								}else{
									//２行目以降保存
									buff.append(str+"\n");
								}
							}
							br.close();
							// Example: a first line "eulaver=7" stores version "7" and the
							// remaining lines as the text. The version is always taken from
							// character 8 on, wherever "eulaver=" appears.
							if(!(newVercheck.equals("")) && newVercheck.indexOf("eulaver=")!=-1){
								if(save!=null){
									String do_newver=newVercheck.substring(8);
									SharedPreferences.Editor saveEd = save.edit();
									saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1952),do_newver);
									saveEd.putString(_u6e8u6e6u6e4._۟ۦۥ(1949),buff.toString());
									saveEd.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957),true);
									saveEd.commit();	//保存
								}
							}
						}
				 
					} catch( ProtocolException e) {
					} catch( Exception e) {
					} finally {
						if( http != null ) {
							http.disconnect();
						}
						// Runs in finally, so it is reached after success or any failure. It is
						// empty here.
						eulaInitCompleted();
					}

					return null;
				}
				
				@Override
				protected void onPostExecute(String result){
				}
			}.start();
			
			}

		});
		
	}
	
	/**
	 * Returns false when there is no activity or the flag was never written.
	 */
	public boolean EulaUpCheck(){		//true:更新 false:同じ
		boolean flag=false;
		if(activity!=null){
			SharedPreferences saved=activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
			flag=saved.getBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957), false);		//更新バージョン?
		}
		return flag;
	}
	public void EulaUpCheckOK(){		//更新したことを確認
		if(activity!=null){
			SharedPreferences saved=activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
			SharedPreferences.Editor saveEd = saved.edit();
			saveEd.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957),false);
			saveEd.commit();	//保存
		}
	}
	/**
	 * Sets the flag back to true so EulaUpCheck reports an update again.
	 */
	public void EulaUpCheckOKdelete(){		//更新確認を取り消す
		if(activity!=null){
			SharedPreferences saved=activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
			SharedPreferences.Editor saveEd = saved.edit();
			saveEd.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1957),true);
			saveEd.commit();	//保存
		}
	}
	/**
	 * Returns "" when no version is stored.
	 */
	public String EulaVerCheck(){		//EulaVer
		String vr="";
		if(activity!=null){
			SharedPreferences saved=activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
			vr=saved.getString(_u6e8u6e6u6e4._۟ۦۥ(1952), _u6e8u6e6u6e4._۟ۦۥ(366));
			if( vr.equals(_u6e8u6e6u6e4._۟ۦۥ(366)) ){
				vr="";
			}
		}
		return vr;
	}
	/**
	 * Returns 0 when the version is missing or not an integer.
	 */
	public int EulaVerCheckNumber(){		//EulaVer
		String verStr="";
		int vr=0;
		if(activity!=null){
			SharedPreferences saved=activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948), Context.MODE_PRIVATE);
			verStr=saved.getString(_u6e8u6e6u6e4._۟ۦۥ(1952), _u6e8u6e6u6e4._۟ۦۥ(366));
			if( verStr.equals(_u6e8u6e6u6e4._۟ۦۥ(366)) ){
				verStr="";
			}
		}
		try{
			vr = Integer.parseInt(verStr);
		}catch(NumberFormatException e){
			vr=0;
		}
		return vr;
	}
	public void eulaInitCompleted(){
		
	}
}
