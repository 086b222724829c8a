/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through u6_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.t6_2;
import com.google.android.gms.internal.measurement.u6_2;

import java.util.List;

public final class FlagSupplierFour implements ValueSupplier {
    public static final FlagSupplierFour INSTANCE = new FlagSupplierFour();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((t6_2) u6_2.d.a()).d();
    }
}
