/*
 * Wraps one named SharedPreferences file. Each sav method writes through a single shared Editor
 * and commits synchronously, and each res method reads with "" or false as the default. Several
 * values are strings joined with the separator from _u6e8u6e6u6e4._۟ۦۥ(836). savBackup appends to
 * the stored backup and date values, while savNotify appends to the notify history and keeps only
 * its newest 20 entries. NotifyChack searches that history.
 */
package game.syronor.billing.gplay;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed._u6e8u6e6u6e4;

public class savePreData {
    private static final String UID = "SYRONOR_UUID";
    private static final String DATA = "SYRONOR_DAY";
    private static final String NOTIFY = "SYRONOR_NOTIFY";
    private static final String OLD_NOTIFY = "SYRONOR_OLDNOTIFY";
    private static final String FLAG = "SYRONOR_FALG";
    private static final String BACKUP = "SYRONOR_BACKUP";
    private static final String BILLING_PURCHASE = "PURCHASE_DAT";
    private static final String UNLOCKED_ITEMS = "DLDATA";
    SharedPreferences pref;
    /**
     * One Editor is created in the constructor and reused by every write method.
     */
    SharedPreferences.Editor editor;
    /**
     * The tag names the preferences file, which is opened private to the app.
     */
    public savePreData(Context context, String tag){
        // SharedPreferencesインスタンス生成
        this.pref = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        // SharedPreferencesを編集するためEditorクラス
        this.editor = pref.edit();

    }

    /** UUIDの保存 */
    public void savUuid(String notify) {

        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1827), notify);
        editor.commit();	//保存終了
    }

    /** バックアップデータの保存 */
    public void savBackup(String backup, String syronor_day, String notify) {

        // An empty stored backup is replaced by the new value; otherwise the new value is
        // appended, so stored "a" plus "b" becomes "a<sep>b".
        backup = (resBackup().equals("") || resBackup() == null) ? "" + backup : resBackup() + _u6e8u6e6u6e4._۟ۦۥ(836) + backup;
        syronor_day = (resData().equals("") || resData() == null) ? syronor_day: resData() + _u6e8u6e6u6e4._۟ۦۥ(836) + syronor_day;
        String notifyData = (resData().equals("") || resData() == null) ? notify: resData() + _u6e8u6e6u6e4._۟ۦۥ(836) + notify;

        // savNotify commits its own change before the puts below.
        if (notify != null) {
            savNotify(notify);								// Notifyデータの保存
        }
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1931), backup);	// バックアップデータを保存
        editor.putString(DATA, syronor_day);				//日付を保存
        editor.putString(NOTIFY, notifyData);			//予約NOTIFYの保存をする
        editor.commit();									//保存終了
    }

    /** バックアップデータのクリア */
    public void savBackClear() {

        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1931), "");
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1933), "");
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1934), "");				//NOTIFY
        editor.commit();									//保存終了
    }
    /** 認証済みフラグの保存 */
    public void savChackFlag(boolean bool) {

        editor.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1932) , bool);						//認証済みフラグを保存
        editor.commit();									//保存終了
    }

    /** 過去のNotifyに含まれていなければtrue */
    public boolean NotifyChack(String notify) {
        // Substring search over the whole joined history, so a value contained in a longer stored
        // entry also counts as present.
        if (resOldnotify().indexOf(notify) == -1) {
            return true;
        } else {
            return false;
        }

    }

    /** Notifyデータの保存 */
    public void savNotify(String notify) {

        notify = (resOldnotify().equals("") || resOldnotify() == null) ? notify : resOldnotify() +  _u6e8u6e6u6e4._۟ۦۥ(836) + notify;
        String[] splittxt = notify.split(_u6e8u6e6u6e4._۟ۦۥ(836));
        //20件を超えた分を先頭から削除する
        int count = splittxt.length;
        // Keeps the newest 20 entries by cutting the oldest from the front. With 23 entries, count
        // becomes 3 and three leading entries are removed.
        if(count >  20 ){
            count = count - 20;
            for (int i = 0; i < count; i++) {
                int befSta = notify.indexOf(_u6e8u6e6u6e4._۟ۦۥ(836));
                notify =  notify.substring(befSta +1);
            }
        }
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1935), notify);				// Notifyデータの保存
        editor.commit();	//保存終了
    }

    /** 保存した値を返す */
    public String resUuid() {
        return pref.getString(_u6e8u6e6u6e4._۟ۦۥ(1827), "");
    }

    public String resData() {
        return pref.getString(_u6e8u6e6u6e4._۟ۦۥ(1933), "" );
    }

    public String resBackup() {
        return pref.getString( _u6e8u6e6u6e4._۟ۦۥ(1931) , "" );	//バックアップデータを読み込む(初期化は'')
    }

    public String resNotify() {
        return pref.getString( _u6e8u6e6u6e4._۟ۦۥ(1934) , "" );	// 予約NOTIFYを読み込む
    }

    public String resOldnotify() {
        return pref.getString( _u6e8u6e6u6e4._۟ۦۥ(1935) , "" );	// Notifyデータを読み込む
    }

    public boolean resChackFlag() {
        return pref.getBoolean(_u6e8u6e6u6e4._۟ۦۥ(1932) , false );		//認証済みフラグを読み込む
    }

    /** billingDataの認証フラグ保存 */
    public void savPurchaseCompleteFlag(boolean flag) {

        editor.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(1936) , flag);		//認証済みフラグを保存
        editor.commit();									//保存終了
    }

    /** billingDataの認証フラグ読み込み */
    public boolean resPurchaseCompleteFlag() {

        return pref.getBoolean(_u6e8u6e6u6e4._۟ۦۥ(1936) , false);		//認証済みフラグを読み込む
    }

    /** 保存した値を返す */
    public String getUnlockedItems() {
        return pref.getString(_u6e8u6e6u6e4._۟ۦۥ(1930), "");
    }

}
