/*
 * Returns the descendant of view with the given id, throwing an IllegalArgumentException when none
 * exists.
 */
package app.view.compat;

import android.view.View;

public final class ViewFinder {
    public static View requireChildView(int id, View view) {
        return view.requireViewById(id);
    }
}
