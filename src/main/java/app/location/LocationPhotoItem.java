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
        // Takes the banner from the presenter's state as it is now, so a later banner change
        // does not reach this item.
        this.data = presenter.state.user;
        this.count = 1;
        this.thumbnail = bitmap;
    }
}
