/*
 * Tests the location activity log against the test cloud's in-memory tables. Each test signs in,
 * seeds rows, calls LocationApi through offMain, then checks either the returned entries or the
 * rows the call changed. ownLocation seeds a location plus the caller's membership row, which is
 * what lets the first two tests reach that location.
 */
package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.data.User;
import app.protect.LocationApi;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The location activity log, and marking it read. */
public class CloudJobsTest extends AppTestBase {

    /** A location the signed-in user owns on the stand-in. */
    private String ownLocation(User user) throws Exception {
        String locUid = "L-" + user.uid;
        cloud.state.table("locations").put(locUid, new JSONObject().put("loc_uid", locUid).put("name", "Home"));
        // The membership key is locUid + "/" + uid, the same key the read-back check after
        // checkLocation uses.
        cloud.state.table("members").put(locUid + "/" + user.uid,
                new JSONObject().put("loc_uid", locUid).put("user_uid", user.uid).put("permission_type", 0));
        return locUid;
    }

    // 11.3: the location's log lists the entries the cloud recorded, newest first
    @Test
    public void locationLogListsRecordedEntries() throws Exception {
        User user = signIn("log@example.com");
        String locUid = ownLocation(user);
        cloud.state.table("logs").put("E1", new JSONObject().put("log_id", "E1").put("loc_uid", locUid)
                .put("uid", "D1").put("log_type", 1).put("status", 1).put("datetime", "2026-01-01 10:00:00")
                .put("protect", true));
        // E2 is an hour later than E1, so newest-first puts E2 at index 0. Its status (0, against
        // E1's 1) shows that each entry's own fields come through.
        cloud.state.table("logs").put("E2", new JSONObject().put("log_id", "E2").put("loc_uid", locUid)
                .put("uid", "D1").put("log_type", 1).put("status", 0).put("datetime", "2026-01-01 11:00:00")
                .put("protect", true));

        List<LogEntry> logs = offMain(() -> new LocationApi().fetchLocationLogs(context, locUid));

        assertEquals(2, logs.size());
        assertEquals("E2", logs.get(0).logId);
        assertEquals(0, logs.get(0).status);
        assertEquals("D1", logs.get(1).uid);
    }

    // 11.3: checking the log marks it read for this user
    @Test
    public void checkingTheLogMarksItRead() throws Exception {
        User user = signIn("check@example.com");
        String locUid = ownLocation(user);
        cloud.state.table("logs").put("E3", new JSONObject().put("log_id", "E3").put("loc_uid", locUid)
                .put("log_type", 1).put("datetime", "2026-01-01 10:00:00"));

        // checkLocation returns nothing, so the lambda returns null to give offMain a value.
        offMain(() -> {
            new LocationApi().checkLocation(context, locUid);
            return null;
        });

        // optString with a null default makes a missing last_check fail the assertion instead of
        // reading as an empty string.
        assertNotNull(cloud.state.row("members", locUid + "/" + user.uid).optString("last_check", null));
    }

    // 11.3: the log of a location the user has no access to is refused (201: location does not exist)
    @Test
    public void logOfAnotherLocationIsRefused() throws Exception {
        // No ownLocation call here, so no membership row exists for "NOT-MINE".
        signIn("other@example.com");
        Exception failure = null;
        try {
            // offMain passes the call's failure on to this catch.
            offMain(() -> new LocationApi().fetchLocationLogs(context, "NOT-MINE"));
        } catch (Exception e) {
            failure = e;
        }
        assertNotNull(failure);
        // The class name is matched by substring, so any exception type whose name contains
        // LocationNotExist passes.
        assertTrue(failure.getClass().getName().contains("LocationNotExist"));
    }
}
