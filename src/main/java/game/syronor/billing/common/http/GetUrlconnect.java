/*
 * Runs one HTTP request on a background thread and passes the response body to overridable hooks.
 * start creates a single-thread executor that calls dataLoad_start, then getData, then dataLoad
 * with the text, and then disconnects and drops both the connection and the executor. Subclasses
 * override the two empty hooks to see the start and receive the result, and both run on the worker
 * thread rather than the caller's thread.
 */
package game.syronor.billing.common.http;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed._u6e8u6e6u6e4;

public class GetUrlconnect {
	private static final String TAG = "Urlconnect";
	/**
	 * Non-null only while a request is running, so start ignores a second call made during a
	 * request.
	 */
	ExecutorService executor;
	public String url = "";
	public String returnStr;
	boolean postFlag = false;
	/**
	 * Set by getData and cleared by the worker after dataLoad returns, so it holds a connection
	 * only during a request.
	 */
	HttpURLConnection httpURLConnection = null;
	private HashMap<String,String> nameValuePair;
	private Activity activity = null;
	
	/**
	 *
	 * コンストラクタ
	 *
	 * @param Activity activity
	 *
	 * @param String URL
	 *
	 * @param boolean 通信方法(GET or POST)
	 *
	 */

	public GetUrlconnect(Activity activity,String url,boolean postFlag){
		this.activity = activity;
		this.url = url;
		this.postFlag = postFlag;
	}
	/**
	 *
	 * スレッドを定義します。
	 *
	 */

	public void start() {
		if(executor == null){
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable(){
				public void run(){
					dataLoad_start();
					// The body is kept in returnStr before dataLoad runs, so the field also holds
					// the last result afterwards.
					returnStr = getData();
					dataLoad(returnStr);
					
					if(httpURLConnection != null){
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}

					// Nulling the executor lets a later start call launch a new request.
					executor.shutdown();
					executor = null;
				}
			});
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
	 * 通信で取得したデータを受け取るメソッドです。
	 *
	 */
	public void dataLoad(String returnStr){
		return;
	}

	/**
	 *
	 * HttpURLConnectionで通信します。
	 *
	 */
	private String getData(){
		// Stays empty on a status of 400 or above and on any IOException, so callers get "" for a
		// failure and for an empty body alike.
		String result = "";

		try {
			URL httpUrl = new URL(url);
			httpURLConnection = (HttpURLConnection)httpUrl.openConnection();
			
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1760));
			httpURLConnection.connect();
			
			int status = httpURLConnection.getResponseCode();
			
			// Any status below 400 counts as success; a 404 or 500 leaves the result empty.
			if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream inputStream = httpURLConnection.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder builder = new StringBuilder();
				String temp = "";
				// readLine strips line endings, so a body of "a\nb" comes back as "ab".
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
}
