/*
 * Sends HTTP requests through HttpURLConnection, either directly or wrapped in an AsyncTask that
 * hands the result to a callback. query accepts two methods chosen by looked-up strings. For the
 * getAsync method, parameters are URL-encoded into the query string; for the postAsync method,
 * parameters or a raw string become the body. A status under 400 reads the body as text and keeps
 * the first value of each header. queryStream posts raw bytes and collects the reply as bytes,
 * accepting 2xx and 304. Network failures return a blank HttpResult rather than throwing.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import unnamed._u6e8u6e6u6e4;

/**
 * HTTP通信関連のUtility
 */
public class HttpUtil{
	static{
		// API 8以下の場合のみシステムプロパティを設定する
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
		{
			// Runs once, when the class is first initialized, before any request made through it.
			System.setProperty(_u6e8u6e6u6e4._۟ۦۥ(1845), _u6e8u6e6u6e4._۟ۦۥ(1846));
		}
	}
	/**
	 * Charset for URL-encoding parameters and for turning string bodies into bytes; because it is
	 * public and static, a change affects every later request.
	 */
	public static String Encode = "UTF-8"; // 使用文字エンコード
	
	/**
	 * Shared by both async helpers; onPostExecute invokes it on the UI thread with the finished
	 * HttpResult.
	 */
	public abstract static class HttpCallback{
		public abstract void callback(HttpResult result);
	}
	
	/**
	 * HTTPリクエストの結果を格納するクラス
	 */
	public static class HttpResult{
		/**
		 * A failed request leaves this false, with statusCode 0 and the reference fields null.
		 */
		public boolean result = false; // 送信成功したか否か
		public boolean isByteArrayResult = false; // ByteArrayの受信を行ったか否か
		/**
		 * Set only by query; it stays 0 when the request failed before a response code was read.
		 */
		public int statusCode; // ステータスコード
		public HashMap<String, String> header; // 返却されたヘッダ群
		public String body; // オプション 返却されたBody
		/**
		 * Filled only by queryStream, which also sets isByteArrayResult and decodes the same bytes
		 * into body.
		 */
		public byte[] byteArrayBody; // Bodyをバイト配列で返却したもの
	}
	

