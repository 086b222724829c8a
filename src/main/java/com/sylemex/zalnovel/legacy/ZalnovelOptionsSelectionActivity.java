/*
 * Shows the strings from the intent's "options" extra in a ListView through an OptionsAdapter,
 * which is also given the "selected" index, or -1 when that extra is absent; the action bar's up
 * button closes the activity.
 */
package com.sylemex.zalnovel.legacy;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import options.OptionsAdapter;

public class ZalnovelOptionsSelectionActivity extends ZalnovelActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_options_selection);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.select_option));
        }

        ListView listView = findViewById(R.id.recyclerListRoomKits);

        OptionsAdapter adapter = new OptionsAdapter(this, getIntent().getStringArrayListExtra("options"), getIntent().getIntExtra("selected", -1));
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity instead of navigating to a parent screen; any other item is
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
