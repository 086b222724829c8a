/*
 * Shows the voice-assistant settings screen. A SettingsHolder built with this activity supplies
 * the user whose PIN-enable flag and PIN fill the switch and text field. Later changes go to
 * VoiceAssistantSwitchListener and VoiceAssistantEditorListener, and two help methods open
 * ZalnovelHelpActivity.
 */
package com.sylemex.zalnovel.user;

import account.AccountTask;
import account.SettingsHolder;
import account.VoiceAssistantEditorListener;
import account.VoiceAssistantSwitchListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.google.android.material.textfield.TextInputEditText;

public class VoiceAssistantConfigurationActivity extends ZalnovelActivity implements AccountTask {

    public static final int DEFAULT_STATE = 0;
    public SettingsHolder presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the superclass's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.activity_voice_assistant_configuration);
        super.onCreate(savedInstanceState);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.global_assistant_configuration));
        }

        // Must be created before the views are filled, since the switch state, PIN text and
        // section visibility all read presenter.user.
        presenter = new SettingsHolder(this);

        SwitchCompat switchPinCodeEnable = findViewById(R.id.switchPinCodeEnable);
        LinearLayout linlaPinCode = findViewById(R.id.linlaPinCode);
        TextInputEditText etPinCode = findViewById(R.id.etPinCode);


        switchPinCodeEnable.setChecked(presenter.user.pinCodeEnable);
        switchPinCodeEnable.setOnCheckedChangeListener(new VoiceAssistantSwitchListener(this, linlaPinCode));
        etPinCode.setText(presenter.user.pinCode);
        // The PIN section starts visible only when PIN codes are enabled. Later toggles go to
        // VoiceAssistantSwitchListener, which is given this section.
        linlaPinCode.setVisibility(presenter.user.pinCodeEnable ? View.VISIBLE : View.GONE);

        etPinCode.setOnEditorActionListener(new VoiceAssistantEditorListener(this));
    }

    /**
     * Both help screens open ZalnovelHelpActivity with a "url" and "title" extra; only the URL
     * resource differs.
     */
    public void showAlexaConfigurationHelp(View v) {
        Intent intent = new Intent(getApplicationContext(), ZalnovelHelpActivity.class);
        intent.putExtra("url", getString(R.string.alexa_configuration_path));
        intent.putExtra("title", getString(R.string.global_assistant_configuration));
        startActivity(intent);
    }

    public void showVoiceAssistantConfigurationHelp(View v) {
        Intent intent = new Intent(getApplicationContext(), ZalnovelHelpActivity.class);
        intent.putExtra("url", getString(R.string.google_assistant_configuration_path));
        intent.putExtra("title", getString(R.string.global_assistant_configuration));
        startActivity(intent);
    }
}
