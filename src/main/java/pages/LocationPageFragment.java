package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.location.LocationData;
import app.location.RoomButtonAdapter;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;

import java.util.ArrayList;

/**
 * The home screen's page: a grid of room, category and device buttons (RoomButtonAdapter) with an
 * empty-list view shown when the location has nothing to list.
 */
public final class LocationPageFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_location_page, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.recyclerView);
        // Two buttons per row.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // No items are passed here; update fills the adapter later.
        this.recyclerView.setAdapter(new RoomButtonAdapter(getContext()));
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager creates this page after the first renderState, so the state already loaded
        // by the presenter is shown here.
        if (getActivity() instanceof LocationMainActivity) {
            LocationMainActivity activity = (LocationMainActivity) getActivity();
            // With no presenter yet, nothing is shown until update is called.
            if (activity.presenter != null) {
                LocationData state = activity.presenter.state;
                // No location, no user settings or NO_ACCESS leaves the page without a list.
                if (state.location != null && state.location.userSettings != null
                        && state.location.userSettings.getPermissionTypeOrGuest() != Location.UserSettings.PermissionType.NO_ACCESS) {
                    // The presenter's logEntries serve as the item list.
                    update(state.logEntries, state.location.userSettings.getPermissionTypeOrGuest());
                }
            }
        }
    }

    /**
     * Shows items (ListItem rows built by the presenter) with the rules of permissionType; an
     * empty list shows the empty-list view instead.
     */
    public final void update(ArrayList items, Location.UserSettings.PermissionType permissionType) {
        // Calls before onCreateView are ignored; onViewCreated then picks up the loaded state.
        if (this.recyclerView == null) {
            return;
        }
        // The cast holds because onCreateView always installs a RoomButtonAdapter.
        RoomButtonAdapter adapter = (RoomButtonAdapter) this.recyclerView.getAdapter();
        adapter.settings = LocationPermissions.from(permissionType);
        // The role goes on to the device lists the buttons open ("permission_type" extra).
        adapter.locationFilter = permissionType;
        adapter.items = items;
        // Full refresh, since the whole list is replaced.
        adapter.notifyDataSetChanged();

        View emptyLayout = this.rootView.findViewById(R.id.layoutDevicesEmptyList);
        // Null counts as empty.
        boolean empty = items == null || items.isEmpty();
        // Exactly one of the empty view and the grid is visible.
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        this.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
