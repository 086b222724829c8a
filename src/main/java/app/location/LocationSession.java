/*
 * Holds session state for the current location. Construction reads the current location uid
 * through the marker, which must also be a Context, and creates a new BillingService. stripe,
 * settings, items and apiClient start null until something assigns them.
 */
package app.location;

import android.content.Context;

import app.data.BusinessDetails;
import app.data.ReferenceWrapper;
import app.triggers.UploadHelper;

import com.sylemex.sentiolibrary.models.Location;
import com.stripe.android.Stripe;

import java.util.ArrayList;

public final class LocationSession {

    public final String locationUid;
    public final BillingService cache;
    public final Marker context;
    public Stripe stripe;
    public BusinessDetails settings;
    public ArrayList<ReferenceWrapper> items;
    public UploadHelper apiClient;

    public LocationSession(Marker context) {
        this.context = context;
        cache = new BillingService();
        // The cast throws ClassCastException if the marker is not a Context.
        this.locationUid = Location.getCurrentLocationUID((Context) context);
    }
}
