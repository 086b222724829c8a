/*
 * Lets the user pick a place, either by typing an address or by taking the device's current
 * position, and then saves it through an API call with a name and a radius. Typed queries and
 * location fixes are turned into addresses on background threads by a Geocoder. Results are posted
 * back to the main looper, where a new LocationListAdapter replaces the list contents. Tapping a
 * result sends a position broadcast that the activity itself receives to center the map. It then
 * opens a save dialog whose API response either finishes the activity or shows an error.
 */
package com.sylemex.zalnovel.legacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.ZalnovelApiTask;

/**
 * Implements LocationListener so this activity can register itself for GPS and network fixes in
 * searchPosition and unregister itself in onLocationChanged and onDestroy.
 */
public class ZalnovelAddressSearchActivity extends ZalnovelActivity implements LocationListener {
    //Positions
    public static final String BROADCAST_POSITION_CHANGED = "ZalnovelAddressSearchActivity.BROADCAST_POSITION_CHANGED";

    public SearchView searchView;
    public SupportMapFragment mapFragment;
    public ListView listView;
    /**
     * Stays null until searchPosition runs, which is why onDestroy checks it before removing
     * updates.
     */
    public LocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup views
        setContentView(R.layout.activity_location_search);
        listView = (ListView) findViewById(R.id.list_view);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        //Setup broadcasts
        lbm.registerReceiver(positionReceiver, new IntentFilter(BROADCAST_POSITION_CHANGED));

