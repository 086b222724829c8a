/*
 * Reverse-geocodes a log entry's latitude and longitude with the platform Geocoder. It writes the
 * first match's first address line and locality back into the entry, and it also carries the
 * context and the logs loader that the request classes reach through it.
 */
package account;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.sylemex.sentiolibrary.models.LogEntry;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class AddressResolver {
    public final Context context;
    public final UserLogsLoader loader;

    public AddressResolver(Context context, UserLogsLoader loader) {
        this.context = context;
        this.loader = loader;
    }


    /**
     * Geocoding operation that get user friendly location name from geolocation
     */
    public static void resolveAddress(AddressResolver resolver, LogEntry log)
            throws IOException, IllegalArgumentException, IndexOutOfBoundsException {
        // Locking on the resolver makes concurrent lookups through the same resolver run one at a
        // time.
        synchronized (resolver) {
            Geocoder geocoder = new Geocoder(resolver.context, Locale.getDefault());
            List<Address> address =
                    geocoder.getFromLocation(log.latitude.doubleValue(), log.longitude.doubleValue(), 1);
            if (address == null) return;
            log.alternateName = address.get(0).getAddressLine(0);
            log.alternateCode = address.get(0).getLocality();
        }
    }
}
