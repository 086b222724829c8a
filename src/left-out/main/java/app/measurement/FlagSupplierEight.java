/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through a7_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.a7_2;
import com.google.android.gms.internal.measurement.z6_2;

import java.util.List;

public final class FlagSupplierEight implements ValueSupplier {
    public static final FlagSupplierEight INSTANCE = new FlagSupplierEight();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((z6_2) a7_2.d.a()).a();
    }
}
