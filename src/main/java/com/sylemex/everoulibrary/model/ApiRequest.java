/*
 * Holds one API call: its path, query, JSON params, method code, MAC address, a random request id
 * and a UTC creation timestamp. buildUrl joins the base URL from resources with the path and the
 * query. BaseColumns adds the _ID and _COUNT column-name constants.
 */
package com.sylemex.everoulibrary.model;

import android.content.Context;
import android.provider.BaseColumns;

import com.sylemex.zalnovel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class ApiRequest implements BaseColumns {
    public String path; // Api command path
    public String requestId;
    public JSONObject params; // Request json params
    public String query; // String request query
    public int method;
    public String timestamp;
    public String label;
    public int sortOrder;
    public boolean completed;
    public String macAddress;
    public String nonce;
    public JSONObject extraJson;


    /**
     * Creates params on first use; any exception from put is swallowed, so a failed put leaves
     * params as they were.
     */
    public void putParam(String paramName, String paramValue) {
        try {
            if (params == null) params = new JSONObject();
            params.put(paramName, paramValue);
        } catch (Exception e) {}
    }

    /**
     * A null map changes nothing, but an empty map still creates an empty params object.
     */
    public void putParams(Map<String, String> dict) {
        if (dict == null)
            return;

        if (params == null)
            params = new JSONObject();

        try {
            for (String index : dict.keySet()) {
                params.put(index, dict.get(index));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * For example, path "/x" with query "a=1" gives base + "/x?a=1"; a query that already starts
     * with '?' is not given a second one, and a null context leaves only path plus query.
     */
    public String buildUrl(Context context) {
        StringBuilder finalUrl = new StringBuilder();

        if (context != null)
            finalUrl.append(context.getString(R.string.api_url));

        finalUrl.append(path);
        if (query != null && !query.isEmpty()) {
            if (query.charAt(0) != '?')
                finalUrl.append('?');

            finalUrl.append(query);
        }

        return finalUrl.toString();
    }

    /**
     * Yields a null path, method 0 and no MAC address, but still gets a request id and timestamp.
     */
    public ApiRequest() {
        this(null, 0, null);
    }

    public ApiRequest(String path, int method, String macAddress) {
        // Request ID
        Random random = new Random(); // the random generator
        // The request id is 10 characters, each picked by java.util.Random from the 36 digits and
        // lowercase letters.
        StringBuilder strBuff = new StringBuilder( 10 );
        final String alphabet = "0123456789qwertyuiopasdfghjklzxcvbnm";

        // now just pick some random characters out of the alphabet
        for ( int ii = 0; ii < 10; ++ii )
            strBuff.append(alphabet.charAt(random.nextInt(alphabet.length())));

        this.requestId = strBuff.toString();

        this.method = method;
        this.path = path;
        this.query = null;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is written in UTC as "yyyy-MM-dd HH:mm:ss", whatever the device's time
        // zone.
        df.setTimeZone(TimeZone.getTimeZone("utc"));
        this.timestamp = df.format(new Date());
        this.sortOrder = Integer.MAX_VALUE;
        this.completed = false;
        this.macAddress = macAddress;
    }
}
