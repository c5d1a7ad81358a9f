/*
 * Shows a terms-agreement web page over an activity after first checking that the page's server
 * answers. checkAndShowWebview sets the showWeb guard and shows a progress dialog in onPreExecute.
 * It then requests ASCT_URL in the background and either builds the overlay through showWebview or
 * reports the offline message through showDialog and the onCloseWebview hook; onPostExecute
 * removes the progress. The overlay is a black vertical LinearLayout holding an optional close
 * button and a WebView, and removeWebview tears both down. The activity is held weakly, and view
 * work is posted through runOnUiThread.
 */
package game.syronor.asct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import game.syronor.billing.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed._u6e8u6e6u6e4;

/**
 * 利用規約同意画面関係のUtil
 */
public class AsctUtil{
	/**
	 * The same address is probed by checkAndShowWebview and then loaded into the WebView, so the
	 * probe checks exactly the page that is shown.
	 */
	private final static String ASCT_URL = "https://www.asct.example/asct/asct.html";
    /**
     * Set by checkAndShowWebview and cleared on probe failure or in removeWebview; while it is
     * true, further checkAndShowWebview calls return at once, so overlays do not stack.
     */
    private boolean showWeb = false;

    /**
     * Container built in showWebview; removeWebview detaches it from whichever parent it was added
     * to and clears the field.
     */
    private LinearLayout ll;
    /**
     * Current progress dialog; showProgress dismisses any earlier one before replacing it, and
     * removeProgress dismisses and clears it.
     */
    private ProgressDialog pd;
    /**
     * Created only when showWebview gets a null rootView.
     */
    private Button imageButton;
    private WebView webView;

    /**
     * Held weakly so this helper does not keep a finished activity alive; context() then yields
     * null.
     */
    private WeakReference<Activity> context; // コンテキスト(アクティビティ)
    /**
     * Keeps instances coming only from the Activity constructor, so the weak reference is always
     * assigned.
     */
    private AsctUtil(){ } // 引数なしでの生成は禁止

    /**
     * コンストラクタ
     * @param context
     */
    public AsctUtil(Activity context){
    	this.context = new WeakReference<>(context);
    }
    
    private Activity context(){
    	return context.get();
    }

    /**
     * ネットワーク接続状況の確認を行う。
     * @param context
     * @return 有効な接続が確立できればtrue、ないならfalse
     */
	public static boolean reachable(Context context)
	{
        ConnectivityManager con = (ConnectivityManager)context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
        if (con.getActiveNetworkInfo() != null) {
            return con.getActiveNetworkInfo().isConnected();
        }
    	return false;
	}
	
