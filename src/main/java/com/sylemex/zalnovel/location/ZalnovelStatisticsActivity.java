/*
 * Shows a statistics history list for a period picked on a segmented control. Picking a segment
 * maps it to a period code and calls loadHistory. loadHistory builds the API URL in one of two
 * ways. When the "code" extra is 2, it asks for the device history of a device flagged for
 * main-location consumption in the default location, looked up in the local database. Otherwise it
 * asks for the current location's history. The GET request carries a Basic authorization header
 * and goes on the app-wide queue. On success or error, a new StatisticAdapter replaces the list's
 * adapter.
 */
package com.sylemex.zalnovel.location;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import api.ApiRequest;

import app.data.User;
import app.location.StatisticAdapter;

import database.DatabaseHelper;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonArrayRequest;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ZalnovelStatisticsActivity extends ZalnovelActivity {

    /**
     * Points at the activity itself so the anonymous listener and request classes can use it as a
     * Context.
     */
    public ZalnovelStatisticsActivity context;
    public ListView listView;
    public static final int DEFAULT_PERIOD = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_statistics);
        super.onCreate(savedInstanceState);

        this.context = this;

        listView = findViewById(R.id.recyclerListRoomKits);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.statistics));
        }

        SegmentedGroup periodSelector = findViewById(R.id.segPeriodType);
        periodSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Period code sent to the history API for the selected segment
                int checkedCode = 0;
                // Day maps to 6, Month to 2 and Week to 4; any other checked id leaves the code at
                // 0.
                if(i == R.id.btnDay)
                    checkedCode = 6;
                else if(i == R.id.btnMonth)
                    checkedCode = 2;
                else if(i == R.id.btnWeek)
                    checkedCode = 4;
                loadHistory(checkedCode);
            }
        });
        // A placeholder adapter with no items and period 6 is shown until the first response
        // arrives.
        StatisticAdapter statisticAdapter = new StatisticAdapter(this, getIntent().getIntExtra("code", -1), 6, null);
        listView.setAdapter(statisticAdapter);
        // The first load uses period 6, the same code the Day segment sends.
        loadHistory(6);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadHistory(final int periodSelection) {
        final String locUid = Location.getCurrentLocationUID(context);

        String apiStatsUrl = null;

        // Only a "code" extra of 2 selects device history; a missing extra defaults to 0 and takes
        // the location branch.
        if(getIntent().getIntExtra("code", 0) == 2){
            SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
            String[] deviceColumn = {"uid"};
            // The "1" limit returns at most one device, even when several match both flag
            // conditions.
            Cursor deviceCursor = readableDatabase.query("device", deviceColumn, "is_main_loc_consumption AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)", null, null, null, null, "1");

            if(deviceCursor.getCount() > 0 && deviceCursor.moveToFirst()) {
                // For a device uid of abc with Week selected, the URL ends with
                // "/api/1.0/device/history?uid=abc&period=4".
                apiStatsUrl = String.format(context.getString(R.string.api_url) + "/api/1.0/device/history?uid=%1$s&period=%2$d",
                        deviceCursor.getString(0),
                        periodSelection);
            }
            deviceCursor.close();
        } else {
            apiStatsUrl = String.format(context.getString(R.string.api_url) + "/api/1.0/location/history?loc_uid=%1$s&period=%2$d",
                    locUid,
                    periodSelection);
        }

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET,
                apiStatsUrl,
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The whole response array becomes one list item; the adapter receives it
                        // together with the period that was requested.
                        JSONArray responseArray = (JSONArray) response;
                        ArrayList listItems = new ArrayList();
                        listItems.add(responseArray);
                        StatisticAdapter statisticAdapter = new StatisticAdapter(context, getIntent().getIntExtra("code", 0), periodSelection, listItems);
                        listView.setAdapter(statisticAdapter);
                    }
                }, new ApiRequest(context, "TRIGGER-LOCAL-LIST") {
                    @Override
                    public void onError(VolleyError volleyError) {
                        // ApiRequest's own error handling runs first. An empty array then replaces
                        // any earlier results, so the list shows no data for the failed period.
                        super.onError(volleyError);
                        ArrayList listItems = new ArrayList();
                        listItems.add(new JSONArray());
                        StatisticAdapter statisticAdapter = new StatisticAdapter(context,
                                getIntent().getIntExtra("code", 0),
                                periodSelection,
                                listItems);
                        listView.setAdapter(statisticAdapter);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                // The key is read from User on every request, so a changed key takes effect on the
                // next load.
                params.put("Authorization", "Basic " + User.getApiKey(ZalnovelStatisticsActivity.this.context));
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Requests run asynchronously; the adapter is only replaced from the listener or from
        // onError.
        ZalnovelAPP.instance.enqueue(arrayRequest);
    }

}
