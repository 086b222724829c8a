/*
 * Click handler for one row of ButtonTypeAdapter. It writes the button type at its fixed position
 * into the adapter's device and redraws the list so the new choice shows.
 */
package app.callbacks;

import android.view.View;

import com.sylemex.sentiolibrary.models.Device;

public final class ItemClickListener implements View.OnClickListener {
    public final ButtonTypeAdapter holder;
    /**
     * Fixed when the listener is made. It must be a valid index into buttonTypes, or onClick
     * throws.
     */
    public final int position;

    public ItemClickListener(ButtonTypeAdapter adapter, int position) {
        this.holder = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Device.ButtonType temp = this.holder.buttonTypes[this.position];
        this.holder.device.buttonType = temp;
        this.holder.notifyDataSetChanged();
    }
}