	/**
	 * Webviewを生成する
	 * @param rootView Webviewの生成に利用するコンテントビューアクティビティのルートとなるレイアウト。 指定しない場合、標準のビューを使用する。
	 */
	private void showWebview(final ViewGroup rootView) {
		// All view building is posted to the UI thread because checkAndShowWebview calls this from
		// its background task.
		context().runOnUiThread(new Runnable(){
			public void run(){
				ll = new LinearLayout(context()); // 必要な Viewをここでつなげる
				ll.setBackgroundColor(Color.BLACK);
				// With a rootView the layout is appended to it; otherwise it is added as extra
				// activity content filling the screen in both directions.
				if(rootView!=null)
					rootView.addView(ll);
				else // ルートが無指定の場合、コンテンツとして読み込む
					context().addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				ll.setOrientation(LinearLayout.VERTICAL);

				if(rootView==null){ // 独自でWebviewを生成する場合のみ、閉じるボタンを作る
			        imageButton = new Button(context());
			        imageButton.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	removeWebview();
			            }
			        });
			        imageButton.setText(R.string.kb_close);
			        // Added before the web view, so in the vertical layout the button sits above
			        // the page.
			        ll.addView(imageButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// Maps key releases: back closes the overlay, and D-pad down or up scrolls by a
				// step, where false asks for a step rather than a jump to the bottom or top.
				class TabWebView extends WebView{
					public TabWebView(Context context) {
						super(context);
					}
					public boolean onKeyUp (int keyCode, KeyEvent event){
						switch(keyCode)
						{
						case KeyEvent.KEYCODE_BACK:
							// 戻るボタンは閉じる動作
							removeWebview();
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							// スクロール処理
							pageDown(false);
							break;
						case KeyEvent.KEYCODE_DPAD_UP:
							pageUp(false);
							break;
						default:
							break;
						}
						return super.onKeyDown(keyCode, event);
					}
				};
		        webView = new TabWebView(context());
		        ll.addView(webView);
		        webView.loadUrl(ASCT_URL);
                // Focus is requested so that key events reach TabWebView.onKeyUp; without it the
                // back and D-pad handling would not fire.
                webView.setFocusable(true);
                webView.requestFocus();
			}
		});
	}
	

	/**
	 * ASCTページ（利用規約、購入規約同意画面）にWebサーバーが接続可能かを確認し、接続可能ならWebviewで画面出力する。
	 */
    public void checkAndShowWebview(final ViewGroup rootView) {
		if(showWeb)
			return;
		showWeb = true;
		
		// onPreExecute shows the connecting message, doInBackground runs the probe off the UI
		// thread, and onPostExecute removes the progress on both outcomes.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL ur = new URL(ASCT_URL);
					HttpURLConnection connection = (HttpURLConnection)ur.openConnection();
					// Uses the method string for key 1760, the same one HttpUtil.getAsync passes
					// to query.
					connection.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1760));
					connection.connect();
					int code = connection.getResponseCode();
					// Any status of 400 or above counts as unreachable: the hook runs, the guard
					// is reset so a later call can retry, and the offline message is shown. For
					// example, a 404 shows kb_offline, while a 200 or a 302 builds the overlay.
					if(code >= 400 ){
						onCloseWebview();
						showWeb = false;
						showDialog(context().getString(R.string.kb_offline));
					}else{
						showWebview(rootView);
					}
					
					
				} catch (Exception e) {
					// Any exception, such as an unreachable host, is handled the same way as an
					// error status.
					e.printStackTrace();
					onCloseWebview();
					showWeb = false;
					showDialog(context().getString(R.string.kb_offline));
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				removeProgress();
				super.onPostExecute(result);
			};
			
			protected void onPreExecute()
			{
				showProgress(context().getString(R.string.kb_connecting));
				super.onPreExecute();
			}
		}.execute();
    }

	
	/**
	 * Webviewが閉じられたときの処理
	 * 必要に応じてオーバーライドを行う。
	 */
	public void onCloseWebview(){
		
	}

    
	/**
	 * プログレスを削除する
	 */
	public void removeProgress()
	{
		context().runOnUiThread(new Runnable(){

			@Override
			public void run() {
		        if(pd!=null)
		        	pd.dismiss();
		        pd = null;
			}
		});
	}

    
	/**
	 * Webviewを閉じる
	 */
	public void removeWebview()
	{
		// The early return makes onCloseWebview fire at most once per shown overlay. The layout
		// leaves its parent and the web view is destroyed, so a reopen builds fresh ones.
		if(!showWeb )
			return;
			
		showWeb=false;
		// Loading is stopped and both clients are detached before destroy(), and the field is
		// cleared so no later call reaches the destroyed view.
		if(webView!=null){
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
		if(imageButton!=null)
			imageButton.setVisibility(View.GONE);
		if(ll!=null){
			ll.setVisibility(View.GONE);
			((ViewGroup)ll.getParent()).removeView(ll);
			ll = null;
		}
		// Reached on every actual close, whether from the close button, the back key or a direct
		// call.
		onCloseWebview();
	}
	
	/**
	 * アラートダイアログでメッセージを出す(確認ボタンをおされたら、特にメッセージでは閉じない。必要ならオーバーライドするなど）
	 * @param message 表示メッセージ
	 */
    public void showDialog(String message) {
    	// The builder is made on the calling thread, which for checkAndShowWebview is the probe's
    	// background thread; only create and show are posted to the UI thread.
    	AlertDialog.Builder ab = new AlertDialog.Builder(context());

        ab.setMessage(message);
        ab.setTitle("");
        // With a null listener, OK only dismisses the dialog.
        ab.setPositiveButton("OK", null);
 
        context().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ab.create().show();
            }
        });
    }

    /**
     * メッセージ付きプログレス表示を行う。
     * @param message 表示メッセージ
     */
    public void showProgress(final String message) {
		context().runOnUiThread(new Runnable(){

			@Override
			public void run() {
		        if(pd!=null)
		        	pd.dismiss();
		        pd = new ProgressDialog(context());
		        pd.setMessage(message);
		        // Not cancelable, so the dialog stays up until removeProgress dismisses it.
		        pd.setCancelable(false);
		        pd.show();     
			}
		});
    }
}
