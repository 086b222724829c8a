package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.legacy.ZalnovelOptionsSelectionActivity;
import com.sylemex.zalnovel.legacy.ZalnovelVisionVoiceCallActivity;
import com.sylemex.zalnovel.legacy.ZalnovelSecurityZonesActivity;
import com.sylemex.zalnovel.legacy.ZalnovelWatchConfigurationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Camera and video, and the legacy watch. */
public class MediaJobsTest extends AppTestBase {

    private static final String LOC = "loc-media";

    /**
     * A signed-in owner of LOC with a tracked watch (a device row of the location) named Leo, worn by
     * a friend who is a member of LOC.
     */
    private JSONObject watch(String email) throws Exception {
        User user = signIn(email);
        JSONObject watch = new JSONObject().put("uid", "W-1").put("loc_uid", LOC).put("name", "Leo")
                .put("last_name", "Sanz").put("locale", "en_ES").put("sensibility", 0);
        cloud.state.table("devices").put("W-1", watch);
        JSONObject child = cloud.state.newUser("child-" + email).put("name", "Child").put("watch_uid", "W-1");
        cloud.state.table("members").put(LOC + "/" + child.getString("uid"), new JSONObject().put("loc_uid", LOC)
                .put("user_uid", child.getString("uid")).put("permission_type", 2));
        user.sharePositionEnabled = true;
        user.save(context);
        currentLocation(user, LOC, 0);
        return watch;
    }

    /** The watch's configuration, opened from its wearer's row in the friends list, once it loaded the watch's record. */
    private ActivityController<ZalnovelWatchConfigurationActivity> watchScreen() {
        com.sylemex.zalnovel.user.UserFriendsActivity friends = Robolectric.buildActivity(
                com.sylemex.zalnovel.user.UserFriendsActivity.class, hubRow(R.id.rowMainSettingsFriends)).setup().get();
        until(() -> friends.listView.getAdapter() != null && friends.listView.getAdapter().getCount() == 2);
        friends.listView.getAdapter().getView(1, null, friends.listView).performClick();
        Intent open = shadowOf(friends).getNextStartedActivity();
        ActivityController<ZalnovelWatchConfigurationActivity> controller =
                Robolectric.buildActivity(ZalnovelWatchConfigurationActivity.class, open).setup();
        until(() -> "W-1".equals(controller.get().user.optString("uid")));
        return controller;
    }

    /** The watch's security zones, opened from its configuration. */
    private ZalnovelSecurityZonesActivity zonesScreen() {
        ZalnovelWatchConfigurationActivity watch = watchScreen().get();
        watch.findViewById(R.id.linlaManageSecurityZones).performClick();
        Intent open = shadowOf(watch).getNextStartedActivity();
        ZalnovelSecurityZonesActivity zones = Robolectric.buildActivity(ZalnovelSecurityZonesActivity.class, open).setup().get();
        until(() -> zones.recyclerView.getAdapter() != null);
        return zones;
    }

    // The watch's name edited on its configuration screen is saved when the screen closes,
    // and a sensibility button sends the level at once.
    @Test
    public void watchConfigurationSavesNameAndSensibility() throws Exception {
        watch("watch@example.com");
        ActivityController<ZalnovelWatchConfigurationActivity> controller = watchScreen();
        ZalnovelWatchConfigurationActivity screen = controller.get();
        screen.findViewById(R.id.btnHigh).performClick();
        until(() -> "3".equals(cloud.state.row("devices", "W-1").optString("sensibility")));

        ((EditText) screen.findViewById(R.id.editName)).setText("Leon");
        controller.pause().stop().destroy();
        until(() -> "Leon".equals(cloud.state.row("devices", "W-1").optString("name")));
        assertEquals("Sanz", cloud.state.row("devices", "W-1").optString("last_name"));
    }

    // The remove button takes the watch off the cloud and closes the screen with result 91.
    @Test
    public void removeWatchDeletesIt() throws Exception {
        watch("remove@example.com");
        ZalnovelWatchConfigurationActivity screen = watchScreen().get();
        screen.findViewById(R.id.btnRemove).performClick();
        assertEquals(91, shadowOf(screen).getResultCode());
        until(() -> cloud.state.row("devices", "W-1") == null);
    }

