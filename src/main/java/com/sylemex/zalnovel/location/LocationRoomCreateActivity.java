/*
 * Screen for creating a room from a typed name and a chosen kit, or, when the presenter is not
 * creating, for picking an option with the name field hidden. onCreate builds the presenter and
 * lists every room type from its api through RoomSelectAdapter. Name edits go into presenter.room
 * and refresh the menu. The create item starts a background task on the presenter. The saving flag
 * links onOptionsItemSelected, onPrepareOptionsMenu and endSaving.
 */
package com.sylemex.zalnovel.location;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;

import app.callbacks.DismissDialogListener;
import app.location.RoomContext;
import app.location.RoomEditPresenter;
import app.location.RoomSelectAdapter;
import app.tasks3.InvitationsLoadTask;
import app.tasks2.RunnableTask;

public class LocationRoomCreateActivity extends ZalnovelActivity implements RoomContext {

    public static final int DEFAULT_VALUE = 0;

    public RoomEditPresenter presenter;
    public EditText roomNameInput;
    public ListView roomKitsList;
    /**
     * True from a create tap until endSaving runs; it blocks a second task and swaps the create
     * item for the progress item.
     */
    private boolean saving;

    // Ends a failed task: the create item shows again so the user can retry.
    public final void endSaving() {
        saving = false;
        invalidateOptionsMenu();
    }

    /**
     * Clears saving before the dialog opens, so the create item is back when the dialog is
     * dismissed.
     */
    public final void showUnknownError() {
        endSaving();
        AlertDialog.Builder builder = new AlertDialog.Builder(LocationRoomCreateActivity.this);
        builder.setMessage(getString(R.string.unknown_error))
                .setPositiveButton(getString(R.string.accept), new DismissDialogListener(7))
                .create()
                .show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while the base class
        // runs its onCreate.
        setContentView(R.layout.activity_create_room);
        super.onCreate(savedInstanceState);
        presenter = new RoomEditPresenter(this);
        roomKitsList = (ListView)findViewById(R.id.recyclerListRoomKits);
        roomNameInput = (EditText)findViewById(R.id.editText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(presenter.creating) {
            getSupportActionBar().setTitle(getString(R.string.create_room));
            roomNameInput.requestFocus();
            roomNameInput.addTextChangedListener(new TextWatcher() {

                @Override
                public final void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public final void afterTextChanged(Editable editable) {
                    // Runs after every edit, so an empty field leaves the name as "" and
                    // onPrepareOptionsMenu hides the create item again.
                    presenter.room.name = editable.toString();
                    invalidateOptionsMenu();
                }
            });
        } else {
            getSupportActionBar().setTitle(getString(R.string.select_option));
            // With the field gone, the create item can show only if presenter.room already holds a
            // non-empty name.
            roomNameInput.setVisibility(View.GONE);
        }

        // Every room type starts paired with false; the adapter gets the whole list.
        ArrayList<Pair<Room, Boolean>> rooms = new ArrayList<>();
        for(Room k: (ArrayList<Room>) presenter.api.listRoomTypes()) {
            rooms.add(new Pair(k, false));
        }

        roomKitsList.setAdapter(new RoomSelectAdapter(this, rooms));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.create_room_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // A tap while a task runs is reported as handled and starts nothing.
        if(item.getItemId() == R.id.action_create_room) {
            if(saving) {
                return true;
            }
            saving = true;
            // Redraws the menu at once, so the progress item replaces the create item before the
            // thread starts.
            this.invalidateOptionsMenu();
            // An "update" extra in the launching intent picks InvitationsLoadTask with code 16;
            // otherwise RunnableTask with code 14 runs. Both get the same presenter.
            if(getIntent().hasExtra("update")) {
                new Thread(new InvitationsLoadTask(16, this.presenter)).start();
            } else {
                new Thread(new RunnableTask(14, this.presenter)).start();
            }
        } else if(item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        }

        return handled;
    }

    @Override
    public final void onPause() {
        super.onPause();

        try {
            // Hides the keyboard on every pause, even when the field is GONE; any exception is
            // printed so pausing goes on.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(roomNameInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem progressItem = menu.findItem(R.id.menu_progress);
        MenuItem createItem = menu.findItem(R.id.action_create_room);
        // The create item shows only when no task is running, a kit is chosen and the name is
        // non-empty, so a null or "" name hides it. The progress item shows while a task runs.
        Room room = presenter.room;
        // A null type means no kit has been chosen yet.
        boolean hasKit = room.type != null;
        String name = room.name;
        boolean hasName = name != null && !name.isEmpty();
        createItem.setVisible(!saving && hasKit && hasName);
        progressItem.setVisible(saving);
        this.setProgressBarIndeterminate(false);
        return super.onPrepareOptionsMenu(menu);
    }
}
