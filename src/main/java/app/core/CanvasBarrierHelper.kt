/*
 * Switches a Canvas between reordered and in-order drawing. On Q and later it uses enableZ and
 * disableZ; earlier releases call Canvas's insertReorderBarrier or insertInorderBarrier, found by
 * reflection. The lookup runs once, and its results are cached in this object's fields for all
 * later calls.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Build
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object CanvasBarrierHelper
{
    var reorderBarrierMethod: Method? = null
    var inorderBarrierMethod: Method? = null
    // Set after the first lookup whether or not the methods were found, so a failed lookup is
    // never retried.
    var reflectionInitialized = false

    @SuppressLint("SoonBlockedPrivateApi")
    fun insertBarrier(canvas: Canvas, enableReorder: Boolean)
    {
        // From Q on, Canvas has public enableZ/disableZ. Earlier releases look the Canvas
        // methods up by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (enableReorder) canvas.enableZ() else canvas.disableZ()
        }
        else
        {
            if (!reflectionInitialized)
            {
                try
                {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                    {
                        // On P, Class.getDeclaredMethod is itself fetched and invoked reflectively
                        // to find the two Canvas methods.
                        val getDeclaredMethod = Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, emptyArray<Class<*>>().javaClass)
                        reorderBarrierMethod = getDeclaredMethod
                        .invoke(Canvas::class.java, "insertReorderBarrier", arrayOf<Class<*>>()) as Method?
                        inorderBarrierMethod = getDeclaredMethod
                        .invoke(Canvas::class.java, "insertInorderBarrier", arrayOf<Class<*>>()) as Method?
                    }
                    else
                    {
                        reorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                        inorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                    }
                    // A method stays null if its lookup threw; the safe calls skip it.
                    reorderBarrierMethod?.isAccessible = true
                    inorderBarrierMethod?.isAccessible = true
                }
                catch ( e: IllegalAccessException) {}
                catch ( e: InvocationTargetException) {}
                catch ( e: NoSuchMethodException) {}
                reflectionInitialized = true
            }
            try
            {
                // A null method makes the call a no-op and invocation errors are swallowed, so the
                // canvas then draws without a barrier.
                if (enableReorder) reorderBarrierMethod?.invoke(canvas)
                if (!enableReorder) inorderBarrierMethod?.invoke(canvas)
            }
            catch ( e: IllegalAccessException) {}
            catch ( e: InvocationTargetException) {}
        }
    }
}
