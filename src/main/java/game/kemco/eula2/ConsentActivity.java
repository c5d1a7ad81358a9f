/*
 * Shows a consent page in a WebView, records the user's answer, then hands control to an activity
 * named in the app's manifest meta-data. onCreate creates two fetch objects whose callbacks chain:
 * a consent page download, then a privacy policy download, then initCompleted. initCompleted
 * stores newer fetched pages through update, picks a language that occurs in the saved version
 * string, and reloads both pages from saved data for that language. It then either opens the
 * WebView or calls complet at once if consent is already recorded. Script in the page calls back
 * through JavaScriptInterface to agree, disagree or open the policy.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import game.kemco.eula.R;
import game.kemco.utility.DebugLog;
import game.kemco.utility.system;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import unnamed._u6e8u6e6u6e4;

/** 同意画面Activity クラス */
public class ConsentActivity extends Activity {
	private static final String TAG = "ConsentActivity";

	/* インスタンス変数 */
	private consentSaveData savedata;
	private syronorConsetnGet kemcoconsetnGet;
	private syronorEulaClass2Get kemcoeulaclass2;
	/**
	 * Holds the raw download, whose first line is a page_ver= header, until initCompleted replaces
	 * it with the saved page for the chosen language; empty means nothing usable arrived.
	 */
	private String consentHtmlStr;
	private String privacypolicyHtmlStr;
	/**
	 * Read from the launching Intent; true only when the screen was started by
	 * showResetConsentForm, and forwarded by complet to the first target activity.
	 */
	private boolean resetFlag;
	private boolean initFlag;
	/**
	 * Set only in initCompleted; complet and Agree read it, so they depend on initCompleted having
	 * run first.
	 */
	private String language;

	private Activity activity;

	/** Webビュー */
	private WebView webview;

	/** Toast */
	private Toast toast;

	/** ダイアログ */
	public AlertDialog dialog;

	/** プログレスバー表示エリア */
	private LinearLayout progressbarLayout;


	/**
	 * Returns the lines from the first one containing startStr through the first one containing
	 * endStr, each ended with "\n". Example: lines "a", "<!--x-->", "b", "<!--end-->", "c" with
	 * those markers give "<!--x-->\nb\n<!--end-->\n". If startStr never occurs the result is "";
	 * if endStr never follows, it runs to the end of the input.
	 */
	private String parseFormPage(String inStr,String startStr, String endStr) {
		String rtnStr = "";
		String getStr = "";
		boolean startFlag = false;
		try {
			ByteArrayInputStream in1 = new ByteArrayInputStream(inStr.getBytes("utf-8"));
			BufferedReader br = new BufferedReader(new InputStreamReader(in1, "utf-8"));
			StringBuffer sb1 = new StringBuffer();
			while ((getStr = br.readLine()) != null) {
				// startFlag never turns back off, and the end test below also sees the start line,
				// so a line holding both markers is returned alone.
				if (getStr.indexOf(startStr) != -1) { startFlag = true; }
				if (startFlag == false) { continue;}

				sb1.append(getStr + "\n");
				if (getStr.indexOf(endStr) != -1) { break; }
			}
			rtnStr = sb1.toString();

		} catch (Exception e) {
			//ページを検出できない場合はエラーダイアログで終了させる
			errorDialogView(activity.getString(R.string.err_not_access_title),activity.getString(R.string.err_not_access));
		}

		return rtnStr;
	}

	/**
	 * Splits text into its first non-empty line and the rest joined with "\n"; empty lines before
	 * that header are dropped. Example: "page_ver=X\n<p>\n" gives ["page_ver=X", "<p>\n"].
	 * Exceptions are swallowed, leaving the parts as filled so far.
	 */
	private String[] parseHtml(String inStr) {
		String[] chHtml = {"",""};
		try {
			ByteArrayInputStream in1 = new ByteArrayInputStream(inStr.getBytes("utf-8"));
			BufferedReader br = new BufferedReader(new InputStreamReader(in1, "utf-8"));
			StringBuffer sb1 = new StringBuffer();
			String getStr = "";
			while ((getStr = br.readLine()) != null) {
				if (chHtml[0].equals("") == true) {
					chHtml[0] = getStr;
				}else {
					sb1.append(getStr + "\n");
				}
			}
			chHtml[1] = sb1.toString();
		} catch (Exception e) {
		}
		return chHtml;
	}

