/*
 * Caches the views of one device list row, so binding code can reach them without repeated
 * lookups. The constructor looks up each id in the row view. Different row layouts use this
 * holder, and any id absent from the inflated layout leaves its field null, so binders must check
 * before use. The second group of fields are extra names, most of them for the same objects as the
 * first group. The timer fields carry countdown state that stays with the holder object.
 */
package device.ui;

import android.os.CountDownTimer;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.RoundedImageView;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

public final class DeviceViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Frame around the device state icon; the same object is also exposed as iconLayout.
     */
    public final FrameLayout deviceStateFrame;
    public final ImageView iconBackground;
    public final ImageView deviceIcon;
    public final FrameLayout avatarLayout;
    public final TextView userInitials;
    /**
     * Rounded avatar image from the shared UI library; also exposed as avatarImage, with
     * userInitials exposed as avatarInitial.
     */
    public final RoundedImageView avatar;
    public final ImageButton shareButton;
    public final ImageButton deleteButton;
    public final ImageView backgroundIcon;
    public final RelativeLayout micLayout;
    public final RelativeLayout pauseLayout;
    public final ImageView noConnectionIcon;
    public final RelativeLayout liveLayout;
    public final TextView recText;
    public final RelativeLayout fullScreenLayout;
    public final RelativeLayout recLayout;
    public final RelativeLayout extendLayout;
    public final RelativeLayout switcherLayout;
    public final ProgressBar switcherProgress;
    public final ImageView switcherIcon;
    public final RelativeLayout lockLayout;
    public final ProgressBar lockProgress;
    public final ImageView lockIcon;
    public final RelativeLayout accessDoorLayout;
    public final ProgressBar accessDoorProgress;
    public final ImageView accessDoorIcon;
    public final ImageButton playButton;
    public TextView deviceLog;
    /**
     * Holds the video area; contentView refers to the same layout.
     */
    public final RelativeLayout videoLayout;

    // Names the log, video and device rows bind; a name for a view above shares its lookup.
    public final ImageView iconImage;
    /**
     * icon and iconImage both point at deviceIcon, so setting an image through either one changes
     * the same view.
     */
    public final ImageView icon;
    public final View iconLayout;
    /**
     * playButton typed as a plain View; its visibility changes are the same button's.
     */
    public final View playIcon;
    /**
     * Looked up only here, from ivVideoBackground; null when the inflated layout has no such id.
     */
    public final ImageView thumbnailImage;
    public final RoundedImageView avatarImage;
    public final TextView avatarInitial;
    public final View photoView;
    /**
     * photoView and placeholderView both refer to backgroundIcon, so showing one shows the other.
     */
    public final View placeholderView;
    /**
     * The TextureView from tvVideo, kept as a plain View; null in layouts without it.
     */
    public final View playerView;
    public final View contentView;
    /**
     * The first progress bar found of pbVideo and pbProgress; see the constructor for the
     * fallback.
     */
    public final View progressView;
    public final TextView descriptionText;
    /**
     * description and descView are descriptionText under other names.
     */
    public final TextView description;
    public final TextView descView;
    public final TextView statusView;
    public final TextView lastChangeView;
    /**
     * The SettingsToggle control type that the Settings runnables in this package act on.
     */
    public final SettingsToggle toggle;
    public final View controlsView;
    public final View infoView;
    public final View detailsView;
    public final View footerView;
    public final View actionView;

    // Running countdowns of lock and roller rows and the millis they last showed
    public CountDownTimer timer;
    public CountDownTimer countdown;
    /**
     * None of the timer fields is cleared here, so a holder reused for another row keeps the
     * earlier values until binding code resets them.
     */
    public long timerRemaining;
    public long timeLeft;

    /**
     * The aliases at the end copy fields set earlier, so they must stay after those lookups.
     */
    public DeviceViewHolder(View view)
    {
        super(view);

        // findViewById returns null for an id absent from this layout, and only micLayout is
        // checked before use.
        this.deviceStateFrame = view.findViewById(R.id.flDeviceState);
        this.iconBackground = view.findViewById(R.id.ivIconBackground);
        this.deviceIcon = view.findViewById(R.id.ivIconDevice);
        ImageView statusIndicator = view.findViewById(R.id.ivStatusIndicator);
        LinearLayout switchLayout = view.findViewById(R.id.flSwitch);
        this.deviceLog = this.itemView.findViewById(R.id.tvDeviceLog);

        this.avatarLayout = view.findViewById(R.id.layoutAvatar);
        ImageView backgroundAvatar = view.findViewById(R.id.ivBackgroundAvatar);
        this.userInitials = view.findViewById(R.id.tvUserInitials);
        this.avatar = view.findViewById(R.id.ivAvatar);
        this.deviceLog = view.findViewById(R.id.tvDeviceLog);
        this.shareButton = view.findViewById(R.id.ibShare);
        this.deleteButton = view.findViewById(R.id.ibDelete);
        this.videoLayout = view.findViewById(R.id.layoutVideo);
        TextureView videoView = view.findViewById(R.id.tvVideo);
        ImageView backgroundBlack = view.findViewById(R.id.ivBackgroundBlack);
        this.backgroundIcon = view.findViewById(R.id.ivBackground);
        this.playButton = view.findViewById(R.id.ibPlay);
        this.micLayout = view.findViewById(R.id.rlMic);
        // rlMic can be absent, so the nested lookup inside it runs only when that layout was
        // found.
        if (this.micLayout != null)
            micLayout.findViewById(R.id.vMicIcon);

        this.pauseLayout = view.findViewById(R.id.rlPause);
        ProgressBar videoProgress = view.findViewById(R.id.pbVideo);
        this.noConnectionIcon = view.findViewById(R.id.ivIconNoConnection);
        this.liveLayout = view.findViewById(R.id.rlLive);
        this.recText = view.findViewById(R.id.tvRec);
        this.fullScreenLayout = view.findViewById(R.id.rlFullScreen);
        this.recLayout = view.findViewById(R.id.rlRec);
        RelativeLayout timerLayout = view.findViewById(R.id.rlTimer);
        this.extendLayout = view.findViewById(R.id.rlExtend);

        // The switcher, lock and access-door controls each come as a layout, a progress bar and an
        // icon.
        this.switcherLayout = view.findViewById(R.id.rlSwitcher);
        this.switcherProgress = view.findViewById(R.id.pbSwitcher);
        this.switcherIcon = view.findViewById(R.id.ivSwitcher);

        this.lockLayout = view.findViewById(R.id.rlLock);
        this.lockProgress = view.findViewById(R.id.pbLock);
        this.lockIcon = view.findViewById(R.id.ivLock);

        this.accessDoorLayout = view.findViewById(R.id.rlAccessDoor);
        this.accessDoorProgress = view.findViewById(R.id.pbAccessDoor);
        this.accessDoorIcon = view.findViewById(R.id.ivAccessDoor);

        RelativeLayout topMenu = view.findViewById(R.id.rlTopMenu);
        RelativeLayout bottomMenu = view.findViewById(R.id.rlBottomMenu);

        // From here on, fields already found are copied rather than searched again, so both names
        // share one object.
        this.iconImage = this.deviceIcon;
        this.icon = this.deviceIcon;
        this.iconLayout = this.deviceStateFrame;
        this.playIcon = this.playButton;
        this.thumbnailImage = view.findViewById(R.id.ivVideoBackground);
        this.avatarImage = this.avatar;
        this.avatarInitial = this.userInitials;
        this.photoView = this.backgroundIcon;
        this.placeholderView = this.backgroundIcon;
        this.playerView = videoView;
        this.contentView = this.videoLayout;
        // For example, a layout with pbVideo uses it; without pbVideo, pbProgress is tried, and
        // with neither the field is null.
        this.progressView = videoProgress != null ? videoProgress : view.findViewById(R.id.pbProgress);
        this.descriptionText = view.findViewById(R.id.tvDescription);
        this.description = this.descriptionText;
        this.descView = this.descriptionText;
        this.statusView = view.findViewById(R.id.tvStatus);
        this.lastChangeView = view.findViewById(R.id.tvTime);
        this.toggle = view.findViewById(R.id.settingsToggle);
        // Same id as the switchLayout local above, so this is that LinearLayout seen as a View.
        this.controlsView = view.findViewById(R.id.flSwitch);
        this.infoView = view.findViewById(R.id.layoutStatus);
        this.detailsView = view.findViewById(R.id.layoutDetail);
        this.footerView = view.findViewById(R.id.tvFooterBarriers);
        this.actionView = view.findViewById(R.id.linlaDeviceAction);
    }
}
