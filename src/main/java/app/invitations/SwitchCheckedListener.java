/*
 * Switch callback for two screens, chosen by kind: kind 0 serves the schedule adapter's all-day
 * switch, and any other kind the location settings switch that sets firmwareUpdatesEnv. Both
 * branches act only when the button is pressed, so state changes made by code while binding are
 * ignored. The owner is held as Object and cast per kind. It must be a ScheduleAdapter whose
 * activity is an InvitationScheduleActivity for kind 0, and a LocationSettingsActivity otherwise.
 */
package app.invitations;

import android.content.Context;
import android.widget.CompoundButton;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import app.location.LocationApi;
import app.location.LocationFirmwareEnvRequest;
import app.location.LocationSaveListener;
import app.location.LocationUpdater;
import app.location.VolleyCallback;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public SwitchCheckedListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Object obj = this.owner;
        switch (this.kind) {
            case 0: {
                ScheduleAdapter scheduleAdapter = (ScheduleAdapter) obj;
                scheduleAdapter.getClass();
                if (compoundButton.isPressed()) {
                    SchedulePresenter schedulePresenter = ((InvitationScheduleActivity) scheduleAdapter.activity).presenter;
                    schedulePresenter.getClass();
                    ArrayList<Invitation.TimeSlot> remaining = new ArrayList<>();
                    Invitation schedule = schedulePresenter.schedule;
                    // Drop the slots of the current day before they are rebuilt
                    for (Invitation.TimeSlot timeSlot : schedule.timeSlots) {
                        if (!timeSlot.weekday.equals(schedulePresenter.day)) {
                            remaining.add(timeSlot);
                        }
                    }
                    // Example: with two Monday slots, one Tuesday slot and Monday current, only
                    // the Tuesday slot survives. Switching on then adds 00:00 to 23:59, which
                    // getItemCount treats as an all-day day, while switching off leaves Monday
                    // empty.
                    schedule.timeSlots = remaining.toArray(new Invitation.TimeSlot[0]);
                    if (isChecked) {
                        schedulePresenter.addTimeRange("00:00", "23:59");
                    } else {
                        schedulePresenter.refreshView();
                    }
                }
                return;
            }
            default: {
                LocationSettingsActivity locationSettingsActivity = (LocationSettingsActivity) obj;
                locationSettingsActivity.getClass();
                if (compoundButton.isPressed()) {
                    LocationUpdater locationUpdater = locationSettingsActivity.presenter;
                    // The model is changed before the request is sent, so it holds the new value
                    // whatever the server answers. The request carries the location to the update
                    // path under the api_url resource and is queued on the app-wide queue.
                    locationUpdater.location.firmwareUpdatesEnv = isChecked ? 1 : 0;
                    Context context = (Context) locationUpdater.callback;
                    Location location = locationUpdater.location;
                    LocationApi locationApi = locationUpdater.helper;
                    locationApi.getClass();
                    LocationFirmwareEnvRequest request = new LocationFirmwareEnvRequest(context.getString(R.string.api_url) + "/api/1.0/location/update", new LocationSaveListener(locationApi, location, context, 1), new VolleyCallback(0),
                            context, location);
                    ZalnovelAPP.instance.enqueue(request);
                }
                return;
            }
        }
    }
}
