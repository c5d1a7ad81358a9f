package com.android.vending.licensing;

/**
 * Stand-in for the licence policy that allows only on a fresh allow from the server. The
 * stand-in server never allows, so the policy has nothing to decide.
 */
public class StrictPolicy {
}
