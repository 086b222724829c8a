/*
 * Volley success listener that refreshes a location after a server call, with kind choosing the
 * work. Kind 0 caches the location and passes it to the presenter's view. Any other kind first
 * deletes the location's cached logo file and clears the logo, then caches and passes on the
 * location and shows the bundled default logo as background. The response body is not read.
 */
package app.location;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Location;

import java.io.File;

import com.android.volley.Response;

public final class LocationCacheCallback2 implements Response.Listener<String> {
    public final int kind;
    public final LocationApi presenter;
    public final Location location;
    public final Context context;

    public LocationCacheCallback2(LocationApi presenter, Location location, Context context, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.location = location;
        this.context = context;
    }

    @Override
    public final void onResponse(String response) {
        switch (kind) {
            case 0 -> {
                presenter.getClass();
                location.cache(context);
                ((LocationUpdater) presenter.callback).updateLocation(location);
            }
            default -> {
                presenter.getClass();
                // The cached logo file is named after the last path segment of the logo URL
                int end = location.logo.lastIndexOf('?');
                String url = location.logo.substring(location.logo.lastIndexOf('/') + 1, end < 0 ? location.logo.length() : end);
                File file = new File(context.getCacheDir(), url);
                if (file.exists()) file.delete();
                location.logo = null;

                location.cache(context);
                LocationUpdater view = (LocationUpdater) presenter.callback;
                view.updateLocation(location);
                view.showBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon_sylemex_logo_h_white));
            }
        }
    }
}
