/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through n6_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.m6_2;
import com.google.android.gms.internal.measurement.n6_2;

import java.util.List;

public final class FlagSupplierTwo implements ValueSupplier {
    public static final FlagSupplierTwo INSTANCE = new FlagSupplierTwo();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((m6_2) n6_2.d.a()).a();
    }
}
