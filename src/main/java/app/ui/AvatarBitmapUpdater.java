/*
 * A Runnable that puts a downloaded avatar bitmap into the configuration activity's ivAvatar view
 * and then hides the pbAvatar progress view. Because it changes views, it must run on the main
 * thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelWatchConfigurationActivity;

public final class AvatarBitmapUpdater implements Runnable {

    public final ZalnovelWatchConfigurationActivity activity;
    public final Bitmap avatar;

    public AvatarBitmapUpdater(ZalnovelWatchConfigurationActivity activity, Bitmap avatar) {
        this.activity = activity;
        this.avatar = avatar;
    }

    @Override
    public void run() {
        ZalnovelWatchConfigurationActivity activity = this.activity;

        ImageView ivAvatar = (ImageView) activity.findViewById(R.id.ivAvatar);
        ivAvatar.setImageBitmap(avatar);

        // The progress view is hidden only after the image is set, so the loading indicator stays
        // up until the avatar is shown.
        activity.findViewById(R.id.pbAvatar).setVisibility(View.GONE);
    }
}
