// Stand-in for Google Play services Vision's native barcode recognizer handle (shrunk name j3). No
// Vision decoder is on these machines: the handle only keeps its options; barcode.QrCodeDetector
// reads the codes a caller feeds it.
package com.google.android.gms.internal.vision;

import android.content.Context;

public final class j3 {
    public final Context context;
    public final c2_2 options;

    public j3(Context context, c2_2 options) {
        this.context = context;
        this.options = options;
    }
}
