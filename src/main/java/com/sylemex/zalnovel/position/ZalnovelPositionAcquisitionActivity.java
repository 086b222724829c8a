/*
 * Obtains one position fix and returns it as the activity result. onCreate starts acquisition at
 * once when the required checks pass. Otherwise it uploads the initial checks' status and, if any
 * have errors, opens MobileConfigureWizard with request code 1. onActivityResult starts
 * acquisition when the wizard returns OK, or when its "ok" extra lists both the location-services
 * and location-permissions checks. startAcquisition shows a blocking dialog and configures a
 * PositionRequest from the intent extras. The fix, or the last location when the request expires,
 * goes to finishWithLocation.
 */
package com.sylemex.zalnovel.position;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.PositionRequestListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationGPSEnabledCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationPermissionsCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationServicesCheck;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.LocationPermissionsAreNotAllowedException;
import com.google.android.gms.location.LocationRequest;

import geofencing.GeofenceManager;

import geofencing.PositionRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ZalnovelPositionAcquisitionActivity extends ZalnovelActivity {

    /**
     * Default update interval: 5 s = 5,000 ms, used when the "update_interval" extra is absent.
     */
    public static final long updateIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * Default acquisition limit: 45 s = 45,000 ms, used when the "max_acquisition_time" extra is
     * absent.
     */
    public static final long maxAcquisitionMillis = TimeUnit.SECONDS.toMillis(45);

    public AlertDialog dialog = null;
    public GeofenceManager locationManager;
    public PositionRequest locationTracker;

    /**
     * onCreate requires all three checks. After the wizard, the location-services and
     * location-permissions checks are enough, even without the GPS-enabled check.
     */
    public static final Class[] requiredChecks = new Class[]{
            ZalnovelLocationServicesCheck.class,
            ZalnovelLocationPermissionsCheck.class,
            ZalnovelLocationGPSEnabledCheck.class
    };

    public final PositionRequestListener locationListener = new PositionRequestListener() {
        @Override
        public void onRequestExpired(PositionRequest value) {
            // lastLocation may be null on expiry, which ends with RESULT_CANCELED.
            onPosition(value.lastLocation);
        }
        @Override
        public void onPosition(Location value) {
            finishWithLocation(value);
        }
    };

    public void finishWithLocation(Location location){
        try{
            // The dialog is null when this runs before startAcquisition, for example after a
            // failed wizard; the resulting exception is ignored.
            dialog.dismiss();
        } catch (Exception ignored) {

        }

        locationManager.stopLocationUpdates(locationTracker);

        if(location != null){
            Intent outputIntent = new Intent();
            // The caller reads the fix from the "position" extra.
            outputIntent.putExtra("position", location);
            setResult(RESULT_OK, outputIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void startAcquisition() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_position_acquisition);
        // Not cancelable, so only the Cancel button or a result closes it.
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishWithLocation(null);
            }
        });

        this.dialog = builder.show();

        Intent callIntent = getIntent();

        // The accuracy extras default to 25 and 50, and the key "valid_acuracy" is read exactly as
        // spelled.
        long updateInterval = callIntent.getLongExtra("update_interval",  updateIntervalMillis);
        float successfulAccuracy = callIntent.getFloatExtra("successful_accuracy",  25f);
        float validAccuracy = callIntent.getFloatExtra("valid_acuracy",  50f);
        long maxAcquisitionTime = callIntent.getLongExtra("max_acquisition_time", maxAcquisitionMillis);

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);
        this.locationTracker = new PositionRequest(this, 1, locationRequest);
        // The successful accuracy goes to maxAccuracy and the valid accuracy to minDistance.
        this.locationTracker.maxAccuracy = successfulAccuracy;
        this.locationTracker.minDistance = validAccuracy;
        this.locationTracker.setDuration(maxAcquisitionTime);
        this.locationTracker.listener = locationListener;

        try {
            this.locationManager.startLocationUpdates(this.locationTracker);
        } catch (LocationPermissionsAreNotAllowedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to launch the configuration wizard.
        if(requestCode == 1){
            boolean checkPassed = resultCode == RESULT_OK;
            if(!checkPassed) {
                Class[] successfulChecks = data != null ? (Class[])data.getSerializableExtra("ok") : null;
                boolean locationServicesSuccesfull = false;
                boolean locationPermissionsSuccessful = false;

                // A null data intent or a missing "ok" extra counts as no check having passed.
                for(int i = 0; successfulChecks != null && i < successfulChecks.length; ++i){
                    if(successfulChecks[i].equals(ZalnovelLocationServicesCheck.class))
                        locationServicesSuccesfull = true;
                    else if(successfulChecks[i].equals(ZalnovelLocationPermissionsCheck.class))
                        locationPermissionsSuccessful = true;

                    // For example, ok = [LocationServicesCheck, LocationPermissionsCheck] sets
                    // both flags on the second element and passes the check.
                    if(locationServicesSuccesfull && locationPermissionsSuccessful){
                        checkPassed = true;
                        break;
                    }
                }
            }

            if(checkPassed){
                startAcquisition();
            } else {
                finishWithLocation(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.locationManager = GeofenceManager.getInstance(this);
        // Stays null until startAcquisition creates the request.
        this.locationTracker = null;

        if(ZalnovelCheckManager.getChecksWithErrors(this, requiredChecks).isEmpty()) {
            startAcquisition();
        } else {
            ArrayList<ZalnovelCheck> checks = ZalnovelCheckManager.getInitialChecks(this);
            // Check statuses are uploaded before the wizard is considered.
            ZalnovelCheckManager.uploadChecksStatus(this, checks);

            // The wizard opens only if the freshly built checks still have errors.
            if(ZalnovelCheckManager.checksWithErrors(checks) != 0) {
                Intent checkIntent = new Intent(this, MobileConfigureWizard.class);
                checkIntent.putParcelableArrayListExtra("Checks", checks);
                startActivityForResult(checkIntent, 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
