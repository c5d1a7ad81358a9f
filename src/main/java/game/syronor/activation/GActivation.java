/*
 * Runs a Google Play license check behind a spinner and reports the outcome to SyronorContainer's
 * callback. onCreate shows the spinner and starts a background task that builds the
 * LicenseChecker. When that task finishes, a second task calls checkAccess.
 * MyLicenseCheckerCallback receives the answer. allow stores a licensed mark in shared preferences
 * and reports success, dontAllow stores a failed mark, and applicationError lets the stored mark
 * decide. checkPreference, saveFailed, saveLicensedPreferences and removePreference all work on
 * the same preference file and key.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ResponseData;
import com.android.vending.licensing.StrictPolicy;

import java.util.Map;

import unnamed._u6e8u6e6u6e4;

public final class GActivation extends Activity {
	
	private static final String TAG = "GActivation";
	public static final String GOOGLE_SIGNATURE = "GOOGLE_SIGNATURE";
	public static final String GOOGLE_EXPIRES = "GOOGLE_EXPIRES";
	public static final String GOOGLE_ACTIVATION_IS_PERMANENT = "GOOGLE_ACTIVATION_IS_PERMANENT";
	public static final String GOOGLE_ACTIVATION_IS_OK = "GOOGLE_ACTIVATION_IS_OK";
	public static final String GOOGLE_CURRENT_TIME = "GOOGLE_CURRENT_TIME";
	public static final String GOOGLE_IMEI = "GOOGLE_IMEI";
	public static final String GOOGLE_IMSI = "GOOGLE_IMSI";
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";
	
	private static final String pstr1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZo";
	private static final String pstr2 = "EtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq81";
	private static final String pstr3 = "1+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5e";
	/**
	 * This is the default key for LicenseChecker; prepareCheck uses a manifest metadata string
	 * instead when that string is non-empty.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";     
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	/**
	 * Created in onCreate; displayResult posts through it, so its work runs on the main thread.
	 */
	private Handler mHandler;
	public ProgressDialog progress;
	
	/**
	 * These tasks are kept in fields so onPause can cancel them.
	 */
	private AsyncTask<Void,Void,Void> prepareWorker;
	private AsyncTask<Void,Void,Void> checkerWorker;
	
    /**
     * Returns true only when the stored value, after Utility.decode, equals the same string that
     * saveLicensedPreferences encodes and writes. All four preference methods synchronize on the
     * class, so their reads and writes of this key never interleave.
     */
    public static final synchronized boolean checkPreference(Context context)
    {
    	SharedPreferences sp = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), 0);
    	String ks = sp.getString(_u6e8u6e6u6e4._۟ۦۥ(1778), _u6e8u6e6u6e4._۟ۦۥ(1779));
    	ks = Utility.decode(ks);
    	if (ks.equals(_u6e8u6e6u6e4._۟ۦۥ(1779)))
    	{
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Each outcome first returns early if the activity is finishing, so a late answer changes
	 * nothing; otherwise it dismisses the spinner before routing on.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		/**
		 * Passes null data, so lastContactTime keeps its previous value.
		 */
		public void allow(){
			allow(null);
		}
		
		/**
		 * Steps run in this order: record the server timestamp, dismiss the spinner, store the
		 * licensed mark only if the container is initialized, call onSuccess if a callback is set,
		 * then returnTo.
		 */
		public void allow(ResponseData responseData) {
			Log.e(_u6e8u6e6u6e4._۟ۦۥ(1781), _u6e8u6e6u6e4._۟ۦۥ(1784));
			if (isFinishing()) return;
			if (responseData != null)
				SyronorContainer.lastContactTime = responseData.timestamp;
			progress.dismiss();
	        if (SyronorContainer.isInitialized())
	        {
				// Writes into the target context's preference file, not this activity's.
				saveLicensedPreferences(SyronorContainer.getTarget(), responseData);
	        }
	        if (SyronorContainer.syronorCallback != null)
	        {
	        	SyronorContainer.syronorCallback.onSuccess(GActivation.this);
	        }
			returnTo();
		}

		/**
		 * Overwrites any licensed mark with the failed one before returnFalse picks the next step.
		 */
		public void dontAllow() {
			Log.e(_u6e8u6e6u6e4._۟ۦۥ(1781), _u6e8u6e6u6e4._۟ۦۥ(1785));
			if (isFinishing()) return;
			progress.dismiss();
			GActivation.saveFailed(SyronorContainer.getTarget());
	        returnFalse();
		}

		/**
		 * Leaves the result to returnError, which decides from the previously stored mark.
		 */
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			String result = "applicationError=" + errorCode;
			Log.e(_u6e8u6e6u6e4._۟ۦۥ(1781), result);
			if (isFinishing()) return;
			progress.dismiss();
			returnError();
		}
	}

	/**
	 * Back never finishes this activity. On key-down the task is moved behind others and false is
	 * returned; every other Back event is reported as handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				moveTaskToBack(true);
				return false;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mHandler = new Handler();
		progress = new ProgressDialog(this);
		progress.setTitle(getString(R.string.ka_licensing_title));
		progress.setMessage(getString(R.string.ka_licensing));
		progress.setIndeterminate(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be cancelled, so it stays until a callback path or onPause dismisses
		// it.
		progress.setCancelable(false);
		progress.show();        

		// prepareCheck runs off the main thread. doCheck starts from onPostExecute, so the checker
		// and the callback already exist when checkAccess runs. If this task is cancelled,
		// onPostExecute is skipped and no check starts.
		prepareWorker = new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
		        prepareCheck();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				doCheck();
			};
		};
		
		prepareWorker.execute((Void)null);
	}


	/**
	 * A failed metadata lookup, such as metaData being null, only logs and keeps the default key.
	 * The outer catch logs any failure while building the checker. StrictPolicy allows access only
	 * on a LICENSED answer from the server.
	 */
	private void prepareCheck() {
		String TAG = _u6e8u6e6u6e4._۟ۦۥ(1781);
		String str1 = _u6e8u6e6u6e4._۟ۦۥ(1780);
		try
		{
	        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	        String keyStr = BASE64_PUBLIC_KEY;
	        try
	        {
	        	String key = getPackageManager().getApplicationInfo(getPackageName(),
	        			PackageManager.GET_META_DATA).metaData.getString(_u6e8u6e6u6e4._۟ۦۥ(1782));
	        	if (null != key && !"".equals(key))
	        		keyStr = key;
	        }
	        catch(Exception e)
	        {
		        Log.e(TAG,str1+e.toString());
	        }
	        mChecker = new LicenseChecker(this, new StrictPolicy(), keyStr);
		}
		catch(Exception e)
		{
			Log.e(TAG,str1+e.toString());
		}
	}
	
	/**
	 * The outcome arrives later through MyLicenseCheckerCallback, not through this task's
	 * onPostExecute.
	 */
	private void doCheck() {
		checkerWorker = new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				mChecker.checkAccess(mLicenseCheckerCallback);
				return null;
			} 
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		};
		checkerWorker.execute((Void)null);
	}

	/**
	 * Posts through mHandler so the progress-bar change runs on the main thread.
	 */
	private void displayResult(final String result) {
		mHandler.post(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String str = "DialogCode=" + id;
		Log.e(_u6e8u6e6u6e4._۟ۦۥ(1781), str);
		// Only id 0 yields a dialog; every other id returns null.
		switch (id) {
		case 0:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.ka_failed)
					.setMessage(R.string.ka_unlicensed_dialog_body)
					.setPositiveButton(R.string.ka_mail_button, new DialogInterface.OnClickListener() {
						// Calls sendMail before reporting, and reports onFailedDialog only when
						// the container is initialized.
						public void onClick(DialogInterface dialog, int which) {
							SyronorContainer.sendMail();
							if (SyronorContainer.isInitialized())
							{
								SyronorContainer.syronorCallback.onFailedDialog(GActivation.this);
							}
						}
					})
					.setNegativeButton(R.string.ka_quit_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				        	if (SyronorContainer.isInitialized())
				        	{
				        		SyronorContainer.syronorCallback.onFailedDialog(GActivation.this);
							}
						}
					}).setCancelable(false).create();
		case 1:
			returnTo();
		case 2:
			returnTo();
		case 3:
			returnFalse();
			return null;
		}
		return null;
	}
	
	/**
	 * If checkPreference matches the licensed string, the licensed mark is rewritten and the
	 * success path runs. Otherwise the failed mark is written and returnFalse runs. onErrorDialog
	 * is reported on both paths, before either path continues.
	 */
	public void returnError() {
		if (checkPreference(getApplicationContext()))
		{
			saveLicensedPreferences(this, null);
			SyronorContainer.syronorCallback.onErrorDialog(this);
			returnTo();
		}
		else
		{
			saveFailed(this);
			SyronorContainer.syronorCallback.onErrorDialog(this);
			returnFalse();
		}
	}
	
	/**
	 * When the market type is Both, a failure here calls the container's authorize and shows no
	 * dialog. Otherwise it reports onFailed and shows dialog 0.
	 */
	public void returnFalse() {
		if (SyronorContainer.getMarketType() == SyronorContainer.Market.Both)
		{
			SyronorContainer.getInstance().authorize();
		}
		else
		{
			SyronorContainer.syronorCallback.onFailed(this);
			showDialog(0);
		}
	}

	/**
	 * Both tasks are cancelled and dropped on every pause. mayInterruptIfRunning is true only when
	 * finishing, and nothing in this class restarts the tasks afterwards.
	 */
	@Override
	protected void onPause() {
		if (checkerWorker != null)
			checkerWorker.cancel(isFinishing());
		checkerWorker = null;
		if (prepareWorker != null)
			prepareWorker.cancel(isFinishing());
		prepareWorker = null;
		if (progress != null)
			progress.dismiss();
		super.onPause();
	}
    
	@Override
	protected void onDestroy() {
		// mChecker stays null if prepareCheck failed before building it; onDestroy on
		// LicenseChecker releases its connection to the licensing service.
		if (mChecker != null) {
			mChecker.onDestroy();
		}
		super.onDestroy();
	}

    /**
     * Writes the encoded failure string under the same key that checkPreference reads, and commit
     * stores it synchronously.
     */
    public static final synchronized void saveFailed(Context context)
    {
    	SharedPreferences sp = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), 0);
		SharedPreferences.Editor e = sp.edit();
		e.putString(_u6e8u6e6u6e4._۟ۦۥ(1778), Utility.encode(_u6e8u6e6u6e4._۟ۦۥ(1783)));
		e.commit();
    }

    /**
     * Removes every key in the file, not only the activation key; when the file is already empty,
     * nothing is committed.
     */
    public static synchronized void removePreference(Context context)
    {
		SharedPreferences sp = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), 0);
		SharedPreferences.Editor e = sp.edit();
		Map<String,?> spMap = sp.getAll();
		if (spMap.size() > 0) {
			for(String s : spMap.keySet()) {
				e.remove(s);
			}
			e.commit();
		}
    }
    
    /**
     * Always returns 0 and stores the same encoded string that checkPreference compares against.
     */
    private static final synchronized long saveLicensedPreferences(Context context, ResponseData responseData)
    {
    	SharedPreferences sp = context.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1752), 0);
		SharedPreferences.Editor e = sp.edit();
		e.putString(_u6e8u6e6u6e4._۟ۦۥ(1778), Utility.encode(_u6e8u6e6u6e4._۟ۦۥ(1779)));
		e.commit();
		Log.e("認証", "認証に成功したのでセーブを保存");
		return 0;
    }
    
    /**
     * Reached from allow, returnError and onCreateDialog; it calls syronorCallback without a null
     * check.
     */
    private void returnTo()
    {
    	SyronorContainer.syronorCallback.onSuccessDialog(GActivation.this);
    }
}
