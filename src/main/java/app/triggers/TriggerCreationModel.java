/*
 * Holds the trigger being created or edited, its location and the user's permissions there, and
 * saves the trigger through a TriggerService. The constructor reads the hosting activity's intent:
 * a "trigger" extra means an existing trigger is being edited, otherwise a blank one is built.
 * saveTrigger turns each known save failure into an error task posted to the main looper and
 * returns null. Those tasks read this model's activity and context to show their message.
 */
package app.triggers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Trigger;

import app.requests.TriggerFromJson;

public final class TriggerCreationModel {
    public final ContextHost activity;
    public final Trigger trigger;
    public final Location location;
    public final LocationPermissions userSettings;
    public final TriggerService triggerManagerHelper;

    public TriggerCreationModel(ContextHost activity) {
        this.activity = activity;
        this.triggerManagerHelper = new TriggerService();
        // The host is cast to ZalnovelActivity here and in getAppContext, so any other ContextHost
        // would fail the cast.
        if (((ZalnovelActivity) activity).getIntent().hasExtra("trigger")) {
            this.trigger = ((ZalnovelActivity) activity).getIntent().getParcelableExtra("trigger");
            // An edited trigger's location is looked up by its locUid; a new trigger uses the
            // location returned by the context-only overload.
            this.location = Location.getLocation(((ZalnovelActivity) activity).getApplicationContext(), this.trigger.locUid);
        } else {
            this.trigger = new Trigger();
            // A new trigger starts with every event and the action set to null.
            this.trigger.localizationEvent = null;
            this.trigger.deviceEvent = null;
            this.trigger.timeEvent = null;
            this.trigger.protectEvent = null;
            this.trigger.action = null;
            this.location = Location.getLocation(this.getAppContext());
        }
        // Permissions are parsed from the permission type reported by the location's user
        // settings, so the location must already be resolved above.
        this.userSettings = LocationPermissions.parse(this.location.userSettings.getPermissionTypeOrGuest());
    }

    public final Context getAppContext() {
        return ((ZalnovelActivity) activity).getApplicationContext();
    }

    public final TriggerFromJson saveTrigger(Trigger trigger) {
        try {
            return this.triggerManagerHelper.updateTrigger(this.getAppContext(), trigger);
        } catch (TriggerManager.TriggerWithEditPreventionSetException e) {
            e.printStackTrace();
            // Each failure is printed and then reported through a Handler on the main looper, so
            // the error reaches the activity's UI thread even when this runs on another thread.
            new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(this, 0));
        } catch (UserManager.UserNotExistsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(this, 1));
        } catch (DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TriggerErrorTask(this, 2));
        } catch (TriggerManager.UnknownErrorException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TriggerActionRunnable(this, 2));
        } catch (TriggerManager.TriggerNotExistsException e) {
            e.printStackTrace();
            // Missing trigger and missing location go to ShowErrorTask with indexes 0 and 1; the
            // other failures use other task classes.
            new Handler(Looper.getMainLooper()).post(new ShowErrorTask(this, 0));
        } catch (LocationManager.LocationNotExistException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new ShowErrorTask(this, 1));
        } catch (LocationManager.RoomNotExistsException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TriggerActionRunnable(this, 1));
        }
        // Reached only after one of the caught failures, so callers get null instead of a parsed
        // result.
        return null;
    }
}
