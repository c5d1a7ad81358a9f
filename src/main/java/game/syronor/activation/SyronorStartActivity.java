/*
 * Acts as a launch gate. On each start it reads the app's manifest meta-data to learn which
 * activity to open next and which market setting to use, then sets up SyronorContainer for that
 * market. If the container is not authorized, it asks it to authorize. Otherwise it runs a version
 * check: a background task posts the app version, build code, OS release and package name to a
 * server. Back on the UI thread, it either launches the configured activity or shows an update
 * dialog, depending on the reply.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import game.syronor.activation.SyronorContainer.Market;
import unnamed._u6e8u6e6u6e4;

public class SyronorStartActivity extends Activity {
	/**
	 * Assigned only when the market setting matched one of the known values; otherwise it stays
	 * null.
	 */
	private SyronorContainer kContainer = null;
	/**
	 * Set to this at the top of onStart, so app_version_check and its callbacks, which all use it,
	 * only work after that assignment.
	 */
	private Activity me;
	/**
	 * Fully qualified class name read from meta-data and loaded with Class.forName whenever the
	 * flow proceeds; if it is null or names no class, the load throws and this activity finishes.
	 */
	private String startAct = "";
	/**
	 * Progress marker: 0 before the check, 1 while it runs, 2 once the flow moves on to startAct.
	 */
	private int appVersionCheck;
	private String pacname, osVersion;
	private String versionName;
	private int versionCode;
	private boolean optionRteurn;
	/**
	 * Used as the Intent context inside anonymous classes, where this would refer to the inner
	 * object.
	 */
	private final SyronorStartActivity myInstance = this;

	private void app_version_check(){
		appVersionCheck = 1;
		PackageManager pm = this.getPackageManager();
		boolean checkError = false;
		pacname = this.getPackageName();//パッケージ名を取得
		try{
			//バージョンチェック
			try {
				ApplicationInfo ai = me.getPackageManager().getApplicationInfo( me.getPackageName(), PackageManager.GET_META_DATA);
				// A missing metaData bundle throws NullPointerException, which the outer catch
				// turns into checkError.
				String apList = ai.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1810));
				// The optional meta-data value is appended directly, so package a.b with suffix x
				// is reported as a.bx.
				if (apList != null)  pacname = this.getPackageName() + apList;
			} catch (PackageManager.NameNotFoundException e) {checkError = true;}
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);//バージョンの取得
			versionName = packageInfo.versionName;//バージョンネームの取得
			versionCode = packageInfo.versionCode;//ビルドバージョンの取得
			osVersion = Build.VERSION.RELEASE;//OSバージョン取得

		}catch(Exception e){checkError = true;}

		// If any of the values could not be gathered, the server is skipped and startAct is
		// launched at once.
		if(!checkError){
			this.runOnUiThread(new Runnable(){
				@Override public void run() {
					// doInBackground's return value is unused; the reply travels to onPostExecute
					// in the message field, and onPostExecute runs on the UI thread.
					new AsyncTask<Void, Void, String>() {
						String message;
						@Override protected String doInBackground(Void... params) {
							// Every failure path resets message to this same fallback, so an
							// unreachable server is treated like an approval.
							message = _u6e8u6e6u6e4._۟ۦۥ(222);
							try {
								HttpURLConnection con = (HttpURLConnection)new URL("https://www.appmaker.example/smartphone_app_management/ver_check.php").openConnection();
								con.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1821));
								con.setUseCaches(false);
								con.setDoInput(true);
								con.setDoOutput(true);
								con.setConnectTimeout(5*1000);
								con.setReadTimeout(10*1000);
								// Example body:
								// current_version=1.2&current_versioncode=12&os_version=11&package_name=a.b.
								String postData = "current_version=" + versionName + "&current_versioncode=" + Integer.toString(versionCode) + "&os_version=" + osVersion + "&package_name=" + pacname;
								PrintWriter writer = new PrintWriter(con.getOutputStream());
								writer.print(postData);
								writer.close();
								con.connect();
								String res;
								if(con.getResponseCode() == 200){
									BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),_u6e8u6e6u6e4._۟ۦۥ(1761)));
									StringBuffer sb = new StringBuffer();
									for(;;){
										res = br.readLine();
										if (res == null) break;
										sb.append(res + "\n");
									}
									br.close();
									// Lines are joined with newlines and then trimmed, so a
									// one-line reply keeps no trailing newline.
									message = sb.toString().trim();

								}else{message = _u6e8u6e6u6e4._۟ۦۥ(222);}
								if(message == null) {message = _u6e8u6e6u6e4._۟ۦۥ(222);}
								else if(message.equals("")) {message = _u6e8u6e6u6e4._۟ۦۥ(222);}
								con.disconnect();
							} catch(Exception e) {message = _u6e8u6e6u6e4._۟ۦۥ(222);}
							return "";
						}
						@Override protected void onPostExecute(String result) {
							Log.d(_u6e8u6e6u6e4._۟ۦۥ(1822), message);
							// Either of the two looked-up strings, or an empty reply, means
							// proceed: startAct is loaded and started.
							if (message.equals(_u6e8u6e6u6e4._۟ۦۥ(1823)) || message.equals(_u6e8u6e6u6e4._۟ۦۥ(222)) || message.equals("")) {
								appVersionCheck = 2;
								try{
									Class<?> cls;
									cls = Class.forName(startAct,false,me.getClassLoader());
									Intent intent = new Intent(myInstance,cls);
									startActivity(intent);
								}catch(Exception e){
									e.printStackTrace();
									me.finish();
								}
							} else{
								me.runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(me);
										builder.setTitle("アプリ更新");
										// Otherwise the first character picks the dialog, and the
										// rest of the reply is the link to open. One value offers
										// only a download button; the other also offers a decline
										// that proceeds. Any other first character shows a dialog
										// with just the title, and cancelling it finishes this
										// activity.
										if (message.substring(0, 1).equals(_u6e8u6e6u6e4._۟ۦۥ(620))) {
											builder.setMessage("本アプリは新しいバージョンが公開されています。プレイを続行するには最新版をインストールしてください。");
											builder.setPositiveButton("ダウンロードする", new OnClickListener() {
												@Override public void onClick(DialogInterface dlg, int which) {
													// cancel() also fires the cancel listener below, so
													// this activity finishes while the link is being
													// opened.
													dlg.cancel();
													Uri uri = Uri.parse(message.substring(1));
													Intent intent = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1763), uri);
													try {me.startActivity(intent);} catch (Exception e) {}
												}
											});
										}else if (message.substring(0, 1).equals(_u6e8u6e6u6e4._۟ۦۥ(1824))) {
											builder.setMessage("本アプリは新しいバージョンが公開されています。最新版をダウンロードしますか？");
											builder.setPositiveButton("する", new OnClickListener() {
												@Override public void onClick(DialogInterface dlg, int which) {
													dlg.cancel();
													Uri uri = Uri.parse(message.substring(1));
													Intent intent = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1763), uri);
													try {me.startActivity(intent);} catch (Exception e) {}
												}
											});
											builder.setNegativeButton("しない", new OnClickListener() {
												@Override public void onClick(DialogInterface dlg, int which) {
													appVersionCheck = 2;
													try{
														Class<?> cls;
														cls = Class.forName(startAct,false,me.getClassLoader());
														Intent intent = new Intent(myInstance,cls);
														startActivity(intent);
													}catch(Exception e){
														e.printStackTrace();
														me.finish();
													}
												}
											});
										}
										// Covers back-press and outside-tap cancels as well as the
										// cancel() calls in the download buttons.
										builder.setOnCancelListener(new OnCancelListener() {
											@Override public void onCancel(DialogInterface dlg) {
												me.finish();
											}
										});
										AlertDialog alertDialog = builder.create();
										alertDialog.show();
									}
								});
							}
						}
					}.execute(new Void[]{null, null, null});
				}
			});
		}else{
			appVersionCheck = 2;
			try{
				Class<?> cls;
				cls = Class.forName(startAct,false,me.getClassLoader());
				Intent intent = new Intent(myInstance,cls);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				me.finish();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Back key-down finishes and returns false; the matching key-up is consumed by returning
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return false;
			} else {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		// Finishes whenever another activity covers this one, including startAct once it is
		// launched.
		finish();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		// 未捕捉の例外は元のハンドラへ渡す
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The wrapper forwards to the handler that was installed before it; with no previous
		// handler, the exception is dropped. Each onStart wraps the current handler again.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override public void uncaughtException(Thread thread, Throwable ex) {
				if (previous != null) previous.uncaughtException(thread, ex);
			}
		});

		Log.d(_u6e8u6e6u6e4._۟ۦۥ(1811),_u6e8u6e6u6e4._۟ۦۥ(1812));
		me = this;

        try{
        	Market market = null;
			// A missing bundle or market key throws NullPointerException here or at the equals
			// calls; the catch then finishes this activity.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			startAct = bundle.getString(_u6e8u6e6u6e4._۟ۦۥ(1813));
			String marketName = bundle.getString(_u6e8u6e6u6e4._۟ۦۥ(1814));
			String LTAG = _u6e8u6e6u6e4._۟ۦۥ(1815);
			if (marketName.equals(_u6e8u6e6u6e4._۟ۦۥ(1803))) {
				market = Market.Android;
				Log.d(LTAG, _u6e8u6e6u6e4._۟ۦۥ(1816));
			} else if (marketName.equals(_u6e8u6e6u6e4._۟ۦۥ(1804))) {
				market = Market.Syronor;
				Log.d(LTAG, _u6e8u6e6u6e4._۟ۦۥ(1817));
			} else if (marketName.equals(_u6e8u6e6u6e4._۟ۦۥ(1805))) {
				market = Market.Auto;
				Log.d(LTAG, _u6e8u6e6u6e4._۟ۦۥ(1818));
			} else if (marketName.equals(_u6e8u6e6u6e4._۟ۦۥ(1806))) {
				market = Market.Disabled;
				Log.d(LTAG, _u6e8u6e6u6e4._۟ۦۥ(1819));
			} else if (marketName.equals(_u6e8u6e6u6e4._۟ۦۥ(1807))) {
				market = Market.Both;
				Log.d(LTAG, _u6e8u6e6u6e4._۟ۦۥ(1820));
			}
			// An unrecognised market value leaves market null, and nothing further happens on this
			// start.
			if (market != null) {
				kContainer = SyronorContainer.getInstance();
				kContainer.init(this.myInstance,market);
				if(!kContainer.isAuthorized()) {
					kContainer.authorize();
					// Returns before the version check; that check only runs on a start where the
					// container already reports authorized.
					return;
				} else {
					optionRteurn = true;
				}

				// Set to 0 and tested at once, so this path always runs the check.
				appVersionCheck = 0;
				if(appVersionCheck == 0) app_version_check();
			}
     } catch (Exception e) {
    	 e.printStackTrace();
         me.finish();
     }
	}
}
