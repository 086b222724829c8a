package com.sylemex.zalnovel.devices.ota;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import api.ResultHandler;

/**
 * The downloaded firmware package (a zip): unpacked into the OTA cache directory, where the
 * transfer steps read their files; then the device mode is checked.
 */
public final class SuccessListener extends ResultHandler<Object> {
    public final ZalnovelDeviceOTA ota;

    public SuccessListener(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // A null or non-byte[] result throws. The exception is caught below and ends the
            // update in error.
            unpack((byte[]) result, ota.otaCacheDir);
            ota.log.append("FIRMWARE DOWNLOADED\n");
            // The state changes only after every entry has been written.
            ota.setState(ZalnovelDeviceOTA.OtaState.CHECKING_DEVICE_MODE);
        } catch (Exception e) {
            ota.log.append("Exception: ").append(e.getMessage()).append('\n');
            ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }

    /** Unpacks the zip into dir (emptied first); entries may not leave dir. */
    public static void unpack(byte[] zip, File dir) throws IOException {
        if (dir.exists()) {
            File[] old = dir.listFiles();
            if (old != null) {
                // Only direct children are deleted. File.delete does not remove a non-empty
                // subdirectory.
                for (File f : old) {
                    f.delete();
                }
            }
        } else if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The trailing separator matters. With root "/cache/ota/", the entry "../ota2/a.bin"
        // resolves to "/cache/ota2/a.bin", which fails the prefix test.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // A bad entry stops the whole unpack. Files written before it stay in dir.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent is created for file entries whose directory entry comes later or is
                // missing.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // read returns -1 at the end of the current entry, and the buffer is never empty, so a
        // count of zero does not occur.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        ota.log.append("Firmware download error ").append(errorCode).append(": ").append(errorMessage).append('\n');
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }

    @Override
    public void onException(Object error) {
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }
}
