/*
 * Answers two questions about location settings: whether mock locations are allowed for the
 * current user, and whether the app has the location permission that geofencing and location
 * updates need.
 */
package geofencing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import compat.PermissionCompat;

import app.data.User;

public final class LocationPermissions {
    public static boolean isMockLocationAllowed(Context context) {
        String uid = User.getUid(context);
        // Settings are stored per user in a preferences file named by the uid, so with an empty
        // uid the answer is false.
        if (!uid.isEmpty()) {
            SharedPreferences userPreferences = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
            return userPreferences.getBoolean("geolocation_allow_mock_locations", false);
        }
        return false;
    }

    public static boolean hasLocationPermission(Context context) {
        // From Android Q on, only background location is checked; on older versions fine location
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionCompat.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionCompat.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }
    }
}
