/*
 * Builds a list item of type 4 with count 1 that carries the given thumbnail and the object held
 * in the presenter's state user field at construction time.
 */
package app.location;

import android.graphics.Bitmap;

import app.widgets.ListItem;

import com.sylemex.zalnovel.location.LocationMainPresenter;

public final class LocationPhotoItemB extends ListItem {

    public LocationPhotoItemB(LocationMainPresenter presenter, Bitmap bitmap) {
        this.type = 4;
        this.data = presenter.state.user;
        this.count = 1;
        this.thumbnail = bitmap;
    }
}
