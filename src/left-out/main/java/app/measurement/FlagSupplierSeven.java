/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through y9_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.ba_2;
import com.google.android.gms.internal.measurement.y9_2;

import java.util.List;

public final class FlagSupplierSeven implements ValueSupplier {
    public static final FlagSupplierSeven INSTANCE = new FlagSupplierSeven();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((ba_2) y9_2.d.a()).a();
    }
}
