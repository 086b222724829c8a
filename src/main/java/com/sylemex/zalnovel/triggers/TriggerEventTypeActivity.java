/*
 * Lets the user choose the kind of trigger event or action to create: device, location, date,
 * protect or notify. Each choice starts another screen with its own request code. onActivityResult
 * forwards that screen's OK result to this screen's caller and finishes, except for request 6,
 * where it builds a NOTIFY action from the picked user. When the "request_code" extra is 2,
 * onCreate switches to action mode: it hides location and time, shows notify, and either sets
 * protect visibility from the passed device event or opens the device picker at once.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Trigger;

import app.data.Friend;

public class TriggerEventTypeActivity extends ZalnovelActivity {

    /**
     * Any result other than RESULT_OK is ignored and the screen stays open. Codes 1, 2 and the
     * default branch pass the child's intent back unchanged, so requests 3, 4 and 7 return
     * whatever extras those screens set.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
            case 2:
                setResult(RESULT_OK, data);
                finish();
                break;
            case 6:
                // Builds a NOTIFY action. When a user is returned it carries that user's uid and
                // name; otherwise it carries only the type. The action is returned under the
                // "action" extra.
                Friend user = data.getParcelableExtra("extra_result_user");
                Trigger.Action.ActionType type = Trigger.Action.ActionType.NOTIFY;
                Trigger.Action action;
                if (user != null) {
                    Trigger.Action.ActionBuilder builder = new Trigger.Action.ActionBuilder();
                    builder.type = type;
                    builder.userUid = user.uid;
                    builder.userName = user.name;
                    action = new Trigger.Action(builder);
                } else {
                    Trigger.Action.ActionBuilder builder = new Trigger.Action.ActionBuilder();
                    builder.type = type;
                    action = new Trigger.Action(builder);
                }

                Intent intent = new Intent();
                intent.putExtra("action", action);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trigger_event_options);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The boolean "action" extra selects the title, b_is or a_is. A missing extra counts
            // as false.
            getSupportActionBar().setTitle(getString(getIntent().getBooleanExtra("action", false) ? R.string.b_is : R.string.a_is));
        }

        // Falls back to 1 when the extra is missing. Only the value 2 changes the layout below.
        int requestCode = getIntent().getIntExtra("request_code", 1);

        LinearLayout linlaLocation = (LinearLayout) findViewById(R.id.linlaLocation);
        LinearLayout linlaTime = (LinearLayout) findViewById(R.id.linlaTime);
        LinearLayout linlaActionNotify = (LinearLayout) findViewById(R.id.linlaActionNotify);
        LinearLayout linlaProtect = (LinearLayout) findViewById(R.id.linlaProtect);

        if (requestCode == 2) {
            linlaLocation.setVisibility(View.GONE);
            linlaTime.setVisibility(View.GONE);
            linlaActionNotify.setVisibility(View.VISIBLE);

            Trigger.Event event = getIntent().getParcelableExtra("event");
            // Without an event the screen keeps the visibilities set above, and the protect row
            // stays as the layout defines it.
            if (event == null) {
                return;
            } else if (event instanceof Trigger.DeviceEvent) {
                Trigger.DeviceEvent deviceEvent = (Trigger.DeviceEvent) event;
                // Compared by ordinal. Only device types at ordinals 22, 29 and 39 with status 3
                // show the protect row; every other device event hides it.
                int deviceType = deviceEvent.deviceType.ordinal();
                if (deviceType == 22
                        || deviceType == 29
                        || deviceType == 39) {
                    if (deviceEvent.status == 3) {
                        linlaProtect.setVisibility(View.VISIBLE);
                    } else {
                        linlaProtect.setVisibility(View.GONE);
                    }
                } else {
                    linlaProtect.setVisibility(View.GONE);
                }
            } else if (event instanceof Trigger.LocalizationEvent) {
                // A localization event and any other event type both open the device picker at
                // once under request 2. Its OK result is forwarded back and this screen finishes.
                Intent intent = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
                intent.putExtra("requestCode", 2);
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
                intent.putExtra("requestCode", 2);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Only a passed DeviceEvent is forwarded for editing. The request code is 2 whenever an
     * "action" extra exists, whatever its value, and 1 otherwise.
     */
    public void eventDevice(View v) {
        Intent intent = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);

        if (getIntent().hasExtra("event")) {
            Trigger.Event event = getIntent().getParcelableExtra("event");
            if (event instanceof Trigger.DeviceEvent) {
                intent.putExtra("event", event);
            }
        }

        int requestCode = getIntent().hasExtra("action") ? 2 : 1;
        intent.putExtra("requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only a LocalizationEvent is forwarded. Request 3 falls to the default branch, which returns
     * the editor's result unchanged.
     */
    public void eventLocation(View v) {
        Intent intent = new Intent(getApplicationContext(), TriggerEventLocalizationActivity.class);
        intent.putExtra("requestCode", 1);
        intent.putExtra("event_type", 1);
        Trigger.Event event = getIntent().getParcelableExtra("event");
        if (event instanceof Trigger.LocalizationEvent) {
            intent.putExtra("event", event);
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Same pattern as the location screen, forwarding a TimeEvent to the schedule screen under
     * request 4.
     */
    public void eventDate(View v) {
        Intent intent = new Intent(getApplicationContext(), ZalnovelTriggerScheduleActivity.class);
        intent.putExtra("requestCode", 1);
        intent.putExtra("event_type", 2);
        Trigger.Event event = getIntent().getParcelableExtra("event");
        if (event instanceof Trigger.TimeEvent) {
            intent.putExtra("event", event);
        }
        startActivityForResult(intent, 4);
    }

    /**
     * With an "action" extra, this opens the options screen in protect mode under request 7.
     * Otherwise it returns a new DefaultEvent straight away, with no further screen.
     */
    public void eventProtect(View v) {
        if (getIntent().hasExtra("action")) {
            Intent intent = new Intent(this, ZalnovelTriggerOptionsActivity.class);
            intent.putExtra("protect", true);
            intent.putExtra("request_code", 5);
            startActivityForResult(intent, 7);
        } else {
            DefaultEvent event = new DefaultEvent();
            Intent intent = new Intent();
            intent.putExtra("event", event);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The result of request 6 is turned into a NOTIFY action in onActivityResult.
     */
    public void actionNotify(View view) {
        Intent intent = new Intent(this, UserSelectionActivity.class);
        intent.putExtra("extra_notify_action", true);
        startActivityForResult(intent, 6);
    }
}
