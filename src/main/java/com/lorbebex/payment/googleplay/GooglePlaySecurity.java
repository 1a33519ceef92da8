package com.lorbebex.payment.googleplay;

import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.Flag;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play, with the app's Play public key (base64,
 * X.509). No key is set in this build, so no purchase passes the check.
 */
public class GooglePlaySecurity {

    public static Flag<String> BASE64_PUBLIC_KEY = Flag.setValue(null);

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False without a key, without data or signature, or when the signature does not match.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        String base64PublicKey = BASE64_PUBLIC_KEY.value();
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }
}
