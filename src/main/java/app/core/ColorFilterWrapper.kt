/*
 * Holds the platform ColorFilter given at construction.
 */
package app.core

import android.graphics.ColorFilter

class ColorFilterWrapper
{
    val colorFilter: ColorFilter
    constructor(nativeColorFilter: ColorFilter)
    {
        colorFilter = nativeColorFilter
    }
}
