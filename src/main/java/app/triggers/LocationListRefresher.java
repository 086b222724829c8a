/*
 * Shows a loaded trigger list in LocationTriggerListActivity, reached through the owning loader.
 * It stops the refresh indicator, then either creates the list adapter on the first load or
 * refills the existing one.
 */
package app.triggers;

import com.sylemex.zalnovel.triggers.LocationTriggerListActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import java.util.ArrayList;
import java.util.List;

public final class LocationListRefresher implements Runnable {
    public final TriggerListLoader owner;
    public final List triggers;

    public LocationListRefresher(TriggerListLoader owner, ArrayList triggers) {
        this.owner = owner;
        this.triggers = triggers;
    }

    @Override
    public final void run() {
        LocationTriggerListActivity activity = this.owner.activity;
        (activity.refreshLayout).setRefreshing(false);
        // On the first run the adapter is built, and the location's permission type decides
        // whether triggers can be managed; later runs reuse that adapter and keep its flag.
        if(activity.recyclerView.getAdapter() == null) {
            LocationPermissions locPermissions = LocationPermissions.fromValue(
                    Location.getPermissionTypeLocation(activity));
            activity.recyclerView.setAdapter(new TriggerListAdapter(activity,
                    this.triggers, locPermissions.canManageTriggers));
        }
        else {
            TriggerListAdapter triggerAdapter = (TriggerListAdapter)
                    activity.recyclerView.getAdapter();
            // All five category lists are cleared before loadTriggers, so items from the previous
            // load do not stay beside the new ones; notifyDataSetChanged then redraws the whole
            // list.
            triggerAdapter.disabledTriggers.clear();
            triggerAdapter.deviceTriggers.clear();
            triggerAdapter.locationTriggers.clear();
            triggerAdapter.protectModeTriggers.clear();
            triggerAdapter.timeTriggers.clear();

            triggerAdapter.loadTriggers(this.triggers);
            triggerAdapter.notifyDataSetChanged();
        }
    }
}
