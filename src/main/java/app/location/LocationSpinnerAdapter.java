/*
 * Feeds a spinner of locations for the main location screen. The closed view shows only the
 * location name. Each drop-down row shows the name, a role label from the user's permission type,
 * and a click listener bound to that location. getPosition matches locations by uid, so a
 * separately loaded copy of a location still finds its row.
 */
package app.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.callbacks.ActionClickListener4;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSpinnerAdapter extends ArrayAdapter<Location> {

    public static final int DEFAULT_TYPE = 0;
    public final LocationMainHost activity;
    public final Context context;
    public final List<Location> locations;

    public LocationSpinnerAdapter(LocationMainActivity locationMainActivity, ArrayList<Location> locations) {
        super(locationMainActivity, R.layout.spinner_location_item_selected, R.id.tvLocationName, locations);
        this.activity = (LocationMainHost) locationMainActivity;
        this.context = locationMainActivity;
        this.locations = locations;
    }

    @Override
    public final int getPosition(Location location) {
        // Matching uses uid equality rather than object identity, and null list entries are
        // skipped. A null argument or a uid with no match gives -1.
        if (location != null) {
            for (int i = 0; i < this.locations.size(); i++) {
                Location locationData = this.locations.get(i);
                if (locationData != null && locationData.uid.equals(location.uid)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // The parent inflates or reuses the row, and only the two text fields are overwritten on
        // it.
        View dropDownView = super.getDropDownView(i, view, viewGroup);
        Location location = this.locations.get(i);

        TextView tvLocationName = (TextView) dropDownView.findViewById(R.id.tvLocationName);
        tvLocationName.setText(location.name);

        ((TextView) dropDownView.findViewById(R.id.tvLocationType)).setText(getUserRole(location));

        // A new listener is attached on each bind, so a reused row never keeps the previous
        // location.
        dropDownView.setOnClickListener(new ActionClickListener4(3, this, location));
        return dropDownView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        ((TextView) view2.findViewById(R.id.tvLocationName)).setText(this.locations.get(i).name);
        return view2;
    }

    private CharSequence getUserRole(Location location) {
        int i;
        CharSequence s;
        // Ordinal mapping: 1 owner, 2 admin, 3 guest, 4 installer. Ordinal 6 shows the owner
        // transfer text, and 5, 0 and any other value show the no-access text.
        switch (location.userSettings.getPermissionTypeOrGuest().ordinal()) {
            case 1:
                i = R.string.global_role_owner;
                break;
            case 2:
                i = R.string.global_role_admin;
                break;
            case 3:
                i = R.string.global_role_guest;
                break;
            case 4:
                i = R.string.global_role_installer;

                // Only the installer label is upper-cased, so ordinal 4 gives the installer text
                // in capitals while owner, admin and guest keep their case.
                s = context.getString(i).toUpperCase();
                return s;
            case 5:
            default:
                s = context.getText(R.string.no_access);
                return s;
            case 6:
                s = context.getText(R.string.owner_transfer);
                return s;
        }
        // Reached only by the owner, admin and guest cases, which break out of the switch with i
        // set.
        s = context.getString(i);
        return s;
    }
}
