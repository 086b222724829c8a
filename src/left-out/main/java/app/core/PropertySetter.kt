/*
 * Declares setters for a flag, alpha, a packed Long color, a shape and float measurements, plus
 * clear, on top of UnitScope.
 */
package app.core

import unit.UnitScope

interface PropertySetter:UnitScope
{
    fun setFlag(flag: Boolean)

    fun setAlpha(alpha: Float)

    fun setColor(color: Long)

    fun setRoughness(roughness: Float)

    fun clear()

    fun setScale(scale: Float)

    fun setOffset(offset: Float)

    fun setRadius(radius: Float)

    fun setSpacing(spacing: Float)

    fun setShape(shape: LayerShape)
    fun setWidth(width: Float)

    fun setHeight(height: Float)

    fun setDepth(depth: Float)

    fun setLevel(level: Float)
}
