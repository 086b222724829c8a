package device.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.zalnovel.R;

/**
 * Holds the views of one device card row (deviceinfo_generic_row and the device list rows). Each
 * device type binds the row under its own names; names for the same view are looked up from the
 * same id, so a row needs each view once. Lookups give null for ids a row layout lacks.
 */
public final class DeviceCardViewHolder extends RecyclerView.ViewHolder
{
    // The row itself
    public final View root;
    public final View rootView;
    public final View card;
    public final View container;

    // Device icon
    public final ImageView icon;
    public final ImageView iconView;
    public final ImageView iconImage;
    public final ImageView deviceIcon;

    // Device name / description line
    public final TextView description;
    public final TextView descriptionText;
    public final TextView descriptionView;
    public final TextView nameText;

    // Status line
    public final TextView statusText;
    public final TextView statusView;

    // Time of the last change
    public final TextView lastChangeText;
    public final TextView lastChangeView;
    public final TextView timeView;

    // Extra text line
    public final TextView infoText;

    // Notification / status indicator icons
    public final ImageView statusCircle;
    public final ImageView notificationIcon;
    public final ImageView statusIcon;
    public final ImageView humidityIcon;
    public final View statusIndicatorView;

    // On/off toggle and the layout holding it
    public final SettingsToggle toggle;
    public final SettingsToggle settingsToggle;
    public final SettingsToggle deviceControl;
    public final View toggleLayout;
    public final View toggleContainer;
    public final View lockOpenClose;
    public final View controlsLayout;
    public final View switchView;

    // Main action button and its layout
    public final ImageButton actionButton;
    public final View actionLayout;
    public final View actionView;
    public final View actionsView;
    public final View button;
    public final View buttonView;
    public final View buttonsView;
    public final View controlView;
    public final View primaryControls;
    public final View primaryActionView;
    public final View firstActionView;
    public final View firstActionButton;

    // Second action (access, second channel)
    public final View secondaryActionView;
    public final View secondActionView;
    public final View secondActionButton;
    public final View secondaryButton;
    public final View secondaryControls;
    public final View secondaryLayout;
    public final View accessView;
    public final View auxiliaryView;

    // Progress shown while an action runs
    public final View progress;
    public final View progressView;
    public final View loadingView;
    public final View loadingLayout;
    public final View verifyView;
    public final View emptyView;

    // Info, details, extras and footer areas
    public final View infoView;
    public final View secondaryInfoView;
    public final View detailView;
    public final View detailsView;
    public final View detailLayout;
    public final View extraView;
    public final View extrasView;
    public final View extraLayout;
    public final View extraInfoView;
    public final View fieldsView;
    public final View optionView;
    public final View badgeView;
    public final View footer;
    public final View footerView;
    public final View separator;
    public final View securityControls;

    // Beacon rows
    public final View signalView;
    public final View batteryView;
    public final View extenderView;
    public final View beaconView;

    // Generic label / value rows of the device info list
    public final View labelView;
    public final View valueLayout;

    // Running turn-off countdowns and the millis they last showed
    public CountDownTimer countDownTimer;
    public CountDownTimer countdown;
    public CountDownTimer timerCountDown;
    public long remainingMillis;

    public DeviceCardViewHolder(View view)
    {
        super(view);

        this.root = view;
        this.rootView = view;
        this.card = view;
        this.container = view;

        this.icon = view.findViewById(R.id.ivIcon);
        this.iconView = this.icon;
        this.iconImage = this.icon;
        this.deviceIcon = this.icon;

        this.description = view.findViewById(R.id.tvDescription);
        this.descriptionText = this.description;
        this.descriptionView = this.description;
        this.nameText = this.description;

        this.statusText = view.findViewById(R.id.tvStatus);
        this.statusView = this.statusText;

        this.lastChangeText = view.findViewById(R.id.tvTime);
        this.lastChangeView = this.lastChangeText;
        this.timeView = this.lastChangeText;

        this.infoText = view.findViewById(R.id.tvSubdescription);

        this.statusCircle = view.findViewById(R.id.ivNotificationRight);
        this.notificationIcon = this.statusCircle;
        this.statusIcon = this.statusCircle;
        this.humidityIcon = view.findViewById(R.id.ivIconHumidity);
        this.statusIndicatorView = view.findViewById(R.id.ivStatusIndicator);

        this.toggle = view.findViewById(R.id.settingsToggle);
        this.settingsToggle = this.toggle;
        this.deviceControl = this.toggle;
        this.toggleLayout = view.findViewById(R.id.flSwitch);
        this.toggleContainer = this.toggleLayout;
        this.lockOpenClose = this.toggleLayout;
        this.controlsLayout = this.toggleLayout;
        this.switchView = this.toggleLayout;

        this.actionButton = view.findViewById(R.id.ibAction);
        this.actionLayout = view.findViewById(R.id.linlaDeviceAction);
        this.actionView = this.actionLayout;
        this.actionsView = this.actionLayout;
        this.button = this.actionLayout;
        this.buttonView = this.actionLayout;
        this.buttonsView = this.actionLayout;
        this.controlView = this.actionLayout;
        this.primaryControls = this.actionLayout;
        this.primaryActionView = this.actionLayout;
        this.firstActionView = this.actionLayout;
        this.firstActionButton = this.actionLayout;

        this.secondaryActionView = view.findViewById(R.id.layoutSecondaryAction);
        this.secondActionView = this.secondaryActionView;
        this.secondActionButton = this.secondaryActionView;
        this.secondaryButton = this.secondaryActionView;
        this.secondaryControls = this.secondaryActionView;
        this.secondaryLayout = this.secondaryActionView;
        this.accessView = this.secondaryActionView;
        this.auxiliaryView = this.secondaryActionView;

        this.progress = view.findViewById(R.id.pbProgress);
        this.progressView = this.progress;
        this.loadingView = this.progress;
        this.loadingLayout = this.progress;
        this.verifyView = this.progress;
        this.emptyView = this.progress;

        this.infoView = view.findViewById(R.id.layoutStatus);
        this.secondaryInfoView = view.findViewById(R.id.tvDetails);
        this.detailView = view.findViewById(R.id.layoutDetail);
        this.detailsView = this.detailView;
        this.detailLayout = this.detailView;
        this.extraView = view.findViewById(R.id.layoutExtra);
        this.extrasView = this.extraView;
        this.extraLayout = this.extraView;
        this.extraInfoView = this.extraView;
        this.fieldsView = this.extraView;
        this.optionView = this.extraView;
        this.badgeView = view.findViewById(R.id.ivBadge);
        this.footer = view.findViewById(R.id.tvFooterBarriers);
        this.footerView = this.footer;
        this.separator = view.findViewById(R.id.divider);
        this.securityControls = view.findViewById(R.id.layoutSecurityControls);

        this.signalView = view.findViewById(R.id.layoutSignal);
        this.batteryView = view.findViewById(R.id.layoutBattery);
        this.extenderView = view.findViewById(R.id.tvExtenderValue);
        this.beaconView = view.findViewById(R.id.layoutBeacon);

        this.labelView = view.findViewById(R.id.tvTitle);
        this.valueLayout = view.findViewById(R.id.tvValue);
    }
}
