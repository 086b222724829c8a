/*
 * Flips the adapter's editable flag on each click and calls refresh, so repeated clicks switch
 * between editable and non-editable.
 */
package app.callbacks;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final VideoListAdapter toggleModel;

    public ToggleClickListener(VideoListAdapter toggleModel) {
        this.toggleModel = toggleModel;
    }

    @Override
    public void onClick(View view) {
        toggleModel.editable = !toggleModel.editable;
        toggleModel.refresh();
    }
}
