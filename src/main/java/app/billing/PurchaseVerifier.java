/*
 * Verifies a purchase signature. The base64 public key is decoded into an RSA key, the UTF-8 bytes
 * of the purchase JSON are fed to a SHA1withRSA verifier, and the decoded signature is checked
 * against them. Missing input, bad base64 or an unusable key is logged and returns false.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed (SHA1withRSA) with the private key of the app's
 * base64-encoded RSA public key. An empty or unreadable key or signature never passes.
 */
public class PurchaseVerifier {
    private static final String logTag = "Billing Module: " + PurchaseVerifier.class.getSimpleName();

    public static boolean verify(String signedData, String signature, String base64PublicKey) {
        // TextUtils.isEmpty treats null and "" alike, so either one fails here before any
        // decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            Log.w(logTag, "Purchase verification failed: missing data, signature or public key.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(logTag, "Purchase verification failed: " + e);
            return false;
        }
    }
}
