/*
 * Decodes the base64 X.509 public key into an RSA key, feeds the UTF-8 bytes of the signed JSON to
 * a SHA1withRSA verifier, and checks the base64 signature against it.
 */
package game.syronor.billing.gplay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks that a purchase's JSON was signed with the app's key. */
public class Security {
	/**
	 * True only when signature is the SHA1withRSA signature of signedData under the base64 X.509
	 * key; false for an empty key or signature and on any failure.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature) || signedData == null) {
			return false;
		}
		// Any exception in this block, such as from malformed base64 or key bytes, ends as false,
		// so callers only ever see true or false.
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
