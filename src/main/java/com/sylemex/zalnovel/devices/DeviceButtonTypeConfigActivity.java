/*
 * Lists the button types for one device. ButtonTypeConfigState is built from this activity, and
 * its device is passed to ButtonTypeAdapter to fill the list. The empty-list view and the spinner
 * are hidden because the adapter is set immediately.
 */
package com.sylemex.zalnovel.devices;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.callbacks.ButtonTypeAdapter;
import app.callbacks.ButtonTypeConfigState;
import device.ui.ConnectingDialogFragment;

public class DeviceButtonTypeConfigActivity extends ZalnovelActivity {

    public ConnectingDialogFragment connectingDialog;

    public ButtonTypeConfigState configState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);

        // This must come before the adapter, which reads configState.device.
        configState = new ButtonTypeConfigState(this);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.button_type));
        }

        final ListView buttonTypesList = (ListView)findViewById(R.id.listView);
        findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        buttonTypesList.setDivider(getDrawable(R.drawable.divider));
        buttonTypesList.setDividerHeight(1);
        buttonTypesList.setAdapter(new ButtonTypeAdapter(DeviceButtonTypeConfigActivity.this, configState.device));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if ( item.getItemId() == android.R.id.home ) {
            finish();
            return true;
        }

        // Returning false leaves every item other than home to other handlers.
        return false;
    }
}
