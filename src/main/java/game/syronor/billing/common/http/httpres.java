/*
 * An AsyncTask that performs one GET or POST, chosen by postFlag, and delivers the body to an
 * overridable dataLoad on the UI thread. The constructor opens the connection at once through
 * httpClient_set, which sets timeouts and the WebView user agent, so POST fields added with
 * postData_set only need to be in place before execute. doInBackground calls dataLoad_start, runs
 * getData or postData on that prepared connection and then releases it. onPostExecute cancels the
 * task and passes returnStr to dataLoad.
 */
package game.syronor.billing.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import game.syronor.billing.HttpUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import unnamed._u6e8u6e6u6e4;

public class httpres extends AsyncTask<String, Integer, Long>{
	private static final String TAG = "httpres";
	String url = "";
	boolean postFlag = false;
	HttpURLConnection httpConn = null;
	public String returnStr = "";
	HashMap<String,String> nameValuePair;
	Context context;


	/**
	 *
	 * コンストラクタ
	 *
	 * @param String含む
	 *
	 * @param boolean 通信方法(GET or POST)
	 *
	 */
	public httpres(Context context, String url, boolean postFlag){
		this.postFlag = postFlag;
		this.context = context;
		this.url = url;
		// The field has no initializer, so the map is created here on construction.
		if(nameValuePair == null)
			nameValuePair = new HashMap<String,String>();
		
		httpClient_set();
	}

	/**
	 *
	 * ユーザーエージェントを設定します。
	 *
	 */
	public void httpClient_set(){
		// Any earlier connection is released first, so calling this again replaces the connection
		// instead of leaving the old one open.
		httpClient_stop();
		
		try {
            URL httpUrl = new URL(url);
            httpConn = (HttpURLConnection)httpUrl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

		httpConn.setConnectTimeout(10000); //10秒間接続がなければTimeoutとする
		httpConn.setReadTimeout(10000); // 10秒間読み取りが無ければTimeoutとする
		// A temporary WebView is built only to read the platform user agent and is destroyed at
		// once; creating it requires the UI thread, so the constructor must run there.
		WebView webView = new WebView(context);
		String userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
		httpConn.setRequestProperty("User-Agent",userAgent);
	}
	
	/**
	 *
	 * HttpClientを開放します。
	 *
	 */
	public void httpClient_stop(){
		if (httpConn != null) {
			httpConn.disconnect();
			httpConn = null;
		}
	}

	/**
	 *
	 * 通信開始を受け取るメソッドです。
	 *
	 */
	public void dataLoad_start(){
		return;
	}

	/**
	 *
	 * バックグラウンドで通信します。
	 *
	 */
	@Override
	protected Long doInBackground(String... str) {
		dataLoad_start();
		// Only the POST path sends the nameValuePair fields; the String arguments passed to
		// execute are not read.
		if(postFlag)
			returnStr = postData().toString();
		else
			returnStr = getData().toString();

		// The connection is released on the worker thread, so onPostExecute only hands over the
		// stored text.
		httpClient_stop();
		return null;
	}

	/**
	 *
	 * 通信で取得したデータを受け取るメソッドです。
	 *
	 */
	public void dataLoad(String returnStr){
		return;
	}
	

	/**
	 *
	 * 通信結果を渡します。
	 *
	 */
	@Override
	protected void onPostExecute(Long result) {
		// doInBackground has already finished here, so cancel(true) only marks the task cancelled
		// and dataLoad still receives returnStr.
		free_httpres();
		dataLoad(returnStr);
	}

	/**
	 *
	 * タスクをキャンセルします。
	 *
	 */
	public void free_httpres(){
		cancel(true);
	}

	/**
	 *
	 * HttpURLConnectionで通信します。
	 *
	 */
	public String getData(){
		// Returns "" on a status of 400 or above or on any IOException, the same as a request with
		// no body.
		String result = "";
		
		try {
			httpConn.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1760));
			httpConn.connect();
			
			int status = httpConn.getResponseCode();
			result = "";
			if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream inputStream = httpConn.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder builder = new StringBuilder();
				String temp = "";
				while ((temp = bufferedReader.readLine()) != null) {
					builder.append(temp);
				}
				result = builder.toString();
				inputStream.close();
			}
		} catch (IOException e) {
			// 通信エラー時は空文字を返す
		}

		return result;
	}


	/**
	 *
	 * key,valueを設定します。
	 *
	 */
	public void postData_set(String key,String value){
		if(nameValuePair == null)
			nameValuePair = new HashMap<String,String>();
		// A repeated key overwrites the earlier value, so each key is sent once with its last
		// value.
		nameValuePair.put(key, value);
	}
	
	/**
	 *
	 * HttpURLConnectionでPOST通信します。
	 *
	 */
	public String postData(){
		String result = "";
		
		try {
			httpConn.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1821));
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			
			// The fields are form-encoded by HttpUtil.encodePostParam and sent as UTF-8 bytes.
			String param = HttpUtil.encodePostParam(nameValuePair);
			byte[] postData = param.getBytes("UTF-8");

			// getOutputStream opens the connection itself, so the body is written before the
			// response is read and the later connect call has no further effect.
			DataOutputStream outputStream = new DataOutputStream(httpConn.getOutputStream());
			outputStream.write(postData);
			outputStream.close();
			
			httpConn.connect();
			int status = httpConn.getResponseCode();
			result = "";
			if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream inputStream = httpConn.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder builder = new StringBuilder();
				String temp = "";
				while ((temp = bufferedReader.readLine()) != null) {
					builder.append(temp);
				}
				result = builder.toString();
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = _u6e8u6e6u6e4._۟ۦۥ(1927);
		}

		return result;
	}
}
