/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through ea_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.ea_2;
import com.google.android.gms.internal.measurement.ha_2;

import java.util.List;

public final class FlagSupplierFive implements ValueSupplier {
    public static final FlagSupplierFive INSTANCE = new FlagSupplierFive();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((ha_2) ea_2.d.a()).a();
    }
}
