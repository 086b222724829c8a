/*
 * Lets the user type a code by hand and enables the validate button only when the code is
 * acceptable. onCreate reads an optional code_regex extra. A text watcher upper-cases each edit
 * and stores it in enteredCode. It then checks the code against that pattern, or only for
 * non-emptiness when no pattern was given.
 */
package com.sylemex.zalnovel.utils.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.callbacks.ClickActionListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.regex.Pattern;

public class QREnterCodeView extends ZalnovelActivity {
    public static final int DEFAULT_VALUE = 0;

    public Button validateButton = null;
    public String enteredCode = null;
    public String codeRegex = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class finds the toolbar in this layout.
        setContentView(R.layout.activity_camera_view_enter_code);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.scan_cards_manual_title));
        }

        Intent intent = getIntent();
        codeRegex = intent.getStringExtra("code_regex");

        EditText etCode = findViewById(R.id.etCode);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Upper-casing happens before matching, so the pattern sees "abc12" as "ABC12".
                enteredCode = charSequence.toString().toUpperCase();
                boolean isValid;
                if (codeRegex != null) {
                    // matches() requires the whole code to fit the pattern; the pattern is
                    // compiled again on every change.
                    isValid = Pattern.compile(codeRegex).matcher(enteredCode).matches();
                } else {
                    isValid = enteredCode != null && !enteredCode.isEmpty();
                }
                // validateButton is assigned below, after the watcher is attached but before any
                // typing can reach it.
                validateButton.setEnabled(isValid);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        validateButton = findViewById(R.id.btnValidate);
        validateButton.setOnClickListener(new ClickActionListener(13, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Items other than up are not handed to the base class and report false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return false;
        }
    }
}
