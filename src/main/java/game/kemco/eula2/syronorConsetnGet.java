/*
 * Requests a confirmation page from a remote server for a given page version, using a background
 * task that the constructor starts through the Activity's UI thread. The constructor first reads
 * an integer flag from the app's manifest meta-data. The task then builds a GET URL from the
 * version, the package name and that flag, reads a 200 response line by line, and passes the text
 * to connectCompleted on the worker thread. cosentGetCompleted then runs on the UI thread whether
 * or not a body arrived. Both hooks only log here, so the body reaches other code only through a
 * subclass that overrides connectCompleted. getTestPage returns a fixed two-language sample page,
 * and the request path never calls it.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import game.kemco.utility.DebugLog;
import game.kemco.utility.simpleAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import unnamed._u6e8u6e6u6e4;

public class syronorConsetnGet {
     /**
      * Used for the package name, the package manager, runOnUiThread and as the task's owner, so
      * it must be non-null when the constructor runs.
      */
     private Activity activity;
    /**
     * Concatenated into the URL as given, with no encoding.
     */
    private String pagever;
    /**
     * Sent as the "ad" query parameter. It stays 0 unless the manifest meta-data sets
     * syronorAdMobFlag.
     */
    private int ad=0;
    /**
     * Sent as pname. A package name holds only letters, digits, dots and underscores, so it needs
     * no encoding in the query.
     */
    private String mypacname;

    /**
     * Ends in "?", so the query string is appended directly without a separator.
     */
    private static final String CONFIRMA_URL = "https://www.gamevendor.example/eula/confirmation_page/get_eula_confirmation_page.php?";
    /**
     * Used only by connectCompleted. The other log calls take their tag from _u6e8u6e6u6e4
     * instead.
     */
    private static final String TAG = "syronorConsetnGet";

     /**
      * Each construction sends one new request, and nothing here caches or deduplicates. version is
      * sent as page_ver and must already be URL-safe.
      */
     public syronorConsetnGet(Activity act,String version){
         // The fields are set before the Runnable is built, because the background task reads
         // pagever, mypacname and ad when it forms the URL.
         activity = act;
         pagever = version;
         mypacname = activity.getPackageName();

         try {
             //AdMob広告実装フラグ取得
             ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(mypacname, PackageManager.GET_META_DATA);
             // metaData is null when the manifest declares no meta-data for the application. The
             // getInt call then throws a NullPointerException, which the catch below turns into ad
             // = 0.
             Bundle bundle = ai.metaData;
             // Bundle.getInt returns the default 0 when the key is missing or holds a non-integer.
             // A manifest value of "true" is stored as a boolean and is therefore read as 0.
             ad = bundle.getInt("syronorAdMobFlag", 0);
         } catch (Exception e) {
             // Also covers NameNotFoundException, so a failed lookup never stops the request from
             // being sent.
             ad = 0;
         }

         // If the constructor runs on the UI thread, runOnUiThread runs the Runnable at once, so
         // the task starts before the constructor returns. From another thread the Runnable is
         // queued instead.
         activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 // doInBackground's return value is what onPostExecute receives, and start()
                 // launches the task.
                 new simpleAsyncTask(activity) {

                     @Override
                     protected String doInBackground() {
                         HttpURLConnection con = null;
                         // Stays null on every failure path. The finally block uses that as its
                         // only test for whether to deliver a body.
                         StringBuffer result = null;

                         try {
                             // With version "abc" and the flag unset, this gives CONFIRMA_URL +
                             // "page_ver=abc&pname=<package>&ad=0". A version containing '&' or
                             // '=' would change the query.
                             URL url = new URL(CONFIRMA_URL + "page_ver=" + pagever + "&pname=" + mypacname + "&ad=" + ad);
                             // Logs the full request URL before any network I/O.
                             DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1972), "CONFIRMA_URL=" + CONFIRMA_URL + "page_ver=" + pagever + "&pname=" + mypacname + "&ad=" + ad);

                             //では、HttpURLConnectionを使って処理を進めていきます。

                             con = (HttpURLConnection) url.openConnection();
                             // Disables the HTTP response cache, so each construction reaches the
                             // server instead of reusing an earlier page.
                             con.setUseCaches(false);
                             // Connect timeout in milliseconds. If it is exceeded, a
                             // SocketTimeoutException is thrown and the catch below takes it,
                             // leaving result null.
                             con.setConnectTimeout(5000 );
                             // Read timeout in milliseconds. It applies to each wait for data, not
                             // to the whole body, so a slow but steady response can take longer
                             // than 10 s.
                             con.setReadTimeout( 10000 );

                             // This call sends the request and blocks until the status line
                             // arrives. A network error throws here, before any body is read.
                             int status = con.getResponseCode();

                             // Any other status, including other 2xx codes, leaves result null, so
                             // connectCompleted is skipped while cosentGetCompleted still runs.
                             if(status == HttpURLConnection.HTTP_OK){

                                 // 通信に成功した
                                 //テキストを取得する
                                 final InputStream in = con.getInputStream();

                                 // InputStreamReaderクラスを使って、文字列として読み込みます。
                                 BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                 String line = null;
                                 // This is the only place result becomes non-null, so a non-null
                                 // result means a 200 response read to the end of the stream.
                                 result = new StringBuffer();

                                 // readLine strips "\n", "\r\n" or "\r". For example, "a\r\nb"
                                 // becomes "a\nb\n", so every line, including the last, ends with
                                 // one "\n".
                                 while ((line = reader.readLine()) != null) {
                                     result.append(line+"\n");
                                 }
                                 // If readLine throws part way, the catches below drop what was
                                 // read so far.
                                 reader.close();
                                 // Logs the entire body, which can be long for a full page.
                                 DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1972),":"+result.toString());
                             }

                         }catch(ProtocolException pe) {
                             // Kept apart from the general catch but handled identically: result
                             // is nulled and the failure is not reported.
                             result = null;
                         }	catch( Exception ex ) {
                             // A failure during reading also lands here, so a partly read body is
                             // discarded instead of delivered.
                             result = null;
                         }finally {
                             if( con!=null ) {
                                 // Runs on every path that opened a connection, and releases it
                                 // before the result is handed on.
                                 con.disconnect();
                             }
                             if( result!=null ) {
                                 // Called on the worker thread inside doInBackground, so it
                                 // completes before doInBackground returns and before the
                                 // UI-thread hook is reached.
                                 connectCompleted(result.toString());
                             }
                         }

                         // The body is never returned through the task, so onPostExecute always
                         // gets null and cannot tell success from failure.
                         return null;
                     }

                     // Runs once per construction, after both successful and failed requests.
                     @Override
                     protected void onPostExecute(String unused) {
                         // this method is UI thread
                         cosentGetCompleted();
                     }
                 }.start();
             }
         });

     }

    /**
     * Receives the raw body on the worker thread, with "\n" after every line. An override must not
     * touch views directly.
     */
    public void connectCompleted(String result){
        // Only logs a fixed message; the result parameter is ignored here.
        DebugLog.Log(TAG,_u6e8u6e6u6e4._۟ۦۥ(1971));
    }

    /**
     * The UI-thread signal that the request has finished. On its own it does not tell whether
     * connectCompleted was called.
     */
    public void cosentGetCompleted(){
        // Both tag and message come from _u6e8u6e6u6e4, and nothing from the response is logged
        // here.
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1972),_u6e8u6e6u6e4._۟ۦۥ(1973));
    }

    /**
     * Returns a constant. Its first line lists two page versions separated by a comma. Two full
     * HTML documents follow, each opened by a comment naming its file and closed by <!--end-->,
     * with <!--EOF--> at the very end. In both documents, check() switches the Proceed button
     * between the off and on classes, and Agree always sends "adtargeting=true,age=true".
     */
    public String getTestPage(){
        // The pages' script calls Agree and Viewprivacypolicy on a JavaScript object named
        // syronorEulaAndroid. A WebView showing them needs an interface registered under that name
        // with those methods. get_os treats any user agent without "Android" after its first
        // character as iOS. Agree is sent only while checkbox1 is ticked.
        return "page_ver=202102101000_en,202106101800_ja\n" +
                "<!--START-->\n" +
                "<!--eula_agreement_confirmation_en.html-->\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"ja\">\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
                "<title></title>\n" +
                "<style>\n" +
                "body{\n" +
                "\tfont-size:small;\n" +
                "\tbackground-color:#000;\n" +
                "\tcolor:#fff;\n" +
                "}\n" +
                "#div1{\n" +
                "\tborder:solid 1px #696969;\n" +
                "\tmargin:2%;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\n" +
                "}\n" +
                "\n" +
                "table{\n" +
                "\twidth:80%;\n" +
                "\tmargin:1% auto;\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tborder-collapse: collapse;\n" +
                "\n" +
                "}\n" +
                "td,tr{\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tpadding: 1%;\n" +
                "}\n" +
                ".td-chkbox{\n" +
                "\twidth:50px;\n" +
                "\n" +
                "}\n" +
                "#td-01 div{\n" +
                "\twidth:65%;\n" +
                "\tborder: solid 1px #ffd700;\n" +
                "\tmargin:1% auto;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\tcursor: pointer;\n" +
                "\n" +
                "}\n" +
                "\n" +
                "#appstart{\n" +
                "\twidth:40%;\n" +
                "\tmargin:2% auto;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\tborder-radius:2px;\n" +
                "\tletter-spacing:0.1em;\n" +
                "}\n" +
                ".off{\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tbackground-color:#696969;\n" +
                "\tcursor:default;\n" +
                "}\n" +
                ".on{\n" +
                "\tborder: solid 1px #000080;\n" +
                "\tbackground-color:#000080;\n" +
                "\tcursor: pointer;\n" +
                "}\n" +
                "\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<section>\n" +
                "\n" +
                "<div id=\"div1\">\n" +
                "This application implements a system for in-game transactions. However, using it is not required to finish the game.\n" +
                "In-game transactions merely allow access to convenient items, special equipment, etc. for further enjoyment of the game.\n" +
                "<br>\n" +
                "<br>\n" +
                "* In order to use this application, you must confirm all of the following items.\n" +
                "(Each box that is ticked will be deemed as confirmed and accepted.)\n" +
                "\n" +
                "</div>\n" +
                "\n" +
                "\n" +
                "<table >\n" +
                "<tr>\n" +
                "<td class='td-chkbox'><input type='checkbox' id='checkbox1' onclick=\"check()\"></td>\n" +
                "<td id='td-01'> I have read and accepted the End User License Agreement and Privacy Policy and Notice.\n" +
                "<br>\n" +
                "<div  onclick='eula_btn();'>End User License Agreement (EULA) and Privacy Policy and Notice <br>(Ver.20210610)</div>\n" +
                "</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "\n" +
                "\n" +
                "<div id='appstart' class='off' onclick='appstart_btn();'>Proceed</div>\n" +
                "\n" +
                "</section>\n" +
                "\n" +
                "\n" +
                "\n" +
                "<script>\n" +
                "<!--\n" +
                "\n" +
                "function check(){\n" +
                "\tlet e = document.getElementById('checkbox1');\n" +
                "\n" +
                "\tlet e_btn = document.getElementById('appstart');\n" +
                "\n" +
                "\tif(e.checked ){\n" +
                "\t  e_btn.classList.add(\"on\");\n" +
                "\t  e_btn.classList.remove(\"off\");\n" +
                "\t}\n" +
                "\telse if(!e_btn.classList.contains(\"off\")){\n" +
                "\t\te_btn.classList.add(\"off\");\n" +
                "\t\te_btn.classList.remove(\"on\");\n" +
                "\t}\n" +
                "\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function get_os(){\n" +
                "\tvar ua = window.navigator.userAgent;\n" +
                "\n" +
                "\tif(ua.indexOf('Android') > 0) {\n" +
                "\t\treturn 'Android';\n" +
                "\t}\n" +
                "\telse{\n" +
                "\t\treturn 'iOS';\n" +
                "\t}\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function appstart_btn(){//同意する\n" +
                "\tlet e = document.getElementById('checkbox1');\n" +
                "\n" +
                "\tif(!e.checked ){\n" +
                "\t\treturn false;\n" +
                "\t}\n" +
                "\n" +
                "\tos = get_os();\n" +
                "\tif(os == 'iOS'){\n" +
                "\t\twindow.webkit.messageHandlers.Agree.postMessage(\"adtargeting=true,age=true\");\n" +
                "\t}\n" +
                "\telse if(os == 'Android'){\n" +
                "\t\tkemcoEulaAndroid.Agree(\"adtargeting=true,age=true\");\n" +
                "\t}\n" +
                "}\n" +
                "function eula_btn(){//EULA表示\n" +
                "\tos = get_os();\n" +
                "\tif(os == 'iOS'){\n" +
                "\t\twindow.webkit.messageHandlers.Viewprivacypolicy.postMessage(\"\");\n" +
                "\t}\n" +
                "\telse if(os == 'Android'){\n" +
                "\t\tkemcoEulaAndroid.Viewprivacypolicy(\"\");\n" +
                "\t}\n" +
                "}\n" +
                "-->\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>\n" +
                "<!--end-->\n" +
                "<!--eula_agreement_confirmation_ja.html-->\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"ja\">\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
                "<title></title>\n" +
                "<style>\n" +
                "body{\n" +
                "\tfont-size:small;\n" +
                "\tbackground-color:#000;\n" +
                "\tcolor:#fff;\n" +
                "}\n" +
                "#div1{\n" +
                "\tborder:solid 1px #696969;\n" +
                "\tmargin:2%;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\n" +
                "}\n" +
                "\n" +
                "table{\n" +
                "\twidth:80%;\n" +
                "\tmargin:1% auto;\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tborder-collapse: collapse;\n" +
                "\n" +
                "}\n" +
                "td,tr{\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tpadding: 1%;\n" +
                "}\n" +
                ".td-chkbox{\n" +
                "\twidth:50px;\n" +
                "\n" +
                "}\n" +
                "#td-01 div{\n" +
                "\twidth:65%;\n" +
                "\tborder: solid 1px #ffd700;\n" +
                "\tmargin:1% auto;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\tcursor: pointer;\n" +
                "\n" +
                "}\n" +
                "\n" +
                "#appstart{\n" +
                "\twidth:40%;\n" +
                "\tmargin:2% auto;\n" +
                "\tpadding:1%;\n" +
                "\ttext-align:center;\n" +
                "\tborder-radius:2px;\n" +
                "\tletter-spacing:0.1em;\n" +
                "}\n" +
                ".off{\n" +
                "\tborder: solid 1px #696969;\n" +
                "\tbackground-color:#696969;\n" +
                "\tcursor:default;\n" +
                "}\n" +
                ".on{\n" +
                "\tborder: solid 1px #000080;\n" +
                "\tbackground-color:#000080;\n" +
                "\tcursor: pointer;\n" +
                "}\n" +
                "\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<section>\n" +
                "\n" +
                "<div id=\"div1\">\n" +
                "このアプリには追加課金要素が含まれていますが追加課金なしでも本編を最後までプレイすることができます。\n" +
                "追加課金によって便利なアイテムや特別な装備などが利用でき、アプリをより快適に楽しむことができます。<br>\n" +
                "<br>\n" +
                "※本アプリをプレイするには以下の項目を全て確認して頂く必要があります。<br>\n" +
                "（各項目のチェックボックスにチェックを入れることにより確認をして意思を表明されたものとみなします。）\n" +
                "\n" +
                "</div>\n" +
                "\n" +
                "\n" +
                "<table >\n" +
                "<tr>\n" +
                "<td class='td-chkbox'><input type='checkbox' id='checkbox1' onclick=\"check()\"></td>\n" +
                "<td id='td-01'>私は、エンドユーザーライセンス同意書とプライバシーポリシー及びノーティスを確認し、その内容に同意します。\n" +
                "<br>\n" +
                "<div  onclick='eula_btn();'>エンドユーザーライセンス同意書とプライバシーポリシー及びノーティス<br>(Ver.20210610)</div>\n" +
                "</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "\n" +
                "\n" +
                "<div id='appstart' class='off' onclick='appstart_btn();'>アプリを開始する</div>\n" +
                "\n" +
                "</section>\n" +
                "\n" +
                "\n" +
                "\n" +
                "<script>\n" +
                "<!--\n" +
                "\n" +
                "function check(){\n" +
                "\tlet e = document.getElementById('checkbox1');\n" +
                "\n" +
                "\tlet e_btn = document.getElementById('appstart');\n" +
                "\n" +
                "\tif(e.checked ){\n" +
                "\t  e_btn.classList.add(\"on\");\n" +
                "\t  e_btn.classList.remove(\"off\");\n" +
                "\t}\n" +
                "\telse if(!e_btn.classList.contains(\"off\")){\n" +
                "\t\te_btn.classList.add(\"off\");\n" +
                "\t\te_btn.classList.remove(\"on\");\n" +
                "\t}\n" +
                "\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function get_os(){\n" +
                "\tvar ua = window.navigator.userAgent;\n" +
                "\n" +
                "\tif(ua.indexOf('Android') > 0) {\n" +
                "\t\treturn 'Android';\n" +
                "\t}\n" +
                "\telse{\n" +
                "\t\treturn 'iOS';\n" +
                "\t}\n" +
                "\n" +
                "}\n" +
                "\n" +
                "\n" +
                "function appstart_btn(){//同意する\n" +
                "\tlet e = document.getElementById('checkbox1');\n" +
                "\n" +
                "\tif(!e.checked){\n" +
                "\t\treturn false;\n" +
                "\t}\n" +
                "\n" +
                "\tos = get_os();\n" +
                "\tif(os == 'iOS'){\n" +
                "\t\twindow.webkit.messageHandlers.Agree.postMessage(\"adtargeting=true,age=true\");\n" +
                "\t}\n" +
                "\telse if(os == 'Android'){\n" +
                "\t\tkemcoEulaAndroid.Agree(\"adtargeting=true,age=true\");\n" +
                "\t}\n" +
                "}\n" +
                "function eula_btn(){//EULA表示\n" +
                "\tos = get_os();\n" +
                "\tif(os == 'iOS'){\n" +
                "\t\twindow.webkit.messageHandlers.Viewprivacypolicy.postMessage(\"\");\n" +
                "\t}\n" +
                "\telse if(os == 'Android'){\n" +
                "\t\tkemcoEulaAndroid.Viewprivacypolicy(\"\");\n" +
                "\t}\n" +
                "\telse{\n" +
                "\t\talert(\"error!\");\n" +
                "\t}\n" +
                "}\n" +
                "-->\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>\n" +
                "<!--end-->\n" +
                "<!--EOF-->";
    }
}
