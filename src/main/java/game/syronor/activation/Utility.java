/*
 * Static helpers for the activation code. They compare the app's signing-certificate hash with two
 * built-in SHA-256 values, read Wi-Fi and mobile network states, check the debuggable flag, and
 * test whether a package named by a looked-up string is installed. Others format timestamps, take
 * a CRC32 of the installed APK, and fetch a URL's body with an optional proxy taken from system
 * properties. Most methods catch their own failures and return a fallback such as null, false, 0,
 * an empty string or the UNKNOWN state name.
 */
package game.syronor.activation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

import unnamed._u6e8u6e6u6e4;

public final class Utility {
	 private final static String TAG = "SyronorActivation.Utility";

	// 許可する署名証明書のSHA-256ハッシュ
	public final static byte[] syronorSignature = {
		0x17, 0x52, (byte)0xe0, 0x36, (byte)0x8b, (byte)0xb8, (byte)0xd8, 0x0f, 0x27, 0x09, 0x01, 0x10, (byte)0xab, 0x66, (byte)0xd7, 0x7b,
		(byte)0x85, 0x6f, (byte)0xb1, (byte)0x83, (byte)0xd1, (byte)0xa7, (byte)0xfc, (byte)0xaa, (byte)0x9c, 0x7e, 0x25, (byte)0xb7, (byte)0xb0, 0x08, (byte)0xe6, 0x2d
	};

	/**
	 * A second accepted 32-byte hash, compared the same way as syronorSignature.
	 */
	public final static byte[] syronor2021Signature = {
		(byte)0xd8, (byte)0xed, 0x7e, (byte)0x9c, (byte)0xb5, (byte)0x8b, 0x10, (byte)0xf5, (byte)0xb1, (byte)0xfd, (byte)0xca, (byte)0x8d, (byte)0xe3, 0x50, (byte)0xd6, (byte)0xa8,
		0x2a, 0x50, (byte)0x80, 0x0c, 0x53, 0x62, (byte)0xb6, 0x55, 0x79, (byte)0xa4, (byte)0xae, (byte)0x92, 0x54, 0x6b, (byte)0xdf, (byte)0xb8
	};

