/*
 * Dialogs are built by the static dialog factories, which put every setting in the arguments
 * bundle so the fragment can rebuild itself. showDialog adds them through a transaction that
 * tolerates state loss. The listener is not kept from the factory call: onAttach takes the host
 * activity when the arguments mark an activity target, and onCreateDialog falls back to the target
 * fragment when they mark a fragment target. onCreateDialog closes same-id dialogs, then builds an
 * alert with one or two buttons. The buttons and Back report to the resolved listener with the
 * dialog id.
 */
package game.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import unnamed._u6e8u6e6u6e4;

/**
 * Alert dialog that reports its button and Back presses, with its dialog id, to a
 * SyronorDialogListener. Only one dialog per id is kept on screen: building a new one closes any
 * shown dialog with the same id.
 */
public class SyronorDialogFragment extends DialogFragment{
	/**
	 * Set by the factory and read again from the arguments in onCreateDialog, so the id survives
	 * the fragment being recreated; deleteDialog compares it across instances.
	 */
	private int dialogId = 0;
	/**
	 * Resolved at runtime and never written to the arguments. It stays null when the factory
	 * listener was neither a Fragment nor a FragmentActivity, and then no press is reported.
	 */
	private SyronorDialogListener listener;
	public static final String TITLE = "TITLE";
	public static final String MESSAGE = "MESSAGE";
	public static final String POSITIVE_TEXT = "POSITIVE_TEXT";
	public static final String NEGATIVE_TEXT = "NEGATIVE_TEXT";
	public static final String HAS_YES_NO = "HAS_YES_NO";
	public static final String DIALOG_ID = "DIALOG_ID";
	/**
	 * Holds 1 for a Fragment listener and 2 for a FragmentActivity listener; it is absent
	 * otherwise, and getInt then reads 0.
	 */
	public static final String TARGET_IS_FRAGMENT = "TARGET_IS_FRAGMENT";

	public interface SyronorDialogListener {
		void onPositiveButton(int dialogId);

		void onNegativeButton(int dialogId);
	}

