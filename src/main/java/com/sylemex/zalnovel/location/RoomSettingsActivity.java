/*
 * Sets up one room's settings screen. onCreate builds RoomCustomizationPresenter with this view
 * and, when the presenter already holds a room, shows the room's name and loads its stored
 * background. Tapping the picture offers three choices through ActionDialogListener. A camera or
 * gallery result comes back in onActivityResult, which decodes a bitmap and passes it to
 * presenter.uploadBackground while the progress bar spins. Renaming is left to EditorActionHandler
 * 0 on the name field.
 */
package com.sylemex.zalnovel.location;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.invitation.ui.ActionDialogListener;
import app.location.EditorActionHandler;
import app.location.RoomCustomizationPresenter;
import app.location.RoomCustomizationView;
import app.location.ZalnovelRepository;

import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * Settings of one room ("room" extra): its name (sent when the keyboard's done key is pressed,
 * room/update) and its background picture (camera, gallery or removed,
 * room/customization/upload/background/). The edited room goes back to the caller under "room"
 * with RESULT_OK.
 */
public class RoomSettingsActivity extends ZalnovelActivity implements RoomCustomizationView {
    public static final int DEFAULT_CODE = 0;
    /** Request codes of the picture sources, as ActionDialogListener starts them. */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    public RoomCustomizationPresenter presenter;
    public EditText nameView;
    public ImageView backgroundImage;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_room_settings);
        super.onCreate(savedInstanceState);

        this.presenter = new RoomCustomizationPresenter(this);
        this.nameView = findViewById(R.id.etName);
        this.backgroundImage = findViewById(R.id.ivBackground);
        this.progressBar = findViewById(R.id.progressBar);

        this.nameView.setOnEditorActionListener(new EditorActionHandler(0, this));
        this.backgroundImage.setOnClickListener(v -> showPictureOptions());

        // Without a room in the presenter, the name field and picture stay empty; showRoom and
        // loadBackground both read fields of the room, so they are skipped.
        if (this.presenter.room != null) {
            showRoom(this.presenter.room);
            loadBackground(this.presenter.room);
        }
    }

    /** Shows room's name; called again after a rename was saved. */
    public final void showRoom(Room room) {
        setTitle(room.name);
        this.nameView.setText(room.name);
    }

    private void loadBackground(final Room room) {
        // With no stored background nothing is loaded, and the progress bar stays hidden.
        if (room.background == null || room.background.isEmpty()) {
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(true);
        // The cached bitmap is read on a worker thread, and presenter.showBitmap is called from
        // that same thread, not the main one.
        new Thread(() -> {
            Bitmap bitmap = new ZalnovelRepository().loadCachedBitmap(this, room.background);
            this.presenter.showBitmap(bitmap);
        }).start();
    }

    private void showPictureOptions() {
        // The same three labels go to the dialog and to ActionDialogListener (with 1), which is
        // told which one was tapped.
        final CharSequence[] options = new CharSequence[]{
                getString(R.string.take_photo), getString(R.string.choose_gallery), getString(R.string.remove_avatar)};
        new AlertDialog.Builder(this)
                .setItems(options, new ActionDialogListener(this, options, 1))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an intent does nothing; the progress bar is never
        // shown.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera returns a thumbnail under the "data" extra.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            // If the gallery image cannot be decoded, the bitmap stays null and nothing is
            // uploaded.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a decoded bitmap starts the upload; the progress bar is shown before the presenter
        // takes over.
        if (bitmap != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(true);
            this.presenter.uploadBackground(bitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1 is the camera permission asked for by the picture options.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
            // Reached only when the first grant result is 0 (PackageManager.PERMISSION_GRANTED); a
            // denial or an empty result array starts nothing. The photo then returns through
            // onActivityResult as REQUEST_CAMERA.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }
}
