package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence service's client. It stands for the licence server, so it always
 * refuses: every checkAccess answers dontAllow, on the main thread, and nothing makes it allow.
 */
public class LicenseChecker {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}

	/** Drops any answer not yet delivered. */
	public synchronized void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