	/**
	 * リセットフォームエントリーポイント
	 *
	 **/
	public static final void showResetConsentForm(Activity activity) {
		// Saved consent state is reset and the reset flag set before the new screen starts, and
		// the boolean extra added below is what onCreate reads into resetFlag.
		consentSaveData.consentStateReset(activity);
		consentSaveData.SaveResetFlagON(activity);
		Intent intent = new Intent(activity, ConsentActivity.class);
		intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1959), true);
		activity.startActivity(intent);
    }

	/**
	 * リセットメッセージ表示
	 *
	 **/
	public static void showResetConsentMessage(Activity activity) {
		messageDialog mDialog = new messageDialog(activity);
		mDialog.consentDialogView("", activity.getString(R.string.consent_reset_form_message));
	}

	/**
	 * リセットフォーム確認ダイアログ
	 *
	 **/
	public static void showchoiceDialogView(Activity activity) {
		ppresetDialog dialog = new ppresetDialog(activity);
		dialog.choiceDialogView();
	}

	/**
	 * Activityを終了します
	 *
	 */
	public void close() {
		activity.finish();
	}
 /**
     * 画面遷移します
     *
     */
	public void complet() {
    	// The saved consent state for the current language decides the target together with the
    	// app's own meta-data.
    	String saveStr = savedata.GetConsentState(language);
    	String tempLogStr = "save="+saveStr;
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), tempLogStr);

        Boolean fCmp = false;
    	try {
    		PackageManager packageManager = activity.getPackageManager();
    		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA );
    		Bundle bundle = applicationInfo.metaData;
    		// If the application has no meta-data, bundle is null; that exception, a missing class
    		// name or an unloadable class are all caught below, so neither target starts.
    		fCmp = bundle.getInt(_u6e8u6e6u6e4._۟ۦۥ(1960),0) == 1;
    		if(fCmp && saveStr.indexOf("FundingChoicesSkip=true") == -1) {
    			// Loaded with initialize set to false, so the class's static initializers are not
    			// run here.
    			Class<?> nextClass = Class.forName(bundle.getString(_u6e8u6e6u6e4._۟ۦۥ(1961)),false,activity.getClassLoader());
	    		final Intent intent = new Intent(activity,nextClass);
	    		if(resetFlag) {
	    			intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1962), true);
	    		}
	    		activity.startActivity(intent);
    		}else {
	    		Class<?> nextClass = Class.forName(bundle.getString(_u6e8u6e6u6e4._۟ۦۥ(1963)),false,activity.getClassLoader());
	    		final Intent intent = new Intent(activity,nextClass);
	    		activity.startActivity(intent);
    		}
		} catch (Exception e) {
		}
    	// Reached on every path, including after a swallowed exception, so a bad configuration
    	// just ends this screen.
    	activity.finish();
    }
	/**
	 * エラーダイアログを表示します。
	 * @param title エラーダイアログのタイトルを指定します。
	 * @param message エラーダイアログのメッセージを指定します。
	 */
	public void errorDialogView(String title, String message) {
		// Only one dialog at a time: a call while one is showing is ignored, so the first message
		// is the one the user sees.
		if( dialog != null && dialog.isShowing() )	{
			return;
		}
		// Not cancelable, so the only way out is the button, which finishes the activity.
		dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.eula_end_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					ConsentActivity.this.close();
				}
			})
			.setCancelable(false)
			.show();
	}

    /**
     * Activityが生成したときに呼ばれます。
     *
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before setContentView, which Android requires for
        // requestWindowFeature.
        super.onCreate(savedInstanceState);

        //全画面表示の設定を行う
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  //Force not fullscreen
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //Full Screen
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Saved so the anonymous callbacks, dialogs and JavaScriptInterface share one context
        // reference.
        activity = this;

		Intent intent = getIntent();
		resetFlag = intent.getBooleanExtra(_u6e8u6e6u6e4._۟ۦۥ(1959), false);

        //保存データクラスの生成
        savedata = new consentSaveData(activity);

        //画面表示
        setContentView(R.layout.consent_activity);
        //プログレスバー設定
        progressbarLayout = findViewById(R.id.progressBarLayout);
        //Webビュー設定
        webview = this.findViewById(R.id.consent_webview);

        // Set to "" rather than left null, because the callbacks and initCompleted test these
        // fields with equals, which would throw on null.
        consentHtmlStr = "";
        privacypolicyHtmlStr = "";
        initFlag = false;
		// When the consent fetch finishes with a non-empty page, a second object fetches the
		// privacy policy and its completion calls initCompleted; with no consent page,
		// initCompleted is called directly. Either way each path of the chain ends in
		// initCompleted.
		kemcoconsetnGet = new syronorConsetnGet(activity,consentSaveData.GetConsentVersion(activity)) {
	           @Override
	           public void connectCompleted(String mHtmlStr) {
				   DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "connectCompleted=\"\\n\""+mHtmlStr);
	        	   // A null result keeps the earlier value, so a failed fetch leaves
	        	   // consentHtmlStr empty.
	        	   if(mHtmlStr != null) {
	        		   consentHtmlStr = mHtmlStr;
	        	   }
	           }
	           @Override
	           public void cosentGetCompleted() {
	        	   DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "cosentGetCompleted - Completed");
	        	   if(consentHtmlStr.equals("")==false) {
		        	   //プライバシーポリシーダウンロード
	        		   String pp_version = consentSaveData.GetPPVersion(ConsentActivity.this.activity);
	        		   kemcoeulaclass2 = new syronorEulaClass2Get(ConsentActivity.this.activity,pp_version) {
			   	 			@Override
							public void connectCompleted(String mEulaStr) {
                                DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "eulaCompleted(eula)=\"\\n\""+mEulaStr);
			   	        		if(mEulaStr != null) {
			   	        			privacypolicyHtmlStr = mEulaStr;
			   	        		}
			   	            }
			   	 			@Override
						    public void eula2GetCompleted() {
			   	 				initCompleted();
			   	 			}

	        		   };
	        	   }else {
	        		   initCompleted();
	        	   }
	           }
        };
    }

    /**
     * Fetched pages are saved only when both downloads are non-empty; otherwise the previously
     * saved pages are used unchanged.
     */
    public void initCompleted() {
    	initFlag = true;
		if(consentHtmlStr.equals("")==false && privacypolicyHtmlStr.equals("")==false) {
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), _u6e8u6e6u6e4._۟ۦۥ(1964));
			update(consentHtmlStr,privacypolicyHtmlStr);
		}

		//言語設定の取得
		Locale l = system.getSystemLocal(activity);
		language = l.getLanguage();
		// Only when the language equals the string at 1965 and the country matches one of two
		// strings is language replaced by "zh-Hant".
		if(language.equals(_u6e8u6e6u6e4._۟ۦۥ(1965))) {
			 String country = l.getCountry();
			 if(country.equals(_u6e8u6e6u6e4._۟ۦۥ(1966))||country.equals(_u6e8u6e6u6e4._۟ۦۥ(1967))) {
				 language = "zh-Hant"; //繁体字
			 }
		}

		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "language1="+language);
		//保存済みバージョンに言語がなければ代替の言語に切り替える
		String ver = consentSaveData.GetConsentVersion(activity);
		// A plain substring test on the saved version string: if the locale's code is absent, the
		// string at 831 is tried, and if that is absent too the string at 1870 is used without
		// further check.
		if(ver.indexOf(language)==-1) {
			language = _u6e8u6e6u6e4._۟ۦۥ(831);
			if(ver.indexOf(language)==-1) {
				language = _u6e8u6e6u6e4._۟ۦۥ(1870);
			}
		}
		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "language2="+language);

		//同意書HTML取得
		consentHtmlStr = consentSaveData.GetConsentPage(activity,language);
		privacypolicyHtmlStr = consentSaveData.GetPPPage(activity,language);

		// Consent already recorded for this language skips the page entirely; otherwise both saved
		// pages must be non-empty or the error dialog ends the screen.
		if(savedata.GetConsent(language)==false) {
			if(consentHtmlStr.equals("")==false && privacypolicyHtmlStr.equals("")==false) {
				//Webビューのコールアップ
				openWebView(consentHtmlStr);
			}else {
				//エラーダイアログ表示
				errorDialogView(activity.getString(R.string.err_not_access_title),activity.getString(R.string.err_not_access));
			}
		}else {
			//画面遷移
			complet();
		}
    }

    /**
     * Activityが存在しなくなったときに呼ばれます。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 「戻る」ボタンが押されたとき (KeyCode= KeyEvent.KEYCODE_BACK=4)
     *
     * @param keyCode
     *            keyCode
     * @param event
     *            event
     * @return 処理した場合はtrue
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed, so it never leaves this screen; only a short hint is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The previous toast is cancelled first so repeated presses don't queue several
        	// messages.
        	if (toast != null) {
                toast.cancel();
                toast = null;
            }
        	toast = Toast.makeText(this, R.string.toast_mes_backkey,Toast.LENGTH_SHORT);
        	toast.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled so the hint does not stay on screen after leaving the activity.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Activityが再開したときに呼ばれます。
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume rather than once, so the bars are hidden again when the user returns
        // to the screen.
        getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        			);
    }

    /**
     * JavaScript and the bridge under the name at 1968 are set up before loading, so the page's
     * script can call Agree, Disagree and Viewprivacypolicy.
     */
    public void openWebView(String inHTMLstr) {
    	//Javascript有効
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.addJavascriptInterface(new JavaScriptInterface(), _u6e8u6e6u6e4._۟ۦۥ(1968));
		// Newer APIs load the HTML directly with no base URL; older ones get it URL-encoded, with
		// each "+" replaced by the string at 794.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
		    webview.loadDataWithBaseURL( null, inHTMLstr, "text/html; charset=utf-8", null, null );
		    webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalFadingEdgeEnabled(true);
        }else
        {
            try {
		        String data = URLEncoder.encode(inHTMLstr,"utf-8").replaceAll("\\+", _u6e8u6e6u6e4._۟ۦۥ(794));
		        webview.loadData(data, "text/html", "utf-8");
		        webview.setVerticalScrollBarEnabled(true);
				webview.setHorizontalFadingEdgeEnabled(true);
          	} catch (UnsupportedEncodingException e) {
           	}
        }

		// Made visible even if encoding failed and nothing was loaded.
		webview.setVisibility(View.VISIBLE);
    }

    public void update(String cHtml,String pHtml) {
    	String consentVersion = "";
    	String consentHtml = "";
    	String ppHtml = "";
    	String ppVersion = "";

    	String[] chHtml = {};
    	String[] phHtml = {};

    	//HTML解析:同意書
    	if(cHtml.startsWith("page_ver=")==true && cHtml.startsWith("page_ver=99999999")==false) {
	    	chHtml = parseHtml(cHtml);
	    	chHtml[0] = chHtml[0].replace("page_ver=", "");
	    	consentVersion = chHtml[0];
	    	consentHtml = chHtml[1];
	    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "cHtml[0]="+chHtml[0]);
	    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "cHtml[1]="+chHtml[1]);
    	}

    	//HTML解析:Privacy Policy
    	if(pHtml.startsWith("eula_ver=")==true && pHtml.startsWith("eula_ver=99999999")==false) {
	    	phHtml = parseHtml(pHtml);
	    	phHtml[0] = phHtml[0].replace("eula_ver=", "");
	    	ppVersion = phHtml[0];
	    	ppHtml = phHtml[1];
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "pHtml[0]="+phHtml[0]);
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "pHtml[1]="+phHtml[1]);
    	}

    	//同意書を保存
    	if(consentVersion.equals("")==false && consentHtml.equals("")==false) {
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "consentVer="+consentVersion);
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "consentSaveData.GetConsentVersion="+consentSaveData.GetConsentVersion(activity));

			// The new version list is split into entries at separator 836; each entry must split
			// at 835 into exactly two parts, v2[0] being compared as the version and v2[1] used as
			// the key. Other entries are skipped.
			String[] v1 = consentVersion.split(_u6e8u6e6u6e4._۟ۦۥ(836));
    		String[] sv1 = consentSaveData.GetConsentVersion(activity).split(_u6e8u6e6u6e4._۟ۦۥ(836));
    		for(int i=0;i<v1.length;i++) {
    			String[] v2 = v1[i].split(_u6e8u6e6u6e4._۟ۦۥ(835));
    			if(v2.length!= 2) {
    				continue;
    			}
    			for(int j=0;j<sv1.length;j++) {
    				String[] sv2 = sv1[j].split(_u6e8u6e6u6e4._۟ۦۥ(835));
    				if(sv2.length!= 2) {
	     				 continue;
	     			}
		     		 if(v2[1].equals(sv2[1])) {
		     			 //バージョンが存在する場合、削除および同意状態もリセット
		     			 if(v2[0].equals(sv2[0])== false) {
		     				 //バージョンが異なる場合
		     				 savedata.delConsentState(v2[1]);
		     			 }
		     			 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "delconsent sver="+sv1[j]);
		     			 // Each saved entry with the same key is blanked whether or not its
		     			 // version changed, so the rebuilt string below lists it once, from the
		     			 // new list.
		     			 sv1[j] = "";
		     		 }
	     		 }

	     		 // Run for every well-formed entry, so each keyed section is saved again on each
	     		 // update, even when unchanged.
	     		 String v2Str = parseFormPage(consentHtml,"<!--eula_agreement_confirmation_"+v2[1]+".html-->","<!--end-->");
	     		 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "v1["+i+"]-1="+v2[1]);
	     		 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "updateconsentoForm="+v2Str);

	     		 //それぞれのHTMLを保存する
	     		 savedata.SaveConsentFormPage(v2Str,v2[1]);
    		}

    		//バージョン情報作成
	     	String v3Str = "";
	     	// Rebuilt as the saved entries not blanked above, each followed by separator 836, then
	     	// the whole new list. Example: saved entries P and Q, with Q's key in the new list,
	     	// give P, the separator, then the new list; malformed saved entries are kept.
	     	for(int i=0;i<sv1.length;i++) {
	     		if(sv1[i].equals("")==false) {
	     			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "sver="+sv1[i]);
	     			v3Str = v3Str + sv1[i] + _u6e8u6e6u6e4._۟ۦۥ(836);
	     		}
	     	}
	     	v3Str = v3Str + consentVersion;
	     	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "SaveVersion="+v3Str);
	     	//バージョン情報保存
	     	savedata.SaveConsentFormVersion(v3Str);
    	}

    	//プライバシーポリシーを保存
    	if(ppVersion.equals("")==false && ppHtml.equals("")==false) {
    		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "ppVer="+ppVersion);
    		String[] v1 = ppVersion.split(_u6e8u6e6u6e4._۟ۦۥ(836));
    		String[] sv1 = consentSaveData.GetPPVersion(activity).split(_u6e8u6e6u6e4._۟ۦۥ(836));
    		for(int i=0;i<v1.length;i++) {
    			String[] v2 = v1[i].split(_u6e8u6e6u6e4._۟ۦۥ(835));
    			if(v2.length!= 2) {
    				continue;
    			}
    			for(int j=0;j<sv1.length;j++) {
    				String[] sv2 = sv1[j].split(_u6e8u6e6u6e4._۟ۦۥ(835));
    				if(sv2.length!= 2) {
	     				 continue;
	     			}
		     		 if(v2[1].equals(sv2[1])) {
		     			 //バージョンが存在する場合、削除および同意状態もリセット
		     			 if(v2[0].equals(sv2[0])== false) {
		     				 //バージョンが異なる場合
		     				 savedata.delConsentState(v2[1]);
		     			 }
		     			 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "delpp sver="+sv1[j]);
		     			 sv1[j] = "";
		     		 }
	     		 }

	     		 String v2Str = parseFormPage(ppHtml,"<!--eula_"+v2[1]+".html-->","<!--end-->");
	     		 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "v1["+i+"]-1="+v2[1]);
	     		 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "updateppForm="+v2Str);

	     		 //それぞれのHTMLを保存する
	     		 savedata.SavePPFormPage(v2Str,v2[1]);
    		}

    		//バージョン情報作成
	     	String v3Str = "";
	     	for(int i=0;i<sv1.length;i++) {
	     		if(sv1[i].equals("")==false) {
	     			v3Str = v3Str + sv1[i] + _u6e8u6e6u6e4._۟ۦۥ(836);
	     		}
	     	}
	     	v3Str = v3Str + ppVersion;
	     	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1958), "SavePPVersion="+v3Str);
	     	//バージョン情報保存
	     	savedata.SavePPFormVersion(v3Str);

        	// Called only in this branch, after a policy page has been saved.
        	consentSaveData.SaveResetFlagON(activity);
    	}
    }

    /**
	  * JavaScriptクラスのインターフェース
	  * JavaScriptからコールされます
	  */
	 private class JavaScriptInterface {
	    /**
	     * Methods marked JavascriptInterface are called from page script on a WebView thread, not
	     * the UI thread.
	     */
	    @JavascriptInterface
	    public void Viewprivacypolicy(String param) {
			// The param is not used; the saved policy page and current language are passed on.
			EulaActivity2.showPrivacyPolicy(activity,privacypolicyHtmlStr,language);
	    }
	    /**
	     * The param is stored as the consent state read back by complet, so a value containing
	     * "FundingChoicesSkip=true" selects its second target.
	     */
	    @JavascriptInterface
	    public void Agree(String param) {
			//同意部を保存
			savedata.SaveConsentState(language, param);
			//ゲーム側に戻る
			complet();
	    }
	    /**
	     * Ends this screen only; no consent state is written.
	     */
	    @JavascriptInterface
	    public void Disagree(String param) {
	    	//activity終了
	    	close();
	    }
    }
}
