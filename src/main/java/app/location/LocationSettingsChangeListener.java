/*
 * Reacts to a change of the interface-type radio group. It maps the checked button to an interface
 * type and writes it into the presenter's location. It then queues an update request to the
 * location user update endpoint and sets activity result 91, with the "interface_type" extra taken
 * from the location given at construction.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Location;

import util.ResponseParser;

public final class LocationSettingsChangeListener implements RadioGroup.OnCheckedChangeListener {
   public final LocationSettingsActivity activity;
   public final Location location;

   public LocationSettingsChangeListener(LocationSettingsActivity activity, Location location) {
      this.activity = activity;
      this.location = location;
   }

   @Override
   public final void onCheckedChanged(RadioGroup group, int checkedId) {
      LocationSettingsActivity settingsActivity = this.activity;
      Location.UserSettings.InterfaceType interfaceType = Location.UserSettings.InterfaceType.CATEGORIES;

      // Any id other than the rooms or devices button, the categories button included, leaves
      // CATEGORIES.
      if (checkedId != R.id.btnCategories) {
         if (checkedId == R.id.btnRooms) {
            interfaceType = Location.UserSettings.InterfaceType.ROOMS;
         } else if (checkedId == R.id.btnDevices) {
            interfaceType = Location.UserSettings.InterfaceType.DEVICES;
         }
      }

      Location selected = settingsActivity.presenter.location;
      selected.userSettings.interfaceType = interfaceType;
      Context context = (Context)settingsActivity.presenter.callback;
      LocationApi api = settingsActivity.presenter.helper;
      // The request carries the updated location. Its response goes to LocationCacheCallback2 with
      // the presenter's LocationApi and mode 0, parsed by ResponseParser.
      LocationInterfaceRequest request = new LocationInterfaceRequest(context.getString(R.string.api_url) + "/api/1.0/location/user/update", new LocationCacheCallback2(api, selected, context, 0), new ResponseParser(), context, selected);
      // Enqueueing is asynchronous, so the result below is set before the server has answered.
      ZalnovelAPP.instance.enqueue(request);
      Intent intent = new Intent();
      intent.putExtra("interface_type", this.location.getMainWindowType());
      // setResult only records code 91 and the intent; the caller receives them when the activity
      // finishes.
      settingsActivity.setResult(91, intent);
   }
}