	public static byte[] getSignature(Context context) {
	    try {
	        PackageManager pm = context.getPackageManager();
	        String packageName = context.getPackageName();
	        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	        Signature[] signatures = packageInfo.signatures;
	        byte[] cert = new byte[0];
	        // Hashes the hex text form of the first signature, encoded with the platform default
	        // charset, rather than the raw certificate bytes; with no signatures, the empty array
	        // is hashed.
	        if(signatures.length > 0) cert = signatures[0].toCharsString().getBytes();

	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        byte[] publickey = md.digest(cert);
	        return publickey;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
	    // Reached only when the package lookup or the digest algorithm fails.
	    return null;
	}
	// 署名を比較する。既知の署名のいずれとも一致しない場合はfalse
	public static boolean checkSignature(Context context) {
		// The hash is computed once per comparison; a null result never equals either array, so
		// the method returns false.
		if (Arrays.equals(getSignature(context), syronorSignature)) return true;
		if (Arrays.equals(getSignature(context), syronor2021Signature)) return true;
		return false;
	}

	/** ダミーのIMSIを返す */
	public final static String getIMSI(Context context) {
		return "dummyIMSI";
	}
	/** ダミーのIMEIを返す */
	public final static String getIMEI(Context context) {
		return "dummyIMEI";
	}
	/** Wi-Fiの接続状態を取得する。*/
	public final static String getWifi(Context context) {
		// The service name is a looked-up string cast to ConnectivityManager; a wrong type or
		// other failure is caught and gives UNKNOWN.
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			// Missing Wi-Fi info counts as DISCONNECTED, and the enum name is returned, for
			// example CONNECTED.
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
				state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			return state.name();
		}catch(Exception e){
			e.printStackTrace();
			return NetworkInfo.State.UNKNOWN.name();
		}
	}
	/** 3G接続の接続状態を取得する。*/
	public final static boolean check3G(Context context) {
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
				state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State stat = NetworkInfo.State.CONNECTED;
			// True only for CONNECTED; CONNECTING or SUSPENDED give false.
			return state == stat;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public final static String get3G(Context context) {
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(650));
			// Same approach as getWifi, but for the mobile network.
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
				state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			return state.name();
		}catch(Exception e){
			e.printStackTrace();
			return NetworkInfo.State.UNKNOWN.name();
		}
	}
	public static boolean isDebug(Context context) {
		if (context == null) return false;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		// Tests the FLAG_DEBUGGABLE bit of the app's own flags; a null context or a failed lookup
		// gives false.
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	// タイムスタンプをlong値から文字列表現に変換する
	public final static String timeToString(Context context, long serverTimeStamp) {
		try{
			Calendar calendar = Calendar.getInstance();
	 	   	calendar.setTimeInMillis(serverTimeStamp);
	 	   	DateFormat fd = android.text.format.DateFormat.getLongDateFormat(context);
	 	   	SimpleDateFormat ft = new SimpleDateFormat ("HH:mm:ss");
	 	   	fd.setCalendar(calendar);
	 	   	// Long date in the device's locale format, a space, then a 24-hour time such as
	 	   	// 14:03:07 in the default time zone.
	 	   	return fd.format(serverTimeStamp) + " " + ft.format(serverTimeStamp);
		}
		catch(Exception e){e.printStackTrace();return "";}
	}
	/** 自身のAPKファイルのCRC32値を返す。失敗時は0 */
	public static final long checkCRCSelf(Activity activity) {
		try {
			// sourceDir is the path of the installed APK, so the CRC covers the whole package
			// file.
			return Utility.getCRCValue(new File(activity.getApplicationContext().getApplicationInfo().sourceDir));
		} catch (IOException e) {
			Log.e(_u6e8u6e6u6e4._۟ۦۥ(1808), "CRCのチェックの際IOExceptionが発生しました");
			e.printStackTrace();
		}
		// 0 also marks failure, which cannot be told apart from a genuine CRC of 0.
		return 0;
	}
    /**
     * Reads one byte at a time through a buffer; the CRC is an unsigned 32-bit value held in a
     * long.
     */
    private final static long getCRCValue(File file) throws IOException {
    	CRC32 crc = new CRC32();
    	int b;
    	BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
    	while((b = in.read()) != -1) crc.update(b);
    	in.close();
    	return crc.getValue();
    }

	public static boolean hasSuperUser(Context context) {
		boolean hasSu = false;
		try {
			// Succeeds only if the named package is installed; only NameNotFoundException is
			// caught.
			context.getPackageManager().getApplicationInfo(_u6e8u6e6u6e4._۟ۦۥ(1809), 0);
			hasSu = true;
		} catch(PackageManager.NameNotFoundException e) {}
		return hasSu;
	}
	// 入力をそのまま返す
	public static String encode(String message) {
		return message;
	}

	// 入力をそのまま返す
	public static String decode(String message) {
		return message;
	}
	private final static String getData(final String urlString) {
		Proxy proxy = null;
		String host = _u6e8u6e6u6e4._۟ۦۥ(1759);
		String port = _u6e8u6e6u6e4._۟ۦۥ(1726);
		// A proxy is used only when both properties are set; a non-numeric port throws
		// NumberFormatException out of this method, since this code sits outside the try.
		if ((System.getProperty(host)) != null && (System.getProperty(port)) != null) {
			int proxyPort = Integer.parseInt(System.getProperty(port));
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty(host), proxyPort));
		}
		try{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection;
			if (proxy != null) {
				urlConnection = (HttpURLConnection)url.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection)url.openConnection();
			}
			urlConnection.setRequestMethod(_u6e8u6e6u6e4._۟ۦۥ(1760));
			// Redirects are not followed, so a 3xx response falls through to the empty-string
			// return.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			/** タイムアウトを設定 ms */
			urlConnection.setConnectTimeout(5*1000);
			urlConnection.setReadTimeout(10*1000);
			urlConnection.connect();
			if(urlConnection.getResponseCode() == 200){
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),_u6e8u6e6u6e4._۟ۦۥ(1761)));
				StringBuffer sb = new StringBuffer();
				for(;;){
					String res = br.readLine();
					if (res == null) break;
					// Line breaks are dropped, so a body of a, newline, b yields "ab". Results:
					// the body for 200, "" for other codes, null on any exception.
					sb.append(res);
				}
				br.close();
				return sb.toString();
			}
		} catch(Exception e) {
			return null;
		}
		return "";
	}
	public static int hashcode(int input){
		// Hashes the decimal text, for example 7 gives "7".hashCode() = 55 and 12 gives 31*49+50 =
		// 1569.
		return String.valueOf(input).hashCode();
	}
	public static String byteToString(byte b[]){
		StringBuffer sb = new StringBuffer();
		// Each byte is written as a signed decimal followed by the looked-up separator, including
		// after the last one, so {-1, 16} gives -1, separator, 16, separator.
		for(byte temp : b) sb.append(Byte.toString(temp) + _u6e8u6e6u6e4._۟ۦۥ(836));
		return sb.toString();
	}
}
