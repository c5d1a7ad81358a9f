/*
 * Runs a license activation screen for the app. onResume either shows an entry dialog or, when the
 * intent action equals string 1763, goes straight into licensing(). licensing() reads the app key,
 * server URLs, a debug value and an optional CRC from manifest meta-data. It then either opens a
 * browser page to obtain an ID, or takes the ID and device details from the launching intent's
 * data URI and sends them to the certify URL on an AsyncTask. serverResponce parses the reply as
 * "flag:crc" and on success saves the device identity and CRC to private shared preferences;
 * otherwise it records ActivationError entries in SyronorContainer and shows the failure dialog.
 * The static serverCRC is shared by every method that reads or writes the stored result.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import unnamed._u6e8u6e6u6e4;

/**
 *
 * 概要
 * ライセンス認証を処理
 *
 */
public final class CActivation extends Activity {

    private final static String TAG                 = "Publisher Activation";
    /**
     * Fallback URLs used when manifest meta-data is missing or empty; the app key is appended to
     * each, so each must end where a parameter value is expected.
     */
    private final static String defalutContactURL   = "https://android.publisher.example/link/site.php?toi=1&app=";
    private final static String defaultAccessURL    = "https://android.publisher.example/link/certify.php?app_code=";
    private final static String defaultBrowserURL   = "https://android.publisher.example/link/cookieget.php?app_code=";

    /**
     * Ids passed to showDialog and matched in onCreateDialog to pick which dialog to build.
     */
    private final static int DIALOG_FAILURE = 0;
    private final static int DIALOG_THANKS  = 1;
    private final static int DIALOG_SUCCESS = 2;
    private final static int DIALOG_3G      = 3;
    private final static int DIALOG_MAIL    = 4;
    
    /**
     * Read from manifest meta-data in licensing() and appended to the browser and certify URLs, so
     * it is only set after licensing() has passed the check3G test.
     */
    private String appKey;
    /**
     * Filled from the first parameter of the intent data URI; savePreferences stores it under key
     * 1762, where getSyronorID reads it back.
     */
    private String cookieID                 = "";
    private String debug;
    /**
     * Sentinel meaning no numeric debug value was given: licensing() starts dbg at this value, and
     * it stays there when the meta-data is absent or not an integer.
     */
    private final int debugErrorNumber      = -1320923751;
    /**
     * Set in onResume and passed to the container callbacks; it stays null until the first resume.
     */
    private CActivation myInstance;
    static String browserURL       = "";
    private String accessURL       = "";
    /**
     * Static and shared: checkPreference loads it from preferences, licensing() from the manifest,
     * and serverResponce from the reply; savePreferences writes it back and getServerCRC exposes
     * it.
     */
    private static long serverCRC = 0;

