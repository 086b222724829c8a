package app.location;

import android.graphics.Bitmap;

import app.widgets.ListItem;

import com.sylemex.zalnovel.location.LocationMainPresenter;

/**
 * Photo list item of type 4 that always has a count of 1.
 */
public final class LocationPhotoItem extends ListItem {

    public LocationPhotoItem(LocationMainPresenter presenter, Bitmap bitmap) {
        this.type = 4;
        // Takes the settings from the presenter's state as they are now, so later changes to
        // state.settings do not reach this item.
        this.settings = presenter.state.settings;
        this.count = 1;
        this.thumbnail = bitmap;
    }
}
