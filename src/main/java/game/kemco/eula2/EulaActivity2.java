package game.kemco.eula2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import game.kemco.utility.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed._u6e8u6e6u6e4;

/** プライバシーポリシー表示Activity クラス */
public class EulaActivity2 extends Activity {
	private static final String TAG = "EulaActivity2";

	private static final String KEY="SYRONOR_EULA";
	private static final String EULA="EULA_STRING";
	private static final String VER="EULA_VER";

	/**
	 * Static, so each showPrivacyPolicy call overwrites it. close() returns to whichever class
	 * opened this screen last; it is null again after the process is recreated.
	 */
	public static Class<? extends Activity> bootActClass;

	/**
	 * Reads the language and page from saved data. The other overload takes them from the caller.
	 */
	public static final void showPrivacyPolicy(Activity activity){
		String language=consentSaveData.GetLanguageData(activity);
		String html = consentSaveData.GetPPPage(activity,language);

		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1982), "language="+language);
		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1982), "html="+html);

		
	   	final Intent intent = new Intent(activity,EulaActivity2.class);
	   	bootActClass = activity.getClass();
	   	intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1983), html);
		intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1984), language);
	   	activity.startActivity(intent);
	}

	public static final void showPrivacyPolicy(Activity activity,String html,String language){
	   	final Intent intent = new Intent(activity,EulaActivity2.class);
	   	bootActClass = activity.getClass();
	   	intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1983), html);
	   	intent.putExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE", language); 
	   	activity.startActivity(intent);
	}
	
	/**
	 * Activityを終了します
	 * 
	 */
	void close(){
		// NEW_TASK with CLEAR_TOP brings back the existing instance of the opening activity and
		// removes the activities above it, instead of stacking a new copy. After the process was
		// recreated the class is unknown: finishing goes back to the restored activity below.
		if(bootActClass == null){
			finish();
			return;
		}
		final Intent intent = new Intent(this,bootActClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/** 
     * Activityが生成したときに呼ばれます。
     * 
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String html=intent.getStringExtra(_u6e8u6e6u6e4._۟ۦۥ(1983));
        String language=intent.getStringExtra(_u6e8u6e6u6e4._۟ۦۥ(1984));


        //画面のレイアウト設定
        Resources res = getResources();
        String pkg = getPackageName();
        // The layout, button and WebView are looked up by resource name at runtime rather than
        // through R constants.
        int id = res.getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1953), _u6e8u6e6u6e4._۟ۦۥ(1954), pkg);
        setContentView(id);

        //閉じるボタン設定
        id = res.getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1955), _u6e8u6e6u6e4._۟ۦۥ(1718), pkg);
        Button button = findViewById(id);
        // When the language contains this code, the button label is replaced with the literal
        // text.
        if(language.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1870))!= -1) {
        	button.setText("閉じる");
        }
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EulaActivity2.this.close();

			}
        });

        //Webビューを設定
        id = res.getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1956), _u6e8u6e6u6e4._۟ۦۥ(1718), pkg);
        WebView wv = findViewById(id);
        
        // With null or empty HTML, nothing is loaded and the WebView stays blank.
        if(html != null && !html.equals("")) {
	        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
			    wv.loadDataWithBaseURL( null, html, "text/html; charset=utf-8", null, null );
	        }else
	        {
	            try {
			        String data = URLEncoder.encode(html,"utf-8").replaceAll("\\+", _u6e8u6e6u6e4._۟ۦۥ(794));
			        wv.loadData(data, "text/html", "utf-8");
		        }catch (UnsupportedEncodingException e) {
		        	 //エラーの場合は閉じる
		        	 close();
		        }
	        }
        }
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
        // Back behaves the same as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	//閉じる
			this.close();
			return true;
        }
        return false;
    }
}
