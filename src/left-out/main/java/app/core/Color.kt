/*
 * Packs a color into one Long and reads it back. The low 6 bits index ColorSpaceTable.spaces. When
 * that index is 0, the red, green, blue and alpha channels are 8-bit fields in the top four bytes.
 * For any other index, red, green and blue are half floats decoded by Half, and alpha is a 10-bit
 * field. Every getter in the companion branches on that index the same way, and convert, withAlpha
 * and describe are built on those getters. A Color instance only wraps the packed bits, so its
 * equality, hash and text all come from packedValue.
 */
package app.core

import colors.ColorPacking
import colorspace.ColorSpaceModel
import colorspace.ColorSpaceTable
import hashing.Hashes
import numbers.UnsignedConversions
import text.StringUtil

/**
 * Equality and hashing depend on packedValue alone, so two Colors holding the same bits are
 * interchangeable.
 */
class Color constructor(@JvmField val packedValue: Long)
{
    companion object
    {
        val ColorSpaceIndex: Int = 0

        val Black = ColorPacking.fromLong(0xFF000000)
        val DarkGray = ColorPacking.fromLong(0xFF444444)
        val Gray = ColorPacking.fromLong(0xFF888888)
        val LightGray = ColorPacking.fromLong(0xFFCCCCCC)
        val White = ColorPacking.fromLong(0xFFFFFFFF)
        val Red = ColorPacking.fromLong(0xFFFF0000)
        val Green = ColorPacking.fromLong(0xFF00FF00)
        val Blue = ColorPacking.fromLong(0xFF0000FF)

        init
        {
            ColorPacking.fromLong(0xFFFFFF00)
            ColorPacking.fromLong(0xFF00FFFF)
            ColorPacking.fromLong(0xFFFF00FF)
        }

        val Transparent = ColorPacking.fromInt(0)
        val Unspecified = ColorPacking.fromComponents(
            0.0f, 0.0f, 0.0f, 0.0f,
            ColorSpaceTable.Srgb
        )

        // Compares raw bits, so the same visible color packed in two different spaces compares
        // unequal.
        fun compareRaw(lhs: Long, rhs: Long): Boolean
        {
            return lhs == rhs
        }

        // A color already in destination is returned untouched. Otherwise its components are
        // unpacked, converted in place by the object M returns for the source and destination
        // spaces, and repacked tagged with destination.
        fun convert(color: Long, destination: ColorSpaceModel): Long
        {
            val source = getColorSpace(color)
            if (destination == source)
            {
                return color
            }

            val transform = com.google.android.gms.internal.clearcut.x_2.M(source, destination, 2)

            val colorArray = ColorPacking.toComponents(color)
            transform.convertInPlace(colorArray)

            return ColorPacking.fromComponents(
                colorArray[0], colorArray[1], colorArray[2],
                colorArray[3], destination
            )
        }

        // Keeps red, green, blue and the color space and replaces only alpha; the result is
        // repacked through fromComponents, so alpha takes that space's encoding.
        fun withAlpha(c:Long, alpha: Float): Long
        {
            return ColorPacking.fromComponents(getRed(c), getGreen(c), getBlue(c), alpha, getColorSpace(c))
        }

        // Helpers to extract individual components

        fun getAlpha(color: Long): Float
        {
            // For index 0, bits 56..63 are divided by 255, so a top byte of 0x80 gives 128/255 ≈
            // 0.502. For other spaces, the 10-bit field at bits 6..15 is divided by 1023, so 1023
            // gives 1.0.
            return if ((color and 0x3fL) == 0L)
            {
                UnsignedConversions.unsignedToDouble(color ushr 56 and 0xffL).toFloat() / 255.0f
            }
            else
            {
                UnsignedConversions.unsignedToDouble(color ushr 6 and 0x3ffL).toFloat() / 1023.0f
            }
        }

        fun getBlue(color: Long): Float
        {
            // Index 0 reads blue from bits 32..39 over 255; other spaces decode the half float in
            // bits 16..31.
            if ((color and 0x3fL) == 0L)
            {
                return UnsignedConversions.unsignedToDouble(color ushr 32 and 0xffL).toFloat() / 255.0f
            }
            else
            {
                return Half.halfToFloat((color ushr 16 and 0xffffL).toShort())
            }
        }

        fun getColorSpace(color: Long): ColorSpaceModel
        {
            return ColorSpaceTable.spaces[(color and 0x3fL).toInt()]
        }

        fun getGreen(color: Long): Float
        {
            // Index 0 reads green from bits 40..47; other spaces read the half float in bits
            // 32..47.
            if ( (color and 0x3FL) == 0L)
            {
                return UnsignedConversions.unsignedToDouble((color ushr 40) and 0xFFL).toFloat() / 255.0f
            }
            else
            {
                return Half.halfToFloat(((color ushr 32) and 0xFFFFL).toShort())
            }
        }

        fun getRed(color: Long): Float
        {
            // Example for index 0: bits 48..55 equal to 0xFF give 255/255 = 1.0. Other spaces read
            // the half float in bits 48..63.
            if ((color and 0x3fL) == 0L)
            {
                return UnsignedConversions.unsignedToDouble((color ushr 48) and 0xFFL).toFloat() / 255.0f
            }
            else
            {
                return Half.halfToFloat(((color ushr 48) and 0xFFFFL).toShort())
            }
        }

        // Yields text of the form Color(r, g, b, a, spaceName), built from the decoded floats and
        // the space's name.
        fun describe(color: Long): String =
            StringUtil.appendAndBuild(
                StringBuilder("Color(").append(getRed(color)).append(", ").append(getGreen(color)).append(", ")
                    .append(getBlue(color)).append(", ").append(getAlpha(color)).append(", "),
                getColorSpace(color).name, ')'
            )
    }

    override fun equals(other: Any?): Boolean
    {
        return other is Color && packedValue == other.packedValue
    }

    override fun hashCode(): Int
    {
        // The hash is taken from the same packedValue that equals compares, keeping the two
        // consistent.
        return Hashes.hashLong(packedValue)
    }

    override fun toString(): String
    {
        return describe(packedValue)
    }
}
