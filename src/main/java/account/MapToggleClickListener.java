/*
 * Toggles a log row's map panel. A visible panel shrinks vertically toward its top over 150 ms and
 * becomes GONE when the shrink ends. A hidden panel is made visible, grows back over 150 ms and
 * gets a static map image. That image is looked up by URL in the adapter's imageCache first; on a
 * miss, an ImageLoadTask loads it into the row's logoView.
 */
package account;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.sylemex.sentiolibrary.models.LogEntry;

public final class MapToggleClickListener implements View.OnClickListener {

    public final LogEntry location;
    public final UserLogAdapter.LogViewHolder holder;
    public final UserLogAdapter owner;

    public MapToggleClickListener(UserLogAdapter.LogViewHolder holder, UserLogAdapter userLogAdapter, LogEntry logEntry) {
        owner = userLogAdapter;
        this.holder = holder;
        location = logEntry;
    }

    @Override
    public void onClick(View v) {

        String mapImageUrl;
        UserLogAdapter.LogViewHolder holder = this.holder;
        int visibility = holder.mapContainer.getVisibility();
        // Visibility 0 is View.VISIBLE; INVISIBLE and GONE both take the expand branch.
        if (visibility == 0) {
            // Scales height from 1 to 0 with the pivot at the view's top edge, so the panel folds
            // upward.
            Animation collapse = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            collapse.setFillAfter(true);
            collapse.setDuration(150L);
            collapse.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // GONE is set only after the shrink so it stays visible; fill-after alone
                    // would keep the panel's layout space.
                    holder.mapContainer.setVisibility(View.GONE);
                }

            });
            holder.mapContainer.startAnimation(collapse);
        } else {
            holder.mapContainer.setVisibility(View.VISIBLE);

            Animation exapnand = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            exapnand.setFillAfter(true);
            exapnand.setDuration(150L);
            holder.mapContainer.startAnimation(exapnand);

            String key = "YOUR_GOOGLE_MAPS_API_KEY";
            LogEntry loc = location;
            // A latitude above -180 centres the map on the entry at zoom 18 with a red marker,
            // e.g. 40.4,-3.7 appears in both center and markers. Otherwise a whole-world view at
            // zoom 2 is requested.
            if (loc.latitude > -180) {
                mapImageUrl = "http://maps.google.com/maps/api/staticmap?center=" + loc.latitude + "," + loc.longitude + "&key=" + key + "&zoom=18&size=640x360&markers=color:red%7C" + loc.latitude + "," + loc.longitude;
            } else {
                mapImageUrl = "http://maps.google.com/maps/api/staticmap?size=640x360&zoom=2&key=" + key;
            }
            if (mapImageUrl != null) {

                UserLogAdapter adapter = owner;
                // The cache is keyed by the full URL, so rows with the same coordinates look up
                // the same bitmap.
                Bitmap imgBitmap = (Bitmap) adapter.imageCache.get(mapImageUrl);
                ImageView img = holder.logoView;
                if (imgBitmap != null) {
                    Resources res = adapter.context.getResources();

                    img.setImageDrawable(new BitmapDrawable(res, imgBitmap));
                } else {

                    UserLogAdapter userLogAdapter = adapter;
                    UserLogAdapter.ImageLoadTask task = userLogAdapter.new ImageLoadTask(img);
                    String p = mapImageUrl;
                    task.execute(new String[]{p});
                }
            }
        }
    }

}
