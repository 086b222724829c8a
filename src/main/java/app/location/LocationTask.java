/*
 * Runnable with four untyped slots whose type code picks one of three jobs: opening the invitation
 * group flow for a location, starting a parking barrier access check, or connecting a garage door
 * device. Case 0 calls the manager fetches synchronously and posts its error runnable to the main
 * looper. Case 1 changes view visibility directly, so it needs the main thread. The default case
 * connects on the calling thread and posts its UI update to the main looper.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupWizardActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;

import app.background.TaskRunnable;
import app.data.CardInfo;
import app.device.EasyParkingDevice;
import app.device.GarageDoorEfr32Device;
import app.device.ButtonVisibilityCallback;
import device.ui.DeviceCardViewHolder;

import java.util.ArrayList;

import org.json.JSONException;

public final class LocationTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public LocationTask(Object first, Object second, Object third, Object fourth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.type) {
            case 0: {
                LocationMainPresenter presenter = (LocationMainPresenter) first;
                LocationData location = (Location) second;
                Card card = (Card) third;
                CardInfo codeData = (CardInfo) fourth;
                LocationMainHost host = presenter.view;
                Context context = (Context) host;
                try {
                    // Fetches the location's invitation groups and then its info; both can throw
                    // the checked exceptions caught below, and the fetched info is not read here.
                    ArrayList groups = InvitationGroupManager.getInstance(context).fetchGroupList(location.uid);
                    LocationManager.getInstance(context).fetchLocationInfo(location.uid);
                    // With at least one group the wizard activity starts and the method returns;
                    // with none, control falls through to the creation activity below.
                    if (!groups.isEmpty()) {
                        Intent intent = new Intent(context, InvitationGroupWizardActivity.class);
                        intent.putExtra("location", location);
                        intent.putExtra("card", card);
                        // The code extra is added only when code data was passed, so a null
                        // codeData leaves the intent without it.
                        if (codeData != null) {
                            intent.putExtra("code", codeData);
                        }
                        context.startActivity(intent);
                        return;
                    }
                } catch (JSONException | InvitationGroupManager.UnknownErrorException | LocationManager.UserWithoutLocationsException |
                         LocationManager.LocationNotExistException | LocationManager.RecurrentUserWithoutAccessException | LocationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // After an error, the task posts LocationActionRunnable with code 7 to the
                    // main thread and then still goes on to start the creation activity.
                    new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(host, 7));
                }
                // Reached when the group list is empty or a fetch threw.
                Intent intent = new Intent(context, InvitationGroupCreationActivity.class);
                intent.putExtra("location", location);
                intent.putExtra("card", card);
                if (codeData != null) {
                    intent.putExtra("code", codeData);
                }
                context.startActivity(intent);
                break;
            }
            case 1: {
                EasyParkingBarriersDevice device = (EasyParkingBarriersDevice) first;
                View progress = (View) second;
                DeviceCardViewHolder holder = (DeviceCardViewHolder) third;
                Context ctx = (Context) fourth;
                // The progress view is shown and the card's action view hidden before the access
                // check starts; the ButtonVisibilityCallback with code 1 receives the holder.
                progress.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                device.verifyBarrierAccess(ctx, new ButtonVisibilityCallback(holder, 1));
                return;
            }
            default: {
                GarageDoorEfr32Device device = (GarageDoorEfr32Device) first;
                Context ctx = (Context) second;
                View progress = (View) third;
                DeviceCardViewHolder holder = (DeviceCardViewHolder) fourth;
                try {
                    // A failed connect is only logged; the TaskRunnable with code 19 is posted
                    // either way with the progress view and holder.
                    device.connectDevice(ctx);
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(19, progress, holder));
                break;
            }
        }
    }
}
