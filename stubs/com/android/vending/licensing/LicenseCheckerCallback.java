package com.android.vending.licensing;

/**
 * Stand-in for the licence service's callback: the answers that GActivation receives.
 */
public interface LicenseCheckerCallback {
	void allow();

	void allow(ResponseData responseData);

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** Errors of the licence client itself; the refusing stand-in reports none. */
	enum ApplicationErrorCode {
	}
}
