/*
 * Converts between IEEE 754 half-precision bit patterns and Float. halfToFloat widens the sign,
 * exponent and mantissa field by field, keeping zeros, subnormals, infinities and NaNs. toHalfBits
 * narrows with rounding on the first dropped bit, sending overflow to infinity and values too
 * small to represent to signed zero. Color decodes its half-float channels with halfToFloat.
 */
package app.core

class Half : Comparable<Half>
{
    // Instances carry no state, so they all compare equal
    override fun compareTo(other: Half): Int = 0

    companion object
    {
        init
        {
            toHalfBits(1.0f)
            toHalfBits(-1.0f)
        }

        // 0.5f, used as a bias when decoding subnormals.
        val HALF = java.lang.Float.intBitsToFloat(0x3f000000)

        fun halfToFloat(h: Short): Float
        {
            val value = h.toInt() and 0xFFFF

            // The sign is later shifted left by 16, moving bit 15 to bit 31.
            val sign = value and 0x8000
            var exponent = (value ushr 10) and 0x1F
            val mantissa = value and 0x03FF

            val outExponent: Int
            var outMantissa: Int
            if (exponent == 0)
            { // Denormalized or 0
                if (mantissa != 0)
                {
                    // Convert denorm fp16 into normalized fp32
                    val f = java.lang.Float.intBitsToFloat(mantissa + 0x3f000000) - HALF
                    return if (sign != 0) -f else f
                }
                outExponent = 0
                outMantissa = 0
            }
            else
            {
                outMantissa = mantissa shl 13
                if (exponent == 0x1F)
                { // Infinity or NaN
                    outExponent = 0xFF
                    if (outMantissa != 0)
                    {
                        // Setting the top mantissa bit makes the result a quiet NaN whatever
                        // payload it carried.
                        outMantissa = outMantissa or 0x400000
                    }
                }
                else
                { // Normalized number
                    // Rebiases the exponent from 15 to 127; for example, 1.0 as 0x3C00 has
                    // exponent 15, which gives 127 and 0x3F800000.
                    exponent -= 15
                    outExponent = exponent + 127
                }
            }
            return java.lang.Float.intBitsToFloat((outExponent shl 23) or (sign shl 16) or outMantissa)
        }

        /**
         * Converts a float into half-precision floating point bits.
         *
         * @param f The float to be converted
         */
        fun toHalfBits(f: Float): Short
        {
            val bits: Int = java.lang.Float.floatToRawIntBits(f)
            val sign = bits ushr 31
            var exponent = (bits ushr 23) and 0xFF
            val mantissa = bits and 0x7FFFFF

            // Infinity and NaN keep exponent 31, and every NaN gets mantissa 512 regardless of its
            // payload.
            var outExponent = 31
            var outMantissa = 0
            val result: Int
            if (exponent == 255)
            {              // Infinity or NaN
                if (mantissa != 0)
                {
                    outMantissa = 512
                }
                result = (sign shl 15) or (outExponent shl 10) or outMantissa
            }
            else
            {
                // Example: 1.0f has exponent 127, which becomes 0 and then 15, with mantissa 0,
                // giving 0x3C00.
                exponent -= 127
                outExponent = exponent + 15
                // Exponents too large for half precision become infinity with mantissa 0; for
                // example, 70000f has exponent 16, so outExponent reaches 31.
                if (outExponent >= 31)
                {          // Overflow
                    outExponent = 31
                    result = (sign shl 15) or (outExponent shl 10) or outMantissa
                }
                else if (outExponent <= 0)
                {          // Subnormal or zero
                    // Below -10 even the implicit bit shifts out, leaving signed zero; float zeros
                    // and float subnormals land here.
                    if (outExponent < -10)
                    {
                        outExponent = 0
                    }
                    else
                    {
                        // Restores the implicit 1, shifts right by 1 - outExponent, then rounds
                        // half up on bit 12 before the final 13-bit shift.
                        val shifted = (mantissa or 0x800000) shr (1 - outExponent)
                        outMantissa = (if ((shifted and 0x1000) != 0) shifted + 8192 else shifted) shr 13
                        outExponent = 0
                    }
                    result = (sign shl 15) or (outExponent shl 10) or outMantissa
                }
                else
                {          // Normal number, rounded on bit 12
                    outMantissa = mantissa shr 13
                    // The +1 can carry out of the mantissa into the exponent, so rounding up the
                    // largest mantissa steps the exponent and can reach infinity.
                    result = if ((mantissa and 0x1000) != 0)
                    {
                        (((outExponent shl 10) or outMantissa) + 1) or (sign shl 15)
                    }
                    else
                    {
                        (sign shl 15) or (outExponent shl 10) or outMantissa
                    }
                }
            }
            return result.toShort()
        }
    }

}
