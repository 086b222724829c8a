/*
 * Handles a click on one row of the address result list: it takes the Address at that row from the
 * geocoder activity's presenter, returns it in a result intent and finishes the activity.
 */
package app.utilities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sylemex.zalnovel.utils.AddressGeocoderActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * Returns the clicked address as the activity result and closes the activity.
 */
public final class AddressClickListener implements View.OnClickListener {
    public final int position;
    public final AddressResultAdapter adapter;

    public AddressClickListener(AddressResultAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The adapter's activity must be an AddressGeocoderActivity or this cast throws; position
        // indexes the presenter's Address list, not the adapter's strings.
        AddressState presenter = ((AddressGeocoderActivity) adapter.activity).presenter;
        Intent intent = new Intent();
        intent.putExtra("address_selected", presenter.addresses.get(position));
        Activity activity = (ZalnovelActivity) presenter.activity;
        // The result is set before finish() so it is delivered with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
