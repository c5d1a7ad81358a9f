/*
 * Shows a support dialog with inquiry, FAQ and cancel buttons, and on inquiry opens a mail
 * composer prefilled with app and device details. Calls enter through otoiawase or dialog; the
 * inquiry button leads to send and the FAQ button to launchBrowser. Text is looked up at runtime
 * by resource name in the caller's package through getString.
 */
package game.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import unnamed._u6e8u6e6u6e4;

public class SendMail {

	public static void dialog(final Context act, final String appId, final String purchaseId){
		String dialog_title = "";
		String button_inquiry = "";

		dialog_title = getString(act, _u6e8u6e6u6e4._۟ۦۥ(1992));
		button_inquiry = getString(act, _u6e8u6e6u6e4._۟ۦۥ(1993));

		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		builder.setMessage(dialog_title);

		builder.setPositiveButton(button_inquiry,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						SendMail.send(act, appId, purchaseId);
					}
				});

		builder.setNeutralButton(getString(act, "sm_button_faq"),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						SendMail.launchBrowser(act);
					}
				});

		builder.setNegativeButton(getString(act, "sm_button_cancel"),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						//何もしない
					}
				});
		// An Activity context gets the dialog posted to its UI thread; any other context shows it
		// directly on the calling thread.
		if(act instanceof Activity){
			((Activity) act).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					builder.create().show();
				}
			});
		}else {
			builder.create().show();
		}
	}

	/**
	 * Falls back to an empty string when the package lookup fails, so callers never receive null
	 * from this path.
	 */
	public static final String getApplicationName(Context ctx) {
		String appName = "";
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
				appName = pm.getApplicationLabel(appInfo).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return appName;
	}

	private static String getPurchaseID(Context ctx){
		return "";
	}

	private static String getString(final Context act, String key)
	{
		Resources res = act.getResources();
		String pkg = act.getPackageName();
		String val = "";

		// A name with no matching resource gives identifier 0, and Context.getString then throws
		// Resources.NotFoundException, which this method does not catch.
		val = act.getString(res.getIdentifier(key, _u6e8u6e6u6e4._۟ۦۥ(1721), pkg));
		return val;
	}

	private static final void launchBrowser(Context ctx)
	{
		String url;
		url = getString(ctx, _u6e8u6e6u6e4._۟ۦۥ(1994));

		Intent i = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1763), Uri.parse(url));
		// NEW_TASK lets a non-Activity context start the browser, and NO_HISTORY keeps it off the
		// back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}
	public static void otoiawase(final Context act, final String appId, final String purchaseId) {
		SendMail.dialog(act, appId, purchaseId);
	}

	private static final void send(final Context act, final String appId, final String purchaseId)
	{
		StringBuffer body = new StringBuffer();

		// Any failure while building the body, such as a missing resource, is appended as text, so
		// the mail still opens with whatever lines were added before it.
		try{
			body.append(getString(act, _u6e8u6e6u6e4._۟ۦۥ(1995)));
			body.append("Package:" + act.getPackageName() + "\n");
			body.append("AppID:" + appId + "\n");
			body.append("PurchaseID:" + purchaseId + "\n");

			String version = "";

			PackageManager pm = act.getPackageManager();
			try{
				// If the package is not found, version stays empty and the line reads "Version:".
				PackageInfo pkgInfo = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES);

				version = pkgInfo.versionName;
			}catch(PackageManager.NameNotFoundException ex){
				ex.printStackTrace();
			}

			body.append("Version:" + version + "\n");
			body.append("Device:" + Build.MODEL + "\n");
			body.append("OS:" + Build.VERSION.RELEASE + "\n");
			body.append("\n");
		}catch(Exception ex){
			body.append(ex.toString());
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:"));
		String[] address = { "support@mail.example" };

		i.putExtra(_u6e8u6e6u6e4._۟ۦۥ(586), address);

		// For model X1 and app label Game the subject becomes "(X1)Game".
		String title = "(" + Build.MODEL + ")" + getApplicationName(act);
		i.putExtra(_u6e8u6e6u6e4._۟ۦۥ(589), title);
		String body_str = body.toString();
		i.putExtra(_u6e8u6e6u6e4._۟ۦۥ(590), body_str);

		// Required because act may be a non-Activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		act.startActivity(i);
	}
}
