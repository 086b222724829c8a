/*
 * Stateless static helpers shared by the app: reduced-size bitmap decoding and cached image
 * loading, number and version formatting, display labels for devices and rooms, permission status,
 * hex and MAC conversions, log-type filtering, and two resets run after a reboot. loadCachedImage
 * is the only one that crosses threads: it reads the cache file on the caller's thread, posts view
 * updates to the main looper and starts downloads on a new thread.
 */
package app.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.background.TaskRunnable;
import app.callbacks.DialogDismissListener;
import app.callbacks.DialogDismissListener4;
import app.location.BackgroundTask;
import app.zalnovel.tasks.DispatchTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * getPermissionStatus never returns UNKNOWN.
     */
    public enum PermissionStatus {UNKNOWN, GRANTED, DENIED, DENIED_PERMANENTLY}

    public static final DialogDismissListener
            delayedExecutor = new DialogDismissListener(9);
    public static final DialogDismissListener4 looperExecutor = new DialogDismissListener4(2);
    /** Cancels the dialog (its cancel listener runs). */
    public static final device.ui.CancelClickListener cancelListener = device.ui.CancelClickListener.INSTANCE;

    /**
     * Decodes in two passes: bounds only, then pixels with a power-of-two inSampleSize chosen
     * against a 1024x576 target, so large images are not loaded at full size. When the bounds do
     * not exceed the target, the sample size stays 1.
     */
    public static Bitmap decodeSampledBitmap(File path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.getPath(), options);

        int reqWidth = 1024;
        int reqHeight = 576;
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Both halves must stay above the target for each doubling; e.g. 4000x3000 gives halves
        // 2000x1500, doubles to 2, then stops since 1000 is not above 1024. A 1200x500 image keeps
        // 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        // Clearing inJustDecodeBounds is required, or the second decode would again return no
        // bitmap.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path.getPath(), options);
    }

    /**
     * Whole values print without a decimal part, others as Double.toString would: 3.0 gives "3",
     * 2.5 gives "2.5".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDouble(double value) {
        if (value == (long) value) {
            return String.format("%d", (long) value);
        }
        return String.format("%s", value);
    }

    /**
     * Compares txpower with the power the device reports for each antenna size, given whether
     * extender is 1. Small is tested first, then medium, then large, so a shared value takes the
     * smaller label; no match gives the custom label.
     */
    public static String getTxPowerLabel(ZalnovelActivity context, Device device) {
        if (device.beacon || device.type == Device.DeviceType.MOVEMENT_SAFE_ACCESS) {
            int smallPower = device.getTxPowerValue(Device.AntennaSize.SMALL, device.extender == 1);
            int mediumPower = device.getTxPowerValue(Device.AntennaSize.MEDIUM, device.extender == 1);
            int largePower = device.getTxPowerValue(Device.AntennaSize.LARGE, device.extender == 1);
            if (device.txpower == smallPower) {
                return context.getString(R.string.small);
            } else if (device.txpower == mediumPower) {
                return context.getString(R.string.medium);
            } else if (device.txpower == largePower) {
                return context.getString(R.string.large);
            } else {
                return context.getString(R.string.global_custom);
            }
        } else {
            return context.getString(R.string.disabled);
        }
    }

    /**
     * Keys on the enum ordinal, so reordering the room type constants changes the pictures;
     * ordinals 0, 4 and any other unlisted value get the entrance background.
     */
    public static int getRoomBackgroundRes(Room room) {
        int res;
        switch (room.type.ordinal()) {
            case 1:
                res = R.drawable.room_bg_dormitorio;
                break;
            case 2:
                res = R.drawable.room_bg_kids;
                break;
            case 3:
                res = R.drawable.room_bg_cocina;
                break;
            case 5:
                res = R.drawable.room_bg_salon;
                break;
            case 6:
                res = R.drawable.room_bg_terraza;
                break;
            case 7:
                res = R.drawable.room_bg_bano;
                break;
            case 8:
                res = R.drawable.room_bg_pasillo;
                break;
            case 9:
                res = R.drawable.room_bg_baby;
                break;
            case 10:
                res = R.drawable.room_bg_garaje;
                break;
            case 11:
                res = R.drawable.room_bg_oficina;
                break;
            case 12:
                res = R.drawable.room_bg_lavanderia;
                break;
            case 13:
                res = R.drawable.room_bg_jardin;
                break;
            case 14:
                res = R.drawable.room_bg_almacen;
                break;
            case 15:
                res = R.drawable.room_bg_aseo;
                break;
            case 16:
                res = R.drawable.room_bg_comedor;
                break;
            case 17:
                res = R.drawable.room_bg_piscina;
                break;
            case 18:
                res = R.drawable.room_bg_tenis;
                break;
            case 19:
                res = R.drawable.room_bg_gym;
                break;
            case 20:
                res = R.drawable.room_bg_zonadeportes;
                break;
            case 21:
                res = R.drawable.room_bg_zonacomun;
                break;
            default:
                res = R.drawable.room_bg_entrada;
        }
        return res;
    }

    /**
     * Accepts exactly 8 characters, else null; it prefixes 00:05: and puts a colon between the
     * pairs, e.g. "A1B2C3D4" gives "00:05:A1:B2:C3:D4".
     */
    public static String toMacAddress(String address) {
        if (address == null) {
            return null;
        }
        if (address.length() != 8) {
            return null;
        }
        String macAddress = "00:05:";
        for (int i = 0; i < 8; i += 2) {
            macAddress += address.substring(i, i + 2);
            if (i < 6) {
                macAddress += ":";
            }
        }
        return macAddress;
    }

    /**
     * For an Activity, a denial is DENIED when a rationale should be shown or isSingle is true,
     * otherwise DENIED_PERMANENTLY. Non-Activity contexts cannot query a rationale and always get
     * DENIED.
     */
    public static PermissionStatus getPermissionStatus(Context context, String permission, boolean isSingle) {
        boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            return PermissionStatus.GRANTED;
        }
        if (context instanceof Activity) {
            boolean shouldShowRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, permission);
            if (shouldShowRationale) {
                return PermissionStatus.DENIED;
            } else if (isSingle) {
                return PermissionStatus.DENIED;
            }
            return PermissionStatus.DENIED_PERMANENTLY;
        } else {
            return PermissionStatus.DENIED;
        }
    }

    /**
     * url must be non-null; the text "null" means no image and shows the default video background
     * at once.
     */
    public static void loadCachedImage(Context context, String filename, String url, ImageView view) {
        if (url.equals("null")) {
            view.setImageDrawable(context.getDrawable(R.drawable.background_video));
            view.setVisibility(View.VISIBLE);
            return;
        }

        Bitmap cached = null;
        File out = new File(context.getCacheDir(), filename);
        // A cache file that exists but cannot be decoded gives null and is handled as a miss.
        if (out.exists()) {
            cached = BitmapFactory.decodeFile(out.getPath());
        }

        // On a miss a TaskRunnable for the view goes to the main looper and a BackgroundTask with
        // the url and cache file runs on its own thread; on a hit only the decoded bitmap is
        // posted.
        if (cached == null) {
            new Handler(Looper.getMainLooper()).post(new  TaskRunnable(16, view, context));
            Runnable runnable = new  BackgroundTask(url, out, view, context, 4);
            new Thread(runnable).start();
        } else {
            new Handler(Looper.getMainLooper()).post(new DispatchTask(14, view, cached));
        }
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first: "1aff" gives 0x1a and 0xff. The
     * length must be even, since the last pair reads charAt(i + 1).
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

    // Comprueba si el log es de un tipo conocido por la app
    public static boolean isKnownLogType(JSONObject object) {
        try {
            // A missing or non-integer log_type throws JSONException, which is printed, and the
            // log counts as unknown.
            int logType = (object.getInt("log_type"));
            switch (logType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 10:
                case 11:
                case 14:
                case 15:
                case 18:
                case 24:
                case 29:
                case 33:
                case 36:
                case 210:
                case 262:
                case 256:
                case 257:
                case 264:
                case 265:
                case 200:
                case 201:
                case 202:
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * No rounding: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return dpValue * density;
    }

    /**
     * Scales by 10^points, rounds to a long and scales back: 3.14159 with 2 points gives 314.159,
     * then 314, then 3.14.
     */
    public static double roundToDecimals(double value, int points) {
        if (points < 0)
            throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, points);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * "null" and "" become null; the length test runs before trim, so "  " returns "", not null.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        if (value.equals("null") || value.length() <= 0) {
            return null;
        }
        return value.trim();
    }

    /**
     * Returns -1, 0 or 1. A null or empty v1 is lower even when v2 is empty too; then every
     * character but digits and dots is dropped, so "v1.2-beta" reads as "1.2".
     */
    public static int compareVersions(String v1, String v2) {
        if (v1 == null || v1.isEmpty()) {
            return -1;
        }
        if (v2 == null || v2.isEmpty()) {
            return 1;
        }

        v1 = v1.replaceAll("[^\\d.]", "");
        v2 = v2.replaceAll("[^\\d.]", "");

        String[] v1Arr = v1.split("\\.");
        String[] v2Arr = v2.split("\\.");

        int i = 0;
        // Leading parts equal as text are skipped; the first differing pair is compared as
        // integers, so 1.2.10 against 1.2.9 gives 1.
        while (i < v1Arr.length && i < v2Arr.length && v1Arr[i].equals(v2Arr[i])) {
            i++;
        }

        if (i < v1Arr.length && i < v2Arr.length) {
            String firstPart = v1Arr[i];
            // An empty part, as in "1..2", counts as 0.
            if (firstPart == null || firstPart.isEmpty()) {
                firstPart = "0";
            }

            String secondPart = v2Arr[i];
            if (secondPart == null || secondPart.isEmpty()) {
                secondPart = "0";
            }
            return  Integer.signum(Integer.valueOf(firstPart).compareTo(Integer.valueOf(secondPart)));
        }
        // If one is a prefix of the other the longer wins, with no zero padding: 1.2 against 1.2.0
        // gives -1.
        return  Integer.signum(v1Arr.length - v2Arr.length);
    }

    /**
     * After a reboot: forgets the job-restart records (job_reset_log), which count restarts since
     * the phone started.
     */
    public static void resetRecordsFile(Context context) {
        app.data.User.clearJobResetLog(context);
    }

    /**
     * After a reboot: forgets in which zones the user was (the "current" table), so the geofences
     * registered again report the zones anew.
     */
    public static void resetLocation(Context context) {
        com.sylemex.sentiolibrary.managers.DatabaseManager manager = com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(context);
        try {
            // A null where clause removes every row.
            manager.writableDatabase().delete("current", null, null);
        } catch (com.sylemex.sentiolibrary.managers.DatabaseManager.UnknownErrorException e) {
            e.printStackTrace();
        } finally {
            // Released on both the success and the exception path.
            com.sylemex.sentiolibrary.managers.DatabaseManager.releasePermit();
        }
    }
}
