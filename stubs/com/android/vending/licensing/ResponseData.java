package com.android.vending.licensing;

/**
 * Stand-in for the licence server's response data: only the timestamp that GActivation reads.
 */
public class ResponseData {
	public long timestamp;
}
