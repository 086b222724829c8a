// Stand-in for Google Play services Vision's BarcodeDetectorOptions: barcodeFormats is the barcode
// formats to read (0 all formats, 256 QR code only).
package com.google.android.gms.internal.vision;

public final class BarcodeDetectorOptions {
    public int barcodeFormats;
}
