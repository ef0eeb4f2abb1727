/*
 * Decodes an X.509 RSA public key from base64 and checks a SHA1withRSA signature over the bytes of
 * the signed data.
 */
package com.garlenix.tumblrfavs.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data was signed with the private key matching the app's public key.
 */
class Security {
    /**
     * An empty key, data or signature verifies nothing; a key or signature that is not valid
     * base64 throws.
     */
    static boolean verifyPurchase(String productId, String base64PublicKey, String signedData, String signature)
            throws GeneralSecurityException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // The key must be base64 of an X.509 SubjectPublicKeyInfo; any other key material throws
        // from generatePublic.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        // String.getBytes uses the platform's default charset, which is UTF-8 on Android.
        verifier.update(signedData.getBytes());
        // Returns false when the signature does not match; bad base64 throws instead.
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
