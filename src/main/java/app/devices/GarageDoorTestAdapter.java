/*
 * Feeds a RecyclerView for a garage-door test screen: position 0 is a status row for activity
 * recognition and the beacon detector, and each later position shows one Device, offset by one.
 * onCreateViewHolder picks the layout by view type, and onBindViewHolder fills either row. The
 * status row reads the shared TransitionFilter of ActivityRecognitionManager and the public
 * scanning, running and lastChangeTime fields; the adapter only reads those fields, so a row shows
 * what they held when it was last bound. Buttons on the status row push simulated transition
 * events into the active BeaconManager session and then rebind row 0.
 */
package app.devices;

import android.view.LayoutInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ActivityRecognitionManager;
import app.activity.ActivityState;
import app.activity.ActivityType;
import app.activity.TransitionEvent;
import app.activity.TransitionFilter;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickHandler;
import app.callbacks.SemaphoreInsertTask;
import app.data.JsonModel;
import app.data.User;
import app.listeners.DialogClickListener;
import app.tasks2.RunnableTask;
import app.bluetooth.scan.BluetoothHelpers;
import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.position.LocationAliveChecker;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import geofence.GeofenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder to the subclass that matches
 * its position.
 */
public final class GarageDoorTestAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Not null after construction. getItemCount and binding read it without a null check, so any
     * replacement list must also be non-null.
     */
    public List<Device> devices;

    /**
     * getItemViewType and onBindViewHolder both derive these two types from the position alone.
     */
    private final int TYPE_STATUS = 0;
    private final int TYPE_DEVICE = 1;

    /**
     * Picks between the green Scanning text and the red stopped text on the status row.
     */
    public boolean scanning;
    public boolean running;
    /**
     * Milliseconds since the epoch, passed straight to SimpleDateFormat.format; a value of 0 shows
     * the epoch start in the device's time zone.
     */
    public long lastChangeTime;

    public GarageDoorTestAdapter(Context context, ArrayList<Device> devices) {
        super();
        this.context = context;
        // A null list is replaced by an empty one, so the adapter then shows only the status row
        // (item count 1).
        this.devices = devices == null ? (new ArrayList<Device>()) : devices;
    }

    // VIEW HOLDERS

    /**
     * Double tap on the last-reset time of the state row: the beacon detector reset is stored and
     * the region monitor restarted (RunnableTask case 8, given {@link #outer}).
     */
    public static final class ResetDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        public final GarageDoorTestAdapter outer;

        public ResetDoubleTapListener(GarageDoorTestAdapter outer) {
            this.outer = outer;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            (new Thread(new RunnableTask(8, outer))).start();
            // Returning true consumes the double tap.
            return true;
        }
    }

    /**
     * Looks up all status-row views once per inflation of list_item_garage_door_test; binding then
     * only sets text and listeners on these references.
     */
    public static final class StatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView firstLineText;
        public final TextView secondLineText;

        public final TextView currentStateText;
        public final TextView currentStateDateText;
        public final TextView previousStateText;
        public final TextView previousStateDateText;
        public final TextView filteredStateText;
        public final TextView lastReceivedStateText;
        public final TextView lastReceivedStateDateText;
        public final TextView beaconDetectorStateText;
        public final TextView beaconDetectorLastChangeText;
        public final TextView beaconDetectorMaxDelayText;
        public final TextView lastResetText;
        public final TextView serviceKilledText;
        public final Button startActivityButton;
        public final Button stopActivityButton;
        public final Button stillButton;
        public final Button walkingButton;
        public final Button inVehicleButton;
        public final Button runningButton;
        public final Button unknownButton;
        public final Button bicycleButton;
        public final Button forceEnterButton;
        public final Button forceExitButton;
        public final Button startDetectionButton;
        public final Button stopDetectionButton;

        public StatusViewHolder(View view) {
            super(view);
            this.firstLineText = view.findViewById(R.id.tvActivityStatusFirstLine);
            this.secondLineText = view.findViewById(R.id.tvActivityStatusSecondLine);

            this.currentStateText = view.findViewById(R.id.tvCurrentState);
            this.currentStateDateText = view.findViewById(R.id.tvCurrentStateDate);
            this.previousStateText = view.findViewById(R.id.tvPreviousState);
            this.previousStateDateText = view.findViewById(R.id.tvPreviousStateDate);
            this.filteredStateText = view.findViewById(R.id.tvFilteredState);
            this.lastReceivedStateText = view.findViewById(R.id.tvLastReceivedState);
            this.lastReceivedStateDateText = view.findViewById(R.id.tvLastReceivedStateDate);
            this.beaconDetectorStateText = view.findViewById(R.id.tvBeaconDetectorState);
            this.beaconDetectorLastChangeText = view.findViewById(R.id.tvBeaconDetectorStateLastChange);
            this.beaconDetectorMaxDelayText = view.findViewById(R.id.tvBeaconDetectorStateMaxDelay);
            this.lastResetText = view.findViewById(R.id.tvLastReset);
            this.serviceKilledText = view.findViewById(R.id.tvServiceKilled);
            this.startActivityButton = view.findViewById(R.id.btnStartActivity);
            this.stopActivityButton = view.findViewById(R.id.btnStopActivity);

            this.stillButton = view.findViewById(R.id.btnStill);
            this.inVehicleButton = view.findViewById(R.id.btnInVehicle);
            this.walkingButton = view.findViewById(R.id.btnWalking);
            this.runningButton = view.findViewById(R.id.btnRunning);
            this.unknownButton = view.findViewById(R.id.btnUnknown);
            this.bicycleButton = view.findViewById(R.id.btnOnBicycle);

            this.forceExitButton = view.findViewById(R.id.btnForceExit);
            this.forceEnterButton = view.findViewById(R.id.btnForceEnter);

            this.startDetectionButton = view.findViewById(R.id.btnStartDetection);
            this.stopDetectionButton = view.findViewById(R.id.btnStopDetection);
        }
    }

    /**
     * Holds the views of list_item_device rows; onBindViewHolder fills them for the device at
     * position minus one.
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView topText;
        public final TextView bottomText;
        public final TextView bottomText2;
        public final TextView rightText;

        public DeviceViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.ivIconBackground);
            this.topText = view.findViewById(R.id.tvLeftTop);
            this.bottomText = view.findViewById(R.id.tvLeftBottom);
            this.bottomText2 = view.findViewById(R.id.tvLeftBottom2);
            this.rightText = view.findViewById(R.id.tvRight);
            ImageView dragHandle = view.findViewById(R.id.drag_handle);
        }
    }

    // CALLBACKS

    public final View.OnClickListener forceStateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Wired to the start-activity button. It requests transition updates with a fresh
            // request, and also periodic updates when the configured interval is above 0; an
            // interval of 0 or less skips the periodic request. A null manager ends the click with
            // nothing requested.
            ActivityRecognitionManager manager = ActivityRecognitionManager.getInstance(context);
            if (manager == null) return;
            manager.requestTransitionUpdates(ActivityRecognitionManager.createRequest());
            long interval = ActivityRecognitionManager.getUpdateIntervalMillis(context);
            if (interval > 0) {
                manager.requestUpdates(interval);
            }
        }
    };

    public final View.OnClickListener detectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Wired to the stop-activity button. The two checks are independent: transition
            // updates are removed only while isRemoving is true and periodic updates only while
            // isActive is true, so either call, both or neither may happen.
            ActivityRecognitionManager manager = ActivityRecognitionManager.getInstance(context);
            if (manager.isRemoving()) {
                manager.removeTransitionUpdates();
            }
            if (manager.isActive()) {
                manager.removeUpdates();
            }
        }
    };

    /**
     * Shared by the six activity buttons on the status row; the clicked view's id chooses the
     * simulated activity type.
     */
    public final View.OnClickListener activityTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int simActivityType;
                // Mapping by button: bicycle 1, in vehicle 0, running 8, still 3, walking 7. The
                // unknown button, and any other id, falls through to the default of 4.
                switch (v.getId()) {
                    case R.id.btnOnBicycle:
                        simActivityType = 1;
                        break;
                    case R.id.btnInVehicle:
                        simActivityType = 0;
                        break;
                    case R.id.btnRunning:
                        simActivityType = 8;
                        break;
                    case R.id.btnStill:
                        simActivityType = 3;
                        break;
                    case R.id.btnWalking:
                        simActivityType = 7;
                        break;
                    default:
                        simActivityType = 4;
                        break;
                }

                TransitionFilter filter = ActivityRecognitionManager.getInstance(context).transitionFilter;
                // While the filter holds a known activity, an exit event for that activity is sent
                // first, so the session sees it end before the simulated one begins. Example:
                // current WALKING and a tap on still gives an exit for WALKING's typeId, then an
                // enter with type 3. When the current type is UNKNOWN, only the enter is sent.
                if (filter.getCurrent().activityType != ActivityType.UNKNOWN) {
                    TransitionEvent discardActivity = new TransitionEvent();
                    discardActivity.activityType = filter.getCurrent().activityType.typeId;
                    // 1 = exit transition
                    discardActivity.transitionType = 1;
                    discardActivity.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    // eventNanos and notifyNanos both come from the wall clock in milliseconds
                    // converted to nanoseconds (1,000 ms becomes 1,000,000,000 ns).
                    // elapsedRealtimeNanos comes from the monotonic clock instead.
                    discardActivity.eventNanos = discardActivity.notifyNanos = TimeUnit.MILLISECONDS.toNanos(new Date().getTime());
                    discardActivity.delayNanos = 0;
                    BeaconManager.getInstance(context).activeSession.onTransitionEvent(discardActivity);

                }

                // The enter event is built with the same timestamps and zero delay, but with the
                // type chosen by the switch.
                TransitionEvent activity = new TransitionEvent();
                activity.activityType = simActivityType;
                // 0 = enter transition
                activity.transitionType = 0;
                activity.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                activity.eventNanos = activity.notifyNanos = TimeUnit.MILLISECONDS.toNanos(new Date().getTime());
                activity.delayNanos = 0;
                BeaconManager.getInstance(context).activeSession.onTransitionEvent(activity);
            } catch (Exception e) {
                // Any exception from the manager, filter or session is printed, and the click
                // still goes on to the rebind below.
                e.printStackTrace();
            }
            // Row 0 is rebound even after a failure, so the status text shows whatever state the
            // filter now holds.
            notifyItemChanged(0);
        }
    };

    // METHODS

    @Override
    public int getItemCount() {
        // One extra item for the status row: an empty list gives 1, and three devices give 4.
        return devices.size() + 1;
    }

    // The first row shows the detection status, the devices follow
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_STATUS : TYPE_DEVICE;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same rule as getItemViewType, so each
        // cast below matches the holder that onCreateViewHolder built for that type.
        int viewType = position == 0 ? TYPE_STATUS : TYPE_DEVICE;

        switch (viewType) {
            case TYPE_DEVICE:
                // Device rows are offset by the status row: position 3 shows devices.get(2).
                int entityPosition = position - 1;
                if (entityPosition > devices.size())
                    return;
                final Device device = devices.get(entityPosition);

                final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
                String nfcId = device.getBluetoothId();
                deviceHolder.topText.setText(device.desc);
                String locationName = Location.getLocationName(context, device.locUid);
                deviceHolder.bottomText.setText(locationName);

                String bottomText2 = "";
                if (device.type == Device.DeviceType.ACCESS_DOOR && device.accessType != Device.AccessType.CONTACT) {
                    int accessLevel = device.accessLevel + 1;
                    bottomText2 = "Nivel: " + accessLevel;

                    deviceHolder.bottomText2.setTextColor(compat.DeviceIcons.Colors.getColor(context, R.color.red));
                } else {
                    bottomText2 = "Nivel: Todos";
                    deviceHolder.bottomText2.setTextColor(compat.DeviceIcons.Colors.getColor(context, R.color.grey_text));
                }
                // When getMinor returns a non-empty string, it is appended after the level text
                // with an RSSI label through BluetoothHelpers.concatToBuilder. A null or empty
                // minor adds nothing.
                if (device.getMinor() != null && !device.getMinor().isEmpty()) {
                    bottomText2 = BluetoothHelpers.concatToBuilder(bottomText2, "      RSSI: ").append(device.getMinor()).toString();
                }
                // Only the exact values BACKGROUND_CONNECTION and BEACON add a tag. A null or any
                // other value leaves the text unchanged.
                if (device.checked != null) {
                    if (device.checked.equals("BACKGROUND_CONNECTION")) {
                        bottomText2 = bottomText2 + "    BACK_CONN";
                    } else if (device.checked.equals("BEACON")) {
                        bottomText2 = bottomText2 + "    BEACON";
                    }
                }
                deviceHolder.bottomText2.setText(bottomText2);
                deviceHolder.bottomText2.setVisibility(View.VISIBLE);
                deviceHolder.rightText.setText(device.getBluetoothId());
                deviceHolder.rightText.setVisibility(View.VISIBLE);
                Drawable icon = compat.DeviceIcons.load(context, device.getDeviceIcon());
                deviceHolder.icon.setImageDrawable(icon);
                deviceHolder.icon.setVisibility(View.VISIBLE);

                // Both branches set the background explicitly, because recycled holders would
                // otherwise keep the colour of the device they showed before.
                if (JsonModel.isMarked(device.getMajor())) {
                    deviceHolder.itemView.setBackgroundColor(Color.GREEN);
                } else {
                    deviceHolder.itemView.setBackgroundColor(Color.WHITE);
                }

                // A new detector is built on every bind and captures this row's device. Replacing
                // the touch listener each time makes a recycled row act on the device it now
                // shows, not the one it showed earlier.
                GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap opens DeviceInfoActivity with the device as an extra and
                        // request code 0. The cast requires the adapter's context to be an
                        // Activity.
                        Intent intent = new Intent(context, DeviceInfoActivity.class);
                        intent.putExtra("device", device);
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(intent, 0);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap runs only the first trigger for this Bluetooth id whose
                        // action is ENTER_FIRST_TIME. It then reports an exit for that device and
                        // trigger to the geofence beacon manager, but only when
                        // GeofenceManager.getInstance returns one. The break stops at the first
                        // match; with no match, nothing runs.
                        ArrayList<Trigger> triggerList = Trigger.getTriggersForDevice(context, device.getBluetoothId());
                        for (Trigger trigger : triggerList) {
                            if (trigger.localizationEvent.action == Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME) {
                                trigger.runAsync(context);
                                GeofenceManager manager = GeofenceManager.getInstance(context);
                                if (manager != null) {
                                    manager.beaconManager.notifyExit(device, trigger);
                                }
                                break;
                            }
                        }
                        return true;
                    }
                });

                // Touches on the row reach the detector through GestureTouchListener.
                GestureTouchListener touchListener = new GestureTouchListener(detector);
                deviceHolder.itemView.setOnTouchListener(touchListener);
                break;

            case TYPE_STATUS:
                final StatusViewHolder statusHolder = (StatusViewHolder) holder;
                // The force-enter and force-exit buttons are wired before the try block, so they
                // get their listeners even when reading the recognition state below throws.
                statusHolder.forceEnterButton.setOnClickListener(new ClickHandler(3, this));
                statusHolder.forceExitButton.setOnClickListener(new DialogClickListener(11, this));
                try {
                    // Formats in the device's default time zone, to the second.
                    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ActivityRecognitionManager manager = ActivityRecognitionManager.getInstance(context);
                    final TransitionFilter filter = manager.transitionFilter;

                    if (running) {
                        statusHolder.firstLineText.setText("RUNNING");
                    } else {
                        statusHolder.firstLineText.setText("STOPPED");
                    }
                    statusHolder.secondLineText.setVisibility(View.GONE);

                    statusHolder.filteredStateText.setText(filter.getCurrentType().toString());
                    ActivityState state;
                    // The lastRequested field is read while holding the filter's lock. The current
                    // and previous states further down come through getters instead.
                    synchronized (filter) {
                        state = filter.lastRequested;
                    }
                    statusHolder.lastReceivedStateText.setText(state.activityType.toString());
                    // A state with no timestamp shows "---" instead of a date, here and for the
                    // current and previous states below.
                    if (state.timestamp != null) {
                        statusHolder.lastReceivedStateDateText.setText(df.format(state.timestamp.getTime()));
                    } else {
                        statusHolder.lastReceivedStateDateText.setText("---");
                    }

                    state = filter.getCurrent();
                    statusHolder.currentStateText.setText(state.activityType.toString());
                    if (state.timestamp != null) {
                        statusHolder.currentStateDateText.setText(df.format(state.timestamp.getTime()));
                    } else {
                        statusHolder.currentStateDateText.setText("---");
                    }

                    state = filter.getPrevious();
                    statusHolder.previousStateText.setText(state.activityType.toString());
                    if (state.timestamp != null) {
                        statusHolder.previousStateDateText.setText(df.format(state.timestamp.getTime()));
                    } else {
                        statusHolder.previousStateDateText.setText("---");
                    }

                    statusHolder.startDetectionButton.setOnClickListener(new ClickDispatcher(6, this));
                    statusHolder.stopDetectionButton.setOnClickListener(new SemaphoreInsertTask(5, this));
                    if (scanning) {
                        statusHolder.beaconDetectorStateText.setText("Scanning");
                        statusHolder.beaconDetectorStateText.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        statusHolder.beaconDetectorStateText.setText(context.getString(R.string.stopped));
                        statusHolder.beaconDetectorStateText.setTextColor(context.getResources().getColor(R.color.red));
                    }
                    // lastChangeTime is formatted as epoch milliseconds by df; a value never
                    // assigned, 0, shows the epoch start.
                    statusHolder.beaconDetectorLastChangeText.setText(df.format(lastChangeTime));

                    // The maximum delay is always shown as "- ms"; no value is computed for it.
                    statusHolder.beaconDetectorMaxDelayText.setText("- ms");

                    final UserAccount user = User.loadCurrentUser(context);
                    // The stored reset time is a string in the same pattern, taken as UTC and
                    // shown in local time; a stored 12:00:00 shows as 14:00:00 on a device at
                    // UTC+2. A null value leaves the text as it was. A string that does not parse
                    // throws into the catch below, which skips all the wiring after this point.
                    if (user.lastBeaconDetectorReset != null) {
                        SimpleDateFormat resetDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        resetDf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        statusHolder.lastResetText.setText(df.format(resetDf.parse(user.lastBeaconDetectorReset)));
                    }
                    // Double-tapping the last-reset text hands the adapter to
                    // ResetDoubleTapListener through a DetectorTouchListener.
                    GestureDetector prefDetector = new GestureDetector(context, new ResetDoubleTapListener(GarageDoorTestAdapter.this));

                    statusHolder.lastResetText.setOnTouchListener(new DetectorTouchListener(prefDetector));
                    // Shows yes when LocationAliveChecker.isCheckDue reports true, otherwise no.
                    statusHolder.serviceKilledText.setText(LocationAliveChecker.isCheckDue(context) ? R.string.global_yes : R.string.global_no);

                    // All six activity buttons share one listener, which tells them apart by view
                    // id.
                    statusHolder.stillButton.setOnClickListener(activityTypeListener);
                    statusHolder.walkingButton.setOnClickListener(activityTypeListener);
                    statusHolder.inVehicleButton.setOnClickListener(activityTypeListener);
                    statusHolder.unknownButton.setOnClickListener(activityTypeListener);
                    statusHolder.runningButton.setOnClickListener(activityTypeListener);
                    statusHolder.bicycleButton.setOnClickListener(activityTypeListener);
                    statusHolder.stopActivityButton.setOnClickListener(detectionClickListener);
                    statusHolder.startActivityButton.setOnClickListener(forceStateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_DEVICE:
                // attachToRoot is false because the RecyclerView attaches item views itself; the
                // parent is passed only for layout parameters.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
                return new DeviceViewHolder(view);

            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_garage_door_test, parent, false);
                return new StatusViewHolder(view);
        }
        return null;
    }
}
