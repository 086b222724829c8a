/*
 * Presents the help menu: it shows the current location name and sends each button to another
 * screen, an e-mail app, the phone dialer, a web help page or a background request. The session
 * holder built in onCreate is handed to the task that requestSAT starts. showSatDialog offers to
 * accept, call or cancel, and takes the code for its title from the last path segment of the
 * invitation URL.
 */
package com.sylemex.zalnovel.user;

import account.LoginHost;
import account.SessionHolder;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import app.clockin.TaskRunnable;

import app.callbacks.DialogClickListener5;
import app.callbacks.DialogClickListener6;

import app.invitations.DialogClickListener;

public class HelpActivity extends ZalnovelActivity implements LoginHost {

    /**
     * Built in onCreate with this activity as its host and passed to the task that requestSAT
     * starts.
     */
    public SessionHolder satPresenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_menu);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.mod_help_title);

        satPresenter = new SessionHolder(this);

        TextView tvLocationName = findViewById(R.id.tvLocationName);

        tvLocationName.setText(Location.getCurrentLocationName(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    public void checkPermissions(View view) {
        startActivity(new Intent(this, MobileDeviceDataActivity.class));
    }

    public void sendEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@company.example")); // only email apps should handle this

        // resolveActivity returns null when no installed app handles the mailto intent, so
        // startActivity is skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void requestSAT(View view) {
        // The task gets the session holder and runs on its own thread, which keeps the request off
        // the UI thread.
        new Thread(new TaskRunnable(23, satPresenter)).start();
    }

    public void call(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:000000000"));

        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        startActivity(intent);
    }

    public final void showSatDialog(Invitation invitation) {
        // For a url of "a/b/XYZ", split gives [a, b, XYZ] and last is "XYZ". A trailing slash is
        // dropped by split, so the segment before it is used. A null url passes null as the
        // title's format argument.
        String[] parts = invitation.url == null ? null : invitation.url.split("/");
        String last = (parts == null) ? null : parts[parts.length - 1];

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.location_info_sat_code, last))
                .setMessage(getString(R.string.location_info_sat_dialog_v2, getString(R.string.sat_phone_number)))
                .setPositiveButton(R.string.ok,
                        new DialogClickListener(2))
                .setNeutralButton(R.string.location_info_sat_dialog_call_now,
                        new DialogClickListener5(5, this))
                .setNegativeButton(R.string.location_info_sat_dialog_cancel_request,
                        new DialogClickListener6(4, this))
                .setCancelable(true)
                .show();
    }

    public void batteryOptimization(View view) {
        Intent intent = new Intent(getApplicationContext(), ZalnovelHelpActivity.class);
        // The API base plus the help path shares the base's scheme, host and port, so
        // ZalnovelHelpActivity treats it as an app URL and exposes its JavaScript bridge.
        intent.putExtra("url", getString(R.string.api_url) + getString(R.string.help_path));
        intent.putExtra("title", getString(R.string.global_troubleshooting));

        startActivity(intent);
    }

    public void addWidget(View view) {
        Intent intent = new Intent(this, ZalnovelHelpActivity.class);
        // ZalnovelHelpActivity also counts asset URLs as app URLs, so this page gets the bridge
        // too.
        intent.putExtra("url", "file:///android_asset/widget_config.html");
        intent.putExtra("title", getString(R.string.global_widget_configuration));

        startActivity(intent);
    }
}