    /**
     * シェアドプリファレンスからライセンス認証情報を確認する。
     * 
     * @param context
     * @return
     */
    public static boolean checkPreference(Context context) {
        // The stored record counts as valid only when the encoded IMEI matches (and also the IMSI
        // when check3G is true), the stored CRC is positive, and the boolean under key 1753 is
        // true; any mismatch returns false at once.
        boolean result = false;
        try {
            final SharedPreferences pref = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE);
            final boolean check3g = Utility.check3G(context);
            final String _syronor = _u6e8u6e6u6e4._۟ۦۥ(1753);
            final String _crc = _u6e8u6e6u6e4._۟ۦۥ(1754);
            final String _imei = _u6e8u6e6u6e4._۟ۦۥ(1755);

            if (check3g) {
                if (!(Utility.encode(Utility.getIMEI(context)).equals(pref.getString(_imei, "")) && Utility.encode(Utility.getIMSI(context)).equals(
                        pref.getString(_u6e8u6e6u6e4._۟ۦۥ(1756), "")))) {
                    return false;
                }
                // Loading serverCRC here is a side effect, so getServerCRC reflects the stored
                // value even when this method then returns false.
                serverCRC = pref.getLong(_crc, 0);
                // getLong returns 0 when nothing is stored, so a missing CRC fails;
                // savePreferences never stores 0 because it first replaces 0 with Long.MAX_VALUE.
                if (serverCRC <= 0) {
                    return false;
                }
                return pref.getBoolean(_syronor, false);
            } else {
                if (!Utility.encode(Utility.getIMEI(context)).equals(pref.getString(_imei, ""))) {
                    return false; // imei不一致
                }

                serverCRC = pref.getLong(_crc, 0);
                if (serverCRC <= 0) {
                    return false;
                }
                return pref.getBoolean(_syronor, false);
            }
        } catch (Exception e) {
            // Any exception from the Utility calls or the preference reads is logged and treated
            // as not activated.
            final String exception_str = _u6e8u6e6u6e4._۟ۦۥ(1757) + e.toString();
            Log.e(_u6e8u6e6u6e4._۟ۦۥ(1758), exception_str);
            result = false;
        }
        return result;
    }

    /**
     * リクエストを送信
     * 
     * @param sendURL
     *        送信先
     * @return HTTPレスポンスBODY
     */
    private static final String getData(String sendURL) {

        // プロキシを設定します
        Proxy proxy = null;

        // A proxy is used only when both system properties (named by strings 1759 and 1726) are
        // set; a port that is not a number makes Integer.parseInt throw before the try below, so
        // that exception reaches the caller instead of becoming null.
        final String _hostProperty = _u6e8u6e6u6e4._۟ۦۥ(1759);
        final String _inetHost = System.getProperty(_hostProperty);

        final String _portProperty = _u6e8u6e6u6e4._۟ۦۥ(1726);
        final String _inetPort = System.getProperty(_portProperty);

        if (_inetHost != null && _inetPort != null) {
            final int intInetPort = Integer.parseInt(_inetPort);
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_inetHost, intInetPort));
        }

        try {
            final URL requestURL = new URL(sendURL);

            // 接続
            final String _method = _u6e8u6e6u6e4._۟ۦۥ(1760);

            HttpURLConnection connection = null;
            if (proxy != null) {
                connection = (HttpURLConnection) requestURL.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) requestURL.openConnection();
            }

            connection.setRequestMethod(_method);
            // Redirects are not followed, so a 3xx reply is not HTTP_OK and the method returns "".
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // A connect stall over 5 s or a read stall over 10 s throws, and the catch turns that
            // into null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.connect();

            // Three outcomes reach serverResponce: the body on 200, "" on any other status, and
            // null on an exception; null becomes error 304, while "" splits to [""], fails
            // parseInt and becomes flag -1 with error 303.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final String _charset = _u6e8u6e6u6e4._۟ۦۥ(1761);
                final BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), _charset));
                final StringBuffer receive = new StringBuffer();

                // readLine drops line breaks and lines are appended with no separator, so a
                // two-line body "1" and ":5" arrives as "1:5".
                for (String line = ""; (line = br.readLine()) != null;) {
                    receive.append(line);
                }

                br.close();

                final String responseBody = receive.toString();

                return responseBody;
            }
        } catch (Exception e) {
            return null;
        }

        return "";
    }

    /**
     * Reads the ID that savePreferences stored under key 1762 in the same preference file, or ""
     * when none was saved.
     */
    public static String getSyronorID(Context context) {
        final String _key = _u6e8u6e6u6e4._۟ۦۥ(1762);
        final SharedPreferences pref = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE);
        final String _id = pref.getString(_key, "");
        return _id;
    }

    /**
     * Returns whatever value the most recent of checkPreference, licensing() or serverResponce
     * assigned; 0 before any of them has run.
     */
    public static long getServerCRC() {
        return serverCRC;
    }

    /**
     * ブラウザを起動する。
     */
    private final void launchBrowser() {

        // The current time in milliseconds is appended as stime, so each launch produces a
        // different URL; appKey must already be set by licensing().
        String send = browserURL + appKey + "&stime=" + System.currentTimeMillis();
        final Uri uri = Uri.parse(send);
        final String _action = _u6e8u6e6u6e4._۟ۦۥ(1763);
        Intent intent = new Intent(_action, uri);
        // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history stack once the
        // user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

    }

    /**
     * ライセンス確認処理本体
     */
    private final void licensing() {
        String carrier = "";
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getStringExtra(_u6e8u6e6u6e4._۟ۦۥ(1769));
        // debugMode equals the sentinel, so the later test dbg == debugMode is true exactly when
        // no numeric debug value was read.
        int debugMode = debugErrorNumber;

        // /////////////////////////////
        // androidManifestからapp_keyを取得
        final String _subKey = _u6e8u6e6u6e4._۟ۦۥ(1764);
        try {
            ApplicationInfo appInfo;

            // When check3G is false, error 305 is recorded and DIALOG_3G is shown, whose OK button
            // calls returnFalse; the meta-data is then not read, although the finally block still
            // fills in the default URLs.
            if (!Utility.check3G(getApplicationContext())) {
                SyronorContainer.addError(new ActivationError().setCode(305).setName("3Gアクセス").setInfo(getString(R.string.ka_access_3g)).setVisible(true));

                showDialog(DIALOG_3G);
                return;
            } else {
                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                appKey = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1765));
                accessURL = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1766));
                browserURL = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1767));
                debug = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1768));

                if (appInfo.metaData.getString(_subKey) != null) {
                    // Long.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x1F"
                    // gives 31; a malformed value throws NumberFormatException, which is silently
                    // caught and leaves serverCRC unchanged.
                    serverCRC = Long.decode(appInfo.metaData.getString(_subKey));
                }
            }

        } catch (NumberFormatException e) { // 16進文字列になってないのでCRCが変
        } catch (Exception e) {
            // Other failures, such as a missing package entry or null metaData, are only printed;
            // fields keep whatever was assigned before the throw.
            e.printStackTrace();
        } finally {
            // The finally block runs even after the early return above, so both URLs are non-null
            // and non-empty afterwards.
            if (browserURL == null) {
                browserURL = defaultBrowserURL;
            } else if (browserURL.equals("")) {
                browserURL = defaultBrowserURL;
            }

            if (accessURL == null) {
                accessURL = defaultAccessURL;
            } else if (accessURL.equals("")) {
                accessURL = defaultAccessURL;
            }

        }

        // 起動方法比較
        int dbg = debugErrorNumber;
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so missing meta-data
            // leaves dbg at the sentinel.
            dbg = Integer.parseInt(debug);
        } catch (NumberFormatException e) {
            // xmlのフィールドが無い場合は変換例外
        }

        // ////////////////////////
        // 特定のアクション以外で起動され、デバッグ指定も無い場合
        if ((!_u6e8u6e6u6e4._۟ۦۥ(1763).equals(action)) && (dbg == debugMode)) {
            // Reached when the action is not string 1763 and no debug number is set. Action string
            // 442 gives an error dialog and a failure. With extra 1769 present, stored activation
            // is checked. With neither, the method logs and fails.
            if (_u6e8u6e6u6e4._۟ۦۥ(442).equals(action)) {
                final String _error = "起動方法が正しくありません";
                new AlertDialog.Builder(this).setTitle(_error).setMessage("エラーコード：なし").show();
                returnFalse();
            } else if (data != null) {

                // imei取れないなら即終了
                if (Utility.getIMSI(this) == null) {
                    // With no IMSI or IMEI the method returns without any dialog or callback,
                    // leaving only the entry dialog flow.
                    return;
                } else if (Utility.getIMEI(this) == null) {
                    return;
                } else { // 取れた
                    // An already valid record shows a dialog whose OK calls returnTo; otherwise
                    // the browser is opened to obtain an ID.
                    final boolean c = checkPreference(this);
                    if (c) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("認証済みです");

                        final String _ok = _u6e8u6e6u6e4._۟ۦۥ(1656);

                        final DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                returnTo();
                            }

                        };
                        alert.setPositiveButton(_ok, OK).setMessage("認証の必要はありません").show();

                    } else { // データなし
                        launchBrowser();
                    }
                }
            } else {
                Log.e(_u6e8u6e6u6e4._۟ۦۥ(1758), "認証で不明なエラーで落ちました。");
                returnFalse();
            }
        } else {
            // 起動データを解析して認証サーバーへ送信
            String[] datas = {};

            try {
                // A null data URI throws here; the outer catch only logs, so nothing is sent and
                // no dialog appears.
                datas = intent.getData().toString().split("&");

                String deviceName = "";
                String osVersion = "";
                try {
                    // A missing part or one without "=" throws ArrayIndexOutOfBoundsException;
                    // error 302 is recorded, and the values parsed so far, with "" for the rest,
                    // are still sent.
                    cookieID = datas[0].split("=")[1];
                    deviceName = datas[1].split("=")[1];
                    osVersion = datas[2].split("=")[1];
                    carrier = datas[3].split("=")[1];

                    // An ID equal to string 1770 is replaced with string 1771 and error 301 is
                    // recorded, but the request still goes out.
                    if (cookieID.equals(_u6e8u6e6u6e4._۟ۦۥ(1770))) {
                        cookieID = _u6e8u6e6u6e4._۟ۦۥ(1771);

                        if (SyronorContainer.isInitialized()) {
                            SyronorContainer
                                    .addError(new ActivationError().setCode(301).setName("クッキーがありません").setInfo(getString(R.string.ka_invalid_cookie))
                                            .setVisible(true));
                        }
                    }

                } catch (Exception e) {
                    if (SyronorContainer.isInitialized()) {
                        SyronorContainer.addError(new ActivationError().setCode(302).setName("フォーマットエラー").setVisible(false));
                    }
                }

                // IMSI and IMEI are read fresh for each request; with the default access URL,
                // appKey fills the app_code value.
                String certifyURL = accessURL + appKey + "&u_id=" + cookieID + "&si=" + Utility.getIMSI(this) + "&ei=" + Utility.getIMEI(this) + "&device_name="
                        + deviceName + "&os_version=" + osVersion + "&carrier=" + carrier;

                final String send = certifyURL;
                Log.d(_u6e8u6e6u6e4._۟ۦۥ(1772), "send=" + send);

                // 送信用スレッド
                new AsyncTask<Integer, Integer, String>() {
                    @Override
                    protected String doInBackground(Integer... params) {
                        String response;
                        // getData blocks on the network, so it runs on the AsyncTask's background
                        // thread.
                        response = getData(send);

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // onPostExecute runs on the UI thread, which lets serverResponce show
                        // dialogs and touch the activity.
                        serverResponce(result);
                    }
                }.execute();

            } catch (Exception e) {
                Log.e("デバッグ実行、もしくは致命的なエラー", e.toString());
            }
        }
    }

    /**
     * 保存されたキーを削除する。
     * 
     * @param context
     */
    public static synchronized void removePreference(Context context) {
        // Removes every key in the preference file, not only the activation keys, and commits only
        // when at least one key exists.
        final SharedPreferences pref = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), Context.MODE_PRIVATE);

        final SharedPreferences.Editor e = pref.edit();

        final Map<String, ?> preferences = pref.getAll();
        if (preferences.size() > 0) {
            for (final String key : preferences.keySet()) {
                e.remove(key);
            }
            e.commit();
        }

    }

    /**
     * 失敗をコールバックに通知し、失敗ダイアログを表示する。
     */
    private void returnFalse() {
        // The callback is optional here; opened is cleared before the failure dialog appears.
        if (SyronorContainer.syronorCallback != null) {
            SyronorContainer.syronorCallback.onFailed(myInstance);
        }
        SyronorContainer.opened = false;
        showDialog(DIALOG_FAILURE);
    }

    private void returnTo() {
        // Requires SyronorContainer.syronorCallback to be set, since it is called without the null
        // check that returnFalse makes.
        SyronorContainer.opened = false;
        SyronorContainer.syronorCallback.onSuccessDialog(this);
    }

    /**
     * 
     * シェアドプリファレンスにIMEIを保存する
     * 
     * @param context
     */
    private void savePreferences(Context context) {
        final String preferenceFileName = _u6e8u6e6u6e4._۟ۦۥ(1752);

        // CRCが未設定なら最大値を保存する
        if (serverCRC == 0) {
            // 0 means no CRC was set; storing Long.MAX_VALUE instead lets checkPreference's
            // serverCRC <= 0 test pass later, while a negative value is stored as is and will fail
            // it.
            serverCRC = Long.MAX_VALUE;
        }

        final SharedPreferences pref = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = pref.edit();

        final String imei = Utility.getIMEI(context);
        final String imsi = Utility.getIMSI(context);

        final String encodeedIMEI = Utility.encode(imei);
        final String encodeedIMSI = Utility.encode(imsi);

        // With no IMEI, only the ID is written; the activation flag stays unset, so
        // checkPreference keeps returning false.
        if (imei != null) {
            final String _imei = _u6e8u6e6u6e4._۟ۦۥ(1755);
            final String _crc = "SYRONOR_CRC";

            editor.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1753), true);
            editor.putString(_imei, encodeedIMEI);
            editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1756), encodeedIMSI);
            editor.putLong(_crc, serverCRC);
        }

        final String _key_id = _u6e8u6e6u6e4._۟ۦۥ(1762);
        // The ID is written in both cases, so getSyronorID can return it even when activation was
        // not recorded.
        editor.putString(_key_id, cookieID);
        editor.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int back = KeyEvent.KEYCODE_BACK;

        // A back key down moves the whole task to the background instead of finishing; neither the
        // down nor the up event reaches super, so the default back handling never runs.
        if (event.getKeyCode() == back) {
            int action = event.getAction();

            if (action == KeyEvent.ACTION_DOWN) {
                // 端末のホームボタンを押した時と同じ動作をする。(バックグランドに移行する)
                moveTaskToBack(true);
                return false;
            } else { // バックキーを離したときの動作
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * ダイアログの作成を行う。
     * @param id ダイアログタイプ
     * @return 作成したダイアログ
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls onCreateDialog only the first time showDialog is used with a given id, so
        // the failure message reflects the errors present at that moment.
        final String _ok = _u6e8u6e6u6e4._۟ۦۥ(1656);

        try {
            if (id == DIALOG_FAILURE) {
                // Visible errors add their info in brackets, then message2 and every code follow.
                // With no visible error, message3 and the codes are shown; with no errors,
                // ka_empty_error. For example, 304 visible and 303 hidden give info304, then
                // message2, then codes 304 and 303.
                String message = getString(R.string.ka_failed_message);

                boolean visible = false;

                // 表示用のエラー情報を追加する
                for (ActivationError e : SyronorContainer.getError()) {
                    if (e.visible) {
                        message += "\n" + getString(R.string.ka_bracket_d) + e.info + getString(R.string.ka_bracket_c);
                        visible = true;
                    }
                }

                if (!visible) {
                    message = getString(R.string.ka_failed_message3);
                    for (ActivationError e : SyronorContainer.getError()) {
                        message += getString(R.string.ka_bracket_o) + e.code + getString(R.string.ka_bracket_c);
                    }

                }

                if (visible) {
                    message += getString(R.string.ka_failed_message2);

                    for (ActivationError e : SyronorContainer.getError()) {
                        message += getString(R.string.ka_bracket_o) + e.code + getString(R.string.ka_bracket_c);
                    }
                }

                if (SyronorContainer.getError().isEmpty()) {
                    message = getString(R.string.ka_empty_error);
                }

                final Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.ka_failed)).setCancelable(false)
                        .setMessage(message).setPositiveButton(getString(R.string.ka_quit_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Errors are cleared first; an initialized container hands the
                                // failure to its callback, otherwise the activity simply finishes.
                                SyronorContainer.clearError();
                                if (SyronorContainer.isInitialized()) {
                                    SyronorContainer.syronorCallback.onFailedDialog(myInstance);
                                } else {
                                    finish();
                                }
                            }

                        }).setNegativeButton(getString(R.string.ka_syronor_web), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // /////////////////////////////
                                // androidManifestからapp_keyを取得
                                ApplicationInfo appInfo = null;

                                try {
                                    appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                                final String appKey = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1765));
                                String browserURL;
                                try {
                                    browserURL = appInfo.metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1775));
                                } catch (Exception e) {
                                    browserURL = null;
                                }

                                browserURL = (browserURL == null) ? defalutContactURL : browserURL;

                                String send = browserURL + appKey;

                                final Uri uri = Uri.parse(send);
                                final String _action = _u6e8u6e6u6e4._۟ۦۥ(1763);
                                Intent intent = new Intent(_action, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                SyronorContainer.clearError();
                            }

                        }).create();

                return dialog;
            }
            if (id == DIALOG_THANKS) {

                // 入口
                final Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.ka_thanks_title)).setCancelable(false)
                        .setMessage(getString(R.string.ka_thanks_purchase))
                        .setPositiveButton(getString(R.string.ka_proceed), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Proceed starts the licensing flow; cancel reports failure
                                // through the callback when set and clears opened, leaving the
                                // activity open.
                                licensing();
                            }

                        }).setNegativeButton(R.string.ka_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SyronorContainer.syronorCallback != null) {
                                    SyronorContainer.syronorCallback.onFailedDialog(myInstance);
                                }
                                SyronorContainer.opened = false;
                            }

                        }).create();

                return dialog;

            }
            if (id == DIALOG_SUCCESS) {
                final Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.ka_success)).setCancelable(false)
                        .setPositiveButton(_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK on the success dialog clears opened and hands control to the
                                // success callback.
                                returnTo();
                            }

                        }).setMessage(getString(R.string.ka_success_dialog)).create();

                return dialog;
            }
            if (id == DIALOG_3G) {

                final Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.ka_access_3g).setCancelable(false)
                        .setPositiveButton(_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                returnFalse();
                            }

                        }).create();
                return dialog;
            }
            if (id == DIALOG_MAIL) {
                final Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.ka_mailconfirm).setCancelable(false)
                        .setPositiveButton(_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK sends mail through the container; the negative button,
                                // labelled by string 1773, reports failure through the callback.
                                SyronorContainer.sendMail();
                            }

                        }).setNegativeButton(_u6e8u6e6u6e4._۟ۦۥ(1773), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyronorContainer.syronorCallback.onFailedDialog(myInstance);

                            }

                        }).create();
                return dialog;
            }
            return super.onCreateDialog(id);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building a dialog yields an empty AlertDialog with myInstance as
            // its context.
            return new AlertDialog.Builder(myInstance).create();
        }
    }

    /**
     * 破棄時にアクティビティを終了する
     */
    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    /**
     * タスクが開始もしくは再開されると呼ばれる
     * 開始または再開された時点でライセンス確認処理を行う。
     */
    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground, for example after the browser from
        // launchBrowser closes, so the entry dialog or licensing() runs again each time.
        myInstance = this;

        Intent intent = getIntent();
        String action = intent.getAction();

        if (!_u6e8u6e6u6e4._۟ۦۥ(1763).equals(action)) {
            showDialog(DIALOG_THANKS);
            SyronorContainer.opened = true;
        } else { // アクセス
            SyronorContainer.opened = false;
            licensing();
        }

        // The startup toast is shown for every market type except Both.
        if (SyronorContainer.getMarketType() != SyronorContainer.Market.Both) {
            Toast.makeText(this, "起動しています・・・", Toast.LENGTH_SHORT).show();
        }
        // 署名の確認
        boolean isValidSign = Utility.checkSignature(this);
        // The signature check runs after licensing() has started, so outside debug builds error
        // 111 and the failure dialog can appear while the network request is still pending.
        if (!isValidSign && !Utility.isDebug(getApplicationContext())) {
            Log.w(_u6e8u6e6u6e4._۟ۦۥ(1758), "署名が間違っています！！！！");
            SyronorContainer.addError(new ActivationError().Builder().setCode(111).setInfo("署名エラー"));
            returnFalse();
        } else {
            Log.v(_u6e8u6e6u6e4._۟ۦۥ(1758), "署名は問題ないです。" + ((Utility.isDebug(getApplicationContext())) ? "デバッグモードで起動中。" : ""));
        }
    }

    /**
     * サーバーレスポンス(HTTPレスポンスBODY)を解析する
     * 先頭のフラグを読み取り、フラグごとの処理を実行する。
     * 
     */
    void serverResponce(String response) {
        // Stays true only for flag 1; every other path clears it and ends in returnFalse.
        boolean syronorKick = true;
        int flag;

        // A null reply records error 304 and falls into case 0, which also records error code 0.
        if (response == null) { // サーバーエラーが発生した時用。「未購入」として扱う
            if (SyronorContainer.isInitialized()) {
                SyronorContainer.addError(new ActivationError().setCode(304).setName("サーバー応答しない").setInfo(getString(R.string.ka_server_failure)).setVisible(true));
            }
            syronorKick = false;
            flag = 0;
        } else {
            // フラグとCRCを分割
            final String[] flagAndCRC = response.split(":");

            // For example, "1:1A2B" gives flag 1 and crcString "1A2B", while a reply "1" with no
            // colon keeps crcString "0".
            String flagString = flagAndCRC[0];
            String crcString = "0"; // 初期値
            if (flagAndCRC.length > 1) {
                crcString = flagAndCRC[1];
            }

            try {
                final String here = _u6e8u6e6u6e4._۟ۦۥ(1774) + crcString;
                // The flag is parsed before the CRC, so a bad flag leaves serverCRC unchanged; a
                // bad CRC after a good flag still sets flag -1, and the default branch then adds
                // codes -1 and 303 to this 303.
                flag = Integer.parseInt(flagString);
                serverCRC = Long.decode(here);
            } catch (NumberFormatException e) {
                flag = -1; // 不正な値
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer.addError(new ActivationError().setCode(303).setName("不正な返り値").setVisible(false));
                }
            }
        }

        switch (flag) {
            case 0: // 未購入
                syronorKick = false;
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer
                            .addError(new ActivationError().setCode(0).setName("未購入").setInfo(getString(R.string.ka_not_purchased)).setVisible(true));
                }
                break;

            case 1: // 購入済み
                // Success is applied only with an initialized container; otherwise the method
                // returns without saving, showing a dialog or failing.
                if (!SyronorContainer.isInitialized()) {
                    return;
                }
                final int showMessage = DIALOG_SUCCESS;
                // Saving comes before the dialog so the CRC just decoded from the reply is
                // persisted along with the device identity.
                savePreferences(this);
                showDialog(showMessage);
                SyronorContainer.opened = false;
                break;
            case 2: // 違う端末からの購入
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer.addError(new ActivationError().setCode(2).setName("違う端末").setInfo(getString(R.string.ka_different_device)).setVisible(false));
                }
                syronorKick = false;
                break;
            case 3: // 非対応端末
                syronorKick = false;
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer.addError(new ActivationError().setCode(3).setName("非対応").setInfo(getString(R.string.ka_invalid_device)).setVisible(false));
                }
                break;

            case 500: // デバッグ用: 認証情報を消去
                syronorKick = false;
                // Clearing the stored data still leaves syronorKick false, so the failure dialog
                // follows this one.
                removePreference(this);

                new AlertDialog.Builder(this).setTitle("消去").setMessage("認証情報を端末から消去(デバッグ用)").show();

                break;

            case 999: // サーバー側の不明なエラー
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer.addError(new ActivationError().setCode(999).setName("不明なエラー").setInfo("サーバーが不明なエラーと返してきました")
                            .setVisible(false));
                }
                syronorKick = false;
                break;

            default: // その他の値
                // Any other flag is recorded under its own number and also as 303.
                syronorKick = false;
                if (SyronorContainer.isInitialized()) {
                    SyronorContainer.addError(new ActivationError().setCode(flag).setName("不明なエラー").setInfo("不正な入力").setVisible(false));
                    SyronorContainer.addError(new ActivationError().setCode(303).setName("不明なエラー").setInfo("不正な入力").setVisible(false));
                }
                break;
        }

        if (syronorKick == false) {
            returnFalse();
        }
    }
}
