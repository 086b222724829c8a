/*
 * Collects a WiFi SSID and password for configuring a device, prefilling the SSID from the network
 * the phone is connected to. Two text watchers enable the configure button only when both fields
 * are non-empty and the edited field is under its length limit. The QR menu action opens
 * QRScanView with request code 1, and onActivityResult copies the scanned SSID and password into
 * the fields. Button clicks go to ClickHandler, and resetConfigureButton restores the button after
 * a configuration attempt.
 */
package com.sylemex.zalnovel.devices;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.QRScanView;

import app.callbacks.BrainConfigListener;
import app.callbacks.ClickHandler;
import app.callbacks.ConfigCheckedChangeListener;
import app.callbacks.BrainConnectionPresenter;
import device.ui.ConnectingDialogFragment;

public class BrainConnectionConfigActivity extends ZalnovelActivity implements BrainConfigListener {

    public EditText ssidEdit;
    public EditText passwordEdit;
    public Button configureButton;
    public ProgressBar progressBar;

    public ConnectingDialogFragment busyIndicator;
    public BrainConnectionPresenter helper;

    public final static int INITIAL_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_brain_configuration);
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.configuration));
        }

        // The helper is created first because the WiFi prefill below reaches the application
        // context through helper.activity.
        helper = new BrainConnectionPresenter(this);
        ssidEdit = (EditText)findViewById(R.id.editSSID);
        ssidEdit.getBackground().setColorFilter(getColor(R.color.blue_actionbar),PorterDuff.Mode.SRC_ATOP);
        passwordEdit = (EditText)findViewById(R.id.editPassword);
        passwordEdit.getBackground().setColorFilter(getColor(R.color.blue_actionbar),PorterDuff.Mode.SRC_ATOP);
        ((CheckBox)findViewById(R.id.checkShowPassword)).setOnCheckedChangeListener(new ConfigCheckedChangeListener(0, this));

        progressBar = (ProgressBar) findViewById(R.id.pbConfigure);
        configureButton = (Button)findViewById(R.id.btnConfigure);
        configureButton.setOnClickListener(new ClickHandler(0, this));

        // The button starts disabled, and the prefill at setText runs before the watchers are
        // attached, so a prefilled SSID alone does not enable it.
        configureButton.setEnabled(false);

        // Prefill with the SSID of the currently connected network
        WifiManager wifiManager = (WifiManager) ((ZalnovelActivity) helper.activity).getApplicationContext()
                .getSystemService("wifi");
        WifiInfo connectionInfo;
        String currentSsid;
        String ssid;
        // The SSID is used only when a WiFi manager exists, the supplicant has reached COMPLETED
        // and the SSID is non-null. Android reports SSIDs wrapped in double quotes, and those are
        // stripped.
        if (wifiManager != null && (connectionInfo = wifiManager.getConnectionInfo()).getSupplicantState()
                == SupplicantState.COMPLETED && (currentSsid = connectionInfo.getSSID()) != null) {
            ssid = currentSsid.replace("\"", "");
        } else {
            // A null SSID leaves the field empty.
            ssid = null;
        }
        ssidEdit.setText(ssid);
        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An SSID of 31 characters enables the button, and 32 disables it. Each watcher
                // checks only its own field's limit.
                if (s.length() > 0 && passwordEdit.getText().length() > 0) {
                    configureButton.setEnabled(s.length() < 32);
                }
                else{
                    configureButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The password must be shorter than 64 characters; for example, 63 enables the
                // button and 64 disables it.
                if (s.length() > 0 && ssidEdit.getText().length() > 0) {
                    configureButton.setEnabled(s.length() < 64);
                }
                else{
                    configureButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result from the QR scan is used. Setting the texts fires the watchers, which
        // re-evaluate the button.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ssidEdit.setText(intent.getStringExtra("ssid"));
            passwordEdit.setText(intent.getStringExtra("password"));
        }
    }

    /**
     * Re-enables the button whatever the field contents are, and hides the progress bar.
     */
    public final void resetConfigureButton(){
        configureButton.setEnabled(true);
        configureButton.setTextColor(getColor(R.color.white));
        progressBar.setVisibility(View.GONE);
        setProgressBarIndeterminate(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_scan_qr) {
            final Intent qrIntent = new Intent(this, QRScanView.class);
            qrIntent.putExtra("requestCode", 1);
            qrIntent.putExtra("title", getString(R.string.SCAN));
            startActivityForResult(qrIntent, 1);
        }
        else{
            // Any item other than the scan action, including home, closes the screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The menu supplies the action_scan_qr item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.qr_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