	/**
	 * Closes every SyronorDialogFragment in the manager that is showing and has this id, calling
	 * onDismissExclusiveDialog before each one. Dialogs not yet showing are left alone. The
	 * state-loss dismissal lets this run after the activity has saved its state.
	 */
	private static void deleteDialog(FragmentManager fragmentManager, int dialogId) {
		final List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments == null) {
			return;
		}
		Dialog dialog;
		SyronorDialogFragment syronorDialogFragment;
		for(Fragment fragment : fragments) {
			if(fragment instanceof SyronorDialogFragment) {
				syronorDialogFragment = (SyronorDialogFragment) fragment;
				dialog = syronorDialogFragment.getDialog();
				// Only dialogs already on screen match, so the instance calling from its own
				// onCreateDialog, which has no shown dialog yet, never closes itself.
				if(dialog != null && dialog.isShowing() && dialogId == syronorDialogFragment.dialogId) {
					syronorDialogFragment.onDismissExclusiveDialog();
					syronorDialogFragment.dismissAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * 作成
	 * @param dialogId ダイアログID
	 * @param title タイトル
	 * @param message メッセージ
	 * @param hasYesNo Yes, Noが必要か
	 * @param listener ボタン処理受け取りリスナ
	 */
	public static SyronorDialogFragment dialog(final int dialogId, final String title, final String message, final boolean hasYesNo, final SyronorDialogListener listener) {
		// Null button texts make onCreateDialog use the kb_yes and kb_no string resources.
		return dialog(dialogId, title, message, hasYesNo, listener, null, null);
	}

	/**
	 * 作成
	 * @param dialogId ダイアログID
	 * @param title タイトル
	 * @param message メッセージ
	 * @param hasYesNo Yes, Noが必要か
	 * @param listener ボタン処理受け取りリスナ
	 * @param positiveText OKボタン文言
	 * @param negativeText Cancelボタン文言
	 */
	public static SyronorDialogFragment dialog(final int dialogId, final String title, final String message, final boolean hasYesNo, final SyronorDialogListener listener, final String positiveText, final String negativeText) {
		SyronorDialogFragment syronorDialogFragment = new SyronorDialogFragment();
		Bundle args = new Bundle();
		args.putString(_u6e8u6e6u6e4._۟ۦۥ(1919), title);
		args.putString(MESSAGE, message);
		args.putInt(DIALOG_ID, dialogId);
		args.putBoolean(HAS_YES_NO, hasYesNo);
		args.putString(POSITIVE_TEXT, positiveText);
		args.putString(NEGATIVE_TEXT, negativeText);
		if(listener instanceof Fragment) {
			args.putInt(TARGET_IS_FRAGMENT, 1);
			// The dialog id doubles as the request code; the fragment becomes the listener later,
			// in onCreateDialog.
			syronorDialogFragment.setTargetFragment((Fragment)listener, dialogId);
		}
		else if(listener instanceof FragmentActivity) {
			// Only the flag is stored; onAttach then uses whichever activity the dialog attaches
			// to, if it implements the listener.
			args.putInt(TARGET_IS_FRAGMENT, 2);
		}
		// Set directly as well so showDialog can build its tag before onCreateDialog runs.
		syronorDialogFragment.dialogId = dialogId;
		syronorDialogFragment.setArguments(args);
		return syronorDialogFragment;
	}

	/**
	 * 表示
	 * @param dialogId ダイアログID
	 * @param message メッセージ
	 * @param activity Activity
	 */
	public static void showDialog(final int dialogId, final String message, FragmentActivity activity) {
		// Null listener and hasYesNo false give a single button with no callback.
		SyronorDialogFragment syronorDialogFragment = dialog(dialogId, "", message, false, null);
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(syronorDialogFragment, null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 表示
	 * @param syronorDialogFragment 表示するダイアログ
	 * @param activity Activity
	 */
	public static void showDialog(final SyronorDialogFragment syronorDialogFragment, FragmentActivity activity) {
		final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// The tag ends with the dialog id, e.g. id 5 gives a tag ending in 5.
		transaction.add(syronorDialogFragment, _u6e8u6e6u6e4._۟ۦۥ(1920) + syronorDialogFragment.dialogId);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * トースト表示
	 * @param message メッセージ
	 * @param activity Activity
	 */
	public static void showToast(final String message, final Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 同じIDのダイアログが新たに表示される前に閉じられる時に呼び出される。
	 */
	protected void onDismissExclusiveDialog() {}

	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof SyronorDialogListener) {
			// Reading the flag here needs arguments, which every instance from the dialog
			// factories has.
			if(getArguments().getInt(_u6e8u6e6u6e4._۟ۦۥ(1921)) == 2) {
				listener = (SyronorDialogListener)activity;
			}
		}
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogId = getArguments().getInt(_u6e8u6e6u6e4._۟ۦۥ(1922));
		// Runs before the new dialog exists, so any shown dialog with the same id is closed first.
		deleteDialog(getFragmentManager(), dialogId);
		String title = getArguments().getString(_u6e8u6e6u6e4._۟ۦۥ(1919));
		if(title == null) {
			title = "";
		}
		String message = getArguments().getString(_u6e8u6e6u6e4._۟ۦۥ(1923));
		if(message == null) {
			message = "";
		}
		String positiveText = getArguments().getString(_u6e8u6e6u6e4._۟ۦۥ(1924));
		if(positiveText == null) {
			positiveText = getString(R.string.kb_yes);
		}
		String negativeText = getArguments().getString(_u6e8u6e6u6e4._۟ۦۥ(1925));
		if(negativeText == null) {
			negativeText = getString(R.string.kb_no);
		}
		String negativeTextNoYesNo = getArguments().getString(_u6e8u6e6u6e4._۟ۦۥ(1924));
		if(negativeTextNoYesNo == null) {
			negativeTextNoYesNo = _u6e8u6e6u6e4._۟ۦۥ(1656);
		}
		final boolean hasYesNo = getArguments().getBoolean(_u6e8u6e6u6e4._۟ۦۥ(1926));
		// The target fragment becomes the listener only when onAttach set none and the arguments
		// mark a fragment target.
		if(!(listener instanceof SyronorDialogListener) && getArguments().getInt(_u6e8u6e6u6e4._۟ۦۥ(1921)) == 1 && getTargetFragment() instanceof SyronorDialogListener) {
			listener = (SyronorDialogListener)getTargetFragment();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message);
		if(hasYesNo) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(listener != null) {
						listener.onNegativeButton(dialogId);
					}
				}
			});
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(listener != null) {
						listener.onPositiveButton(dialogId);
					}
				}
			});
		}
		else {
			// Without Yes/No the single button reports as negative, labelled from the arguments or
			// a fixed fallback.
			builder.setNegativeButton(negativeTextNoYesNo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(listener != null) {
						listener.onNegativeButton(dialogId);
					}
				}
			});
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on key-up counts as a negative answer; returning false leaves the event to
				// the dialog, so its default Back handling still runs.
				if(event.getAction() == KeyEvent.ACTION_UP) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						if(listener != null) {
							listener.onNegativeButton(dialogId);
						}
					}
				}
				return false;
			}
		});
		AlertDialog dialog = builder.create();
		// Outside touches are ignored, so the dialog closes only through a button, Back or
		// deleteDialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
