/*
 * Fetches an age-bracket table from a server and shows it as a list dialog from which the player
 * picks a monthly purchase limit. getAgeCheckJson checks reachability, sends app and device
 * details through HttpUtil.getAsync, parses the JSON reply into an AgeCheckObject and hands it to
 * the caller's AgeCheckJsonCallback. The caller then builds the dialog with the static dialog
 * factory, passing OK and NG runnables. Tapping a row stores that row's limit via
 * SyronorBilling.setMonthlyLimit, then either closes and runs the OK runnable or opens a
 * SyronorDialogFragment confirmation whose buttons come back to this fragment through the listener
 * methods.
 */
package game.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed._u6e8u6e6u6e4;

/**
 * The fragment is also the listener for the confirmation dialog it opens, so onPositiveButton and
 * onNegativeButton answer that follow-up dialog, not this one.
 */
public class SyronorAgeCheckFragment extends DialogFragment implements SyronorDialogFragment.SyronorDialogListener{

    /**
     * Rows to show, one per age bracket; set by dialog() and read by position in both the adapter
     * and the click handler.
     */
    List<AgeCheckLimit> buttonList = new ArrayList<>();
    String ageCheckText = "";
    String ageCheckTitle = "";
    /**
     * Caller-supplied runnables held only in plain fields, not in fragment arguments, so a
     * fragment re-created by the system through the no-arg constructor starts with them null.
     */
    Runnable ageCheckOK = null;
    Runnable ageCheckNG = null;

    /**
     * Format stringToDate expects for the server's date field: year-month-day, a space, then
     * 24-hour time with seconds.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";


    /**
     * SyronorBilling.getIsDebug decides whether the test endpoint is used instead of the
     * production one.
     */
    private static final String AGE_CHECK_URL = "https://api.publisher.example/age_vertificate_sys/avs.php";
    private static final String AGE_CHECK_URL_TEST = "https://api.publisher.example/age_vertificate_sys_test/avs.php";




    /**
     * Copies the parsed object's list, text and title into a new fragment; the list reference is
     * shared rather than copied, so later changes to ageCheckObject.buttonList show in the dialog.
     */
    public static SyronorAgeCheckFragment dialog(Activity context, AgeCheckObject ageCheckObject, Runnable okRunnable, Runnable ngRunnable){

        SyronorAgeCheckFragment stackFragment = new SyronorAgeCheckFragment();
        stackFragment.buttonList = ageCheckObject.buttonList;
        stackFragment.ageCheckText = ageCheckObject.ageText;
        stackFragment.ageCheckTitle = ageCheckObject.ageTitle;
        stackFragment.ageCheckNG = ngRunnable;
        stackFragment.ageCheckOK = okRunnable;
        return stackFragment;
    }






    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds an AlertDialog around the custom layout, with the body text from ageCheckText and
        // the rows from buttonList through AgeCheckListAdapter.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.kb_age_check_dialog, null);
        builder.setView(layout);
        TextView dialogBody = layout.findViewById(R.id.kb_age_check_dialog_body);
        if(dialogBody != null){
            dialogBody.setText(ageCheckText);
        }
        ListView listView = layout.findViewById(R.id.kb_age_check_dialog_listview);

