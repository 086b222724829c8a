/*
 * Encrypts with AES in CBC mode with PKCS5 padding and authenticates the result with a truncated
 * HMAC-SHA2 tag. encryptAndTag splits one composite key into a MAC half and an AES half and gets
 * its cipher from createAesCipher. It then MACs the AAD, IV, ciphertext and AAD bit length
 * together. concatKdfInput is separate: it hashes a length-prefixed buffer built from a key, an
 * algorithm name and optional party info, using a SHA digest sized to the key. The class holds
 * only constant byte arrays and keeps no state between calls.
 */
package app.crypto;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.crypto.impl.AuthenticatedCipherText;
import com.nimbusds.jose.crypto.impl.HMAC;
import com.nimbusds.jose.util.IntegerUtils;

import java.nio.charset.StandardCharsets;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.util.IntegerOverflowException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCbcHmac {
    public static final byte[] ENC_COUNTER_PREFIX = new byte[]{0, 0, 0, 1};
    public static final byte[] ZERO_LENGTH_BYTES = new byte[]{0, 0, 0, 0};
    public static final byte[] ENCRYPTION_LABEL = new byte[]{69, 110, 99, 114, 121, 112, 116, 105, 111, 110};
    public static final byte[] INTEGRITY_LABEL = new byte[]{73, 110, 116, 101, 103, 114, 105, 116, 121};

    /**
     * Copies the given key's raw bytes into a fresh AES key and initializes the cipher; mode 1 is
     * Cipher.ENCRYPT_MODE and 2 is DECRYPT_MODE. A null provider uses the default provider lookup,
     * and any failure, such as an IV of the wrong length, is wrapped in JOSEException.
     */
    public static Cipher createAesCipher(SecretKeySpec secretKeySpec, boolean encrypt, byte[] iv, Provider provider) throws com.nimbusds.jose.JOSEException {
        try {
            Cipher instance = provider == null ? Cipher.getInstance("AES/CBC/PKCS5Padding") : Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
            SecretKeySpec aesKey = new SecretKeySpec(secretKeySpec.getEncoded(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            if (encrypt) {
                instance.init(1, aesKey, ivParameterSpec);
            } else {
                instance.init(2, aesKey, ivParameterSpec);
            }
            return instance;
        } catch (Exception e) {
            throw new com.nimbusds.jose.JOSEException(e.getMessage(), e);
        }
    }

    public static AuthenticatedCipherText encryptAndTag(SecretKey secretKey, byte[] iv, byte[] plaintext, byte[] aad, Provider provider, Provider macProvider) throws com.nimbusds.jose.JOSEException {
        SecretKeySpec macKey;
        SecretKeySpec encKey;
        byte[] encoded = secretKey.getEncoded();
        int length = encoded.length;
        int tagLength;
        // Key length decides everything: 32 bytes give HMAC-SHA256 on bytes 0 to 15, AES-128 on
        // bytes 16 to 31 and a 16-byte tag, while 48 and 64 bytes follow the same half-and-half
        // split.
        if (length == 32) {
            tagLength = 16;
            macKey = new SecretKeySpec(encoded, 0, 16, "HMACSHA256");
            encKey = new SecretKeySpec(encoded, 16, 16, "AES");
        } else if (encoded.length == 48) {
            tagLength = 24;
            macKey = new SecretKeySpec(encoded, 0, 24, "HMACSHA384");
            encKey = new SecretKeySpec(encoded, 24, 24, "AES");
        } else if (encoded.length == 64) {
            tagLength = 32;
            macKey = new SecretKeySpec(encoded, 0, 32, "HMACSHA512");
            encKey = new SecretKeySpec(encoded, 32, 32, "AES");
        } else {
            throw new KeyLengthException("Unsupported AES/CBC/PKCS5Padding/HMAC-SHA2 key length, must be 256, 384 or 512 bits");
        }
        byte[] cipherText;
        Cipher cipher = createAesCipher(encKey, true, iv, provider);
        try {
            cipherText = cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new JOSEException(e.getMessage(), e);
        }
        int aadBitLength = 0;
        if (aad != null) {
            // The bit length is computed in long so the check can see overflow: an AAD of
            // 268,435,456 bytes or more exceeds int range and throws IntegerOverflowException.
            long aadBits = ((long) aad.length) * 8;
            aadBitLength = (int) aadBits;
            if (((long) aadBitLength) != aadBits) {
                throw new IntegerOverflowException();
            }
        }
        // Eight-byte big-endian field; for a 5-byte AAD it holds 40.
        byte[] aadLength = ByteBuffer.allocate(8).putLong((long) aadBitLength).array();
        // MAC input: AAD || IV || ciphertext || AAD bit length
        byte[] macInput = new byte[(((aad.length + iv.length) + cipherText.length) + aadLength.length)];
        // Example: a 5-byte AAD, 16-byte IV and 32-byte ciphertext give a 61-byte MAC input, with
        // the IV at offset 5, the ciphertext at 21 and the length field at 53.
        System.arraycopy(aad, 0, macInput, 0, aad.length);
        System.arraycopy(iv, 0, macInput, aad.length, iv.length);
        System.arraycopy(cipherText, 0, macInput, aad.length + iv.length, cipherText.length);
        System.arraycopy(aadLength, 0, macInput, (aad.length + iv.length) + cipherText.length, aadLength.length);
        // The full HMAC output is cut to tagLength, which is half its size: the 32 bytes of
        // SHA-256 become a 16-byte tag.
        return new AuthenticatedCipherText(cipherText, Arrays.copyOf(HMAC.compute(macKey, macInput, macProvider), tagLength));
    }

    /**
     * Writes the prefix constant, the key, its bit length, and the algorithm name in UTF-8. Then
     * it writes the sender and recipient info, each as a four-byte length followed by the bytes,
     * or as a zero length when null, and finally the label before hashing everything.
     */
    public static SecretKeySpec concatKdfInput(SecretKey secretKey, EncryptionMethod algID, byte[] senderInfo, byte[] recipientInfo) throws com.nimbusds.jose.JOSEException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int bitLength;
        byte[] zeroLength = ZERO_LENGTH_BYTES;
        try {
            byteArrayOutputStream.write(ENC_COUNTER_PREFIX);
            byte[] encoded = secretKey.getEncoded();
            byteArrayOutputStream.write(encoded);
            bitLength = encoded.length * 8;
            byteArrayOutputStream.write(IntegerUtils.toBytes(bitLength));
            byteArrayOutputStream.write(algID.getName().getBytes(StandardCharsets.UTF_8));
            if (senderInfo != null) {
                byteArrayOutputStream.write(IntegerUtils.toBytes(senderInfo.length));
                byteArrayOutputStream.write(senderInfo);
            } else {
                byteArrayOutputStream.write(zeroLength);
            }
            if (recipientInfo != null) {
                byteArrayOutputStream.write(IntegerUtils.toBytes(recipientInfo.length));
                byteArrayOutputStream.write(recipientInfo);
            } else {
                byteArrayOutputStream.write(zeroLength);
            }
            byteArrayOutputStream.write(INTEGRITY_LABEL);
        } catch (IOException e) {
            throw new JOSEException(e.getMessage(), e);
        }
        byte[] hashInput = byteArrayOutputStream.toByteArray();
        MessageDigest instance;
        try {
            // The digest follows the key size: a 32-byte key gives 256 bits, so SHA-256 and an
            // HMACSHA256 key, and a bit count with no matching SHA digest fails with
            // JOSEException.
            instance = MessageDigest.getInstance("SHA-" + bitLength);
        } catch (NoSuchAlgorithmException e2) {
            throw new JOSEException(e2.getMessage(), e2);
        }
        return new SecretKeySpec(instance.digest(hashInput), "HMACSHA" + bitLength);
    }
}
