/*
 * Shows and edits one watch user's settings, held as a JSON object from the intent's user extra,
 * then refreshes that object from the server and fills the form again. Text fields write each edit
 * back into user and set modified, and onDestroy sends name, last name and phone in one save only
 * when modified is true. Switches, the sensitivity selector, the language picker, the avatar menu
 * and the remove button each send their own request as soon as they change. Avatars come from a
 * cached file revalidated with If-Modified-Since, from the gallery or from the camera, and
 * showAvatar crops them to a square.
 */
package com.sylemex.zalnovel.legacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import api.ZalnovelApiTask;
import app.data.CursorFriend;
import app.data.Friend;
import app.data.FriendSaver;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AvatarBitmapUpdater;
import app.ui.AvatarDefaultUpdater;

/**
 * Lint suppression for the anonymous ZalnovelApiTask and thread subclasses declared in this class,
 * which hold a reference to the activity.
 */
@SuppressLint("StaticFieldLeak")
public class ZalnovelWatchConfigurationActivity extends ZalnovelActivity {

    /**
     * Set by the name, last name and phone text watchers; onDestroy checks it to decide whether to
     * send the batched save.
     */
    public boolean modified = false;
    /**
     * Current user data: replaced wholesale by the server response in onCreate, edited in place by
     * the field watchers and the language result, and read for the uid of every request.
     */
    public JSONObject user;

