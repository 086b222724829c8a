/*
 * Fills an edit form from the UserHolder's user, hands each field's confirm action and each button
 * to a listener object built with this activity, and closes at once when there is no user. A
 * picked image is decoded and shrunk on the main thread, then passed with the presenter to a
 * BackgroundTask on a new thread. applyAvatar hides the avatar spinner and draws either a given
 * bitmap or the stored avatar. Logout broadcasts a logout action with an "all" flag and closes the
 * screen without waiting.
 */
package com.sylemex.zalnovel.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import account.AccountEditorActionListener;
import account.AccountNameEditorListener;
import account.Callback;
import account.UserHolder;
import account.UserSaveTask;
import app.callbacks.ClickActionListener;
import app.callbacks.ClickDispatcher;
import app.callbacks.EditorActionListener;
import app.data.User;
import app.listeners.DialogClickListener;
import app.tasks.BackgroundTask;
import broadcast.BroadcastHelper;

/**
 * The user's profile: avatar, name, last name and phone, each saved when its field is confirmed
 * (result 101 tells the caller the profile changed). It also opens the phone checks and the phone
 * data, and logs out this phone or every phone of the user.
 */
public class UserAccountEditActivity extends ZalnovelActivity implements Callback {

    // Request code of the image picker for a new avatar.
    public static final int REQUEST_PICK_AVATAR = 1;
    // Result telling the caller that the profile changed.
    public static final int RESULT_PROFILE_CHANGED = 101;

    /**
     * Both fields are assigned the same UserHolder in onCreate, so state read through either one
     * is the same.
     */
    public UserHolder presenter;
    public UserHolder userHolder;
    public ImageView avatarView;
    public ProgressBar avatarProgress;
    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText editText;
    public TextView emailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_account_edit);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.user_account_edit_title));
        }

        this.presenter = new UserHolder(this);
        this.userHolder = this.presenter;
        User user = this.presenter.user;
        // Returning here skips every findViewById, so the view fields stay null on this path and
        // nothing below may touch them.
        if (user == null) {
            finish();
            return;
        }

        this.avatarView = findViewById(R.id.ivAvatar);
        this.avatarProgress = findViewById(R.id.avatarProgress);
        this.firstNameEdit = findViewById(R.id.editTextName);
        this.lastNameEdit = findViewById(R.id.editTextLastName);
        this.editText = findViewById(R.id.editTextPhone);
        this.emailText = findViewById(R.id.textEmail);

        this.firstNameEdit.setText(user.name);
        this.lastNameEdit.setText(user.lastName);
        this.emailText.setText(user.email);
        this.editText.setText(user.phone);
        this.avatarProgress.setVisibility(View.GONE);
        // A null bitmap makes applyAvatar draw the user's stored avatar rather than an uploaded
        // one.
        applyAvatar(null);

        this.firstNameEdit.setOnEditorActionListener(new AccountNameEditorListener(this, user));
        this.lastNameEdit.setOnEditorActionListener(new AccountEditorActionListener(this));
        this.editText.setOnEditorActionListener(new EditorActionListener(1, this));

        this.avatarView.setOnClickListener(v -> pickAvatar());
        // The spinner is shown before the save starts so the remove is visible while the
        // UserSaveTask runs on its own thread.
        findViewById(R.id.btnRemoveAvatar).setOnClickListener(v -> {
            this.avatarProgress.setVisibility(View.VISIBLE);
            new Thread(new UserSaveTask(this.presenter, 0)).start();
        });
        findViewById(R.id.btnMobileChecks).setOnClickListener(new ClickDispatcher(16, this));
        findViewById(R.id.btnMobileData).setOnClickListener(new DialogClickListener(19, this));
        findViewById(R.id.btnLogout).setOnClickListener(new ClickActionListener(11, this));
    }

    /**
     * Shows the avatar just uploaded, or the user's stored avatar (initials when there is none).
     */
    public final void applyAvatar(Bitmap bitmap) {
        this.avatarProgress.setVisibility(View.GONE);
        if (bitmap != null) {
            this.avatarView.setImageBitmap(bitmap);
        } else {
            User user = this.presenter.user;
            try {
                JSONObject json = new JSONObject();
                // JSONObject.put with a null value removes the key, so the string "null" keeps the
                // "avatar" key present for loadAvatarImage.
                json.put("avatar", user.avatar == null ? "null" : user.avatar);
                json.put("uid", user.uid);
                // The keys to read are passed by name, matching the two put calls above.
                User.loadAvatarImage(this, json, this.avatarView, "avatar", "uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The chooser's result comes back to onActivityResult under REQUEST_PICK_AVATAR.
     */
    public final void pickAvatar() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.user_account_edit_pick_avatar)), REQUEST_PICK_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an intent without a content URI leaves the avatar
        // unchanged.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = readScaledBitmap(data.getData());
            // An image that cannot be decoded yields null, and then no spinner is shown and
            // nothing is uploaded.
            if (bitmap != null) {
                this.avatarProgress.setVisibility(View.VISIBLE);
                // Uploaded off the main thread (user/avatar); applyAvatar shows it when done.
                new Thread(new BackgroundTask(23, this.presenter, bitmap)).start();
            }
        }
    }

    /**
     * The picked image, scaled down so that its longer side is at most 512 pixels.
     */
    private Bitmap readScaledBitmap(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                return null;
            }
            // For a 2048 x 1536 image the longer side is 2048, the scale is 512 / 2048 = 0.25, and
            // the result is 512 x 384; a 300 x 200 image is returned unchanged.
            int longer = Math.max(source.getWidth(), source.getHeight());
            if (longer <= 512) {
                return source;
            }
            float scale = 512f / longer;
            // Both sides use the same scale, so the aspect ratio is kept up to rounding, and
            // filtering is on for a smoother downscale.
            return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                    Math.round(source.getHeight() * scale), true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs out every phone of the user: the logout receiver of the home screen ends the session
     * on the server with "all" and clears the local data.
     */
    public static void logoutAll(UserAccountEditActivity activity, AlertDialog dialog) {
        // The dialog is optional; a null one is skipped and the logout still goes ahead.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The action string must match the receiver's filter exactly, or the broadcast reaches
        // nobody.
        Intent intent = new Intent("ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT");
        intent.putExtra("all", true);
        BroadcastHelper.getInstance(activity).sendBroadcast(intent);
        // The screen closes right after sending, without waiting for the session to end.
        activity.finish();
    }

    /**
     * Logs out this phone only.
     */
    public static void logout(UserAccountEditActivity activity, AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = new Intent("ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT");
        // Differs from logoutAll only in the "all" flag being false.
        intent.putExtra("all", false);
        BroadcastHelper.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