        AgeCheckListAdapter listAdapter = new AgeCheckListAdapter();
        listView.setAdapter(listAdapter);
        // The list is sized to show every row at once: each row is inflated and measured
        // unconstrained, heights are summed with top and bottom padding, and one divider is added
        // between each pair of rows. For example three 48px rows, padding 8+8 and a 2px divider
        // give 16 + 144 + 2*2 = 164.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Row roots that are ViewGroups get wrap-content params so that measure(0, 0), which
            // is UNSPECIFIED in both directions, has layout params to read.
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes buttonList directly, matching the adapter whose
                // item ids equal positions. The limit is saved before either branch, so it stays
                // stored even if the follow-up dialog is later declined.
                AgeCheckLimit setLimit = buttonList.get(position);
                SyronorBilling.setMonthlyLimit(setLimit.pLimit,getActivity());
                // Flag 0 accepts at once; any other flag opens a confirmation built from the row's
                // dialog fields, which the parser fills only when flag is 1.
                if(setLimit.flag == 0 ){
                    dismiss();
                    ageCheckOK.run();
                }else{
                    // The row's HTML dialog text is reduced to plain text via
                    // Html.fromHtml(...).toString(), and this fragment is passed as the listener
                    // together with the row's two button labels.
                    SyronorDialogFragment f = SyronorDialogFragment.dialog(4,setLimit.dialogTitle
                            ,Html.fromHtml(setLimit.dialogText).toString(),true,SyronorAgeCheckFragment.this,setLimit.dialogButtonY,setLimit.dialogButtonN);
                    SyronorDialogFragment
                            .showDialog(f, getActivity());
                }
            }
        });
        return builder.create();
    }


    @Override
    public void onNegativeButton(int index) {
        // Declining the confirmation runs the NG runnable if one was given, then finishes the host
        // activity and closes this dialog; the index argument is not read.
        if(ageCheckNG != null){
            ageCheckNG.run();
        }
        getActivity().finish();
        dismiss();
    }

    @Override
    public void onPositiveButton(int index) {
        // Confirming runs the OK runnable if one was given and closes this dialog, leaving the
        // activity open.
        if(ageCheckOK != null){
            ageCheckOK.run();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling this dialog without picking a row finishes the host activity before the
        // default cancel handling runs.
        getActivity().finish();
        super.onCancel(dialog);
    }

    /**
     * Adapter over the enclosing fragment's buttonList; getItem returns no object, so the click
     * handler reads buttonList by position instead.
     */
    private class AgeCheckListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return buttonList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the given row view when present, otherwise inflates the row layout; the
            // measuring loop in onCreateDialog passes null, so it always gets a fresh inflation.
            View row = view;
            if(row == null){
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.kb_age_check_row,null);
            }
            // The size check covers only the empty case; otherwise position is in range because
            // getCount returns the same list's size.
            if(buttonList.size() > 0){
                AgeCheckLimit ageCheckLimit = buttonList.get(position);
                TextView textView = row.findViewById(R.id.textView1);
                if(textView != null){
                    // Both labels are HTML: the bracket label goes in textView1 and the limit
                    // label in textView2.
                    textView.setText(Html.fromHtml(ageCheckLimit.ageText));
                }
                TextView textView2 = row.findViewById(R.id.textView2);
                if(textView2 != null){
                    textView2.setText(Html.fromHtml(ageCheckLimit.pLimitText));
                }
            }
            return row;
        }
    }

    /**
     * Receives the parsed table only after the whole reply parsed; it is not called when offline,
     * on a failed request, on a JSON error or when the body holds no value.
     */
    public abstract static class AgeCheckJsonCallback{
        public abstract void callback(AgeCheckObject returnList);
    }


    /**
     * Parsed reply: title, body text, server time (null when the date does not parse) and one
     * AgeCheckLimit per array entry, in server order.
     */
    public static class AgeCheckObject{
        public List<AgeCheckLimit> buttonList = new ArrayList<>();
        public String ageTitle = "";
        public String ageText = "";
        public Date ageDate = null;
    }

    /**
     * One row of the table: flag chooses immediate acceptance (0) or a confirmation dialog, and
     * pLimit is the value handed to SyronorBilling.setMonthlyLimit. The four dialog fields are set
     * only when flag is 1 and stay null otherwise; the private constructor means only this file
     * creates rows.
     */
    public static class AgeCheckLimit{
        public int flag;
        public String ageText;
        public int ageMin;
        public int ageMax;
        public int pLimit;
        public String pLimitText;
        public String dialogTitle;
        public String dialogText;
        public String dialogButtonY;
        public String dialogButtonN;

        private AgeCheckLimit() {}
    }

    public static void getAgeCheckJson(final Activity context, final AgeCheckJsonCallback returnList){

        // Offline, it shows the offline message as a dialog on a FragmentActivity or as a toast
        // otherwise, and returns without a request or a callback.
        if(!HttpUtil.reachable(context)){
            if(context instanceof FragmentActivity){
                SyronorDialogFragment.showDialog(0,context.getString(R.string.kb_offline), (FragmentActivity) context);
            }else{
                SyronorDialogFragment.showToast(context.getString(R.string.kb_offline),context);
            }
            return;
        }

        // Request parameters: app version name, OS release, language, device model and package
        // name, each under a key from _u6e8u6e6u6e4._۟ۦۥ.
        HashMap<String,String> data = new HashMap<>();

        PackageInfo packageInfo = null;

        try{
            // Looks up this app's own package to read its version name; the catch only prints the
            // trace.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String lang = Locale.getDefault().getLanguage();
        // Only two language codes are sent as they are; any other device language is replaced by
        // the second of them.
        if(!lang.equals(_u6e8u6e6u6e4._۟ۦۥ(1870)) && !lang.equals(_u6e8u6e6u6e4._۟ۦۥ(831))){
            lang = _u6e8u6e6u6e4._۟ۦۥ(831);
        }

        data.put(_u6e8u6e6u6e4._۟ۦۥ(1871),packageInfo.versionName);
        data.put(_u6e8u6e6u6e4._۟ۦۥ(1872),Build.VERSION.RELEASE);
        data.put(_u6e8u6e6u6e4._۟ۦۥ(1873),lang);
        data.put(_u6e8u6e6u6e4._۟ۦۥ(1874),Build.MODEL);
        data.put(_u6e8u6e6u6e4._۟ۦۥ(1875),context.getPackageName());


        String scriptUrl = SyronorBilling.getIsDebug(context) ? AGE_CHECK_URL_TEST : AGE_CHECK_URL;

        HttpUtil.getAsync(context, new HttpUtil.HttpCallback() {
                    @Override
                    public void callback(HttpUtil.HttpResult result) {
                        String TAG = _u6e8u6e6u6e4._۟ۦۥ(1831);
                        // A null result or a false result flag logs whatever body exists and goes
                        // to jsonError.
                        if (result == null || !result.result) {
                            Log.d(TAG, "" + (result == null ? null : result.body));
                            jsonError(context);
                        } else {
                            Log.d(TAG, result.body);
                            try {
                                JSONTokener jsonTokener = new JSONTokener(result.body);
                                if (jsonTokener.more()) {
                                    //jsonTokenerの持っている値をJSONObject型の変数に移し、ばらしていく
                                    AgeCheckObject ageCheckObject = new AgeCheckObject();
                                    // The top-level value is cast to a JSON object; getString and
                                    // getInt throw JSONException on a missing key, which sends the
                                    // whole reply to jsonError and drops any rows already parsed.
                                    JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                                    ageCheckObject.ageTitle = jsonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1832));
                                    ageCheckObject.ageText = jsonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(472));
                                    // stringToDate yields null for a malformed date; in debug mode
                                    // the device clock replaces the server value, and
                                    // handleServerTime is called only with a non-null time.
                                    ageCheckObject.ageDate = stringToDate(jsonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1833)));
                                    if(SyronorBilling.getIsDebug(context)){
                                        ageCheckObject.ageDate = new Date();
                                    }
                                    if(ageCheckObject.ageDate != null){
                                        SyronorBilling.handleServerTime(ageCheckObject.ageDate,context);
                                    }
                                    JSONArray jsonArray = (JSONArray) jsonObj.get(_u6e8u6e6u6e4._۟ۦۥ(1834));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        //jsonArrayが持っている情報を順番に見ていく
                                        JSONObject buttonObj = (JSONObject) jsonArray.get(i);
                                        AgeCheckLimit ageCheckLimit = new AgeCheckLimit();
                                        ageCheckLimit.flag = buttonObj.getInt(_u6e8u6e6u6e4._۟ۦۥ(1835));
                                        ageCheckLimit.ageText = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1836));
                                        ageCheckLimit.ageMin = buttonObj.getInt(_u6e8u6e6u6e4._۟ۦۥ(1837));
                                        ageCheckLimit.ageMax = buttonObj.getInt(_u6e8u6e6u6e4._۟ۦۥ(1838));
                                        ageCheckLimit.pLimit = buttonObj.getInt(_u6e8u6e6u6e4._۟ۦۥ(1839));
                                        ageCheckLimit.pLimitText = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1840));

                                        // Only rows flagged 1 carry the confirmation title, text
                                        // and yes/no labels; other rows skip those keys, so their
                                        // absence causes no error.
                                        if (ageCheckLimit.flag == 1) {
                                            ageCheckLimit.dialogTitle = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1841));
                                            ageCheckLimit.dialogText = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1842));
                                            ageCheckLimit.dialogButtonY = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1843));
                                            ageCheckLimit.dialogButtonN = buttonObj.getString(_u6e8u6e6u6e4._۟ۦۥ(1844));
                                        }

                                        //各列のListを作って
                                        ageCheckObject.buttonList.add(ageCheckLimit);

                                    }

                                    // Called once per successful reply, after every row has been
                                    // added.
                                    returnList.callback(ageCheckObject);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, "例外");
                                jsonError(context);
                                e.printStackTrace();
                            }
                        }
                    }

        }, scriptUrl,null,data
        );
    }

    /**
     * Shows the server error dialog only when the activity is a SyronorBillingBaseActivity, which is
     * also its button listener. Other activities get only nothing visible.
     */
    private static void jsonError(Activity activity){
        // The dialog is added through a transaction committed with state loss allowed, so it can
        // still be posted when the reply arrives after the activity saved its state.
        if(activity instanceof SyronorBillingBaseActivity){
            SyronorDialogFragment da = SyronorDialogFragment.dialog(5, "", activity.getString(R.string.kbt_error_server), false, ((SyronorDialogFragment.SyronorDialogListener) activity));
            final FragmentTransaction ft = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
            ft.add(da, null);
            ft.commitAllowingStateLoss();
            Log.d("SyronorAgeCheckFragment","サーバーからガチャ年齢制限のJSONを取得できませんでした。サーバーのJSONファイルの設定を見直してください。");
        }
    }

    private static Date stringToDate(String dateString){
        // A new formatter per call uses the default locale and time zone; any ParseException
        // yields null instead of propagating.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date date = null;
        try {
            date = sdf.parse(dateString);
        }
        catch (ParseException e) {
            date = null;
        }
        return date;
    }
}