    // A photo taken for the watch's avatar is uploaded; the cloud then serves it as the
    // watch's avatar, which the configuration screen downloads when it opens again.
    @Test
    public void watchAvatarPhotoIsUploaded() throws Exception {
        watch("avatar@example.com");
        ZalnovelWatchConfigurationActivity screen = watchScreen().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        screen.findViewById(R.id.ivAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);     // take photo
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        until(() -> cloud.state.files.containsKey("watch-avatar-W-1")
                && screen.findViewById(R.id.pbAvatar).getVisibility() == android.view.View.GONE);
        assertEquals(cloud.baseUrl() + "/api/1.0/files/watch-avatar-W-1", cloud.state.row("devices", "W-1").getString("avatar"));

        ZalnovelWatchConfigurationActivity again = watchScreen().get();
        java.io.File cached = new java.io.File(again.getCacheDir(), "watch-avatar-W-1");
        // The download writes the file while the test looks: wait for the whole of it.
        until(() -> {
            try {
                return cached.exists() && java.util.Arrays.equals(cloud.state.files.get("watch-avatar-W-1"),
                        java.nio.file.Files.readAllBytes(cached.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    // The language row opens the options list; picking Spanish there sets the watch's locale.
    @Test
    public void pickLanguageFromOptionsList() throws Exception {
        watch("options@example.com");
        ZalnovelWatchConfigurationActivity screen = watchScreen().get();
        screen.findViewById(R.id.tvLanguage).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZalnovelOptionsSelectionActivity.class.getName(), pick.getComponent().getClassName());

        ZalnovelOptionsSelectionActivity options = Robolectric.buildActivity(ZalnovelOptionsSelectionActivity.class, pick).setup().get();
        ListView list = options.findViewById(R.id.recyclerListRoomKits);
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(options.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        until(() -> "es_ES".equals(cloud.state.row("devices", "W-1").optString("locale")));
    }

    // The security zones of a watch are listed; a zone's delete button, confirmed, removes it.
    @Test
    public void securityZonesListedAndDeleted() throws Exception {
        watch("zones@example.com");
        cloud.state.table("watch_zones").put("Z-1", new JSONObject().put("uid", "Z-1").put("watch_uid", "W-1")
                .put("loc_uid", LOC).put("name", "School").put("lat", "40.4").put("long", "-3.7").put("accuracy", "50"));
        cloud.state.table("watch_zones").put("Z-2", new JSONObject().put("uid", "Z-2").put("watch_uid", "W-2")
                .put("loc_uid", LOC).put("name", "Other watch").put("lat", "41.4").put("long", "-3.7"));
        ZalnovelSecurityZonesActivity screen = zonesScreen();
        RecyclerView list = screen.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());   // School and the "add zone" row
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("School", ((android.widget.TextView) row.itemView.findViewById(R.id.tvZoneName)).getText().toString());

        row.itemView.findViewById(R.id.ibDeleteBlock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> cloud.state.row("watch_zones", "Z-1") == null && list.getAdapter().getItemCount() == 1);
        assertTrue(cloud.state.row("watch_zones", "Z-2") != null);
    }

    /** A camera hub (type 17, ACTIVE_BRAIN) of LOC on the stand-in, fetched by the app (device/info) and stored. */
    private Device camera(String email, String uid, JSONObject extra) throws Exception {
        User user = signIn(email);
        currentLocation(user, LOC, 0);
        cloud.state.table("rooms").put("room-porch", new JSONObject().put("uid", "room-porch").put("loc_uid", LOC).put("name", "Porch"));
        JSONObject row = new JSONObject().put("uid", uid).put("type", 17).put("loc_uid", LOC).put("room_uid", "room-porch").put("desc", "Porch camera")
                .put("status", 0).put("version", "2.3.0").put("connection_status", true);
        for (java.util.Iterator<String> k = extra.keys(); k.hasNext(); ) {
            String key = k.next();
            row.put(key, extra.get(key));
        }
        cloud.state.table("devices").put(uid, row);
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid));
        device.cache(context);
        until(() -> Device.getDevice(context, uid) != null);
        return device;
    }

    // The Vision camera's screen offers the voice call; a message held on the talk button is
    // recorded and sent to the Vision intercom, which then shows it playing there.
    @Test
    public void visionVoiceCallSendsRecordedMessage() throws Exception {
        DeviceInfoActivity info = deviceScreen(camera("voice@example.com", "V-1", new JSONObject()));
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(info);
        info.onCreateOptionsMenu(menu);
        info.onOptionsItemSelected(menu.findItem(R.id.action_vision_voice_call));
        Intent open = shadowOf(info).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ZalnovelVisionVoiceCallActivity screen = Robolectric.buildActivity(ZalnovelVisionVoiceCallActivity.class, open).setup().get();
        // what the microphone recorded (the recorder writes this file on a phone)
        byte[] audio = {1, 2, 3, 4, 5, 6, 7, 8};
        java.nio.file.Files.write(new java.io.File(screen.getCacheDir(), "vision_voice_call.m4a").toPath(), audio);

        android.view.View talk = screen.findViewById(R.id.btnVoiceTalk);
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 0, 0, 0));
        until(() -> !cloud.state.table("voice_calls").isEmpty());
        JSONObject call = cloud.state.table("voice_calls").values().iterator().next();
        assertEquals("V-1", call.getString("device_uid"));
        assertEquals(android.util.Base64.encodeToString(audio, android.util.Base64.NO_WRAP), call.getString("audio"));
        until(() -> screen.timer != null);
        assertEquals(android.view.View.VISIBLE, screen.liveLayout.getVisibility());
    }

    /** The device screen of a device, as its card in its room's device list opens it, laid out so its rows exist. */
    private DeviceInfoActivity deviceScreen(Device device) throws Exception {
        com.sylemex.sentiolibrary.models.Room room = com.sylemex.sentiolibrary.models.Room.fromJsonArray(new org.json.JSONArray().put(cloud.state.row("rooms", "room-porch"))).get(0);
        com.sylemex.zalnovel.location.LocationKitDevicesActivity list = Robolectric.buildActivity(
                com.sylemex.zalnovel.location.LocationKitDevicesActivity.class, new Intent(context,
                com.sylemex.zalnovel.location.LocationKitDevicesActivity.class).putExtra("room", room).putExtra("permission_type", "OWNER")).setup().get();
        int[] card = {-1};
        until(() -> {
            if (list.expandableList.getExpandableListAdapter() == null) return false;
            app.location.DeviceStateMap cards = (app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter();
            for (int i = 0; i < cards.groups.size(); i++) {
                if (cards.groups.get(i).parent != null && device.uid.equals(cards.groups.get(i).parent.uid)) card[0] = i;
            }
            return card[0] >= 0;
        });
        ((android.view.ViewGroup) list.expandableList.getExpandableListAdapter().getGroupView(card[0], true, null, list.expandableList))
                .getChildAt(0).performClick();
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 4000);
        return screen;
    }

    // The record button of a camera's video panel has the camera record a video; the
    // recording shows in the device's log with its video.
    @Test
    public void recordButtonStartsCameraRecording() throws Exception {
        Device device = camera("record@example.com", "CAM-1", new JSONObject().put("video_recordings_remaining", 3));
        DeviceInfoActivity screen = deviceScreen(device);
        com.sylemex.zalnovel.utils.ui.VideoView2 video = (com.sylemex.zalnovel.utils.ui.VideoView2)
                screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        video.recLayout.performClick();
        until(() -> !cloud.state.table("videos").isEmpty());
        JSONObject recording = cloud.state.table("videos").values().iterator().next();
        assertEquals("CAM-1", recording.getString("device_uid"));
        assertEquals(2, cloud.state.row("devices", "CAM-1").getInt("video_recordings_remaining"));
        assertEquals(1, cloud.state.rows("logs", "video_uid", recording.getString("uid")).size());
        assertEquals(android.view.View.VISIBLE, video.recText.getVisibility());
    }

    // The play button of a camera's video panel asks the cloud for a fresh live stream and
    // opens it to the camera's stream server; leaving full screen closes it.
    @Test
    public void playButtonOpensLiveStream() throws Exception {
        try (java.net.DatagramSocket streamServer = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"))) {
            Device device = camera("live@example.com", "CAM-2", new JSONObject()
                    .put("video_stream", "127.0.0.1:" + streamServer.getLocalPort()).put("stream_minutes_remaining", 30));
            DeviceInfoActivity screen = deviceScreen(device);
            com.sylemex.zalnovel.utils.ui.VideoView2 video = (com.sylemex.zalnovel.utils.ui.VideoView2)
                    screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
            // the surface the phone's display gives the video view once it is drawn
            video.videoView.setSurfaceTexture(new android.graphics.SurfaceTexture(0));
            video.playButton.performClick();
            until(() -> cloud.state.row("devices", "CAM-2").optBoolean("streaming"));
            // the app greets the camera's stream server
            streamServer.setSoTimeout(15000);
            offMain(() -> {
                streamServer.receive(new java.net.DatagramPacket(new byte[2048], 2048));
                return true;
            });
            assertEquals(android.view.View.VISIBLE, video.videoProgress.getVisibility());

            video.findViewById(R.id.rlFullScreen).performClick();
            until(() -> !screen.presenter.registered && screen.presenter.stream.isCancelled());
            assertEquals(android.view.View.VISIBLE, video.playButton.getVisibility());
        }
    }

    /** A recording of a camera as the cloud lists it: a video log entry and the fragments the camera uploaded. */
    private void recording(String deviceUid, String videoUid, byte[]... fragments) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = 0; i < fragments.length; i++) {
            cloud.state.files.put(videoUid + "-" + i, fragments[i]);
            list.put(new JSONObject().put("video_uid", videoUid + "-" + i));
        }
        cloud.state.table("videos").put(videoUid, new JSONObject().put("uid", videoUid).put("device_uid", deviceUid).put("fragments", list));
        cloud.state.table("logs").put("log-" + videoUid, new JSONObject().put("log_id", "log-" + videoUid).put("loc_uid", LOC)
                .put("uid", deviceUid).put("log_type", 256).put("datetime", "2026-12-01 10:00:00").put("video_uid", videoUid)
                .put("video_type", 0).put("video_fragments", list).put("video_fragments_count", fragments.length));
    }

    /** The device's video log, opened from its row on the device screen, with its rows laid out. */
    private com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity videoLog(Device device) throws Exception {
        DeviceInfoActivity screen = deviceScreen(device);
        RecyclerView rows = screen.recyclerView;
        int videoRow = 0;
        while (rows.getAdapter().getItemViewType(videoRow) != 8) videoRow++;
        rows.findViewHolderForAdapterPosition(videoRow).itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity.class, open).setup().get();
        until(() -> log.recyclerView.getAdapter() != null);
        log.recyclerView.measure(0, 0);
        log.recyclerView.layout(0, 0, 1080, 4000);
        return log;
    }

    // A recording of the camera's video log is played after its fragments are downloaded
    // and joined into one file.
    @Test
    public void videoLogPlaysDownloadedFragments() throws Exception {
        Device device = camera("fragments@example.com", "CAM-3", new JSONObject());
        recording("CAM-3", "VID-1", new byte[]{1, 2, 3}, new byte[]{4, 5});
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = videoLog(device);
        log.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibPlay).performClick();
        Intent play = shadowOf(log).getNextStartedActivity();
        assertEquals(com.sylemex.zalnovel.devices.ZalnovelVideoActivity.class.getName(), play.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.sylemex.zalnovel.devices.ZalnovelVideoActivity player = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ZalnovelVideoActivity.class, play).setup().get();
        java.io.File video = new java.io.File(player.getExternalCacheDir(), "VID-1-0.mp4");
        until(video::exists);
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3, 4, 5}, java.nio.file.Files.readAllBytes(video.toPath())));
    }

    // A recording of an older camera (before 2.2.3) opens the HLS player on the cloud's
    // camera/video link of that recording.
    @Test
    public void olderCameraRecordingOpensHlsPlayer() throws Exception {
        Device device = camera("hls@example.com", "CAM-4", new JSONObject().put("version", "2.1.0"));
        recording("CAM-4", "VID-2", new byte[]{9});
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = videoLog(device);
        log.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibPlay).performClick();
        Intent play = shadowOf(log).getNextStartedActivity();
        assertEquals(com.sylemex.zalnovel.legacy.HLSPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(context.getString(R.string.api_url) + "/api/1.0/camera/video", play.getDataString().split("\\?")[0]);
        assertEquals("VID-2", play.getData().getQueryParameter("uid"));
        assertEquals(User.getApiKey(context), play.getData().getQueryParameter("api_key"));
        // the link answers over HTTPS with the recording's playlist
        String playlist = offMain(() -> new String(new java.net.URL(play.getDataString()).openStream().readAllBytes()));
        assertTrue(playlist.contains("video?uid=VID-2-0"));
    }

    // The HLS player the older camera's recording opens loads that recording's playlist from the
    // cloud; leaving the screen releases the player.
    @Test
    public void hlsPlayerLoadsRecordingPlaylist() throws Exception {
        Device device = camera("hlsplay@example.com", "CAM-7", new JSONObject().put("version", "2.1.0"));
        recording("CAM-7", "VID-5", new byte[]{9});
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = videoLog(device);
        log.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibPlay).performClick();
        ActivityController<com.sylemex.zalnovel.legacy.HLSPlayerActivity> controller = Robolectric.buildActivity(
                com.sylemex.zalnovel.legacy.HLSPlayerActivity.class, shadowOf(log).getNextStartedActivity()).setup();
        com.sylemex.zalnovel.legacy.HLSPlayerActivity screen = controller.get();
        until(() -> screen.player.getCurrentManifest() instanceof com.google.android.exoplayer2.source.hls.HlsManifest);
        java.util.List<com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist.Segment> segments =
                ((com.google.android.exoplayer2.source.hls.HlsManifest) screen.player.getCurrentManifest()).mediaPlaylist.segments;
        assertEquals(1, segments.size());
        assertTrue(segments.get(0).url.startsWith("video?uid=VID-5-0"));
        controller.pause().stop();
        assertTrue(screen.player == null);
        controller.destroy();
        // the released player's playback and loader threads end before the test's cloud goes away
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("ExoPlayer:Playback")
                || t.getName().startsWith("ExoPlayer:Loader")));
    }

    /**
     * The address search opened from the "add zone" row of watch W-1's zone list, with the phone at
     * a recent GPS fix the geocoder names "Calle Mayor 1", that fix already listed as a result.
     */
    private com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity addressSearch() throws Exception {
        return addressSearch(android.Manifest.permission.ACCESS_FINE_LOCATION, android.location.LocationManager.GPS_PROVIDER);
    }

    /** The same, with only this location permission granted and the recent fix from this provider. */
    private com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity addressSearch(String permission, String provider) throws Exception {
        ZalnovelSecurityZonesActivity zones = zonesScreen();
        int addRow = zones.recyclerView.getAdapter().getItemCount() - 1;
        zones.recyclerView.scrollToPosition(addRow);
        zones.recyclerView.measure(0, 0);
        zones.recyclerView.layout(0, 0, 1000, 2000);
        zones.recyclerView.findViewHolderForAdapterPosition(addRow).itemView.performClick();
        Intent open = shadowOf(zones).getNextStartedActivity();
        assertEquals("W-1", open.getStringExtra("watch_uid"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(40.41);
        fix.setLongitude(-3.70);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(provider, fix);
        android.location.Address address = new android.location.Address(java.util.Locale.US);
        address.setAddressLine(0, "Calle Mayor 1");
        address.setLatitude(40.41);
        address.setLongitude(-3.70);
        FixedGeocoder.found = java.util.Collections.singletonList(address);

        com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity search = Robolectric.buildActivity(
                com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity.class, open).setup().get();
        search.searchPosition(null);
        until(() -> search.listView.getAdapter() != null
                && ((com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity.LocationListAdapter) search.listView.getAdapter()).addresses != null);
        return search;
    }

    /** Taps the first address found and saves it as a zone of that name. */
    private static void saveZone(com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity search, String name) {
        search.listView.getAdapter().getView(0, null, search.listView).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.etLocationName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone's geocoding service (not on these machines): names every position with the addresses of found. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class FixedGeocoder {
        static java.util.List<android.location.Address> found = java.util.Collections.emptyList();

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    // The "add zone" row opens the address search; the position found is saved as a zone
    // of the watch with the chosen name and accuracy.
    @Test
    @org.robolectric.annotation.Config(shadows = FixedGeocoder.class)
    public void addSecurityZoneAtCurrentPosition() throws Exception {
        watch("addzone@example.com");
        com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity search = addressSearch();
        saveZone(search, "Home");
        until(search::isFinishing);
        JSONObject zone = cloud.state.rows("watch_zones", "watch_uid", "W-1").get(0);
        assertEquals("Home", zone.getString("name"));
        assertEquals("200", zone.getString("accuracy"));
        assertEquals(40.41, zone.getDouble("lat"), 1e-9);
    }

    // With only the approximate location allowed, the search lists the phone's network position.
    @Test
    @org.robolectric.annotation.Config(shadows = FixedGeocoder.class)
    public void addressSearchWithCoarseLocationFindsPosition() throws Exception {
        watch("coarse@example.com");
        com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity search = addressSearch(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.location.LocationManager.NETWORK_PROVIDER);
        assertEquals("Calle Mayor 1", ((com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity.LocationListAdapter) search.listView.getAdapter()).items.get(0));
    }

    // A watch cannot have two zones of the same name (523: the app says so and stays).
    @Test
    @org.robolectric.annotation.Config(shadows = FixedGeocoder.class)
    public void zoneNameAlreadyUsedIsRefused() throws Exception {
        watch("dupzone@example.com");
        cloud.state.table("watch_zones").put("Z-9", new JSONObject().put("uid", "Z-9").put("watch_uid", "W-1")
                .put("loc_uid", LOC).put("name", "Home").put("lat", "41.0").put("long", "-3.0"));
        com.sylemex.zalnovel.legacy.ZalnovelAddressSearchActivity search = addressSearch();
        saveZone(search, "Home");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(search.getString(R.string.duplicate_name_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!search.isFinishing());
        assertEquals(1, cloud.state.rows("watch_zones", "watch_uid", "W-1").size());
    }

    // With no recordings left on the camera's plan (537) the app says the limit is reached.
    @Test
    public void recordingLimitReachedIsShown() throws Exception {
        Device device = camera("limit@example.com", "CAM-5", new JSONObject().put("video_recordings_remaining", 0));
        DeviceInfoActivity screen = deviceScreen(device);
        com.sylemex.zalnovel.utils.ui.VideoView2 video = (com.sylemex.zalnovel.utils.ui.VideoView2)
                screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        video.recLayout.performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.error_video_limit_reached),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(cloud.state.table("videos").isEmpty());
    }

    // A recording deleted from the video log (confirmed) leaves the cloud's log and the list.
    @Test
    public void deleteRecordingFromVideoLog() throws Exception {
        Device device = camera("delvideo@example.com", "CAM-6", new JSONObject());
        recording("CAM-6", "VID-3", new byte[]{1});
        recording("CAM-6", "VID-4", new byte[]{2});
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = videoLog(device);
        String first = ((app.callbacks.LogAdapter) log.recyclerView.getAdapter()).logs.get(0).logId;
        String second = ((app.callbacks.LogAdapter) log.recyclerView.getAdapter()).logs.get(1).logId;
        log.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibDelete).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> cloud.state.row("logs", first) == null);
        assertTrue(cloud.state.row("logs", second) != null);
        assertEquals(3, log.recyclerView.getAdapter().getItemCount());   // two headers and the other recording
    }

    // A recording whose date is not in the cloud's usual form is still listed with its text,
    // and its row plays that recording.
    @Test
    public void recordingWithUnreadableDateStillBound() throws Exception {
        Device device = camera("baddate@example.com", "CAM-8", new JSONObject());
        recording("CAM-8", "VID-6", new byte[]{1});
        cloud.state.row("logs", "log-VID-6").put("datetime", "2026-12-01T10:00:00Z");
        com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity log = videoLog(device);
        android.view.View row = log.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(context.getString(R.string.activity_log_video_recorded) + " ",
                ((android.widget.TextView) row.findViewById(R.id.tvDeviceLog)).getText().toString());
        row.findViewById(R.id.ibPlay).performClick();
        Intent play = shadowOf(log).getNextStartedActivity();
        assertEquals(com.sylemex.zalnovel.devices.ZalnovelVideoActivity.class.getName(), play.getComponent().getClassName());
    }
}
