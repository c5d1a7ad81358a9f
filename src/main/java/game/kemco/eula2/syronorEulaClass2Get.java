/*
 * Fetches a text body for a given version and this app's package, sending them as eula_ver and
 * pname. It reads no manifest meta-data and logs neither the URL nor the body. The two callback
 * hooks only log fixed messages. eulaInitCompleted has no body and is not called anywhere in this
 * class, and getTestPage returns an empty string.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.util.Log;

import game.kemco.utility.simpleAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import unnamed._u6e8u6e6u6e4;

/**
 * Follows the same request pattern as syronorConsetnGet, but against the EULA endpoint and without
 * the ad parameter. connectCompleted gets the body on the worker thread. eula2GetCompleted runs on
 * the UI thread afterwards, whether or not the request succeeded.
 */
public class syronorEulaClass2Get {
    /**
     * Overwritten in the constructor by the Activity's package name before the task can read it.
     */
    private String pacname="";
    /**
     * Replaced by the constructor's version argument and sent unencoded as eula_ver.
     */
    private String ver = "";

    /**
     * Ends in "?", so eula_ver follows directly as the first query parameter.
     */
    private static final String EULA_CHACK2 = "https://www.gamevendor.example/eula/confirmation_page/get_eula2.php?";
     private Activity activity;

     /**
      * Each construction sends one request immediately. If it is called on the UI thread, the task
      * starts before the constructor returns.
      */
     public syronorEulaClass2Get(Activity act,String version){
         activity = act;
         ver = version;
         pacname = activity.getPackageName();

         activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 new simpleAsyncTask(activity) {

                     @Override
                     protected String doInBackground() {
                         HttpURLConnection con = null;
                         StringBuffer result = null;

                         try {
                             // With version "abc", the request goes to EULA_CHACK2 +
                             // "eula_ver=abc&pname=<package>".
                             URL url = new URL(EULA_CHACK2 + "eula_ver="+ver+"&pname="+pacname);

                             //では、HttpURLConnectionを使って処理を進めていきます。

                             con = (HttpURLConnection) url.openConnection();
                             // Caching is disabled, so repeated constructions always query the
                             // server.
                             con.setUseCaches(false);
                             con.setConnectTimeout(5000 );
                             con.setReadTimeout( 10000 );

                             int status = con.getResponseCode();

                             // Any status other than 200 leaves result null, so connectCompleted
                             // is skipped.
                             if(status == HttpURLConnection.HTTP_OK){

                                 // 通信に成功した
                                 //テキストを取得する
                                 final InputStream in = con.getInputStream();

                                 // InputStreamReaderクラスを使って、文字列として読み込みます。
                                 BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                 String line = null;
                                 // result becomes non-null only after a 200 response.
                                 result = new StringBuffer();

                                 while ((line = reader.readLine()) != null) {
                                     result.append(line+"\n");
                                 }
                                 // Each line was stored with a trailing "\n", whatever line ending
                                 // the server sent.
                                 reader.close();
                             }

                         }catch(ProtocolException pe) {
                             result = null;
                         }	catch( Exception ex ) {
                             result = null;
                         }finally {
                             // Only a 200 response read to its end produces a result, and
                             // failures are silent apart from connectCompleted not being called.
                             if( con!=null ) {
                                 con.disconnect();
                             }
                             if( result!=null ) {
                                 connectCompleted(result.toString());
                             }
                         }

                         // onPostExecute always receives null, whether or not the request
                         // succeeded.
                         return null;
                     }

                     @Override
                     protected void onPostExecute(String unused) {
                         // this method is UI thread
                         eula2GetCompleted();
                     }
                 }.start();
             }
         });

     }
    /**
     * Runs on the worker thread and ignores result, so an override is needed to use the body.
     */
    public void connectCompleted(String result){
        Log.d("connectCompleted(eula)",_u6e8u6e6u6e4._۟ۦۥ(1969));
    }

    /**
     * Runs on the UI thread after every attempt, including failed ones.
     */
    public void eula2GetCompleted(){
        Log.d(_u6e8u6e6u6e4._۟ۦۥ(1970),_u6e8u6e6u6e4._۟ۦۥ(1969));
    }
     public void eulaInitCompleted(){}

    public String getTestPage(){
         return "";
    }
}
