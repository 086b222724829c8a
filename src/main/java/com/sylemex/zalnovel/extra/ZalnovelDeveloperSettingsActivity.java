/*
 * Shows a developer screen with one switch and a button. The switch reads and writes a boolean
 * preference in the SharedPreferences file named by ZalnovelAPP.userUid, and the button opens
 * ZalnovelBLETest through bleTest.
 */
package com.sylemex.zalnovel.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;

public class ZalnovelDeveloperSettingsActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_settings);

        Switch swBle = (Switch) findViewById(R.id.swBle);
        // The listener writes to this same file and key, so the switch shows the stored value, or
        // false when it is unset.
        SharedPreferences settings = this.getSharedPreferences(ZalnovelAPP.userUid, Context.MODE_PRIVATE);
        swBle.setChecked(settings.getBoolean("", false));

        swBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only changes made by touch are saved; checks set from code are ignored.
                if(!buttonView.isPressed()) return;
                Context context = ZalnovelDeveloperSettingsActivity.this;
                // Both branches store isChecked, and apply() writes in the background without
                // waiting.
                if(isChecked)
                {
                    SharedPreferences.Editor editor = context.getSharedPreferences(ZalnovelAPP.userUid, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("", true);
                    editor.apply();
                }
                else
                {
                    SharedPreferences.Editor editor = context.getSharedPreferences(ZalnovelAPP.userUid, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("", false);
                    editor.apply();
                }
            }
        });
    }


    /**
     * The public void (View) signature is the form an XML onClick handler takes.
     */
    public void bleTest(View view)
    {
        Intent intent = new Intent(this, ZalnovelBLETest.class);
        startActivity(intent);
    }
}
