/*
 * Insets listener for a DrawerLayout that passes it the window insets and whether a top inset
 * exists, then consumes the system window insets.
 */
package app.insets;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        DrawerLayout workingDrawer = (DrawerLayout) view;
        int topInset = windowInsets.getSystemWindowInsetTop();
        boolean hasTopInset = topInset > 0;
        // Stores the insets and whether the status bar background is drawn.
        workingDrawer.setChildInsets(windowInsets, hasTopInset);
        // Drawing is skipped only when there is no top inset and no background. A top inset of 63
        // keeps drawing on.
        workingDrawer.setWillNotDraw(!hasTopInset &&
                workingDrawer.getBackground() == null);
        workingDrawer.requestLayout();
        return windowInsets.consumeSystemWindowInsets();
    }
}
