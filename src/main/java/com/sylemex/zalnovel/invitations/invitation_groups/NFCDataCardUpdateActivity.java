/*
 * Shows five text fields for the holder data of the NFC card given in the "card" extra and hands
 * their text to CardUpdatePresenter.save when Save is tapped. The views and the action bar are set
 * up before the extra is checked, and the screen closes without a presenter when the extra is
 * missing.
 */
package com.sylemex.zalnovel.invitations.invitation_groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.invitation.ui.CardUpdatePresenter;
import app.invitation.ui.CardUpdateView;

/**
 * Edits the data of the holder of an NFC card (name, last name, e-mail, legal id and additional
 * clock-in info). Started with the "card" extra when such a card is tapped on the home screen.
 */
public class NFCDataCardUpdateActivity extends ZalnovelActivity implements CardUpdateView {

    public CardUpdatePresenter presenter;
    public EditText nameEditText;
    public EditText lastNameEditText;
    public EditText emailEditText;
    public EditText nifEditText;
    public EditText infoEditText;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_data_card_update);
        super.onCreate(savedInstanceState);

        this.nameEditText = findViewById(R.id.editTextName);
        this.lastNameEditText = findViewById(R.id.editTextLastName);
        this.emailEditText = findViewById(R.id.editTextEmail);
        this.nifEditText = findViewById(R.id.editTextNif);
        this.infoEditText = findViewById(R.id.editTextAdditionalInfo);
        this.saveButton = findViewById(R.id.btnSave);

        // The action bar can be null when the theme has none, so the title and Up arrow are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.nfc_data_card_update_title));
        }

        // Without the extra, finish and return happen before the presenter or the Save listener
        // exist, so nothing can be saved.
        if (!getIntent().hasExtra("card")) {
            finish();
            return;
        }
        // The presenter fills the fields from the card.
        this.presenter = new CardUpdatePresenter(this);

        // The fields are read at tap time, so save gets whatever they hold then, empty strings
        // included, in the order name, last name, e-mail, legal id, info.
        this.saveButton.setOnClickListener(v -> this.presenter.save(
                this.nameEditText.getText().toString(),
                this.lastNameEditText.getText().toString(),
                this.emailEditText.getText().toString(),
                this.nifEditText.getText().toString(),
                this.infoEditText.getText().toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without saving; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
