/*
 * Tests BillingManager under Robolectric with no Play Store present. A fresh manager owns neither
 * product. Its reconnect back-off settles to a fixed interval. A purchase signed by a foreign key
 * is not recorded. PurchaseVerifier accepts a signature only against the key that made it. Each
 * test generates its own RSA key pairs and SHA1withRSA signatures, Base64-encoded without line
 * wrapping.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {
    private static final String JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseToken\":\"token\",\"purchaseState\":0}";

    /**
     * Every test builds the manager through getInstance with these same arguments. The product ids
     * checked below come from the two arrays.
     */
    private static BillingManager manager() {
        return BillingManager.getInstance((Application) RuntimeEnvironment.getApplication(),
                new String[]{"coins"}, new String[]{"year"}, null, "");
    }

    @Test
    public void startsWithoutStoreUnpaidAndRetriesOncePerQuarterHour() {
        BillingManager manager = manager();
        assertFalse(manager.isSkuPurchased("coins"));
        assertFalse(manager.isSkuPurchased("year"));

        // No Play Store: each attempt ends in a setup failure; the back-off reaches its 15 min cap.
        manager.onBillingServiceDisconnected();
        // Idles a simulated hour so that retries posted by the back-off run without real waiting.
        // This first hour lets the delay grow to its cap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
        int attempts = manager.getLog().size();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
        // Once the delay is capped at 15 minutes, a second hour holds 60 / 15 = 4 attempts, and
        // each one adds one log entry.
        assertEquals(4, manager.getLog().size() - attempts);
        assertEquals(BillingState.FAILED, manager.getState());
    }

    @Test
    public void purchaseNotSignedWithTheAppKeyIsNotStored() throws Exception {
        BillingManager manager = manager();
        // Signed with a freshly generated pair instead of the app's key, so the check in
        // onPurchasesUpdated fails and coins stays unpurchased.
        Purchase purchase = new Purchase(JSON, sign(JSON, keyPair()));
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        assertFalse(manager.isSkuPurchased("coins"));
    }

    @Test
    public void verifierAcceptsOnlyTheKeyThatSigned() throws Exception {
        KeyPair keys = keyPair();
        String signature = sign(JSON, keys);
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String otherKey = Base64.encodeToString(keyPair().getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(PurchaseVerifier.verify(JSON, signature, publicKey));
        // The signature covers the exact bytes, so swapping one product id in the JSON makes it
        // fail.
        assertFalse(PurchaseVerifier.verify(JSON.replace("coins", "year"), signature, publicKey));
        assertFalse(PurchaseVerifier.verify(JSON, signature, otherKey));
        // An empty key and a non-Base64 key must both give false rather than throw.
        assertFalse(PurchaseVerifier.verify(JSON, signature, ""));
        assertFalse(PurchaseVerifier.verify(JSON, signature, "not a key"));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a new 2048-bit pair, so the signing key and otherKey differ.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(String data, KeyPair keys) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The verifier must check the signature against these same UTF-8 bytes of the JSON.
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
