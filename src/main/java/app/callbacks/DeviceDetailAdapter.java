/*
 * Drives a RecyclerView that shows one device's detail screen. The screen has a header card or
 * live-video panel, an optional alert banner, trigger and automation rows, links to activity and
 * video logs, and a lock warning. buildItems turns the device's support levels and the user's
 * location permissions into an ordered list of (view type, payload) pairs. getItemViewType reads
 * types from that list, onCreateViewHolder builds the matching view tree, and onBindViewHolder
 * fills it from the device field. Because device, pendingActions and isPlaying are read at bind
 * time, changes to them appear only when the affected rows are bound again.
 */
package app.callbacks;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import alerts.FailedChecksReviewListener;
import compat.DeviceIcons;
import app.device.BrainDevice;
import app.device.LightingDevice;
import app.listeners.PreviousDayListener;
import app.utilities.AppUtils;
import app.utilities.DeviceStatusFormatter;
import app.widgets.SnackBarView;
import app.widgets.TriggerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Each row's int view type selects both the holder built in onCreateViewHolder and the branch
 * taken in onBindViewHolder, so a new row kind needs matching cases in buildItems,
 * onCreateViewHolder and onBindViewHolder.
 */
public final class DeviceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set in onAttachedToRecyclerView; stays null until the adapter is attached.
     */
    public RecyclerView recyclerView;
    /**
     * Cast from the attached RecyclerView's layout manager, so that RecyclerView must use a
     * CustomLinearLayoutManager or attaching throws ClassCastException.
     */
    public CustomLinearLayoutManager layoutManager;
    /**
     * While false, each bind of the video row makes the rec and live layouts visible and hides
     * recText; while true those views are left as they are.
     */
    public boolean isPlaying = false;
    /**
     * Card buttons that have an action in progress, keyed by button. A present key makes button
     * ONE or TWO show progress instead of its icon, and the value (null when absent) is passed on
     * as that button's connection icon.
     */
    public final HashMap<DeviceCardView.ActionButtonId, ActionManager.CONNECTION_TYPE> pendingActions = new HashMap<>();
    public final DeviceInfoHost host;
    /**
     * Not final, so it can be replaced; the row list is derived from it, so buildItems must run
     * again after a replacement.
     */
    public Device device;
    /**
     * Derived once from the permission code in the constructor; later permission changes are not
     * seen by this adapter.
     */
    public final LocationPermissions perms;
    /**
     * Display-ordered rows: the int is the view type, the payload is a Trigger for type 5 rows and
     * null for every other type.
     */
    public final ArrayList<Pair<Integer, Object>> items;

    public DeviceDetailAdapter(DeviceInfoHost host, Device device, Location.UserSettings.PermissionType permissionType) {
        this.host = host;
        this.device = device;
        this.perms = LocationPermissions.fromCode(permissionType.code);
        this.items = new ArrayList<>();
        // Rows are built at construction, so getItemCount is valid before the adapter is attached.
        buildItems();
    }

    /** Rebuilds the rows (view type, payload) shown for the current device. */
    public final void buildItems() {
        // The same list instance is cleared and refilled, so a rebuild reaches the screen only
        // after a RecyclerView notify call.
        ArrayList<Pair<Integer, Object>> arrayList = this.items;
        arrayList.clear();
        Device device = this.device;
        DeviceInfo.SupportLevel streamSupport = device.supportsStream();
        DeviceInfo.SupportLevel not_supported = DeviceInfo.SupportLevel.NOT_SUPPORTED;
        // The first row is always the header: type 0, the static device card, when streaming is
        // NOT_SUPPORTED, otherwise type 1, the video panel. Exactly one of the two is added.
        if (streamSupport == not_supported) {
            arrayList.add(new Pair(0, null));
        } else {
            arrayList.add(new Pair(1, null));
        }
        LocationPermissions permissions = this.perms;
        // Firmware alert (type 30) needs the firmware permission, at least one of the three OTA
        // support levels other than NOT_SUPPORTED, and a pending update. It can appear together
        // with one of the alerts below.
        if (permissions.canUpdateFirmware && (device.supportsRemoteOTAUpdates() != not_supported || device.supportsLocalOTAUpdates() != not_supported
                || device.supportsOTAUpdates() != not_supported) && device.hasPendingFWUpdate()) {
            arrayList.add(new Pair(30, null));
        }
        // When check permissions are supported, only the failed-checks alert (31) can follow.
        // Otherwise the first match wins: calibration (35), remaining uses (32), low battery (33),
        // then unsynchronized NFC (36). For example, an uncalibrated device with a low battery
        // gets only 35.
        if (device.supportsCheckPermissions() != not_supported) {
            // The host is cast to Context, so every DeviceInfoHost passed to this adapter must
            // also be a Context, or a ClassCastException is thrown here.
            if (!ZalnovelCheckManager.getInitialChecksWithErrors((Context) this.host).isEmpty()) {
                arrayList.add(new Pair(31, null));
            }
        } else if (permissions.showAlerts && device.supportsCalibrationAlert() != not_supported && !device.isCalibrated()) {
            arrayList.add(new Pair(35, null));
        } else if (permissions.showAlerts && device.supportsRemainingUsesAlert() != not_supported && device.accessUsageCount != null
                && device.accessUsageNotification) {
            arrayList.add(new Pair(32, null));
        } else if (permissions.showAlerts && device.supportsBatteryAlert() != not_supported && device.hasLowBattery()) {
            arrayList.add(new Pair(33, null));
        } else {
            Boolean bool = device.synchronizedNFCCards;
            // A null synchronizedNFCCards adds nothing; only an explicit false can add the NFC
            // alert.
            if (bool != null && !bool.booleanValue() && permissions.showAlerts && device.supportsNFCListUpdate() != not_supported) {
                arrayList.add(new Pair(36, null));
            }
        }
        // Each trigger becomes a type 5 row carrying the Trigger, followed by one type 6 automate
        // row. Type 6 is added even when the trigger array is null or empty, as long as temporary
        // triggers are supported.
        if (permissions.canManageTriggers) {
            if (device.supportsTemporaryTrigger() != not_supported) {
                Trigger[] triggerArr = device.triggers;
                if (triggerArr != null) {
                    for (Trigger trigger : triggerArr) {
                        arrayList.add(new Pair(5, trigger));
                    }
                }
                arrayList.add(new Pair(6, null));
            }
            // At most one type 9 trigger-switch row: the loop stops at the first lighting child,
            // so several lighting children still give one row.
            if (device instanceof BrainDevice) {
                Device[] deviceArr = device.children;
                if (deviceArr != null) {
                    int length = deviceArr.length;
                    for (int i = 0; i < length; i++) {
                        if (deviceArr[i] instanceof LightingDevice) {
                            arrayList.add(new Pair(9, null));
                            break;
                        }
                    }
                }
            }
        }
        // Example: a streaming device with two triggers, no alerts, activity support and both
        // permissions yields types 1, 5, 5, 6, 7, 8.
        if (permissions.canViewActivity) {
            if (device.supportsDeviceActivity() != not_supported) {
                arrayList.add(new Pair(7, null));
            }
            if (device.supportsStream() != not_supported) {
                arrayList.add(new Pair(8, null));
            }
        }
        // The lock warning row (10) depends only on the device class and not on any permission.
        if (device instanceof GowayLock) {
            arrayList.add(new Pair(10, null));
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // Only the type half of the pair is read; payloads are fetched from items in
        // onBindViewHolder.
        return this.items.get(i).first.intValue();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Kept so other code can reach the list and its custom layout manager after attach.
        this.layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Shared flag: in the card branch it decides push-button visibility, in the trigger-switch
        // branch it becomes the switch's checked state; it starts true in both.
        boolean z = true;
        if (holder instanceof DeviceCardHolder) {
            DeviceCardHolder deviceCardHolder = (DeviceCardHolder) holder;
            // Visibility is reset on every bind because holders are recycled between positions.
            deviceCardHolder.deviceCard.deviceViewLayout.setVisibility(View.VISIBLE);
            deviceCardHolder.deviceCard.addDeviceGroup.setVisibility(View.GONE);
            deviceCardHolder.deviceCard.setDeviceName(this.device.desc);
            deviceCardHolder.deviceCard.setDeviceIcon(this.device.iconResource);
            deviceCardHolder.deviceCard.setRoomName(this.device.roomName);
            deviceCardHolder.deviceCard.setDeviceStatus(this.device.statusDescription);
            deviceCardHolder.deviceCard.applyBackgrounds();
            // The battery is shown only when battery alerts are supported; the battery value is
            // cast to int for display.
            if (this.device.supportsBatteryAlert() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                deviceCardHolder.deviceCard.updateBattery(false, null);
            } else {
                deviceCardHolder.deviceCard.updateBattery(true, (int) this.device.battery);
            }
            // Button count follows support: triple-state shows three buttons, double-state shows
            // two and clears the third icon, otherwise only the first button can show, without an
            // icon, and only when push buttons are supported.
            if (this.device.supportsTripleStateButton() == DeviceInfo.SupportLevel.SUPPORTED) {
                deviceCardHolder.deviceCard.setFirstButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.ONE, this.device));
                deviceCardHolder.deviceCard.setSecondButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.TWO, this.device));
                deviceCardHolder.deviceCard.setThirdButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.THREE, this.device));
                deviceCardHolder.deviceCard.firstButton.setVisibility(View.VISIBLE);
                deviceCardHolder.deviceCard.secondButton.setVisibility(View.VISIBLE);
                deviceCardHolder.deviceCard.thirdButton.setVisibility(View.VISIBLE);
            } else if (this.device.supportsDoubleStateButton() == DeviceInfo.SupportLevel.SUPPORTED) {
                deviceCardHolder.deviceCard.setFirstButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.ONE, this.device));
                deviceCardHolder.deviceCard.setSecondButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.TWO, this.device));
                deviceCardHolder.deviceCard.setThirdButtonIcon(null);
                deviceCardHolder.deviceCard.firstButton.setVisibility(View.VISIBLE);
                deviceCardHolder.deviceCard.secondButton.setVisibility(View.VISIBLE);
                deviceCardHolder.deviceCard.thirdButton.setVisibility(View.GONE);
            } else {
                deviceCardHolder.deviceCard.setFirstButtonIcon(null);
                deviceCardHolder.deviceCard.setSecondButtonIcon(null);
                deviceCardHolder.deviceCard.setThirdButtonIcon(null);
                ActionButton actionButton = deviceCardHolder.deviceCard.firstButton;
                if (this.device.supportsPushButton() != DeviceInfo.SupportLevel.SUPPORTED) {
                    z = false;
                }
                actionButton.setVisibility(z ? View.VISIBLE : View.GONE);
                deviceCardHolder.deviceCard.secondButton.setVisibility(View.GONE);
                deviceCardHolder.deviceCard.thirdButton.setVisibility(View.GONE);
            }
            // Icons are applied from the icons the card stored through the setters above; a
            // pending entry shows a progress state in place of the icon.
            if (!this.pendingActions.containsKey(DeviceCardView.ActionButtonId.ONE)) {
                deviceCardHolder.deviceCard.firstButton.showButton();
                deviceCardHolder.deviceCard.firstButton.setIcon(deviceCardHolder.deviceCard.firstButtonIcon);
            } else {
                deviceCardHolder.deviceCard.firstButton.showProgress();
            }
            if (!this.pendingActions.containsKey(DeviceCardView.ActionButtonId.TWO)) {
                deviceCardHolder.deviceCard.secondButton.showButton();
                deviceCardHolder.deviceCard.secondButton.setIcon(deviceCardHolder.deviceCard.secondButtonIcon);
            } else {
                deviceCardHolder.deviceCard.secondButton.showProgress();
            }
            if (!this.pendingActions.containsKey(DeviceCardView.ActionButtonId.THREE)) {
                deviceCardHolder.deviceCard.thirdButton.showButton();
                deviceCardHolder.deviceCard.thirdButton.setIcon(deviceCardHolder.deviceCard.thirdButtonIcon);
            }
            // Map get returns null for buttons without a pending action, so each connection icon
            // is either the pending connection type or null.
            deviceCardHolder.deviceCard.setConnectionIcon(DeviceCardView.ActionButtonId.ONE, this.pendingActions.get(DeviceCardView.ActionButtonId.ONE));
            deviceCardHolder.deviceCard.setConnectionIcon(DeviceCardView.ActionButtonId.TWO, this.pendingActions.get(DeviceCardView.ActionButtonId.TWO));
            deviceCardHolder.deviceCard.setConnectionIcon(DeviceCardView.ActionButtonId.THREE, this.pendingActions.get(DeviceCardView.ActionButtonId.THREE));
            // A fresh listener is set on each bind, tied to this adapter instance.
            deviceCardHolder.deviceCard.setOnActionButtonClicked(new DeviceInfoListener(this));
            // This cast holds because onCreateViewHolder wraps the card in a LinearLayout for type
            // 0; the margins are plain pixel values, not dp.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) deviceCardHolder.deviceCard.getLayoutParams();
            layoutParams.setMargins(0, 15, 0, 100);
            deviceCardHolder.deviceCard.setLayoutParams(layoutParams);
        } else if (holder instanceof DeviceControlsHolder) {
            DeviceControlsHolder deviceControlsHolder = (DeviceControlsHolder) holder;
            // Child types turn on video-view features: a lighting child sets micEnabled, a lock
            // child sets extendEnabled, a garage door child sets fullScreen. This loop only ever
            // sets them to true.
            Device[] deviceArr = this.device.children;
            if (deviceArr != null) {
                for (Device device : deviceArr) {
                    if (device instanceof LightingDevice) {
                        deviceControlsHolder.deviceView.micEnabled = true;
                    } else if (device instanceof GowayLock) {
                        deviceControlsHolder.deviceView.extendEnabled = true;
                    } else if (device instanceof GarageDoorDevice) {
                        deviceControlsHolder.deviceView.fullScreen = true;
                    }
                }
            }
            if (!this.isPlaying) {
                deviceControlsHolder.deviceView.recLayout.setVisibility(View.VISIBLE);
                deviceControlsHolder.deviceView.liveLayout.setVisibility(View.VISIBLE);
                deviceControlsHolder.deviceView.recText.setVisibility(View.GONE);
            }
            Device device2 = this.device;
            // Offline means the network reports not online and status is not 1. For example,
            // online false with status 0 hides the play button and shows the no-connection icon,
            // while status 1 keeps the play button even when not online.
            boolean offline = !device2.networkParameters.online && device2.status != 1;
            VideoView2 videoView = deviceControlsHolder.deviceView;
            videoView.playButton.setVisibility(offline ? View.GONE : View.VISIBLE);
            videoView.noConnectionIcon.setVisibility(offline ? View.VISIBLE : View.GONE);
            videoView.setOnPlayClickListener(new VideoViewCallback(this, deviceControlsHolder));
            Bitmap thumbnail = this.device.thumbnail;
            // Without a cached thumbnail, thumbnail display is switched off rather than leaving
            // the previous one.
            if (thumbnail != null) {
                videoView.setThumbnail(thumbnail);
                videoView.setShowThumbnail(true);
            } else {
                videoView.setShowThumbnail(false);
            }
            DeviceInfoHost activity = this.host;
            // Fails fast with a NullPointerException if the host is null, before any listener is
            // built from it.
            Objects.requireNonNull(activity);
            videoView.setOnMicClickListener(new ResponseHandler(activity));
            videoView.setOnLockActionClickListener(new ActivityCallbacks(activity));
            videoView.setOnAccessDoorActionClickListener(new DeviceInfoListener(activity));
            videoView.setOnLightActionClickListener(new OtaUpdateClickListener(activity, 1));
            videoView.setOnFullScreenClickListener(new ResultCallback(0, this, deviceControlsHolder));
            videoView.setOnRecClickListener(new DeviceInfoCallback(this));
            videoView.setOnLightActionClickListener(new ResponseCallbackHandler(this, deviceControlsHolder));
            videoView.setOnLockActionClickListener(new VideoViewCallback(this, deviceControlsHolder));
            videoView.setOnAccessDoorActionClickListener(new ButtonClickHandler(this, deviceControlsHolder));
        } else if (holder instanceof AlertHolder) {
            // All alert types share AlertHolder, so the row's own type decides which message and
            // button to show.
            int itemViewType = getItemViewType(i);
            AlertHolder alertHolder = (AlertHolder) holder;
            switch (itemViewType) {
                case 30:
                    alertHolder.alertView.setMessage(R.string.device_firmware_update_available);
                    alertHolder.alertView.setButtonVisible(true);
                    alertHolder.alertView.setButtonText(R.string.device_firmware_update_available_button);
                    alertHolder.alertView.setOnButtonClickListener(new OtaUpdateClickListener(this.host, 0));
                    return;
                case 31:
                    // The resource string is parsed as HTML and wrapped in a SpannableString, so
                    // markup in it is rendered rather than shown as text.
                    String string = alertHolder.itemView.getContext().getString(R.string.multiple_checks_failed);
                    alertHolder.alertView.setMessage(new SpannableString(Html.fromHtml(string)));
                    alertHolder.alertView.setButtonVisible(true);
                    alertHolder.alertView.setButtonText(R.string.review);
                    alertHolder.alertView.setOnButtonClickListener(new FailedChecksReviewListener(this.host));
                    return;
                case 32:
                    // buildItems adds type 32 only when accessUsageCount is non-null, so intValue
                    // is safe here. A count of 0 or less shows the no-opens-remaining text; for
                    // example, a count of 3 fills the few-remaining text with 3.
                    String string2 = (this.device.accessUsageCount.intValue() <= 0 ? alertHolder.itemView.getContext().getString(R.string.common_no_automatic_opens_remaining_device_info) : alertHolder.itemView.getContext().getString(R.string.common_few_automatic_opens_remaining_device_info, this.device.accessUsageCount));
                    alertHolder.alertView.setMessage(string2);
                    alertHolder.alertView.setButtonVisible(false);
                    return;
                case 33:
                    alertHolder.alertView.setMessage(R.string.advertise_battery_low);
                    alertHolder.alertView.setButtonVisible(false);
                    return;
                case 34:
                    alertHolder.alertView.setMessage(R.string.activity_log_device_lost);
                    alertHolder.alertView.setButtonVisible(false);
                    return;
                case 35:
                    alertHolder.alertView.setMessage(R.string.goway_lock_not_calibrated_advertise);
                    alertHolder.alertView.setButtonVisible(true);
                    alertHolder.alertView.setButtonText(R.string.calibrate);
                    alertHolder.alertView.setOnButtonClickListener(new DeviceInfoCallback(this.host));
                    return;
                case 36:
                    alertHolder.alertView.setMessage(R.string.alert_unsynchronized_nfc_list);
                    alertHolder.alertView.setButtonVisible(true);
                    alertHolder.alertView.setButtonText(R.string.update);
                    alertHolder.alertView.setOnButtonClickListener(new JsonResponseHandler(this.host));
                    return;
                default:
                    return;
            }
        } else if (holder instanceof ScheduleHolder) {
            ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
            // Only type 5 rows carry a Trigger payload, and ScheduleHolder is created only for
            // type 5, so this cast matches.
            Trigger trigger = (Trigger) this.items.get(i).second;
            scheduleHolder.schedule.setIconFrom(R.drawable.icon_schedule);
            scheduleHolder.schedule.setIconTo(this.device.iconResource);
            scheduleHolder.schedule.setDescription(trigger.getActionDescription(scheduleHolder.itemView.getContext()));
        } else if (holder instanceof AutomateHolder) {
            AutomateHolder automateHolder = (AutomateHolder) holder;
            automateHolder.title.setText(R.string.automate_device);
            Trigger[] triggerArr = this.device.triggers;
            // The automate row uses the card background when the device has no triggers and
            // card_bottom when trigger rows sit above it.
            if (triggerArr == null || triggerArr.length == 0) {
                automateHolder.itemView.setBackground(DeviceIcons.IconLoader.getDrawable(automateHolder.itemView.getContext(), R.drawable.card));
            } else {
                automateHolder.itemView.setBackground(DeviceIcons.IconLoader.getDrawable(automateHolder.itemView.getContext(), R.drawable.card_bottom));
            }
            Drawable drawable = DeviceIcons.IconLoader.getDrawable(automateHolder.itemView.getContext(), R.drawable.icon_add_circle);
            automateHolder.icon.setImageDrawable(drawable);
            automateHolder.itemView.setOnClickListener(new ActionClickListener3(0, this));
        } else if (holder instanceof LogLinkHolder) {
            // Types 7 and 8 share LogLinkHolder; type 7 links to activity, and any other type
            // reaching this branch links to video logs.
            if (getItemViewType(i) == 7) {
                ((LogLinkHolder) holder).title.setText(R.string.show_activity);
                ((LogLinkHolder) holder).icon.setImageDrawable(DeviceIcons.IconLoader.getDrawable(((LogLinkHolder) holder).itemView.getContext(), R.drawable.icon_next));
                ((LogLinkHolder) holder).itemView.setOnClickListener(new ClickActionListener(0, this));
                return;
            }
            ((LogLinkHolder) holder).title.setText(R.string.show_video_logs);
            ((LogLinkHolder) holder).icon.setImageDrawable(DeviceIcons.IconLoader.getDrawable(((LogLinkHolder) holder).itemView.getContext(), R.drawable.icon_next));
            ((LogLinkHolder) holder).itemView.setOnClickListener(new PreviousDayListener(3, this));
        } else if (holder instanceof TriggerSwitchHolder) {
            TriggerSwitchHolder triggerSwitchHolder = (TriggerSwitchHolder) holder;
            triggerSwitchHolder.title.setText(triggerSwitchHolder.itemView.getContext().getString(R.string.text_switcher_alert_trigger));
            // The switch can be changed only with edit-trigger permission; it shows checked when
            // the device has at least one trigger.
            triggerSwitchHolder.toggle.setEnabled(this.perms.canEditTriggers);
            SwitchCompat switchCompat = triggerSwitchHolder.toggle;
            Trigger[] triggerArr2 = this.device.triggers;
            if (triggerArr2 == null || triggerArr2.length == 0) {
                z = false;
            }
            switchCompat.setChecked(z);
            // The checked state is set before this bind's listener is attached.
            triggerSwitchHolder.toggle.setOnCheckedChangeListener(new TriggerSwitchListener(0, this));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 wraps the card in a LinearLayout so DeviceCardHolder finds the card at child 0
        // and onBindViewHolder can cast its LayoutParams to LinearLayout.LayoutParams. -1 and -2
        // are MATCH_PARENT and WRAP_CONTENT.
        if (i == 0) {
            LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            linearLayout.addView(new DeviceCardView(viewGroup.getContext()));
            return new DeviceCardHolder(linearLayout);
        } else if (i == 1) {
            return new DeviceControlsHolder(new VideoView2(viewGroup.getContext()));
        } else if (i == 5) {
            return new ScheduleHolder(new TriggerView(viewGroup.getContext()));
        } else if (i == 6) {
            // Types 6, 7 and 8 build the same row: a TextView at child 0 that takes the free width
            // through weight 1 and has 15dp margins and padding, then a 25dp square ImageView at
            // child 1. The holders read children by index, so this order must stay.
            Context context = viewGroup.getContext();
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            linearLayout2.setBackground(DeviceIcons.IconLoader.getDrawable(context, R.drawable.card));
            // Orientation 0 is horizontal, placing text and icon side by side.
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            TextView textView = new TextView(context);
            int dpToPx = (int) AppUtils.dpToPx(context, 15.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.weight = 1.0f;
            layoutParams.setMargins(dpToPx, 0, dpToPx, 0);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(0, dpToPx, 0, dpToPx);
            linearLayout2.addView(textView);
            ImageView imageView = new ImageView(context);
            int dpToPx2 = (int) AppUtils.dpToPx(context, 25.0f);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dpToPx2, dpToPx2);
            layoutParams2.setMargins(0, 0, (int) AppUtils.dpToPx(context, 5.0f), 0);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(layoutParams2);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayout2.addView(imageView);
            return new AutomateHolder(linearLayout2);
        } else if (i == 7 || i == 8) {
            Context context2 = viewGroup.getContext();
            LinearLayout linearLayout3 = new LinearLayout(context2);
            linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            linearLayout3.setBackground(DeviceIcons.IconLoader.getDrawable(context2, R.drawable.card));
            linearLayout3.setOrientation(0);
            linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
            TextView textView2 = new TextView(context2);
            int dpToPx3 = (int) AppUtils.dpToPx(context2, 15.0f);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams3.weight = 1.0f;
            layoutParams3.setMargins(dpToPx3, 0, dpToPx3, 0);
            textView2.setLayoutParams(layoutParams3);
            textView2.setPadding(0, dpToPx3, 0, dpToPx3);
            linearLayout3.addView(textView2);
            ImageView imageView2 = new ImageView(context2);
            int dpToPx4 = (int) AppUtils.dpToPx(context2, 25.0f);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(dpToPx4, dpToPx4);
            layoutParams4.setMargins(0, 0, (int) AppUtils.dpToPx(context2, 5.0f), 0);
            imageView2.setAdjustViewBounds(true);
            imageView2.setLayoutParams(layoutParams4);
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayout3.addView(imageView2);
            return new LogLinkHolder(linearLayout3);
        } else if (i != 9) {
            if (i != 10) {
                if (i == 30 || i == 31 || i == 32 || i == 33 || i == 34 || i == 35 || i == 36) {
                    return new AlertHolder(new SnackBarView(viewGroup.getContext()));
                }
                return null;
            }
            return new LockDoorWarningHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_easy_lock_door_warning, viewGroup, false));
        } else {
            Context context3 = viewGroup.getContext();
            LinearLayout linearLayout4 = new LinearLayout(context3);
            linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            linearLayout4.setBackground(DeviceIcons.IconLoader.getDrawable(context3, R.drawable.card));
            linearLayout4.setOrientation(0);
            TextView textView3 = new TextView(context3);
            // The switch row uses 10dp margins around both the text and the switch.
            int dpToPx5 = (int) AppUtils.dpToPx(context3, 10.0f);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams6.weight = 1.0f;
            layoutParams6.setMargins(dpToPx5, dpToPx5, dpToPx5, dpToPx5);
            textView3.setLayoutParams(layoutParams6);
            linearLayout4.addView(textView3);
            // The switch is added as child 1, which TriggerSwitchHolder expects.
            SwitchCompat switchCompat = new SwitchCompat(context3, null);
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams7.setMargins(dpToPx5, dpToPx5, dpToPx5, dpToPx5);
            switchCompat.setLayoutParams(layoutParams7);
            switchCompat.setTextOn(context3.getString(R.string.enabled));
            switchCompat.setTextOff(context3.getString(R.string.disabled));
            linearLayout4.addView(switchCompat);
            return new TriggerSwitchHolder(linearLayout4);
        }
    }

    /**
     * One holder for every alert type from 30 to 36; its content depends entirely on the row type
     * at bind time.
     */
    public static final class AlertHolder extends RecyclerView.ViewHolder {
        public final SnackBarView alertView;

        public AlertHolder(SnackBarView snackBarView) {
            super(snackBarView);
            this.alertView = snackBarView;
        }
    }

    /**
     * Reads title and icon by child index from the row built for type 6.
     */
    public static final class AutomateHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;

        public AutomateHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.title = (TextView) linearLayout.getChildAt(0);
            this.icon = (ImageView) linearLayout.getChildAt(1);
        }
    }

    /**
     * The card sits at child 0 of the wrapper LinearLayout created for type 0.
     */
    public static final class DeviceCardHolder extends RecyclerView.ViewHolder {
        public final DeviceCardView deviceCard;

        public DeviceCardHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.deviceCard = (DeviceCardView) linearLayout.getChildAt(0);
        }
    }

    public static final class DeviceControlsHolder extends RecyclerView.ViewHolder {
        public final VideoView2 deviceView;

        public DeviceControlsHolder(VideoView2 videoView) {
            super(videoView);
            this.deviceView = videoView;
        }
    }

    /**
     * Holds no view references; onBindViewHolder has no branch for it, so the inflated layout is
     * shown unchanged.
     */
    public static final class LockDoorWarningHolder extends RecyclerView.ViewHolder {
        public LockDoorWarningHolder(View view) {
            super(view);
        }
    }

    /**
     * Shares the type 6 row layout: TextView at child 0, ImageView at child 1.
     */
    public static final class LogLinkHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;

        public LogLinkHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.title = (TextView) linearLayout.getChildAt(0);
            this.icon = (ImageView) linearLayout.getChildAt(1);
        }
    }

    /**
     * Shows one trigger row; the view itself is the TriggerView.
     */
    public static final class ScheduleHolder extends RecyclerView.ViewHolder {
        public final TriggerView schedule;

        public ScheduleHolder(TriggerView triggerView) {
            super(triggerView);
            this.schedule = triggerView;
        }
    }

    /**
     * Children come from the type 9 row: title at index 0, SwitchCompat at index 1.
     */
    public static final class TriggerSwitchHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final SwitchCompat toggle;

        public TriggerSwitchHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.title = (TextView) linearLayout.getChildAt(0);
            this.toggle = (SwitchCompat) linearLayout.getChildAt(1);
        }
    }
}