    /**
     * Crops to a centred square whose side is the shorter edge, e.g. 400x300 starts at x = 200 -
     * 150 = 50 and keeps 300x300, while 300x400 starts at y = 50; a null bitmap shows the default
     * avatar instead. The view change goes through runOnUiThread, so this may be called from any
     * thread.
     */
    public static void showAvatar(ZalnovelWatchConfigurationActivity activity, Bitmap avatar) {
        if (avatar != null) {
            // set new croped avatar
            int width = avatar.getWidth();
            int height = avatar.getHeight();
            Bitmap croped;
            if (width >= height) {
                croped = Bitmap.createBitmap(avatar, (width/2) - (height/2), 0, height, height);
            }
            else {
                croped = Bitmap.createBitmap(avatar, 0, (height/2) - (width/2), width, width);
            }
            activity.runOnUiThread(new AvatarBitmapUpdater(activity, croped));
        }
        else {
            activity.runOnUiThread(new AvatarDefaultUpdater(activity));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_watch_configuration);

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.configuration));
        }

        final ZalnovelWatchConfigurationActivity self = this;
        try {

            // The intent must carry the user as a JSON string; a parse failure jumps to the final
            // catch, leaving the form unfilled and no refresh request sent.
            user = new JSONObject(getIntent().getStringExtra("user"));

            // Fetches the latest user data; a response replaces user, fills the form again and
            // revalidates the cached avatar on a background thread. The other two callbacks are
            // empty, so without a response the form keeps the intent's data.
            ZalnovelApiTask uLogin = new ZalnovelApiTask(self) {

                @Override
                public void onRequestFailed() {

                }

                @Override
                public void handleErrorResponse(String result) {

                }

                @Override
                public void cacheLocationResponse(String result) {
                    try {
                        self.user = new JSONObject(result);
                        populateFields();
                        final String avatarToFetch = self.user.getString("avatar");
                        // The cache file name is the last path segment of the avatar address, e.g.
                        // a/b/pic.png gives pic.png; with no slash lastIndexOf returns -1, so the
                        // whole string is used.
                        String fileName = avatarToFetch.substring(avatarToFetch.lastIndexOf('/') + 1);
                        final File cacheFile = new File(self.getCacheDir(), fileName);
                        CursorFriend cursor = null;
                        try {
                            // The stored friend record keeps the Last-Modified time of the cached
                            // avatar; when no record is found the request below carries no cached
                            // time.
                            cursor = Friend.findFriend(self, self.user.getString("uid"));
                            // Cast and captured as final so the download thread can read and
                            // update the record.
                            final Friend finalCursor = (Friend) cursor;
                            // download the avatar only when it changed since the cached copy
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpURLConnection conn = null;
                                    try {
                                        // Zero means no cached time is known for this avatar.
                                        long ifModifiedSince = 0L;
                                        if (finalCursor != null) {
                                            ifModifiedSince = Long.parseLong(finalCursor.lastModified);
                                        }
                                        URL url = new URL(avatarToFetch);
                                        conn = (HttpURLConnection) url.openConnection();
                                        conn.setIfModifiedSince(ifModifiedSince);
                                        conn.connect();
                                        // Only a 200 response rewrites the cache file; any other
                                        // status, such as 304 Not Modified for an unchanged
                                        // avatar, keeps the existing file.
                                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            InputStream is = conn.getInputStream();
                                            FileOutputStream os  = new FileOutputStream(cacheFile);
                                            // Copies in 16 KiB chunks until read returns -1 at the
                                            // end of the stream.
                                            byte[] buffer = new byte[16384];
                                            int read;
                                            while ((read = is.read(buffer)) > 0) {
                                                os.write(buffer, 0, read);
                                            }
                                            if (finalCursor != null) {
                                                // Records the server's new time in milliseconds
                                                // since the epoch so the next visit can send it, and
                                                // saves the record on yet another thread.
                                                finalCursor.lastModified = String.valueOf(conn.getLastModified());
                                                new Thread(new FriendSaver(finalCursor, self)).start();
                                            }
                                        }
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    finally {
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                        // Runs after success, a non-200 status or an IOException
                                        // alike, so whatever the cache file holds is shown;
                                        // decodeFile returns null for a missing or undecodable
                                        // file, which makes showAvatar fall back to the default
                                        // image.
                                        final Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                                        // Posting through the main looper hands the decoded bitmap
                                        // back to the UI thread.
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showAvatar(self, bitmap);
                                            }
                                        });
                                    }
                                }
                            }).start();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

            // A linked watch is fetched by watch_uid; otherwise the user's own uid is used.
            if (user.has("watch_uid")) {
                uLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.getString("watch_uid"));
            }
            else {
                uLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.getString("uid"));
            }

            // Fills the form at once from the intent data, before the server response fills it
            // again.
            populateFields();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Sends a flat key/value list after the code string; last_name and phone are left out when
        // missing or holding the text null, e.g. uid 7, name Ana and a null phone give 900, uid,
        // 7, name, Ana.
        if (modified) {
            try {

                ArrayList<String> fields = new ArrayList<>();
                fields.add(Integer.toString(900));
                fields.add("uid");
                fields.add(user.getString("uid"));
                fields.add("name");
                fields.add(user.getString("name"));
                if (!user.optString("last_name", "null").equals("null")) {
                    fields.add("last_name");
                    fields.add(user.getString("last_name"));
                }
                if (!user.optString("phone", "null").equals("null")) {
                    fields.add("phone");
                    fields.add(user.getString("phone"));
                }
                new SaveSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fields.toArray(new String[fields.size()]));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action bar up button closes the screen and consumes the event.
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Permission request 1 is the camera permission asked for in updateAvatar; once
            // granted, capture starts with request code 100, the same path as when the permission
            // was already held.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Activity request 1 is the gallery pick, unrelated to permission request 1. The full
        // image is PNG encoded (the quality value has no effect for PNG), Base64 encoded with
        // default flags and uploaded with the uid; the response shows the local bitmap, not
        // anything returned.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data && data.getData() != null) {

            setProgressBarIndeterminate(true);
            findViewById(R.id.pbAvatar).setVisibility(View.VISIBLE);

            final Uri selectedImage = data.getData();

            try {
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                new ZalnovelApiTask(this) {

                    @Override
                    public void onRequestFailed() {

                    }

                    @Override
                    public void handleErrorResponse(String result) {

                    }

                    @Override
                    public void cacheLocationResponse(String result) {
                        showAvatar(ZalnovelWatchConfigurationActivity.this, bitmap);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(901), Integer.toString(1), Base64.encodeToString(stream.toByteArray(), 0), user.getString("uid"));

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if (requestCode == 100) {
            // A cancelled capture does nothing.
            if (resultCode == RESULT_OK) {
                setProgressBarIndeterminate(true);
                findViewById(R.id.pbAvatar).setVisibility(View.VISIBLE);
                // With no output file given, the camera returns only a small thumbnail in the data
                // extra, and that thumbnail is what gets uploaded.
                final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    new ZalnovelApiTask(this) {

                        @Override
                        public void onRequestFailed() {

                        }

                        @Override
                        public void handleErrorResponse(String result) {

                        }

                        @Override
                        public void cacheLocationResponse(String result) {
                            showAvatar(ZalnovelWatchConfigurationActivity.this, bitmap);
                        }
                    }.execute(Integer.toString(901), Integer.toString(100), Base64.encodeToString(stream.toByteArray(), 0), user.getString("uid"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
            try {
                ArrayList<String> labels = data.getStringArrayListExtra("options");
                int selected = data.getIntExtra("selected", -1);
                // Any label other than the English display name maps to es_ES.
                String locale = "es_ES";
                if (labels.get(selected).equals(Locale.ENGLISH.getDisplayName())) {
                    locale = "en_ES";
                }
                // The request goes out on the default serial executor, and only then is the local
                // copy updated.
                new UpdateLocaleTask(this).execute(Integer.toString(900), "uid", user.getString("uid"), "locale", locale);
                user.put("locale", locale);
                // Shows the chosen language's display name with its first letter upper-cased, e.g.
                // español becomes Español when the device language is Spanish.
                if (user.getString("locale").substring(0,2).equals("es")) {
                    ((TextView) findViewById(R.id.tvLanguage)).setText(new Locale("es").getDisplayName().substring(0, 1).toUpperCase() + new Locale("es").getDisplayName().substring(1));
                }
                else {
                    ((TextView) findViewById(R.id.tvLanguage)).setText(new Locale("en").getDisplayName().substring(0, 1).toUpperCase() + new Locale("en").getDisplayName().substring(1));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies user into the views and attaches listeners; it runs once from the intent data and
     * again after the server refresh. Within one call each setText comes before its watcher is
     * added, so that watcher does not set modified for the initial text.
     */
    public final void populateFields() throws JSONException {

        EditText editName = (EditText) findViewById(R.id.editName);
        editName.setText(user.getString("name"));
        editName.setOnEditorActionListener(new NameEditorActionListener(this, editName));
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    user.put("name", s.toString());
                    modified = true;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        EditText editLastName = (EditText) findViewById(R.id.editLastName);
        editLastName.setText(user.optString("last_name", ""));
        editLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    user.put("last_name", s.toString());
                    modified = true;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });


        EditText editPhone = (EditText) findViewById(R.id.editPhone);
        // A phone value that does not match Android's phone pattern, a missing one included,
        // leaves the field empty with the undefined hint.
        if (!Patterns.PHONE.matcher(user.optString("phone", "")).matches()) {
            editPhone.setHint(getString(R.string.undefined));
        }
        else {
            editPhone.setText(user.getString("phone"));
        }
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    user.put("phone", s.toString());
                    modified = true;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });


        // Locales starting with es show Spanish and anything else English; a missing locale counts
        // as en. The stored value needs at least two characters for substring.
        if (user.optString("locale", "en").substring(0,2).equals("es")) {
            ((TextView) findViewById(R.id.tvLanguage)).setText(new Locale("es").getDisplayName().substring(0, 1).toUpperCase() + new Locale("es").getDisplayName().substring(1));
        }
        else {
            ((TextView) findViewById(R.id.tvLanguage)).setText(new Locale("en").getDisplayName().substring(0, 1).toUpperCase() + new Locale("en").getDisplayName().substring(1));
        }

        final Switch enableNotifications = (Switch) findViewById(R.id.swNotifications);
        // optBoolean gives false when the key is missing.
        enableNotifications.setChecked(user.optBoolean("notification"));
        enableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a switch flipped by touch sends a request; setChecked calls made while the
                // form is refilled also reach this listener but are not pressed, so they are
                // ignored.
                if (!compoundButton.isPressed()) {
                    return;
                }
                try {
                    // The new state is sent as the text true or false.
                    new NotificationToggleTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.getString("uid"), "notification", Boolean.toString(isChecked));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        final Switch enableSendNotifications = (Switch) findViewById(R.id.swSendNotifications);
        enableSendNotifications.setChecked(user.optBoolean("notification_send"));
        enableSendNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                try {
                    new NotificationSendToggleTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.getString("uid"), "notification_send", Boolean.toString(isChecked));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        final Switch enablePulse = (Switch) findViewById(R.id.swPulseEnable);
        enablePulse.setChecked(user.optBoolean("pulse_enable"));
        enablePulse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                try {
                    new PulseToggleTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.getString("uid"), "pulse_enable", Boolean.toString(isChecked));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        final SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segSensibility);
        // Values 0 to 3 select Disabled, Low, Medium and High; any other value leaves the group's
        // current selection.
        switch (user.optInt("sensibility", 0)) {
            case 0:
                segmentedGroup.check(R.id.btnDisabled);
                break;
            case 1:
                segmentedGroup.check(R.id.btnLow);
                break;
            case 2:
                segmentedGroup.check(R.id.btnMedium);
                break;
            case 3:
                segmentedGroup.check(R.id.btnHigh);
                break;
        }
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button sends its index as text, with uid read through optString, so a
                // missing uid sends an empty string instead of throwing.
                switch (checkedId) {
                    case R.id.btnDisabled:
                        new SensibilityTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.optString("uid"), "sensibility", "0");
                        break;
                    case R.id.btnLow:
                        new SensibilityTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.optString("uid"), "sensibility", "1");
                        break;
                    case R.id.btnMedium:
                        new SensibilityTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.optString("uid"), "sensibility", "2");
                        break;
                    case R.id.btnHigh:
                        new SensibilityTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "uid", user.optString("uid"), "sensibility", "3");
                        break;
                }
            }
        });

        findViewById(R.id.linlaManageDevices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ZalnovelWatchConfigurationActivity.this, ProtectDevicesActivity.class);
                i.putExtra("type", 1);
                try {
                    // If loc_uid is missing the exception skips only that extra; uid is already
                    // set and the screen still starts.
                    i.putExtra("uid", user.getString("uid"));
                    i.putExtra("loc_uid", user.getString("loc_uid"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                ZalnovelWatchConfigurationActivity.this.startActivity(i);
            }
        });

        findViewById(R.id.linlaManageSecurityZones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ZalnovelWatchConfigurationActivity.this, ZalnovelSecurityZonesActivity.class);
                // Security zones need only the uid, read with optString so a missing one passes an
                // empty string.
                i.putExtra("uid", user.optString("uid"));
                ZalnovelWatchConfigurationActivity.this.startActivity(i);
            }
        });

        findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the removal request, then returns result code 91 to the caller and
                    // closes without waiting for the response.
                    new RemoveWatchTask(ZalnovelWatchConfigurationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(303), "uid", user.getString("uid"));
                    setResult(91, new Intent());
                    finish();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Offers English and Spanish by their names in the device language, with nothing preselected;
     * the choice returns to onActivityResult with request code 0, where the label is matched
     * against Locale.ENGLISH's display name.
     */
    public void changeLanguage(View view) {
        ArrayList<String> list = new ArrayList<>();
        list.add(new Locale("en").getDisplayName());
        list.add(new Locale("es").getDisplayName());
        Intent i = new Intent(this, ZalnovelOptionsSelectionActivity.class);
        i.putExtra("options", list);
        i.putExtra("selected", -1);
        startActivityForResult(i, 0);
    }

    public void updateAvatar(View view) {

        // Items are matched below by label text, not by index, so the four labels must stay
        // distinct.
        final CharSequence[] items = { getString(R.string.take_photo), getString(R.string.choose_gallery), getString(R.string.remove_avatar), getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ZalnovelWatchConfigurationActivity self = ZalnovelWatchConfigurationActivity.this;
                if (items[item].equals(getString(R.string.take_photo))) {
                    // Both branches request the camera permission the same way with code 1; the
                    // answer arrives in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(self, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(self, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.CAMERA}, 1);
                        }
                        else {
                            ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }
                    else {
                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        startActivityForResult(intent, 100);
                    }
                }
                else if (items[item].equals(getString(R.string.choose_gallery))) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The chooser result returns with request code 1 to the gallery branch of
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
                } else if (items[item].equals(getString(R.string.remove_avatar))) {
                    try {
                        // Clears the avatar on the server by sending an empty value, and shows the
                        // default image right away without waiting for a reply.
                        new RemoveAvatarTask(self).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(900), "avatar", "", "uid", user.getString("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showAvatar(self, null);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

}
