package com.app.veganbowls.subscription

import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by Google Play with the app's licence key. The key is the
 * base64 X.509 RSA public key from the Play Console; the signature is base64 SHA1withRSA over the
 * purchase's original JSON.
 */
object Security {
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * @return true only when signature is a valid signature of signedData under the key
     * @throws IOException when base64PublicKey is not a valid base64 X.509 RSA public key
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        val publicKey = generatePublicKey(base64PublicKey)
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(publicKey)
            verifier.update(signedData.toByteArray(Charsets.UTF_8))
            verifier.verify(signatureBytes)
        } catch (e: InvalidKeyException) {
            false
        } catch (e: SignatureException) {
            false
        }
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key: not base64", e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification", e)
        }
    }
}
