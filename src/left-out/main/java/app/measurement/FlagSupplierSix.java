/*
 * Exposes one value through ValueSupplier via a shared INSTANCE; each get reads k9_2.d again,
 * using a different getter from FlagSupplierNine.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.j9_2;
import com.google.android.gms.internal.measurement.k9_2;

import java.util.List;

public final class FlagSupplierSix implements ValueSupplier {
    public static final FlagSupplierSix INSTANCE = new FlagSupplierSix();

    @Override
    public final Object get() {
        List list = ReservationLocationHost.flags;
        return ((j9_2) k9_2.d.a()).e();
    }
}
