/*
 * Reads job_reset_log on a worker thread, newest row first, and shows each run time as a formatted
 * line in a ListView. Rows hold epoch seconds. While walking the cursor, readLog remembers the
 * newer run's seconds and appends the gap to the line added just before, so every line except the
 * oldest gets its "(+N min)" suffix.
 */
package com.sylemex.zalnovel.extra;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.devices.ActivityView;
import app.devices.TimestampListAdapter;
import database.DatabaseHelper;

/**
 * Developer screen: the times the periodic background job ran (job_reset_log, about one week
 * kept), newest first, with the gap to the run before.
 */
public class JobResetLogsActivity extends ZalnovelActivity implements ActivityView {

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_job_reset_logs);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.job_reset_logs_title));
        }

        this.listView = findViewById(R.id.listView);
        new Thread(() -> {
            ArrayList<String> items = readLog();
            runOnUiThread(() -> this.listView.setAdapter(new TimestampListAdapter(this, items)));
        }).start();
    }

    private ArrayList<String> readLog() {
        ArrayList<String> items = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
        // Try-with-resources closes the cursor even if reading fails. The DESC order makes each
        // row older than the one before it.
        try (Cursor cursor = db.query("job_reset_log", new String[]{"datetime"}, null, null, null, null, "datetime DESC")) {
            // -1 marks that no newer row has been read yet, so the first (newest) line gets no
            // gap.
            long newer = -1;
            while (cursor.moveToNext()) {
                long seconds = cursor.getLong(0);
                // The stored value is in seconds, and Date needs milliseconds, hence the
                // multiplication by 1000.
                String line = format.format(new Date(seconds * 1000L));
                // The gap uses integer division, so it rounds down. For newer = 1000659 and
                // seconds = 1000000, (659 / 60) gives "+10 min". An empty table returns an empty
                // list.
                if (newer >= 0) {
                    // The gap to the following run, in minutes.
                    items.set(items.size() - 1, items.get(items.size() - 1) + "  (+" + ((newer - seconds) / 60) + " min)");
                }
                items.add(line);
                newer = seconds;
            }
        }
        return items;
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
