/*
 * Creates one a1_2 at construction, passing this holder in, and keeps it in a field.
 */
package app.devices;

import androidx.compose.ui.platform.a1_2;

public final class ComposeHostHolder {

    public final a1_2 composeView;

    public ComposeHostHolder(ActivityView activityView) {
        this.composeView = new a1_2(this);
    }
}
