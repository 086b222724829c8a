/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through q9.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.p9_2;
import com.google.android.gms.internal.measurement.q9;

import java.util.List;

public final class FlagSupplierOne implements ValueSupplier {
    public static final FlagSupplierOne INSTANCE = new FlagSupplierOne();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((p9_2) q9.d.a()).a();
    }
}
