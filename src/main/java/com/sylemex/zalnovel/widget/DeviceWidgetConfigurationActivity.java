package com.sylemex.zalnovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;

/**
 * Binds an unconfigured home-screen widget (EXTRA_APPWIDGET_ID) to one of the current location's
 * devices that support widgets. The binding is stored and the widget drawn by
 * WidgetStatusCheckTask; the screen returns RESULT_OK with the widget id, or RESULT_CANCELED.
 */
public class DeviceWidgetConfigurationActivity extends ZalnovelActivity implements DeviceWidgetConfiguration.Activity {

    public DeviceWidgetConfigurationPresenter presenter;
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ListView listView;
    public ProgressBar progressBar;
    public final ArrayList<Device> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_widget_configuration);
        super.onCreate(savedInstanceState);

        // Leaving without a choice cancels the widget placement.
        setResult(RESULT_CANCELED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.global_widget_configuration));
        }

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        this.listView = findViewById(R.id.listView);
        this.progressBar = findViewById(R.id.progressBar);
        this.presenter = new DeviceWidgetConfigurationPresenter(this);
        this.listView.setOnItemClickListener((parent, view, position, id) -> this.presenter.select(this.devices.get(position)));
        // The presenter reads the supported devices off the main thread and hands them to
        // showDevices (or showErrorNoDevicesSupported when there are none).
        this.presenter.loadDevices();
    }

    public final void showDevices(ArrayList<Device> supported) {
        this.progressBar.setVisibility(View.GONE);
        if (supported.isEmpty()) {
            showErrorNoDevicesSupported();
            return;
        }
        this.devices.clear();
        this.devices.addAll(supported);
        ArrayList<String> names = new ArrayList<>();
        for (Device device : supported) {
            names.add(device.desc);
        }
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * None of the location's devices can be shown in a widget; the screen closes after the notice
     * (none is shown once the user has left the screen).
     */
    @Override
    public final void showErrorNoDevicesSupported() {
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.widget_configuration_no_devices))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }

    /**
     * Stores the widget's device and draws the widget, then returns the widget id.
     */
    public final void bindDevice(Device device) {
        new Thread(new WidgetStatusCheckTask(this.appWidgetId, device.uid, getApplicationContext(), device)).start();
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
