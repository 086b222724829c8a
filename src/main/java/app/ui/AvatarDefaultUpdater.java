/*
 * A Runnable that falls back to the app's user drawable in ivAvatar when no avatar bitmap is
 * shown, and then hides the pbAvatar progress view. Like any view update, it must run on the main
 * thread.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelWatchConfigurationActivity;

public final class AvatarDefaultUpdater implements Runnable {

    public final ZalnovelWatchConfigurationActivity activity;

    public AvatarDefaultUpdater(ZalnovelWatchConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZalnovelWatchConfigurationActivity activity = this.activity;

        ImageView ivAvatar = (ImageView) activity.findViewById(R.id.ivAvatar);
        ivAvatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.user));

        activity.findViewById(R.id.pbAvatar).setVisibility(View.GONE);
    }
}
