/*
 * Backs a RecyclerView whose first row is an activity-recognition status panel and whose other
 * rows each show one device. Binding the panel reads the shared ActivityRecognitionManager and its
 * TransitionFilter, shows the adapter's public counter fields, and wires the panel buttons to the
 * listener fields further down. Those listeners start or stop recognition, or broadcast simulated
 * transition events and then rebind row 0. Device rows map position p to devices[p - 1] and attach
 * a fresh gesture detector on each bind: a double tap runs a device trigger and a single tap opens
 * the device detail screen. That detail screen is started by casting the context to Activity.
 */
package app.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;

import app.activity.ActivityRecognitionManager;
import app.activity.ActivityState;
import app.activity.ActivityType;
import app.activity.TransitionEvent;
import app.activity.TransitionFilter;
import broadcast.BroadcastHelper;
import app.callbacks.ActionClickListener2;
import app.callbacks.SemaphoreInsertTask;
import app.data.JsonModel;
import geofence.GeofenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resources, manager singletons and starting the detail screen; the single-tap
     * handler casts it to Activity, so it has to be one.
     */
    public final Context context;
    /**
     * Never null after construction, because the constructor substitutes an empty list for null.
     */
    public List<Device> devices;

    public DeviceAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        // A null list gives an empty list, so getItemCount returns 1 and only the status header is
        // shown.
        this.devices = devices != null ? devices : new ArrayList<Device>();
    }

    // One extra row for the activity status header
    @Override
    public final int getItemCount() {
        // For example, 3 devices give 4 rows: position 0 is the header and positions 1 to 3 show
        // devices 0 to 2.
        return devices.size() + 1;
    }

    // Position 0 is the status header, every other position is a device
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so the default branch is not reached by the
        // adapter's own type mapping.
        switch(viewType) {
            case 0:
                View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_garage_door_new_test, parent, false);
                return new StatusViewHolder(statusView);
            case 1:
                View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
                return new DeviceViewHolder(deviceView);
            default:
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder, so the cast
        // below matches the holder that onCreateViewHolder built for that same type.
        int viewType = getItemViewType(position);
        switch(viewType) {
            case 0:
                final StatusViewHolder statusHolder = (StatusViewHolder) holder;
                // Both force buttons get listener objects built with a number and this adapter;
                // what they do is defined in those classes.
                statusHolder.forceEnterButton.setOnClickListener(new SemaphoreInsertTask(4, this));
                statusHolder.forceExitButton.setOnClickListener(new ActionClickListener2(2, this));
                // Any exception while filling the header only prints a stack trace, and the fields
                // after the failing line keep their previous text. For example, a null state
                // object from the filter would do this.
                try {
                    // Created on each bind and used with the default locale and time zone, showing
                    // timestamps to one-second resolution.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ActivityRecognitionManager recognitionManagerService = ActivityRecognitionManager.getInstance(context);
                    TransitionFilter transitionFilter = recognitionManagerService.transitionFilter;

                    // The first status line combines two flags: isActive() is shown as the updates
                    // flag and isRemoving() as the transitions flag. Both true gives "RUNNING -
                    // UPDATES + TRANSITIONS", and neither gives "STOPPED".
                    boolean isRequestingActivityUpdates = recognitionManagerService.isActive();
                    boolean isRequestingActivityTransitions = recognitionManagerService.isRemoving();

                    if (isRequestingActivityUpdates && isRequestingActivityTransitions) {
                        statusHolder.activityStatusFirstLine.setText("RUNNING - UPDATES + TRANSITIONS");
                    } else if (isRequestingActivityUpdates) {
                        statusHolder.activityStatusFirstLine.setText("RUNNING - UPDATES");
                    } else if (isRequestingActivityTransitions) {
                        statusHolder.activityStatusFirstLine.setText("RUNNING - TRANSITIONS");
                    } else {
                        statusHolder.activityStatusFirstLine.setText("STOPPED");
                    }
                    // Fixed text, not derived from any state.
                    statusHolder.activityStatusSecondLine.setText("Updates only for UNKNOWN");

                    statusHolder.filteredStateText.setText(transitionFilter.getCurrentType().toString());
                    ActivityState lastRequestedState;
                    // Only this read of lastRequested is made while holding the filter's lock.
                    // getCurrent and getPrevious below are called without it.
                    synchronized (transitionFilter) {
                        lastRequestedState = transitionFilter.lastRequested;
                    }
                    statusHolder.lastReceivedStateText.setText(lastRequestedState.activityType.toString());
                    Calendar requestedTime = lastRequestedState.timestamp;
                    // A state whose timestamp is null shows "---" instead of a date. The current
                    // and previous states below follow the same rule.
                    if (requestedTime != null) {
                        statusHolder.lastReceivedStateDateText.setText(sdf.format(requestedTime.getTime()));
                    } else {
                        statusHolder.lastReceivedStateDateText.setText("---");
                    }
                    ActivityState currentState = transitionFilter.getCurrent();
                    statusHolder.currentStateText.setText(currentState.activityType.toString());
                    Calendar currentTime = currentState.timestamp;
                    if (currentTime != null) {
                        statusHolder.currentStateDateText.setText(sdf.format(currentTime.getTime()));
                    } else {
                        statusHolder.currentStateDateText.setText("---");
                    }
                    ActivityState previousState = transitionFilter.getPrevious();
                    statusHolder.previousStateText.setText(previousState.activityType.toString());
                    Calendar previousTime = previousState.timestamp;
                    if (previousTime != null) {
                        statusHolder.previousStateDateText.setText(sdf.format(previousTime.getTime()));
                    } else {
                        statusHolder.previousStateDateText.setText("---");
                    }
                    // All six activity buttons share one listener, which tells them apart by view
                    // id.
                    statusHolder.stillButton.setOnClickListener(transitionClickListener);
                    statusHolder.walkingButton.setOnClickListener(transitionClickListener);
                    statusHolder.inVehicleButton.setOnClickListener(transitionClickListener);
                    statusHolder.unknownButton.setOnClickListener(transitionClickListener);
                    statusHolder.runningButton.setOnClickListener(transitionClickListener);
                    statusHolder.onBicycleButton.setOnClickListener(transitionClickListener);
                    statusHolder.stopActivityButton.setOnClickListener(stopClickListener);
                    statusHolder.startActivityButton.setOnClickListener(startClickListener);
                    // These counters are public and never written in this class. New values appear
                    // only after row 0 is rebound, for example through notifyItemChanged(0).
                    statusHolder.totalDevicesCountText.setText(Integer.toString(totalDevices));
                    statusHolder.listeningDevicesCountText.setText(Integer.toString(listeningDevices));
                    statusHolder.pausedDevicesCountText.setText(Integer.toString(pausedDevices));
                    // toMillis truncates, so 2,500,000 ns is shown as "2 ms".
                    statusHolder.maxDelayText.setText(TimeUnit.NANOSECONDS.toMillis(maxDelayNanos) + " ms");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // The header takes position 0, so position 1 shows devices.get(0).
                final Device device = devices.get(position - 1);
                final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
                deviceHolder.leftTopText.setText(device.desc);
                final String locationName = Location.getLocationName(context, device.locUid);
                deviceHolder.leftBottomText.setText(locationName);
                String accessString;
                if (device.type == Device.DeviceType.ACCESS_DOOR) {
                    accessString = "Nivel: " + (device.accessLevel + 1);
                } else {
                    deviceHolder.leftBottomText2.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                    accessString = "Nivel: Todos";
                }
                // A non-empty minor value is appended as RSSI. For example, minor "-67" turns
                // "Nivel: 1" into "Nivel: 1      RSSI: -67".
                if (device.getMinor() != null && !device.getMinor().isEmpty()) {
                    String dataId = accessString + "      RSSI: " + device.getMinor();
                    accessString = dataId;
                }
                // Only the two recognized checked values add a suffix; any other value, or null,
                // leaves the text unchanged.
                if (device.checked != null) {
                    if (device.checked.equals("BACKGROUND_CONNECTION")) {
                        String dataId = accessString + "    BACK_CONN";
                        accessString = dataId;
                    } else if (device.checked.equals("BEACON")) {
                        String dataId = accessString + "    BEACON";
                        accessString = dataId;
                    }
                }
                deviceHolder.leftBottomText2.setText(accessString);
                deviceHolder.leftBottomText2.setVisibility(View.VISIBLE);
                String bluetoothId = device.getBluetoothId();
                deviceHolder.rightText.setText(bluetoothId);
                deviceHolder.rightText.setVisibility(View.VISIBLE);
                int deviceIcon = device.getDeviceIcon();
                Drawable drawable = ContextCompat.getDrawable(context, deviceIcon);
                deviceHolder.iconView.setImageDrawable(drawable);
                deviceHolder.iconView.setVisibility(View.VISIBLE);
                // The row background is green when JsonModel.isValid accepts the device's major
                // value, and white otherwise. Both cases are set explicitly, so a recycled view
                // never keeps the colour from a previous device.
                if (JsonModel.isValid(device.getMajor())) {
                    deviceHolder.itemView.setBackgroundColor(Color.GREEN);
                } else {
                    deviceHolder.itemView.setBackgroundColor(Color.WHITE);
                }

                // A new detector is built on every bind and captures this bind's device. Taps
                // therefore always act on the device the row currently shows.
                final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    // Runs the first ENTER_FIRST_TIME trigger of the device
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        // The loop stops after the first matching trigger. The beacon manager is
                        // notified only when a GeofenceManager instance exists. With no matching
                        // trigger nothing runs, but the tap is still reported as handled.
                        List<Trigger> triggers = Trigger.getTriggersForDevice(DeviceAdapter.this.context, device.getBluetoothId());
                        for (Trigger trigger : triggers) {
                            if (trigger.localizationEvent.action != Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME) {
                                continue;
                            }
                            trigger.runAsync(DeviceAdapter.this.context);
                            GeofenceManager geofenceManager = GeofenceManager.getInstance(DeviceAdapter.this.context);
                            if (geofenceManager != null) {
                                geofenceManager.beaconManager.notifyEnter(device, trigger);
                            }
                            break;
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        // Uses request code 0, so any result is delivered to the hosting
                        // Activity's onActivityResult.
                        Intent intent = new Intent(context, DeviceInfoActivity.class);
                        intent.putExtra("device", device);
                        ((Activity) context).startActivityForResult(intent, 0);
                        return true;
                    }
                });

                // The wrapping listener consumes every touch, so taps reach the row only through
                // this detector.
                deviceHolder.itemView.setOnTouchListener(new DetectorTouchListener(gestureDetector));
                break;
        }
    }

    // Simulates a transition: exits the current activity, then enters the one of the pressed button
    public final View.OnClickListener transitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int activityType;
                // The default label falls through into the btnUnknown case, so any unrecognized
                // view id is treated as UNKNOWN.
                switch(view.getId()) {
                    case R.id.btnStill:
                        activityType = DetectedActivity.STILL;
                        break;
                    case R.id.btnInVehicle:
                        activityType = DetectedActivity.IN_VEHICLE;
                        break;
                    case R.id.btnOnBicycle:
                        activityType = DetectedActivity.ON_BICYCLE;
                        break;
                    case R.id.btnRunning:
                        activityType = DetectedActivity.RUNNING;
                        break;
                    case R.id.btnWalking:
                        activityType = DetectedActivity.WALKING;
                        break;
                    default:
                    case R.id.btnUnknown:
                        activityType = DetectedActivity.UNKNOWN;
                        break;
                }

                BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

                ActivityRecognitionManager recognitionManagerService = ActivityRecognitionManager.getInstance(context);
                TransitionFilter transitionFilter = recognitionManagerService.transitionFilter;
                // An EXIT event for the current activity is sent only when that activity isn't
                // UNKNOWN, and it goes before the ENTER. For example, from STILL, pressing Walking
                // sends EXIT STILL then ENTER WALKING; from UNKNOWN it sends only ENTER WALKING.
                if (transitionFilter.getCurrent().activityType != ActivityType.UNKNOWN) {
                    TransitionEvent transitionExit = new TransitionEvent();
                    transitionExit.activityType = transitionFilter.getCurrent().activityType.typeId;
                    transitionExit.transitionType = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
                    // elapsedRealtimeNanos comes from the monotonic boot clock. eventNanos is
                    // wall-clock milliseconds converted to nanoseconds, and notifyNanos equals it,
                    // so the delay is 0.
                    transitionExit.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    transitionExit.eventNanos = TimeUnit.MILLISECONDS.toNanos((new Date()).getTime());
                    transitionExit.notifyNanos = transitionExit.eventNanos;
                    transitionExit.delayNanos = 0;
                    // Each event travels as the "event" extra of a broadcast with action
                    // "ACTIVITY_TRANSITION_EVENT_RECEIVED", sent through BroadcastHelper.
                    Intent transitionExitIntent = new Intent("ACTIVITY_TRANSITION_EVENT_RECEIVED");
                    transitionExitIntent.putExtra("event", transitionExit);
                    broadcastHelper.sendBroadcast(transitionExitIntent);
                }

                TransitionEvent transitionEnter = new TransitionEvent();
                transitionEnter.activityType = activityType;
                transitionEnter.transitionType = ActivityTransition.ACTIVITY_TRANSITION_ENTER;
                transitionEnter.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                transitionEnter.eventNanos = TimeUnit.MILLISECONDS.toNanos((new Date()).getTime());
                transitionEnter.notifyNanos = transitionEnter.eventNanos;
                transitionEnter.delayNanos = 0;
                Intent transitionEnterIntent = new Intent("ACTIVITY_TRANSITION_EVENT_RECEIVED");
                transitionEnterIntent.putExtra("event", transitionEnter);
                broadcastHelper.sendBroadcast(transitionEnterIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try, so the header is rebound even when building or sending the
            // events failed.
            notifyItemChanged(0);
        }
    };

    /**
     * Transition updates are always requested when the manager exists. Periodic updates are also
     * requested, but only when the configured interval is positive; an interval of 0 starts
     * transitions alone. This listener does not refresh the header.
     */
    public final View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityRecognitionManager recognitionManagerService = ActivityRecognitionManager.getInstance(context);
            if (recognitionManagerService == null) {
                return;
            }
            recognitionManagerService.requestTransitionUpdates(ActivityRecognitionManager.createRequest());
            long updateInterval = ActivityRecognitionManager.getUpdateIntervalMillis(context);
            if (updateInterval > 0L) {
                recognitionManagerService.requestUpdates(updateInterval);
            }
        }
    };

    /**
     * Each kind of request is removed only when its flag reports it as running, so pressing stop
     * twice makes no further calls to the manager. The header is not refreshed here.
     */
    public final View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityRecognitionManager recognitionManagerService = ActivityRecognitionManager.getInstance(context);
            if (recognitionManagerService.isRemoving()) {
                recognitionManagerService.removeTransitionUpdates();
            }
            if (recognitionManagerService.isActive()) {
                recognitionManagerService.removeUpdates();
            }
        }
    };

    /**
     * Values shown in the status header and nowhere else in this class; maxDelayNanos is in
     * nanoseconds.
     */
    public int totalDevices = 0;
    public int listeningDevices = 0;
    public int pausedDevices = 0;
    public long maxDelayNanos = 0L;

    /**
     * Looks up every header view once, when the holder is created, so binding only sets text and
     * listeners.
     */
    public final class StatusViewHolder extends RecyclerView.ViewHolder {

        public final TextView activityStatusFirstLine;
        public final TextView activityStatusSecondLine;
        public final TextView currentStateText;
        public final TextView currentStateDateText;
        public final TextView previousStateText;
        public final TextView previousStateDateText;
        public final TextView filteredStateText;
        public final TextView lastReceivedStateText;
        public final TextView lastReceivedStateDateText;
        public final TextView totalDevicesCountText;
        public final TextView listeningDevicesCountText;
        public final TextView pausedDevicesCountText;
        public final TextView maxDelayText;
        public final Button startActivityButton;
        public final Button stopActivityButton;
        public final Button stillButton;
        public final Button walkingButton;
        public final Button inVehicleButton;
        public final Button runningButton;
        public final Button onBicycleButton;
        public final Button unknownButton;
        public final Button forceExitButton;
        public final Button forceEnterButton;

        public StatusViewHolder(View view) {
            super(view);
            activityStatusFirstLine = view.findViewById(R.id.tvActivityStatusFirstLine);
            activityStatusSecondLine = view.findViewById(R.id.tvActivityStatusSecondLine);
            currentStateText = view.findViewById(R.id.tvCurrentState);
            currentStateDateText = view.findViewById(R.id.tvCurrentStateDate);
            previousStateText = view.findViewById(R.id.tvPreviousState);
            previousStateDateText = view.findViewById(R.id.tvPreviousStateDate);
            filteredStateText = view.findViewById(R.id.tvFilteredState);
            lastReceivedStateText = view.findViewById(R.id.tvLastReceivedState);
            lastReceivedStateDateText = view.findViewById(R.id.tvLastReceivedStateDate);
            totalDevicesCountText = view.findViewById(R.id.tvBeaconDetectorTotalDevicesCount);
            listeningDevicesCountText = view.findViewById(R.id.tvBeaconDetectorListeningDevicesCount);
            pausedDevicesCountText = view.findViewById(R.id.tvBeaconDetectorPausedDevicesCount);
            maxDelayText = view.findViewById(R.id.tvBeaconDetectorStateMaxDelay);
            startActivityButton = view.findViewById(R.id.btnStartActivity);
            stopActivityButton = view.findViewById(R.id.btnStopActivity);
            stillButton = view.findViewById(R.id.btnStill);
            inVehicleButton = view.findViewById(R.id.btnInVehicle);
            walkingButton = view.findViewById(R.id.btnWalking);
            runningButton = view.findViewById(R.id.btnRunning);
            unknownButton = view.findViewById(R.id.btnUnknown);
            onBicycleButton = view.findViewById(R.id.btnOnBicycle);
            forceExitButton = view.findViewById(R.id.btnForceExit);
            forceEnterButton = view.findViewById(R.id.btnForceEnter);
        }
    }

    /**
     * Holds the views of one device row. onBindViewHolder fills them for whichever device the
     * position maps to.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;
        public final TextView leftTopText;
        public final TextView leftBottomText;
        public final TextView leftBottomText2;
        public final TextView rightText;

        public DeviceViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.ivIconBackground);
            leftTopText = view.findViewById(R.id.tvLeftTop);
            leftBottomText = view.findViewById(R.id.tvLeftBottom);
            leftBottomText2 = view.findViewById(R.id.tvLeftBottom2);
            rightText = view.findViewById(R.id.tvRight);
            // The looked-up view is kept only in a local variable, so nothing in this adapter
            // refers to it afterwards.
            ImageView listDivider = view.findViewById(R.id.drag_handle);
        }
    }
}
