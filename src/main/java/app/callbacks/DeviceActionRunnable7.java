/*
 * Runs one of several device-screen steps picked by the action code, most of them UI feedback for
 * a device info screen and two of them database or device work. Action 0 fetches the device's NFC
 * card list (or, for a superuser, a locally stored copy when the fetch fails), pushes it to the
 * device through GPIOrderManager, marks the device synchronized and posts action 3 of this class
 * to the main looper for the UI result. Action 4 builds an SQL filter from the device's trigger
 * fields, reads matching rows from the trigger table and deletes the first match. Actions 1, 2, 3,
 * 5 and the default only touch the host activity, which must be a DeviceInfoActivity.
 */
package app.callbacks;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.data.PacketQueryResult;
import app.data.User;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance carries one action code and the presenter it acts on; the same class is posted to
 * itself with codes 3 and 5.
 */
public final class DeviceActionRunnable7 implements Runnable {
    /**
     * Selects the branch in run; any code outside 0 to 5 takes the default branch.
     */
    public final int action;
    /**
     * Supplies the activity, the device, the host screen and the deviceActions used by every
     * branch.
     */
    public final DeviceInfoPresenter target;
    public DeviceActionRunnable7(DeviceInfoPresenter target, int action) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void run() {
        // Set only in action 4, from the first row the trigger query returns.
        Trigger matchedTrigger = null;
        switch (this.action) {
            case 0:
                ZalnovelActivity activity = this.target.activity;
                PacketQueryResult cards = null;
                DeviceManager manager = DeviceManager.getInstance(activity);
                try {
                    // The card list is requested by device uid; either catch below replaces this
                    // path.
                    cards = manager.getNfcList(this.target.device.uid);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // Superuser fallback: the card list is loaded from the database, then the
                    // stored packets for the same uid are deleted, and flow continues to the push
                    // below.
                    if(User.isSuperuser(activity)) {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        cards = databaseManager.loadCardList(new UidRequest(this.target));
                        // resultCode is set to 2 only on this fallback path.
                        cards.resultCode = 2;
                        databaseManager.deleteCardPackets(new UidRequest2(this.target));
                    } else {
                        // Non-superusers only get a posted notice here, and nothing is pushed to
                        // the device.
                        new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable(this.target, 4));
                        // Leaves the switch with cards still null, so the push step below is
                        // skipped.
                        break;
                    }
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e){
                    e.printStackTrace();
                    // Action 5 of this class dismisses the loading view and shows the
                    // unknown-error toast.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(this.target, 5));
                    break;
                }
                GPIOrderManager orderManager = GPIOrderManager.getInstance(activity);
                try {
                    // Any of the three caught exceptions skips the field update and the
                    // synchronized flag.
                    orderManager.updateNfcCardList(this.target.device, cards);
                    try {
                        // Only the last argument is set; a failure here is logged and ignored, so
                        // the local flag below is still set.
                        manager.updateDeviceFields(this.target.device.uid,null,null,null,null,null,null,null,null,null,null,true);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    Device currentDevice = this.target.device;
                    // The flag is cached locally so the device object reflects the completed push.
                    currentDevice.synchronizedNFCCards = true;
                    currentDevice.cache(activity);
                    // Action 3 dismisses loading, rebuilds the adapter and shows the updated
                    // toast.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(this.target,3));
                } catch (GPIOrderManager.GPIOrderNotSupportedException | BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
                    e.printStackTrace();
                    if (User.isSuperuser(activity)) {
                        // Superusers store the unsent list stamped with the local time in the
                        // yyyy-MM-dd HH:mm:ss pattern.
                        cards.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        DatabaseManager.getInstance(activity).saveCardPackets(cards);
                    }
                    // Posted for every user after a failed push, superuser or not.
                    new Handler(Looper.getMainLooper()).post(new DeviceTaskRunnable2(this.target, 3));
                }
                break;
            case 1:
                ((DeviceInfoActivity) this.target.host).dismissLoading();
                Toast.makeText(this.target.activity, this.target.activity.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The device description is formatted into the message string.
                Toast.makeText((Context)((DeviceInfoActivity)this.target.host), ((DeviceInfoActivity)this.target.host).getString(R.string.error_583_already_outside_barriers, this.target.device.desc) ,Toast.LENGTH_SHORT).show();
                break;
            case 3:
                DeviceInfoActivity activity2 = (DeviceInfoActivity) this.target.host;
                activity2.dismissLoading();
                activity2.setupAdapter();
                Toast.makeText(this.target.activity, R.string.updated, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // Action 4: the search trigger is derived from this presenter's device.
                LocalizationTrigger searchedTrigger = new LocalizationTrigger(this.target.device);
                ZalnovelActivity activity3 = this.target.activity;
                DatabaseManager databaseManager3 = DatabaseManager.getInstance(activity3);
                // Each non-null field adds "column=?" joined by " AND ", with its argument
                // appended in the same order; with uid and locUid set the filter is "uid=? AND
                // loc_uid=?" with two arguments.
                String selection = "";
                databaseManager3.getClass();
                ArrayList<String> arguments = new ArrayList<>();
                if(searchedTrigger.uid!=null) {
                    selection += "uid=?";
                    arguments.add(searchedTrigger.uid);
                }
                if(searchedTrigger.locUid!=null) {
                    if (!selection.isEmpty())
                        selection += " AND ";
                    selection += "loc_uid=?";
                    arguments.add(searchedTrigger.locUid);
                }
                if (searchedTrigger.localizationEvent != null){
                    if(searchedTrigger.localizationEvent.userType!=null) {
                        if (!selection.isEmpty())
                            selection += " AND ";
                        selection = StringUtil.concat(selection, "user_type=?");
                        // Enum codes are passed as decimal strings, since the query takes only
                        // String arguments.
                        arguments.add(""+searchedTrigger.localizationEvent.userType.code);
                    }
                    if(searchedTrigger.localizationEvent.action!=null) {
                        if (!selection.isEmpty())
                            selection += " AND ";
                        selection = StringUtil.concat(selection, "action_type=?");
                        arguments.add(""+searchedTrigger.localizationEvent.action.code);
                    }
                    if(searchedTrigger.localizationEvent.deviceUid!=null) {
                        if (!selection.isEmpty())
                            selection += " AND ";
                        selection = StringUtil.concat(selection, "event_device_uid=?");
                        arguments.add(searchedTrigger.localizationEvent.deviceUid);
                    }
                }
                ArrayList<Trigger> triggers = new ArrayList<>();
                // The table name is quoted because TRIGGER is an SQLite keyword.
                Cursor cursor = databaseManager3.readableDatabase().query("\"trigger\"", null, selection, (String[]) arguments.toArray(new String[0]), null, null, null);
                while(cursor.moveToNext()){
                    Trigger trigger = new Trigger();
                    trigger.readFromCursor(cursor);
                    triggers.add(trigger);
                }
                // Closed after the loop, outside a finally, so an exception in readFromCursor
                // leaves it open.
                cursor.close();
                // No ORDER BY is given, so which row counts as first is left to the database.
                if (!triggers.isEmpty()) {
                    matchedTrigger = triggers.get(0);
                }
                if (matchedTrigger != null) {
                    try {
                        // Deletion goes through deviceActions; any of the three failures posts
                        // ActivityRunnable action 2.
                        this.target.deviceActions.deleteTrigger(activity3, matchedTrigger);
                    } catch (TriggerManager.UnknownErrorException | TriggerManager.TriggerWithEditPreventionSetException | TriggerManager.TriggerNotExistsException e3) {
                        e3.printStackTrace();
                        // The list is redrawn on the main thread.
                        new Handler(Looper.getMainLooper()).post(new ActivityRunnable(this.target.host, 2));
                    }
                }
                break;
            case 5:
                ((DeviceInfoActivity) this.target.host).dismissLoading();
                Toast.makeText((DeviceInfoActivity) this.target.host, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Default: shows the executed toast and removes the first action button from the
                // card.
                DeviceInfoActivity activity4 = (DeviceInfoActivity) this.target.host;
                Toast.makeText(activity4, R.string.executed, Toast.LENGTH_SHORT).show();
                activity4.removeItem(DeviceCardView.ActionButtonId.ONE);
                break;
        }
    }
}
