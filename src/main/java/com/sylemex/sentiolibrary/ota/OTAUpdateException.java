package com.sylemex.sentiolibrary.ota;

/**
 * A firmware transfer failed: code is the GATT status of the failed write (-1 when the write could
 * not be queued), or 2 (a block could not be read) or 3 (interrupted while waiting).
 */
public class OTAUpdateException extends Exception {
    public final int code;
    public final Object detail;

    public OTAUpdateException(int code) {
        this(code, null);
    }

    /**
     * detail may be null, as the one-argument constructor passes it; the message carries only the
     * code.
     */
    public OTAUpdateException(int code, Object detail) {
        super("OTA update failed with code " + code);
        this.code = code;
        this.detail = detail;
    }
}
