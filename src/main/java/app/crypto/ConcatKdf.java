/*
 * Derives a 32-byte AES key from a secret by hashing a counter, the secret and the joined
 * algorithm and party info with SHA-256, repeating until enough digest bytes exist. The JCA
 * context supplies an optional provider, and with none set the platform default is used.
 */
package app.crypto;

import com.nimbusds.jose.jca.JCAContext;
import com.nimbusds.jose.util.ByteUtils;
import com.nimbusds.jose.util.IntegerUtils;


import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.util.IntegerOverflowException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.spec.SecretKeySpec;

public final class ConcatKdf {
    public final JCAContext jcaContext = new JCAContext();

    public final SecretKeySpec deriveKey(SecretKeySpec secretKeySpec, byte[] algID, byte[] senderInfo, byte[] recipientInfo, byte[] suppPubInfo, byte[] suppPrivInfo) throws com.nimbusds.jose.JOSEException {
        byte[] keyBytes = secretKeySpec.getEncoded();
        byte[] otherInfo = ByteUtils.concat(algID, senderInfo, recipientInfo, suppPubInfo, suppPrivInfo);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        MessageDigest messageDigest;
        Provider jcaProvider = this.jcaContext.getProvider();
        try {
            if (jcaProvider == null) {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } else {
                messageDigest = MessageDigest.getInstance("SHA-256", jcaProvider);
            }
            // The digest size is checked in long for int overflow before it feeds the round count.
            long digestBits = ((long) messageDigest.getDigestLength()) * 8;
            int digestBitLength = (int) digestBits;
            if (digestBitLength != digestBits) {
                throw new IntegerOverflowException();
            }
            // Number of digest rounds needed to cover a 256-bit key.
            int rounds = (256 + digestBitLength - 1) / digestBitLength;
            // With SHA-256 the digest is 256 bits, so rounds is (256 + 255) / 256 = 1 and the loop
            // runs once.
            for (int i = 1; i <= rounds; i++) {
                messageDigest.update(IntegerUtils.toBytes(i));
                messageDigest.update(keyBytes);
                if (otherInfo != null) {
                    messageDigest.update(otherInfo);
                }
                try {
                    // digest() also resets the MessageDigest, so each round hashes only its own
                    // counter, secret and info.
                    byteArrayOutputStream.write(messageDigest.digest());
                } catch (IOException e) {
                    throw new JOSEException(HeaderUtils.appendMessage(e, new StringBuilder("Couldn't write derived key: ")), e);
                }
            }
            byte[] derived = byteArrayOutputStream.toByteArray();
            // Output longer than 32 bytes is cut to the first 32; with SHA-256 one round already
            // gives exactly 32, so the bytes are used as they are.
            return derived.length == 32 ? new SecretKeySpec(derived, "AES") : new SecretKeySpec(ByteUtils.subArray(derived, 0, 32), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new JOSEException("Couldn't get message digest for KDF: " + e.getMessage(), e);
        }
    }
}
