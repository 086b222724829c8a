package util;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

/** Big integers as unsigned big-endian bytes (Bouncy Castle's BigIntegers). */
public final class BigIntegerUtil {

    private BigIntegerUtil() {
    }

    /** Exactly length bytes, left-padded with zeros. */
    public static byte[] toFixedBytes(int length, BigInteger value) {
        // Bouncy Castle throws when the value needs more than length bytes.
        return BigIntegers.asUnsignedByteArray(length, value);
    }

    /** The bytes of the value without a sign byte. */
    public static byte[] toUnsignedBytes(BigInteger value) {
        // No sign byte is added: 255 gives one byte, where BigInteger.toByteArray gives two.
        return BigIntegers.asUnsignedByteArray(value);
    }
}
