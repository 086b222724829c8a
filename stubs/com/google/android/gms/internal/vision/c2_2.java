// Stand-in for Google Play services Vision's barcode detector options (shrunk name c2_2): field c is
// the barcode formats to read (0 all formats, 256 QR code only).
package com.google.android.gms.internal.vision;

public final class c2_2 {
    public int c;
}
