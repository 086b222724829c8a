package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;

import com.sylemex.zalnovel.utils.ZalnovelActivity;

public final class DeviceProgrammingManager {

    public static DeviceProgrammingManager instance;
    public static final Object lock = new Object();

    public final Context context;

    /**
     * Keeps only the application context of the activity, not the activity itself.
     */
    public DeviceProgrammingManager(ZalnovelActivity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Fixed four-byte terminator, 0xFF 0xFF 0xFF 0xFE.
     */
    public static final byte[] terminatorBytes = new byte[]{-1, -1, -1, -2};

    /**
     * This exception represents any error not related with third elements errors and indicates a
     * system error
     */
    public static class UnknownErrorException extends Exception {

        public UnknownErrorException() {

        }

        public UnknownErrorException(Exception e) {
            super(e);
        }
    }
}
