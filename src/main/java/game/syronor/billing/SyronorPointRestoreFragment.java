/*
 * A dialog asks for a restore code and, on Send, posts it with the package name and OS release to
 * a rescue endpoint through HttpUtil.getAsync. The endpoint is RESCUE_URL unless isDebug selects
 * RESCUE_URL_TEST. The response body picks one of three SyronorDialogFragment messages. Each is
 * shown with dialog id 0, so a new one closes any shown dialog with that id.
 */
package game.syronor.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

import unnamed._u6e8u6e6u6e4;

public class SyronorPointRestoreFragment extends DialogFragment {

	public static final String RESCUE_URL		= "https://app.example/link/ios/point_rescue.php";
	public static final String RESCUE_URL_TEST	= "https://app.example/link/ios/point_rescue_test.php";

	private boolean isDebug = false;

	private static SyronorPointRestoreFragment dialog() {
		throw new RuntimeException(_u6e8u6e6u6e4._۟ۦۥ(1916));
	}

	private void sendRestoreCode(String passKey, final FragmentActivity act) {
		final String url = isDebug ? RESCUE_URL_TEST : RESCUE_URL;
		final HashMap<String, String>postDatas = new HashMap<String, String>();
		postDatas.put(_u6e8u6e6u6e4._۟ۦۥ(1917), passKey);
		final String packageName = getActivity().getPackageName();
		postDatas.put(_u6e8u6e6u6e4._۟ۦۥ(1875), packageName);
		final String osver = Build.VERSION.RELEASE;
		postDatas.put(_u6e8u6e6u6e4._۟ۦۥ(1872), osver);
		HttpUtil.getAsync(getActivity(), new HttpUtil.HttpCallback() {
			@Override
			public void callback(HttpUtil.HttpResult result) {
				final String responcetext = result.body;
				// The anchors require the whole body to be digits, e.g. "120" matches and "12a"
				// does not; an empty body also matches.
				final Pattern pattern = Pattern.compile("^[0-9]*$");
				// The two fixed replies are tested before the digit check; a body that fits none
				// shows nothing.
				if(_u6e8u6e6u6e4._۟ۦۥ(1918).equals(responcetext)) {
					SyronorDialogFragment.showDialog(0, "エラーが発生しました", act);
				}
				else if(_u6e8u6e6u6e4._۟ۦۥ(366).equals(responcetext)) {
					SyronorDialogFragment.showDialog(0, "復元可能なポイントはありません", act);
				}
				else if(pattern.matcher(responcetext).find()) {
					SyronorDialogFragment.showDialog(0, "を付与しました", act);
				}
			}
		}, url, null, postDatas);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String TITLE = "購入の確認/復元";
		builder.setTitle(TITLE);
		final LayoutInflater inflator = LayoutInflater.from(getActivity());
		final View dialog = inflator.inflate(R.layout.kb_point_restore, null);
		builder.setView(dialog);
		// The input is prefilled only when the layout has this id.
		final TextView dialogBody = dialog.findViewById(R.id.kb_point_restore_input);
		final String SENDMESSAGE = "入力";
		if(dialogBody != null){
			dialogBody.setText(SENDMESSAGE);
		}
		final String SEND = "送信";
		builder.setPositiveButton(SEND, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// The text is read at click time, and the activity passed on is the one the result
				// dialogs attach to.
				sendRestoreCode(dialogBody.getText().toString(), getActivity());
			}
		});
		final String BACK = "戻る";
		builder.setNegativeButton(BACK, new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

		return builder.create();
	}
}
