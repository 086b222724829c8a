/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get call fetches it again
 * through z7_2.d, with no caching here.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.y7_2;
import com.google.android.gms.internal.measurement.z7_2;

import java.util.List;

public final class FlagSupplierThree implements ValueSupplier {
    public static final FlagSupplierThree INSTANCE = new FlagSupplierThree();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((y7_2) z7_2.d.a()).b();
    }
}