        //Setup searchView
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Opens the search field already expanded instead of showing only the search icon.
        searchView.onActionViewExpanded();
        // The listener keeps a reference to this activity so its geocoding runnables can reach
        // listView and getString from other threads.
        searchView.setOnQueryTextListener(new QueryListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from lbm during teardown does not stop the
        // rest of onDestroy.
        try {
            lbm.unregisterReceiver(positionReceiver);
        } catch (Exception ignored) {
        }
        // Stops any live GPS or network requests that were still waiting for a first fix when the
        // activity is destroyed.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * The view argument is unused; onRequestPermissionsResult calls this with null to retry the
     * search once access has been granted.
     */
    public void searchPosition(View view) {
        //Reset UI
        searchView.setQuery("", false);
        searchView.clearFocus();

        //Perform permission check
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Requests permission only when neither fine nor coarse location is granted; either one is
        // enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult checks, and only coarse
            // location is requested here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.searching_position));
            // Shows a single placeholder row while searching; because addresses is null, the
            // adapter attaches no click listener to it.
            listView.setAdapter(new LocationListAdapter(this, null, items));

            //Try to return the last known location
            boolean fineGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Picks the GPS provider's cached fix when fine access is granted and the network
            // provider's otherwise, since coarse access alone does not cover GPS.
            Location lastKnownLocation = locationManager.getLastKnownLocation(fineGranted ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
            // A cached fix is reused only if it is under two minutes old (2 * 60 * 1000 =
            // 120000 ms before now). Anything older, or no fix at all, falls through to live
            // updates.
            if (lastKnownLocation != null && lastKnownLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
                // For example, if now is 1,000,000 ms and the fix was taken at 900,000 ms, 900,000
                // > 880,000 and the fix is reverse-geocoded on a background thread, because
                // Geocoder calls block.
                Thread reverseGeocode = new Thread(new LastKnownReverseGeocoder(this, lastKnownLocation));
                reverseGeocode.start();
            } else {
                //Ask for the new position
                if (fineGranted) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                // Network updates are always requested, and GPS updates too when fine access is
                // granted; with zero minimum time and distance, whichever provider reports first
                // wins, because onLocationChanged removes all updates.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    searchPosition(null);
                } else {
                    AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
                    // On denial, the positive button opens this app's system settings page so the
                    // user can grant location by hand; the negative button just closes the dialog.
                    adBuilder.setMessage(getString(R.string.error_search_address_permission_denied)).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            // The package: URI built from getPackageName points the settings
                            // screen at this app's details page.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.cancel), new EmptyClickListener());
                    AlertDialog alertDialog = adBuilder.create();
                    alertDialog.show();
                }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the updates first means only the first fix from either provider is geocoded,
        // and later callbacks no longer arrive.
        locationManager.removeUpdates(this);

        //Got the location, now lets get the address
        Thread reverseGeocode = new Thread(new LocationReverseGeocoder(this, location));
        // Reverse geocoding runs off the main thread; the result comes back through
        // LocationResultRunnable on the main looper.
        reverseGeocode.start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public final BroadcastReceiver positionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The map may not be ready yet, so the intent is handed to an async callback that
            // reads the coordinates once the map exists.
            mapFragment.getMapAsync(new MoveCameraCallback(intent));
        }
    };

    /**
     * Runs on a worker thread started by QueryListener; it turns a typed query into up to five
     * addresses and posts the list rows back to the main looper.
     */
    private static final class GeocodeNameRunnable implements Runnable {
        private final QueryListener listener;
        private final String query;

        public GeocodeNameRunnable(QueryListener listener, String query) {
            this.listener = listener;
            this.query = query;
        }

        @Override
        public void run() {
            Geocoder geocoder = new Geocoder(listener.activity);
            ArrayList<String> items = new ArrayList<>();
            List<Address> addresses;
            try {
                // Asks for at most 5 matches; an IOException, for example with no network, is only
                // printed and leaves the current list unchanged.
                addresses = geocoder.getFromLocationName(query, 5);
                if (addresses != null) {
                    if (!addresses.isEmpty()) {
                        for (Address address : addresses) {
                            ArrayList<String> addressFragments = new ArrayList<>();
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                                addressFragments.add(address.getAddressLine(i));

                            // Each address becomes one list row, with its lines joined by the
                            // platform line separator so they stack inside the same TextView.
                            items.add(TextUtils.join(System.getProperty("line.separator"), addressFragments));
                        }
                    } else {
                        //Show no address found
                        items.add(listener.activity.getString(R.string.error_location_not_found));
                        // For no matches, two runnables are posted in order; the later
                        // ShowResultsRunnable also shows the one error row, and because addresses
                        // has size 0 against one item, the row is not clickable.
                        new Handler(Looper.getMainLooper()).post(new ShowNoResultRunnable(this, items));
                    }

                    //Show the results
                    new Handler(Looper.getMainLooper()).post(new ShowResultsRunnable(this, addresses, items));
                }
            } catch (IOException e) {
                // A null result list posts nothing, so the previous list stays on screen.
                e.printStackTrace();
            }
        }
    }

    private static final class ShowNoResultRunnable implements Runnable {
        private final GeocodeNameRunnable geocodeRunnable;
        private final ArrayList<String> items;

        public ShowNoResultRunnable(GeocodeNameRunnable geocodeRunnable, ArrayList<String> items) {
            this.geocodeRunnable = geocodeRunnable;
            this.items = items;
        }

        @Override
        public void run() {
            // Passing null addresses keeps the "not found" row from getting a click listener.
            geocodeRunnable.listener.activity.listView.setAdapter(geocodeRunnable.listener.activity.new LocationListAdapter(geocodeRunnable.listener.activity, null, items));
        }
    }

    private static final class ShowResultsRunnable implements Runnable {
        private final GeocodeNameRunnable geocodeRunnable;

        private final List<Address> addresses;
        private final ArrayList<String> items;

        public ShowResultsRunnable(GeocodeNameRunnable geocodeRunnable, List<Address> addresses, ArrayList<String> items) {
            this.geocodeRunnable = geocodeRunnable;

            this.addresses = addresses;
            this.items = items;
        }

        @Override
        public void run() {
            // Rows are clickable only when addresses and items have the same size, which holds
            // here whenever at least one match was found.
            geocodeRunnable.listener.activity.listView.setAdapter(geocodeRunnable.listener.activity.new LocationListAdapter(geocodeRunnable.listener.activity, addresses, items));
        }
    }

    /**
     * Reverse-geocodes the recent cached fix found by searchPosition into a single address row,
     * off the main thread.
     */
    private static final class LastKnownReverseGeocoder implements Runnable {
        private final ZalnovelAddressSearchActivity activity;
        private final Location lastKnownLocation;

        public LastKnownReverseGeocoder(ZalnovelAddressSearchActivity activity, Location lastKnownLocation) {
            this.activity = activity;
            this.lastKnownLocation = lastKnownLocation;
        }

        @Override
        public void run() {
            Geocoder gcd = new Geocoder(activity, Locale.getDefault());
            try {
                List<Address> addresses = gcd.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
                // A null result leaves the "searching" placeholder in place; an empty list makes
                // get(0) throw IndexOutOfBoundsException, which the catch below absorbs.
                if (addresses == null) return;
                Address address = addresses.get(0);

                List<String> addressFragments = new ArrayList<>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    addressFragments.add(address.getAddressLine(i));

                ArrayList<String> items = new ArrayList<>();
                items.add(TextUtils.join(System.getProperty("line.separator"), addressFragments));

                // The list has exactly one address and one row here, so the adapter makes that row
                // clickable.
                new Handler(Looper.getMainLooper()).post(new LastKnownResultRunnable(this, addresses, items));
            } catch (IOException | IndexOutOfBoundsException e) {
                // On failure nothing is posted, so the placeholder row remains.
                e.printStackTrace();
            }
        }
    }

    private static final class LastKnownResultRunnable implements Runnable {
        private final List<Address> addresses;
        private final ArrayList<String> items;
        private final LastKnownReverseGeocoder reverse;

        public LastKnownResultRunnable(LastKnownReverseGeocoder reverse, List<Address> addresses, ArrayList<String> items) {
            this.reverse = reverse;

            this.addresses = addresses;
            this.items = items;
        }

        @Override
        public void run() {
            reverse.activity.listView.setAdapter(reverse.activity.new LocationListAdapter(reverse.activity, addresses, items));
        }
    }

    /**
     * Does the same work as LastKnownReverseGeocoder, but for a live fix delivered to
     * onLocationChanged.
     */
    private static final class LocationReverseGeocoder implements Runnable {
        private final ZalnovelAddressSearchActivity activity;
        private final Location location;

        public LocationReverseGeocoder(ZalnovelAddressSearchActivity activity, Location location) {
            this.activity = activity;
            this.location = location;
        }

        @Override
        public void run() {
            Geocoder gcd = new Geocoder(activity, Locale.getDefault());
            try {
                // Only the single best match is requested, so the list ends up with at most one
                // row.
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null) return;
                Address address = addresses.get(0);

                List<String> addressFragments = new ArrayList<>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    addressFragments.add(address.getAddressLine(i));

                ArrayList<String> items = new ArrayList<>();
                items.add(TextUtils.join(System.getProperty("line.separator"), addressFragments));

                // Views may only be touched on the main thread, so the new adapter is installed
                // from a runnable posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new LocationResultRunnable(this, addresses, items));
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private static final class LocationResultRunnable implements Runnable {
        private final List<Address> addresses;
        private final ArrayList<String> items;
        private final LocationReverseGeocoder reverse;

        public LocationResultRunnable(LocationReverseGeocoder reverse, List<Address> addresses, ArrayList<String> items) {
            this.reverse = reverse;

            this.addresses = addresses;
            this.items = items;
        }

        @Override
        public void run() {
            reverse.activity.listView.setAdapter(reverse.activity.new LocationListAdapter(reverse.activity, addresses, items));
        }
    }

    /**
     * Shows one row per string in items; addresses runs in parallel to items by index, and null
     * means the rows are informational only.
     */
    public final class LocationListAdapter extends BaseAdapter {
        public final Context context;
        public final List<Address> addresses;
        public final ArrayList<String> items;

        public LayoutInflater inflater;

        public LocationListAdapter(Context context, List<Address> addresses, ArrayList<String> items) {
            this.context = context;
            this.addresses = addresses;
            this.items = items;
        }

        @Override
        public int getCount() {
            // The row count comes from items alone, so informational rows appear even when
            // addresses is null.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; the click handling uses the row position
            // directly against addresses instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once from the parent's context and reused for later rows.
            if (inflater == null) inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored and a fresh row is inflated on every call, so each row gets
            // its own click listener based on the current position.
            convertView = inflater.inflate(R.layout.list_item_add, parent, false);

            View alarmButton = convertView.findViewById(R.id.imageView);
            // The row layout's image view is hidden because these rows carry no action icon.
            alarmButton.setVisibility(View.GONE);

            TextView text = (TextView) convertView.findViewById(R.id.textView);
            // When both lists have the same length, position indexes items and addresses alike,
            // which ShowSaveDialogListener depends on.
            text.setText(items.get(position));

            //If there is an address, we can set a callback
            if (addresses != null && addresses.size() == items.size()) convertView.setOnClickListener(new ShowSaveDialogListener(this, position));

            return convertView;
        }
    }

    /**
     * Starts a geocoding thread both on submit and on each text change; each thread installs its
     * own adapter when it finishes.
     */
    public static final class QueryListener implements SearchView.OnQueryTextListener {
        public final ZalnovelAddressSearchActivity activity;

        public QueryListener(ZalnovelAddressSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting geocodes the query no matter how short it is, then clears focus to hide
            // the keyboard.
            new Thread(new GeocodeNameRunnable(this, query)).start();

            activity.searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing only triggers geocoding from four characters on; for example "Main" starts a
            // search but "Mai" does not.
            if (newText.length() > 3) {
                Thread geocode = new Thread(new GeocodeNameRunnable(this, newText));
                geocode.start();
            }

            return true;
        }
    }

    /**
     * Non-static so it can reach the outer activity's lbm; it is attached only to rows backed by a
     * real Address.
     */
    private final class ShowSaveDialogListener implements View.OnClickListener {
        private final ZalnovelAddressSearchActivity.LocationListAdapter adapter;
        private final int position;

        public ShowSaveDialogListener(ZalnovelAddressSearchActivity.LocationListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Safe to index because the listener is attached only when addresses and items have
            // the same length.
            Address address = adapter.addresses.get(position);

            //Create a broadcast to show the map
            Intent broadcastIntent = new Intent(BROADCAST_POSITION_CHANGED);
            broadcastIntent.putExtra("lat", address.getLatitude());
            broadcastIntent.putExtra("long", address.getLongitude());
            // Moves the map to the chosen address before the dialog opens; the receiver adds a
            // marker at that point.
            lbm.sendBroadcast(broadcastIntent);

            //Show the alert
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(adapter.context);
            adBuilder.setMessage(adapter.context.getString(R.string.location_name));

            LayoutInflater inflater = ((Activity) adapter.context).getLayoutInflater();
            // No parent is passed because the view is handed to the dialog builder, which provides
            // its own container.
            View dialogView = inflater.inflate(R.layout.dialog_add_security_zone, null);

            //References
            final TextView etName = dialogView.findViewById(R.id.etLocationName);
            final TextView tvAccuracy = dialogView.findViewById(R.id.tvLocationAccuracy);

            // The radius starts at 200 and the buttons below keep it between 80 and 250 in steps
            // of 10.
            tvAccuracy.setText(Integer.toString(200));

            Button btnDecreaseAccuracy = dialogView.findViewById(R.id.btnDecreaseAccuracy);
            // Both listeners read and write the same TextView, so the displayed text is the only
            // store of the current radius.
            btnDecreaseAccuracy.setOnClickListener(new DecreaseAccuracyListener(tvAccuracy));

            Button btnIncreaseAccuracy = dialogView.findViewById(R.id.btnIncreaseAccuracy);
            btnIncreaseAccuracy.setOnClickListener(new IncreaseAccuracyListener(tvAccuracy));

            adBuilder.setView(dialogView);
            // The save listener gets this listener to reach the adapter and position, plus the two
            // fields it reads when Save is pressed.
            adBuilder.setPositiveButton(adapter.context.getString(R.string.save), new SaveLocationClickListener(this, etName, tvAccuracy));
            adBuilder.setNegativeButton(adapter.context.getString(R.string.cancel), new CancelClickListener());
            AlertDialog alertDialog = adBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Lowers the radius shown in the dialog by 10, clamped at 80.
     */
    private static final class DecreaseAccuracyListener implements View.OnClickListener {
        private final TextView accuracyField;

        public DecreaseAccuracyListener(TextView accuracyField) {
            this.accuracyField = accuracyField;
        }

        @Override
        public void onClick(View view) {
            //First read the value
            int accuracy = Integer.valueOf((String) accuracyField.getText());

            //It can be only decreased by 10 up to 80
            int newAccuracy = Math.max(80, accuracy - 10);

            // For example, 85 becomes max(80, 75) = 80, and pressing again at 80 leaves it at 80.
            accuracyField.setText(String.valueOf(newAccuracy));
        }
    }

    /**
     * Raises the radius shown in the dialog by 10, clamped at 250.
     */
    private static final class IncreaseAccuracyListener implements View.OnClickListener {
        private final TextView accuracyField;

        public IncreaseAccuracyListener(TextView accuracyField) {
            this.accuracyField = accuracyField;
        }

        @Override
        public void onClick(View view) {
            //First read the value
            int accuracy = Integer.valueOf((String) accuracyField.getText());

            //It can be only increased by 10 up to 250
            int newAccuracy = Math.min(250, accuracy + 10);

            // For example, 245 becomes min(250, 255) = 250, and pressing again at 250 leaves it at
            // 250.
            accuracyField.setText(String.valueOf(newAccuracy));
        }
    }

    /**
     * Does nothing; the dialog closes on its own when the button is clicked.
     */
    private static final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Used for the permission dialog's cancel button, where closing the dialog is all that is
     * needed.
     */
    private static final class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Non-static so it can read the watch_uid extra from the outer activity's launch intent when
     * building the API request.
     */
    private final class SaveLocationClickListener implements DialogInterface.OnClickListener {
        private final ShowSaveDialogListener showSaveDialog;
        private final TextView nameField;
        private final TextView accuracyField;

        public SaveLocationClickListener(ShowSaveDialogListener showSaveDialog, TextView nameField, TextView accuracyField) {
            this.showSaveDialog = showSaveDialog;
            this.nameField = nameField;
            this.accuracyField = accuracyField;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public void onClick(DialogInterface dialog, int which) {
            //Check if we got something on the name field
            String name = nameField.getText().toString();
            // An empty name skips the API call, and since the save dialog has already closed, the
            // user must tap the row again.
            if (name.isEmpty()) {
                //Show error
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(showSaveDialog.adapter.context);
                adBuilder.setMessage(showSaveDialog.adapter.context.getString(R.string.name_cannot_be_empty)).setCancelable(false);
                AlertDialog alertDialog = adBuilder.create();
                alertDialog.show();

                //Reference the dialog on the handler, we need something to dissmiss the dialog
                DismissDialogRunnable dismissDialogRunnable = new DismissDialogRunnable(alertDialog);
                // The error dialog cannot be cancelled by the user, so this delayed runnable on
                // the current thread's looper closes it after 1500 ms.
                new android.os.Handler().postDelayed(dismissDialogRunnable, 1500);
            } else {
                // Uses the same position the save dialog was opened for, so the saved coordinates
                // match the row that was tapped.
                Address address = showSaveDialog.adapter.addresses.get(showSaveDialog.position);

                //Execute the api call
                SaveLocationCallback callback = new SaveLocationCallback(this, showSaveDialog.adapter.context);
                // The task receives the code 906 first and then alternating key and value strings:
                // uid, name, lat, long and accuracy, with accuracy taken from the dialog text.
                callback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(906), "uid", ZalnovelAddressSearchActivity.this.getIntent().getStringExtra("watch_uid"), "name", name, "lat", Double.toString(address.getLatitude()), "long", Double.toString(address.getLongitude()), "accuracy", String.valueOf(accuracyField.getText()));
            }
        }
    }

    /**
     * Holds the error dialog so that the delayed handler post can dismiss it later.
     */
    private static final class DismissDialogRunnable implements Runnable {
        private final AlertDialog dialog;

        public DismissDialogRunnable(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * Handles the outcome of the save request; each callback uses the adapter's context, which is
     * this activity.
     */
    private static final class SaveLocationCallback extends ZalnovelApiTask {
        private final SaveLocationClickListener clickListener;

        public SaveLocationCallback(SaveLocationClickListener clickListener, Context context) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public void onRequestFailed() {

        }

        /**
         * Finishes the activity once this callback receives the response payload, returning the
         * user to the previous screen.
         */
        @Override
        public void cacheLocationResponse(String payload) {
            //Finish the activity
            ((Activity) clickListener.showSaveDialog.adapter.context).finish();
        }

        @Override
        public void handleErrorResponse(String payload) {
            try {
                JSONObject object = new JSONObject(payload);
                int error_code = object.getInt("error_code");
                // Code 523 from the server gets a specific duplicate-name message; every other
                // error_code gets a generic failure message.
                if (error_code == 523) {
                    //Name already exists
                    android.app.AlertDialog.Builder adBuilder = new android.app.AlertDialog.Builder(clickListener.showSaveDialog.adapter.context);
                    adBuilder.setMessage(clickListener.showSaveDialog.adapter.context.getString(R.string.duplicate_name_location)).setTitle(clickListener.showSaveDialog.adapter.context.getString(R.string.failed)).setPositiveButton(clickListener.showSaveDialog.adapter.context.getString(R.string.accept), new DuplicateNameOkListener());
                    android.app.AlertDialog alertDialog = adBuilder.create();
                    alertDialog.show();
                } else {
                    // Uses the framework AlertDialog rather than the AppCompat one used elsewhere
                    // in this class.
                    android.app.AlertDialog.Builder adBuilder = new android.app.AlertDialog.Builder(clickListener.showSaveDialog.adapter.context);
                    adBuilder.setMessage(clickListener.showSaveDialog.adapter.context.getString(R.string.there_was_an_error_creating_location)).setTitle(clickListener.showSaveDialog.adapter.context.getString(R.string.failed)).setPositiveButton(clickListener.showSaveDialog.adapter.context.getString(R.string.accept), new ErrorOkListener());
                    android.app.AlertDialog alertDialog = adBuilder.create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                // A payload that is not JSON or has no integer error_code shows no dialog at all.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing; the dialog closes on its own when the button is clicked.
     */
    private static final class DuplicateNameOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Does nothing; the dialog closes on its own when the button is clicked.
     */
    private static final class ErrorOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Applies a position broadcast to the map once it is ready.
     */
    private static final class MoveCameraCallback implements OnMapReadyCallback {
        private final Intent intent;

        public MoveCameraCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // If an extra is missing, its value falls back to -180.
            Double latitude = intent.getDoubleExtra("lat", -180);
            Double longitude = intent.getDoubleExtra("long", -180);

            LatLng latLng = new LatLng(latitude, longitude);
            // Zoom level 17 with zero tilt and zero bearing gives a flat, north-up view at street
            // level.
            CameraPosition cameraPosition = new CameraPosition(latLng, 17, 0, 0);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Markers from earlier taps are never removed here, so each tapped result adds another
            // marker.
            googleMap.addMarker(new MarkerOptions().position(latLng));
        }
    }
}
