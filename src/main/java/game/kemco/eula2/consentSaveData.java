/*
 * Keeps an app's consent records, policy page texts, version strings and a reset flag in one
 * private SharedPreferences file, and picks the language whose records to use. The file's name is
 * the package name plus a fixed suffix. Consent records are one string of "key:state#" entries.
 * Static methods read the file on every call, while an instance loads that string once in its
 * constructor, edits its own copy with delConsentState and SaveConsentState, and writes the whole
 * string back after each edit. An instance does not see changes the static methods make after it
 * is built, such as consentStateReset, and its next save overwrites them.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.SharedPreferences;

import game.kemco.utility.DebugLog;
import game.kemco.utility.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed._u6e8u6e6u6e4;

public class consentSaveData {
	
    private static final String TAG = "consentSaveData";
    private static final String STATUS = "CONSENT_STATUS";
    private static final String VERSION = "CONSENT_VERSION";
    private static final String PP_VERSION = "PP_VERSION";
    private static final String HTML = "CONSENT_HTML";
    private static final String RESETKEY = "CONSENT_RESET_";
    private static final String PARAMETERS = ".CONSENT_PARAMETERS";
    private static final String PP_HTML = "PP_HTML";
    private Activity activity = null;
    /**
     * Cached consent string, e.g. "a:1#b:0#", or "" when nothing is stored; the private
     * SaveConsentState(String) keeps the file in step with it.
     */
    private String consentState = "";
	private SharedPreferences consentStatus = null;
	 /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    public consentSaveData(Activity activity) {
		super();
		this.activity = activity;
        // Uses the same file name as every static method, so static reads and instance writes
        // share one store.
        consentStatus = this.activity.getSharedPreferences(this.activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974),Activity.MODE_PRIVATE);
        consentState = consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(1975), "");
    }


    /**
     * Reads the consent string from the file on each call, so it reflects the latest commit; ""
     * when none was saved.
     */
    public static String GetConsentData(Activity activity){
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(1975), "");
    }
    
    /**
     * An entry is "key:state", so key "a" does not match an entry "ab:1"; only the first match in
     * stored order is returned, and "" is returned when none matches.
     */
    public static String GetConsentData(Activity activity ,String key){
    	String consentState = GetConsentData(activity);
    	
    	String[] ary;
		String retn = "";
		
		
		// Splitting "a:1#b:0#" on "#" gives ["a:1","b:0"] because split drops the trailing empty
		// piece; an empty string gives [""], which matches no key.
		ary = consentState.split("#");
		for (int i = 0; i < ary.length; i++) {
			if( ary[i].indexOf(key + ":") == 0  ){
				retn = ary[i];
				String str = "BINGO!! -->" + retn;
				DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
				break;
			}
		}    
        return retn;
    }
    
    public static String GetPPPage(Activity activity, String name ){
    	// Page text is stored per name under a fixed prefix plus the name, the same key
    	// SavePPFormPage writes, so reading before any save gives "".
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1980) + name;
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    public static String GetConsentPage(Activity activity, String name ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1978) + name;
    	
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    
    
    /**
     * GetPPVersion and GetConsentPPVersionData read the same key, so they always return the same
     * value; "" until SavePPFormVersion runs.
     */
    public static String GetPPVersion(Activity activity ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1977);
    	
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    public static String GetConsentPPVersionData(Activity activity ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1977);
    	
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    
    /**
     * GetConsentVersion and GetConsentVersionData read the same key, which SaveConsentFormVersion
     * writes; getLanguage searches this value.
     */
    public static String GetConsentVersion(Activity activity ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1979);
    	
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    public static String GetConsentVersionData(Activity activity ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1979);
    	
    	SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getString( keyCode , "");
    }
    
    public void SavePPFormPage(String str ,String name){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1980) + name;
    	
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "KEY_CODE=PP_HTML_" + name);
    	
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "SavePPFormPage="+str);
    	
    	// commit writes synchronously, so a static getter called after this method returns sees
    	// the new text.
    	SharedPreferences.Editor e = consentStatus.edit();
    	e.putString( keyCode , str);
    	e.commit();
    }
    
    public void SavePPFormVersion(String str ){
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "SavePPFormVersion="+str);
    	SharedPreferences.Editor e = consentStatus.edit();
    	e.putString( _u6e8u6e6u6e4._۟ۦۥ(1977), str);
    	e.commit();
    }
    
    
    public void SaveConsentFormPage(String str ,String name){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1978) + name;
    	
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "KEY_CODE=CONSENT_HTML_" + name);
    	
    	
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "SaveConsentFormPage="+str);
    	
    	SharedPreferences.Editor e = consentStatus.edit();
    	e.putString( keyCode , str);
    	e.commit();
    }
    
    
    public void SaveConsentFormVersion(String str ){
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "SaveConsentFormVersion="+str);
    	SharedPreferences.Editor e = consentStatus.edit();
    	e.putString( _u6e8u6e6u6e4._۟ۦۥ(1979), str);
    	e.commit();
    }
    
    public static Boolean GetResetFlag(Activity activity ){
    	// The key includes the package name, so each app keeps its own flag; a missing key reads
    	// as false.
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1981) + activity.getPackageName() ;
        SharedPreferences consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE );
        return consentStatus.getBoolean( keyCode , false);
    }
    
    public static void SaveResetFlag(Activity activity ,Boolean value ){
    	String keyCode = _u6e8u6e6u6e4._۟ۦۥ(1981) + activity.getPackageName() ;
    	SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974) , Activity.MODE_PRIVATE);
    	SharedPreferences.Editor e = pref.edit();
    	e.putBoolean( keyCode , value);
    	e.commit();
    }
    
    
     public static void SaveResetFlagON(Activity activity ){
    	 SaveResetFlag(activity ,true );
    }
    
    public static void SaveResetFlagOFF(Activity activity ){
   	 SaveResetFlag(activity ,false );
   }
    
    /**
     * Clears only the consent string; page texts, versions and the reset flag stay.
     */
    public static void consentStateReset(Activity activity ){
    	SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(1974), Activity.MODE_PRIVATE);
    	SharedPreferences.Editor e = pref.edit();
    	e.putString( _u6e8u6e6u6e4._۟ۦۥ(1975), "");
    	e.commit();
    }
    
    
    
    
    public void consentStateUpdate(  String str ){
    }
    
    /**
     * 状態更新
     * @param str 同意状況
     */
    private void SaveConsentState ( String str ){
    	DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), "update -->"+str);
    	
    	SharedPreferences.Editor e = consentStatus.edit();
    	e.putString( _u6e8u6e6u6e4._۟ۦۥ(1975), str);
    	e.commit();
    }
    
    
    /**
     * Removes every entry of key from the cached string, rebuilds and saves it, and reports
     * whether any entry was found. Example: "a:1#b:0#" with key "a" saves "b:0#" and returns true;
     * with key "c" nothing changes, but the string is still saved and false is returned.
     */
    public Boolean delConsentState(String key) {
		
		String[] ary;
		int i;
		
		Boolean bingo = false;
		
		ary = consentState.split("#");
		for (i = 0; i < ary.length; i++) {
			String str = "consentState[" + i+"]="+ ary[i];
			DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
			
			// Every entry of this key is blanked; an entry is "key:state", so a longer key that
			// starts with this one is kept.
			if( ary[i].indexOf(key + ":") == 0 ) {
				str = "BING!! -->" + ary[i];
				DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
				ary[i] = "";	//一旦空に
				bingo = true;
			}
		}
		// The rebuild skips blanked and empty pieces, so no "##" appears and each kept entry ends
		// with "#".
		consentState = "";
		for (i = 0; i < ary.length; i++) {
			if (!ary[i].equals("")) {
				consentState += (ary[i] + "#");
			}
		}
		
		SaveConsentState(consentState);
		
		return bingo;
	}
    /**
     * Consent同意状況の登録
     */
    public void SaveConsentState( String key ,String Stauts ){
    	// Deleting first keeps at most one entry per key; this call commits once, and the write at
    	// the end commits again.
    	delConsentState(key);
    	
    	String[] ary;
		
		ary = consentState.split("#");
	    List<String> list = new ArrayList<String>( Arrays.asList(ary) );
		// The new entry goes last. Example: "a:1#b:0#" with ("a","2") becomes "b:0#a:2#".
		list.add(key + ":" + Stauts );
		
		DebugLog.Log(TAG, "save -->" + key + ":" + Stauts);

		consentState = "";		
		
		for (int i = 0; i < list.size(); i++) {
			if( !list.get(i).equals("")){
				consentState += (list.get(i) + "#");
			}
		}
		
		DebugLog.Log(TAG, "update -->" + consentState);

		SaveConsentState ( consentState );
    	
    }

    
    
    /**
     * Consentの同意状況を取得します
     * @return 登録状況
     */
    public Boolean GetConsent( String key ) {
    	// True whenever GetConsentState returns an entry, since that entry already begins with
    	// key; the state after the colon is not read, so a stored "a:0" also gives true.
    	Boolean bingo = false;
    	String Keydata = GetConsentState(key);
    	if( Keydata.indexOf(key) == 0 ){
			bingo = true;
    	}
    	return bingo;
    }
    
    /**
     * Consentの登録状況を取得します
     * @return 登録状況
     */
    public String GetConsentState( String key ) {
		
		String[] ary;
		String retn = "";
		
		
		ary = consentState.split("#");
		for (int i = 0; i < ary.length; i++) {
			// Matches on the start of the entry without requiring ":", so key "a" also takes an
			// entry "ab:1" if that entry comes first.
			if( ary[i].indexOf(key) == 0  ){
				retn = ary[i];
				String str = "BINGO!! -->" + retn;
				DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
				break;
			}
		}
		return retn;
	}
    
    
    /**
     * 現在の言語を文字列として取得
     */
 	public static String getLanguage(Activity activity) {
    	String retn;

		Locale locale;

		locale = system.getSystemLocal(activity);

		retn = locale.getLanguage();	// 言語の取得
		
		// When the language equals the value at 1965 and the country is one of two given values,
		// the script tag "zh-Hant" replaces the language code.
		if( retn.equals(_u6e8u6e6u6e4._۟ۦۥ(1965)) ){
			String country = locale.getCountry();
			if(country.equals(_u6e8u6e6u6e4._۟ۦۥ(1966)) ||
					country.equals(_u6e8u6e6u6e4._۟ۦۥ(1967)) ){
				retn = "zh-Hant";
			}
		}
		
		String language_org = retn;
		
		// The version string is searched as plain text, so any substring hit counts as the
		// language being present.
		String data = GetConsentVersion(activity);
		

		// 取得したConsentバージョン情報にその言語名があるかで判断する。
		if(data.indexOf(language_org) == -1){
			//端末言語ではConsentバージョン情報がないので代替の言語を使う
			language_org = _u6e8u6e6u6e4._۟ۦۥ(831);
			// Two fallbacks are tried in order, and the second one is kept without checking the
			// version string for it.
			if(data.indexOf(language_org) == -1){
				//それもない場合は別の言語を採用
				language_org = _u6e8u6e6u6e4._۟ۦۥ(1870);
			}
		}
		
		retn = language_org;

		return retn;
	}
	 
 	/**
     * 現在の言語を文字列として取得
     */
 	public static String GetLanguageData(Activity activity) {
    	String retn;

		Locale locale;

		// Repeats the language mapping in getLanguage, but checks the stored consent entries
		// instead of the version string.
		locale = system.getSystemLocal(activity);

		retn = locale.getLanguage();	// 言語の取得
		
		if( retn.equals(_u6e8u6e6u6e4._۟ۦۥ(1965)) ){
			String country = locale.getCountry();
			if(country.equals(_u6e8u6e6u6e4._۟ۦۥ(1966)) ||
					country.equals(_u6e8u6e6u6e4._۟ۦۥ(1967)) ){
				retn = "zh-Hant";
			}
		}
		String str = "1-language="+retn;
		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
		
		String language_org = retn;
		
		String consentState = GetConsentData(activity);
		// With no stored consent string, the device language is returned unchanged; the fallbacks
		// apply only when entries exist and none is of that language.
		if(!consentState.equals("")){
			String[] ary = consentState.split("#");
		
			// 取得したConsent同意状況にその言語名があるかで判断する。
			if( !consentArrCheck(ary ,language_org) ){
				//端末言語では同意状況がないので代替の言語を使う
				language_org = _u6e8u6e6u6e4._۟ۦۥ(831);
				// As in getLanguage, the second fallback is taken without checking the entries for
				// it.
				if( !consentArrCheck(ary ,language_org) ){
					//それもない場合は別の言語を採用
					language_org = _u6e8u6e6u6e4._۟ۦۥ(1870);
				}
			}
		}
		
		retn = language_org;
		str = "2-language="+retn;
		DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(1976), str);
		return retn;
	}
 	
 	
 	
 	/**
 	 * Returns true if any entry is of the key str; an empty array gives false.
 	 */
 	private static boolean consentArrCheck(String[] ary,String str) {
		boolean retn ;
		int i;
		
		retn=false;
		for(i =0; i< ary.length ; i++){
			// Requiring ":" after str means only an entry whose key equals str counts; "a" does
			// not match "ab:1".
			if (ary[i].startsWith(str + ":")){
				retn = true;
				break;
			}
		}
		
		return retn ;
	}

}
