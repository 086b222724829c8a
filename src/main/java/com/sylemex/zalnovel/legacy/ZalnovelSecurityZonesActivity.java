/*
 * Shows the security zones of one location. onCreate only sets up a white RecyclerView and turns
 * off swipe refresh. Each onResume POSTs the intent's "uid" extra as JSON to the zone list API
 * through the app's request queue. The returned array, or an empty array on error, becomes a new
 * ZoneAdapter, and the progress bar is hidden in both cases.
 */
package com.sylemex.zalnovel.legacy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.data.User;
import app.ui.ZoneAdapter;

import api.ApiRequest;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonArrayRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalnovelSecurityZonesActivity extends ZalnovelActivity {

    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_recycler_list);
        super.onCreate(savedInstanceState);
        View swipeRefreshLayout = findViewById(R.id.swipe_container);
        // Swipe-to-refresh is turned off because the list reloads only in onResume.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setBackgroundColor(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.security_zones));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other menu items are reported as unhandled without asking the superclass.
        return false;
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Runs on every resume, so returning to the activity fetches the list again and replaces
        // the adapter.
        final String url = getString(R.string.api_url) + "/api/1.0/watch/security/zone/list";
        final String requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("loc_uid", getIntent().getStringExtra("uid"));
            requestBody = jsonBody.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            // If the body cannot be built, no request is sent and the progress bar stays visible.
            return;
        }

        // Method 1 is Volley's POST; the JSON body passed here is null, and the overridden getBody
        // and getBodyContentType below supply the payload instead.
        JsonArrayRequest zonesRequest = new JsonArrayRequest(1, url, null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        recyclerView.setAdapter(new ZoneAdapter(ZalnovelSecurityZonesActivity.this, response));
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }, new ApiRequest(this, "TRIGGER-LOCAL-LIST") {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The ApiRequest error handling runs first; the empty array then replaces the list
                // so the screen does not stay on the spinner.
                super.onErrorResponse(error);
                recyclerView.setAdapter(new ZoneAdapter(ZalnovelSecurityZonesActivity.this, new JSONArray()));
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }) {


            @Override
            public byte[] getBody() {
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The header value is "Basic " followed by whatever User.getApiKey returns for
                // this context, with no further encoding here.
                headers.put("Authorization", "Basic " + User.getApiKey(ZalnovelSecurityZonesActivity.this));
                return headers;
            }
        };

        // Queued on the shared app instance; Volley delivers the callbacks on the main thread, so
        // they can change views directly.
        ZalnovelAPP.instance.enqueue(zonesRequest);

    }
}
