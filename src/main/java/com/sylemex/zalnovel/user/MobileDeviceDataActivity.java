/*
 * Lists mobile device data in a plain ListView filled by MobileDataAdapter, with a title and an up
 * arrow when an action bar exists.
 */
package com.sylemex.zalnovel.user;

import account.MobileDataAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import setup.ActivitySetup;

public class MobileDeviceDataActivity extends ZalnovelActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);

        new ActivitySetup(this);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(getString(R.string.mobile_device_data));
        }

        ListView listView = findViewById(R.id.listView);

        // The adapter is supplied directly here, so the shared list layout's empty and loading
        // views are hidden at once.
        findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        listView.setDivider(getDrawable(R.drawable.divider));
        listView.setDividerHeight(1);
        listView.setAdapter(new MobileDataAdapter(this));
    }
}
