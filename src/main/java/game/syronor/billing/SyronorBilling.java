/*
 * Keeps a point balance, an entitled item list, a monthly point total and market settings in one
 * SharedPreferences file, and starts SyronorBillingBaseActivity for purchases and restores. Every
 * write to points or items is followed by updateHash, which stores a SHA-256 of the points, the
 * item string and the package name; dataRestoreCheck recomputes it, and getPoint, usePoint and
 * getEntitledItem return 0 or null when the stored hash differs. Point readers and writers first
 * call migratePointValue, which folds values from two other keys, one plain and one encrypted,
 * into the current point key. Most state is static, so it is shared by every instance in the
 * process.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.StringTable;

public class SyronorBilling {
	//決済時の商品一覧表示の向きを保存
	private static int orientation = -1;
	
	//起動時常時決済 是非
	private static boolean dialog_rock = false;

	public static final int MARKET_PACKAGE_AUTO = 0;
	public static final int MARKET_GOOGLE_PLAY = 1;
	public static final int MARKET_SYRONOR = 2;
	public static final int MARKET_AMAZON = 3;
	protected Context context = null;
	/**
	 * Static, so the last callback given to setCallback is shared by all instances.
	 */
	static SyronorBillingCallback callback;

	public final static String TAG="SyronorBilling";

	public final static String PREFERENCE_NAME = "SyronorBilling";
	public final static String POINT_KEY = "POINT_NOW";
	
	/**
	 * Static: each five-argument constructor call or setEnforceEncrypt call replaces the value for
	 * every instance.
	 */
	private static boolean enforceEncrypt = false;

	/*
	 * 旧データの復号に使うキー
	 */	
	public static final byte[] SECRET_KEY = StringTable.get(1848).getBytes();

	public static final String HASH_KEY = "256HASH_SYRONOR";
	/**
	 * Fallback for getMaxPoint when no maximum has been stored.
	 */
	public final static int DEFAULT_MAX_POINT = 13000;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public SyronorBilling(Context context) {
		this.context = context;
	}

	/**
	 * 使用したいマーケットを引数としたKemcoBillingを取得する
	 * @param context
	 * @param market
	 */
	public SyronorBilling(Context context, int market, int point, boolean isDebug) {
		this(context, market, point, isDebug, false);
		
	}

	/**
	 * Each construction writes market, maximum and debug flag into the preferences, overwriting
	 * earlier values, so the last instance built decides them.
	 */
	public SyronorBilling(Context context, int market, int point, boolean isDebug, boolean enforceEncrypt) {
		this.context = context;
		setMarket(market);
		setMaxPoint(point);
		setIsDebug(isDebug, context);
		
		SyronorBilling.enforceEncrypt = enforceEncrypt;
	}

	public interface SyronorBillingCallback{
		public abstract void onBillingStart();
		public abstract void onBillingSuccess(String item);
		public abstract void onBillingFailed(String item);
		public abstract void onClose();
	}

	/**
	 * 支払いを行わずに権利を追加する
	 * @param items
	 * @param context
	 */
	public static void appendEntitledItem(String[] items, Context context){
		// A null set means the stored hash failed dataRestoreCheck, and then nothing is written.
		HashSet<String> list = getEntitledItem(context);
		if (list == null) {
			return;
		}
		for (String item : items) {
			list.add(item);
		}

		StringBuffer buff = new StringBuffer();
		// Joins the set with the separator between items and none after the last; HashSet order is
		// not fixed, so the stored string may list items in any order.
		for (int i = 0; i < list.size(); i++) {
			String item = (String) list.toArray()[i];
			buff.append(item);
			if (i + 1 == list.size()) {
				break;
			}
			buff.append(StringTable.get(836));
		}

		SharedPreferences.Editor editor =
				context.getSharedPreferences(StringTable.get(1828), 0).edit();
		String newItems = buff.toString();
		editor.putString(StringTable.get(1849), newItems);
		// The commit must land before updateHash, which reads the item string back from the
		// preferences; without the rehash the next dataRestoreCheck would fail.
		editor.commit();
		
		//ハッシュ値を更新
		updateHash(context);
	}

	/**
	 * 全ての権利をクリアする
	 * @param context
	 */
	public static void clearEntitledItem(Context context) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences(StringTable.get(1828), 0).edit();
		// The key stays present with an empty value, which getEntitledItem later splits into a set
		// holding one empty string.
		editor.putString(StringTable.get(1849), "");
		editor.commit();
		
		// ハッシュ値を更新
		updateHash(context);
	}

	/**
	 * 権利のリストを取得する
	 * @param context
	 * @return
	 */
	public static HashSet<String> getEntitledItem(Context context){
		SharedPreferences pref = 
				context.getSharedPreferences(StringTable.get(1828), 0);
		Log.d(StringTable.get(1854), "dataRestoreCheck=" + dataRestoreCheck(context));
		
		// On a hash mismatch null is returned rather than an empty set, and dataRestoreCheck shows
		// its toast.
		if (!dataRestoreCheck(context)) {
			return null;
		}

		String str = pref.getString("ENTITLED_ITEM", "");
		HashSet<String> map = new HashSet<String>();
		// split treats the separator as a regular expression; an empty stored string yields one
		// empty element, and repeated items collapse in the set.
		String[] array = str.split(StringTable.get(836));

		for (String value : array) {
			map.add(value);
		}

		return map;
	}

	/**
	 * このライブラリで保持するデータをすべて消す(未実装)
	 * @param context
	 */
	public final static void clearAllData(Context context) {
		throw new RuntimeException( "まだ実装してません" );
	}

	/**
	 * 現在の向きを強制する
	 * @param orientation
	 */
	public static void setOrientation( int orientation ){
		//以下の値の場合のみ上書き
		if( orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
			// Any other value is ignored and the previous orientation kept.
			SyronorBilling.orientation = orientation;
		}
	}
	/**
	 * 起動時向き強制取得関数
	 * @return
	 */
	public static int getOrientation(){
		return orientation;
	}

	/**
	 * 保持しているハッシュを計算
	 * @param context
	 * @return
	 */
	public static String getItemHash(Context context){
		SharedPreferences pref = 
				context.getSharedPreferences(StringTable.get(1828), 0);
		int point = pref.getInt(StringTable.get(1856), 0);
		String itemstr = pref.getString(StringTable.get(1849), "");
		Log.d(StringTable.get(1857), "point=" + point);
		Log.d(StringTable.get(1857), "getEntitledItem=" + itemstr);
		Log.d(StringTable.get(1857), "getPackageName=" + context.getPackageName());
		
		// Example: point 120 and item string "a" hash the text "120:a" followed directly by the
		// package name, so any change to either entry changes the hash.
		return sha256HashCode(point + ":" + itemstr + context.getPackageName());
	}

	/**
	 * ハッシュを計算し保存する
	 */
	public static void updateHash(Context context){
		// Reads the committed point and items, so callers must commit their changes before calling
		// this.
		String hash = getItemHash(context);
		Log.d(StringTable.get(1863), "update=" + hash);
		SharedPreferences.Editor editor = 
				context.getSharedPreferences(StringTable.get(1828), 0).edit();
		editor.putString(StringTable.get(1851), hash);
		editor.commit();
	}

	/**
	 * リストアが正常に行われたかどうか確認する
	 * @param context
	 * @return
	 */
	public static boolean dataRestoreCheck(Context context){
		SharedPreferences pref = 
				context.getSharedPreferences(StringTable.get(1828), 0);
				String hash = pref.getString(StringTable.get(1851), "");
				// No hash written yet is accepted, so data stored before the first updateHash does
				// not fail.
				if( hash.equals("") ){	//初期値の場合は true
					return true;
				}

		// Any change to the point or item entries made without calling updateHash makes this
		// comparison fail.
		if( !hash.equals(getItemHash(context)) ){	//ハッシュ値が異なる場合 は false

			Log.d( StringTable.get(1852), "hash="+hash+":getItemHash(context)="+getItemHash(context) );
			// A toast is shown on every failed check, so this must run on a thread with a Looper.
			Toast.makeText( context , "エラーを検知しました。" , Toast.LENGTH_LONG ).show();
			return false;
		}else{
			return true;
		}
	}

	/**
	 * ポイントのビルド間移行を行う
	 * 暗号化されていた旧データの移行も同時に行う
	 * @param context
	 */
	protected static synchronized void migratePointValue(Context context){
		// Static synchronized, so it shares the class lock with usePoint and two migrations cannot
		// interleave.
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);
		SharedPreferences.Editor editor = pref.edit();
		int pointNew = 0;
		// A value under the plain key is taken once and the key removed, so later calls find
		// nothing to add.
		if(pref.contains( StringTable.get(1861) )){
			//平文のポイン取得
			pointNew = pref.getInt( StringTable.get(1861), 0);
			//平文のポイント削除
			editor.remove( StringTable.get(1861) );
			editor.commit();
		}
		// The fixed string is used as the key name exactly as written.
		if (pref.contains("G3cRiLpIf8Xfd+WsSOtj9w==")) {
			//復号前のポイント取得
			String encryptedPoint = pref.getString("G3cRiLpIf8Xfd+WsSOtj9w==", "");
			//移行前のポイントを復号
			if (!encryptedPoint.equals("")) {
				// decrypt returns "Error" on failure; parseInt then throws NumberFormatException
				// out of this method before the entry is removed, so the same exception comes back
				// on each call.
				pointNew += Integer.parseInt(decrypt(encryptedPoint));
				
			}
			//エントリが存在する場合にポイントを削除する
			editor.remove("G3cRiLpIf8Xfd+WsSOtj9w==");
			editor.commit();
		}
		//いずれかのポイントに1以上の値が存在する場合、新型にポイントを保存する
		if (pointNew > 0){
			// The migrated sum replaces the current point value instead of adding to it; example:
			// 30 from the plain key and 70 decrypted store 100, whatever was there before.
			SharedPreferences.Editor editorNew = context.getSharedPreferences(StringTable.get(1828), 0).edit();
			editorNew.putInt(StringTable.get(1856), pointNew);
			editorNew.commit();
			
			//ハッシュ値を更新
			updateHash(context);
			
		}
		SharedPreferences sp =context.getSharedPreferences(StringTable.get(1828), 0);
		String hash = sp.getString(StringTable.get(1851),StringTable.get(1862));
		// A missing hash key yields the sentinel default, so a hash is written once even when
		// nothing was migrated.
		if( hash.equals(StringTable.get(1862)) ){
			updateHash(context);
		}
	}
	
	/**
	 * 暗号化された値を復号する
	 * @param encryptedStr
	 * @return
	 */
	private static String decrypt(String encryptedStr){
		String algorithem = StringTable.get(1853);
		try {
			byte[] encrypted;
			// The stored text is Base64 without line wraps, decrypted with SECRET_KEY under the
			// algorithm name from the table.
			encrypted = android.util.Base64.decode(encryptedStr.getBytes(), android.util.Base64.NO_WRAP);

			SecretKeySpec key = new SecretKeySpec(SECRET_KEY, algorithem);
			Cipher cipher = Cipher.getInstance(algorithem);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] decrypted = cipher.doFinal(encrypted);

			// Bytes become text with the platform default charset, and migratePointValue parses
			// them as an integer.
			return new String(decrypted);
		} catch (Exception e) {
			// データの改ざんが加えられた場合など、復号が行えない場合はエラーを返す
			e.printStackTrace();
		}
		// Returned for any failure, including bad Base64, a wrong key or bad padding.
		return "Error";
	}

	/**
	 * デバッグモードを設定する
	 * @param isDebug
	 */
	protected static void setIsDebug(boolean isDebug, Context context) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences(StringTable.get(1828), 0).edit();
		editor.putBoolean(StringTable.get(1855), isDebug);
		editor.commit();
	}

	/**
	 * デバッグモードを取得する
	 * @param context
	 */
	protected static boolean getIsDebug(Context context) {
		SharedPreferences pref =
				context.getSharedPreferences(StringTable.get(1828), 0);

		return pref.getBoolean(StringTable.get(1855), false);
	}
	protected static void setMonthlyLimit(int limit, Context context) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences(StringTable.get(1828), 0).edit();
		editor.putInt(StringTable.get(1858), limit);
		editor.commit();
	}

	protected static int getMonthlyLimit(Context context) {
		SharedPreferences pref =
				context.getSharedPreferences(StringTable.get(1828), 0);

		// 0 when no limit has been stored.
		return pref.getInt(StringTable.get(1858), 0);
	}
	
	protected static void handleServerTime(Date date, Context context) {
		SharedPreferences pref =
				context.getSharedPreferences(StringTable.get(1828), 0);

		// A missing time defaults to 0, the epoch, so the first call resets the monthly point
		// unless the new date falls in the epoch's month and year.
		long time = pref.getLong(StringTable.get(1860), 0);
		Calendar oldTime = Calendar.getInstance();
		oldTime.setTime(new Date(time));

		Calendar newTime = Calendar.getInstance();
		newTime.setTime(date);

		SharedPreferences.Editor editor = pref.edit();

		// Month and year are both compared, so the same month in another year also resets; both
		// calendars use the default time zone.
		if (oldTime.get(Calendar.MONTH) != newTime.get(Calendar.MONTH)
				|| oldTime.get(Calendar.YEAR) != newTime.get(Calendar.YEAR)) {
			setMonthlyPoint(0, context);
		}

		// The new time is stored even when it is earlier than the stored one.
		editor.putLong(StringTable.get(1860), date.getTime());
		editor.commit();
	}

	protected static void setMonthlyPoint(int point, Context context) {
		SharedPreferences.Editor editor;
		editor = context.getSharedPreferences(StringTable.get(1828), 0).edit();
		editor.putInt(StringTable.get(1859), point);
		editor.commit();
	}

	public static int getMonthlyPoint(Context context) {
		SharedPreferences pref =
				context.getSharedPreferences(StringTable.get(1828), 0);

		return pref.getInt(StringTable.get(1859), 0);
	}

	protected static void appendMonthlyPoint(int point, Context context) {
		// Adds to the stored total; a negative point lowers it.
		setMonthlyPoint(getMonthlyPoint(context) + point, context);
	}

	protected static int appendPoint(int _point, Context context){
		// Adding is spending a negative amount: appendPoint(50) on a balance of 500 gives 550.
		return usePoint(-_point, context);
	}
	
	/**
	 * ポイントを消費・追加する
	 * 
	 * @param _point 自消費・追加するポイント
	 * @return 消費・追加後のポイント
	 */
	protected static synchronized int usePoint(int _point, Context context){
		// Migration runs first so the balance read below already includes any moved values and
		// their new hash.
		migratePointValue(context); // 旧データの移行と旧バージョンの暗号化されたポイントの変換を行う
		if( !dataRestoreCheck(context) ){	//保持データが異常の場合 常に0を返す
			// Nothing is written when the check fails, and the caller gets 0 whatever the stored
			// balance.
			return 0;
		}
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);

		// 使ったポイントを減らす
		int point = pref.getInt(StringTable.get(1856), 0);
		// Example: stored 500 and _point 120 give 380; no range check is made, so a _point above
		// the balance gives a negative result.
		point = point - _point;

		//ポイントを更新して登録
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(StringTable.get(1856), point);
		// Must commit before updateHash, which hashes the stored value rather than the local one.
		editor.commit();
		
		//ハッシュを計算して保存
		updateHash(context);

		return point;
	}

	/**
	 * ポイントを消費する
	 * 
	 * @param _point 自消費するポイント
	 * @return 消費後のポイント
	 */
	public int usePoint(int _point){
		// Goes through the static synchronized version, so instance calls share its lock and hash
		// check.
		return usePoint(_point, context);
	}

	public int appendPoint(int _point){
		return usePoint(-_point);
	}

	protected static boolean checkBlacklistPackage(Context context){
		// Arrays.asList over one string gives a one-element list, so only that single package name
		// is matched, exactly.
		List<String> blackListPackage = Arrays.asList(StringTable.get(1850));
		HashSet<String> installedPackage = getInstalledPackage(context);
		for(String packageStr : blackListPackage){
			if(installedPackage.contains(packageStr)){
				return true;
			}
		}
		return false;
	}

	private static HashSet<String> getInstalledPackage(Context context){
		HashSet<String> packages = new HashSet<String>();

		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> applicationInfoList =
				packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		for( ApplicationInfo appInfo :  applicationInfoList ){
			packages.add( appInfo.packageName);
		}
		return packages;
	}

	/**
	 * 現在のポイントを取得する
	 * 
	 * @return 現在のポイント
	 */
	public int getPoint(){
		// Migration can write the point key and hash, so even this read may change stored data.
		migratePointValue(context);	// 旧データの移行と旧バージョンの暗号化されたポイントの変換を行う

		if( !dataRestoreCheck(context) ){	//保持データが異常の場合 常に0を返す
			return 0;
		}

		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);

		// 現在のポイントを取得
		int point = pref.getInt(StringTable.get(1856), 0);
		return point;
	}

	/**
	 * 現在のポイントを上書きする
	 * 
	 * @param point
	 */
	public void setPoint(int point){
		// Unlike getPoint, no dataRestoreCheck is made: the write and the rehash make the stored
		// hash match again even after a mismatch.
		migratePointValue(context);	// 旧データの移行と旧バージョンの暗号化されたポイントの変換を行う

		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);

		// ポイントを登録
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(StringTable.get(1856), point);
		editor.commit();

		// ハッシュを計算して保存
		updateHash(context);
	}
	
	/**
	 * マーケットを自動設定する
	 * 設定されたマーケットを取得する際、自動設定の値が返されることはない
	 */
	public void checkMarket() {
		int market = getMarket();
		// && binds tighter than ||, so this is true for MARKET_SYRONOR or for MARKET_PACKAGE_AUTO
		// with a matching package name.
		if (market == MARKET_PACKAGE_AUTO && context.getPackageName().contains(StringTable.get(1796))
				|| market == MARKET_SYRONOR ) {
			setMarket(MARKET_SYRONOR);
		}
		else if (market == MARKET_PACKAGE_AUTO && context.getPackageName().contains(StringTable.get(1864))
				|| market == MARKET_AMAZON ) {
			setMarket(MARKET_AMAZON);
		}
		else {
			// Explicit MARKET_GOOGLE_PLAY, any unknown value and an unmatched auto setting all end
			// here, so MARKET_PACKAGE_AUTO is never left stored.
			setMarket(MARKET_GOOGLE_PLAY);
		}
	}
	/**
	 * マーケットを指定する
	 * @param market
	 * @return
	 */
	public synchronized int setMarket(int market) {
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(StringTable.get(1865), market);
		editor.commit();

		return pref.getInt("MARKET", 0);
	}

	public static void setCallback(SyronorBillingCallback callback){
		SyronorBilling.callback = callback;
	}

	/**
	 * 使用マーケットを取得する
	 * @return
	 */
	public synchronized int getMarket() {
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);
		return pref.getInt(StringTable.get(1865), 0);
	}

	/**
	 *
	 * @param maxPoint
	 * @return
	 */
	public synchronized int setMaxPoint(int maxPoint) {
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(StringTable.get(1866), maxPoint);
		editor.commit();

		return pref.getInt("MAX_POINT", DEFAULT_MAX_POINT);
	}

	public synchronized int getMaxPoint(){
		SharedPreferences pref = context.getSharedPreferences(StringTable.get(1828), 0);
		return pref.getInt(StringTable.get(1866), DEFAULT_MAX_POINT);
	}

	/**
	 * Resolves the market first, so the activity always receives a concrete market, never
	 * MARKET_PACKAGE_AUTO.
	 */
	public void requestRestore() {
		dialog_rock = false;
		checkMarket();
		//　起動のインテント
		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The caller's class name and market go to the activity as extras.
		String className = context.getClass().getName();
		intent.putExtra(StringTable.get(1868), className);
		int marketType = getMarket();
		intent.putExtra(StringTable.get(1865), marketType);

		context.startActivity(intent);
	}
	//起動時常時決済 是非
	public void requestRestoreAppStart() {
		dialog_rock = true;
		checkMarket();
		//　起動のインテント
		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String className = context.getClass().getName();
		intent.putExtra(StringTable.get(1868), className);
		int marketType = getMarket();
		intent.putExtra(StringTable.get(1865), marketType);
		//リストア常時表示
		intent.putExtra(StringTable.get(1869), true);
		context.startActivity(intent);
	}

	public void requestBilling(String[] skus) {
		dialog_rock = false;
		checkMarket();
		//　起動のインテント
		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The SKU array is passed unchanged; an empty or null array is not checked here.
		intent.putExtra(StringTable.get(1867), skus);
		String className = context.getClass().getName();
		intent.putExtra(StringTable.get(1868), className);
		int marketType = getMarket();
		intent.putExtra(StringTable.get(1865), marketType);

		context.startActivity(intent);
	}

	/**
	 * SHA256でハッシュを生成する
	 * @param _src
	 * @return
	 */
	public static String sha256HashCode(String _src){
		String ret = "HASH_ERR";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = _src.getBytes();
			byte[] bytes_hash = messageDigest.digest(bytes);
			// The digest is read as a positive integer and printed as lowercase hex, zero-padded
			// to at least 40 digits.
			String result = String.format("%040x", new BigInteger(1, bytes_hash));
			return result;
		} catch (Exception e){}
		// "HASH_ERR" is stored and compared like any hash, so a persistent failure still passes
		// dataRestoreCheck.
		return ret;
	}

	/**
	 * 暗号化を強制するかを設定する
	 * @param enforce
	 */
	public void setEnforceEncrypt(boolean enforce) {
		enforceEncrypt = enforce;
	}

}
