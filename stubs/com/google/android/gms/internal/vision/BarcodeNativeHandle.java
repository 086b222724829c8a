// Stand-in for Google Play services Vision's native barcode recognizer handle (BarcodeNativeHandle,
// as its log tag names it). No Vision decoder is on these machines: the handle only keeps its
// options; barcode.QrCodeDetector reads the codes a caller feeds it.
package com.google.android.gms.internal.vision;

import android.content.Context;

public final class BarcodeNativeHandle {
    public final Context context;
    public final BarcodeDetectorOptions options;

    public BarcodeNativeHandle(Context context, BarcodeDetectorOptions options) {
        this.context = context;
        this.options = options;
    }
}