	/**
	 * パラメータをPOST用のエンコード済み文字列として取得する。
	 * @param h パラメータ
	 * @return エンコード済み文字列
	 */
	public static String encodePostParam(HashMap<String, String> h){
		// Joins key=value pairs with '&', encoding both with Encode; for example, {a: "x y"} gives
		// "a=x+y". The order follows HashMap iteration, not insertion order.
		StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> e : h.entrySet()) {
            // write a param
            if ( first ) {
                first = false;
            } else {
                sb.append( "&" );
            }
            try {
				sb.append( URLEncoder.encode( e.getKey(), Encode ) );
	            sb.append( "=" );
	            sb.append( URLEncoder.encode( e.getValue(), Encode ) );
			} catch (UnsupportedEncodingException e1) {
			}
        }		
        return sb.toString();
	}

	/**
	 * HTTP POSTリクエストを非同期で送信する。
	 * @param activity　実行アクティビティ(指定するとUIスレッドから実行する）
	 * @param callback　非同期処理結果が返却されるコールバック(送信完了時）
	 * @param url 送信先アドレス
	 * @param header HTTPリクエストヘッダ
	 * @param postBody 送信Body
	 */
	public static void postAsync(final Activity activity,final HttpCallback callback,final String url,final HashMap<String, String> header,final String postBody){
		// Raw-string variant: it passes a null entity, so query sends postBody unchanged.
		queryAsync(activity,callback,url,_u6e8u6e6u6e4._۟ۦۥ(1821),header, null, postBody);
	}

	
	/**
	 * HTTP POSTリクエストを非同期で送信する。
	 * @param activity　実行アクティビティ(指定するとUIスレッドから実行する）
	 * @param callback　非同期処理結果が返却されるコールバック(送信完了時）
	 * @param url 送信先アドレス
	 * @param header HTTPリクエストヘッダ
	 * @param postBody 送信パラメータ
	 */
	public static void postAsync(final Activity activity,final HttpCallback callback,final String url,final HashMap<String, String> header,final HashMap<String, String> postBody){
		// Map variant: it passes a null body, so query form-encodes the map into the request body.
		queryAsync(activity,callback,url,_u6e8u6e6u6e4._۟ۦۥ(1821),header, postBody, null);
	}
	
	/**
	 * HTTP GETリクエストを非同期で送信する。
	 * @param activity　実行アクティビティ(指定するとUIスレッドから実行する）
	 * @param callback　非同期処理結果が返却されるコールバック(送信完了時）
	 * @param url 送信先アドレス
	 * @param header HTTPリクエストヘッダ
	 * @param getParam 送信パラメータ
	 */
	public static void getAsync(final Activity activity,final HttpCallback callback,final String url,final HashMap<String, String> header,final HashMap<String, String> getParam){
		// Parameters go in the entity slot, which query appends to the URL for this method.
		queryAsync(activity,callback,url,_u6e8u6e6u6e4._۟ۦۥ(1760),header, getParam,null);
	}
	
	/**
	 * HTTP形式でリクエストを非同期で送信する。
	 * @param activity　実行アクティビティ(指定するとUIスレッドから実行する）
	 * @param callback　非同期処理結果が返却されるコールバック(送信完了時）
	 * @param url 送信先アドレス
	 * @param method　HTTPリクエスト形式
	 * @param header HTTPリクエストヘッダ
	 * @param entity 送信パラメータ
	 * @param body HTTPリクエストがPOSTである場合の送信文字列
	 */
	public static void queryAsync(final Activity activity,final HttpCallback callback,final String url,final String method,final HashMap<String, String> header,final HashMap<String, String> entity,final String body){
		// Runs query off the UI thread and passes its result to the callback from onPostExecute.
		final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>(){           
			@Override
			protected HttpResult doInBackground(Void... params) {
				return query(method,url,header,entity,body);
			}

			protected void onPostExecute(HttpResult result) {
				callback.callback(result);
				super.onPostExecute(result);
			}
		};
		// With an activity, execute() is posted to the UI thread; without one, it is called on the
		// caller's thread.
		if(activity != null){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					task.execute();
				}
			});
		}
		else
			task.execute();
	}
	
	/**
	 * HTTPリクエストを送信する。
	 * @param method　HTTPリクエスト形式
	 * @param url　送信先URL
	 * @param header　HTTPヘッダ
	 * @param entity　送信パラメータ
	 * @param body　POSTである場合の送信文字列
	 */
	public static HttpResult query(final String method,final String url,final HashMap<String, String> header,final HashMap<String, String> entity,final String body){
		HttpResult ob = new HttpResult();
		// Only the two method strings used by getAsync and postAsync are accepted; any other
		// throws before a connection is opened.
		if(!method.equals(_u6e8u6e6u6e4._۟ۦۥ(1760)) && !method.equals(_u6e8u6e6u6e4._۟ۦۥ(1821)))
			throw new IllegalArgumentException("Not implemented Method");

		String tempUrl = url;
		HttpURLConnection connection;
		try {
			if(method.equals(_u6e8u6e6u6e4._۟ۦۥ(1760)) && entity!=null) // GETかつパラメータありの場合、URLにパラメータ付与
				tempUrl += "?" + encodePostParam(entity);
			connection = (HttpURLConnection)new URL(tempUrl).openConnection();
			connection.setRequestMethod(method);
			// Both the read and connect limits are 10 seconds.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			// Redirects are not followed, so a 3xx comes back as the status itself; because it is
			// under 400, it is read like a success.
			connection.setInstanceFollowRedirects(false);
			connection.setDoOutput(method.equals(_u6e8u6e6u6e4._۟ۦۥ(1821))); // output on a GET would turn it into a POST
			connection.setDoInput(true);
			if(header!=null){
				Set<String> keys = header.keySet();
		        for( String k : keys ) {
		        	connection.setRequestProperty(k, header.get(k));
		        }
			}
			
			if(method.equals(_u6e8u6e6u6e4._۟ۦۥ(1821))){ // POSTのときの処理
				byte[] sendDataBuf = null;
				// The entity takes precedence: when both are given the body is ignored, and with
				// neither nothing is written.
				if(entity!=null) // Bodyにエンティティをエンコードしたものを変換
					sendDataBuf = encodePostParam(entity).getBytes(Encode);
				else if(body!=null) // Bodyにそのままの文字列をエンコード
					sendDataBuf = body.getBytes(Encode);
				if(sendDataBuf!=null){
					DataOutputStream os = new DataOutputStream(connection.getOutputStream());
					os.write(sendDataBuf);
					os.close();
				}
			}
		} catch (SSLException e) {
		    // Setup and upload failures return a blank result (result false, status 0) before any
		    // response is read.
		    return new HttpResult();			
		} catch (IOException e) {
			return new HttpResult();
		} catch (Exception e) {
			return new HttpResult();
		}

		try {
			// If writing the body already opened the connection, this call is ignored.
			connection.connect();
			ob.statusCode = connection.getResponseCode();
			// Under 400 means 1xx to 3xx; 4xx and 5xx keep statusCode but leave result false and
			// body null.
			if(ob.statusCode < 400 ){ // 成功ステータスの場合のみデータ取得
				InputStream is = connection.getInputStream();
                // 受信したデータを読み取る
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line endings, so a body of "a\nb" arrives as "ab"; the reader
                // uses the platform default charset, not Encode.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String bodyStr = sb.toString();
	            is.close();

	            // 以下ヘッダ取得周り
 	            Map<String,List<String>> map = connection.getHeaderFields();
	            // Only the first value of each header is kept, so repeated headers collapse to one
	            // entry.
	            Iterator<String> keys = map.keySet().iterator();
	            ob.header = new HashMap<>();
	            while(keys.hasNext()){
	            	String key = keys.next();
	            	String value = map.get(key).get(0);
	            	ob.header.put(key, value);
	            }
                
	            ob.body = bodyStr;
	            ob.result = true;
			}else
				ob.result = false;
			
		} catch (SSLException e) {
		    return new HttpResult();			
		} catch (IOException e) {
			return new HttpResult();
		} catch (Exception e) {
			return new HttpResult();
		}finally{
			// Runs on every path past the setup block, including the early returns from the
			// catches, so the connection is released.
			connection.disconnect();
		}
		return ob;
	}
	
	
	/**
	 * HTTPストリームリクエストを非同期で送信する
	 * @param address　送信アドレス
	 * @param sendBytes　送信Body
	 * @param callback　受信時のコールバック
	 * @param activity　実行アクティビティ
	 */
	public static void queryAsyncStream(final String address,final byte[] sendBytes,final HttpCallback callback,Activity activity){
		// Same pattern as queryAsync, but it runs queryStream and hands its result to the
		// callback.
		final AsyncTask<Void,Void,HttpResult> task = new AsyncTask<Void, Void, HttpResult>(){
			@Override
			protected HttpResult doInBackground(Void... params) {
				return queryStream(address,sendBytes);               
			}
			protected void onPostExecute(HttpResult result) {
				callback.callback(result);
			}
		};
		if(activity!=null){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					task.execute();
				}
			});
		}
		else
			task.execute();
	}

	/**
	 * HTTPストリームリクエストを送信する
	 * @param address Url
	 * @param sendBytes Bodyバイト配列
	 * @return HTTPのレスポンス
	 */
	public static HttpResult queryStream(final String address,final byte[] sendBytes){
		// Start as null so that the catch blocks can tell whether a connection exists.
		HttpURLConnection conn = null;
		InputStream is = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		HttpResult result = new HttpResult();
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1821));
			// 20-second limits, twice those used in query.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// With null sendBytes the request goes out with no body.
			if(sendBytes != null)
			{
				DataOutputStream os = new DataOutputStream(conn.getOutputStream());
				os.write(sendBytes);
			}
			conn.connect();
			int responseCode = conn.getResponseCode();

			// 2xxに加え304も成功として扱う
			if (200 <= responseCode && responseCode < 300 || responseCode == 304) {
				is = conn.getInputStream();
				// Reads in chunks of 1024*10 = 10240 bytes until read returns -1.
				int bufSize = 1024*10;
				BufferedInputStream bis = new BufferedInputStream(is, bufSize);
				int size;
				byte[] buffer = new byte[bufSize];
				while (-1 != (size = bis.read(buffer))) {
					bos.write(buffer, 0, size);
				}
				bis.close(); is.close(); is = null;
				result.result = true;
			}
			if(conn!=null)
				conn.disconnect();
			
		} catch (IOException e) {
			// Exceptions are logged and leave result false, and any bytes already copied into bos
			// are still returned below.
			e.printStackTrace();
			// ネットワーク接続に失敗、文字コード変換に失敗
			if(conn!=null)
				conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// ネットワーク接続に失敗、文字コード変換に失敗
			if(conn!=null)
				conn.disconnect();
		}
		// result is true only when a success status was read to its end.
		result.isByteArrayResult = true;
		// body decodes the bytes with the platform default charset, and byteArrayBody holds a
		// separate copy; on failure both are empty rather than null.
		result.body = new String(bos.toByteArray());
		result.byteArrayBody = bos.toByteArray();
		return result;
	}
	
	
	/**
	 * ネットワーク接続状況の確認を行う。
	 * @param context
	 * @return 有効な接続が確立できればtrue、ないならfalse
	 */
	public static boolean reachable(Context context)
	{
        // Same check as AsctUtil.reachable: it returns true only when an active network exists and
        // reports itself connected.
        ConnectivityManager con = (ConnectivityManager)context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
        if (con.getActiveNetworkInfo() != null) {
            return con.getActiveNetworkInfo().isConnected();
        }
    	return false;
	}
	
}
