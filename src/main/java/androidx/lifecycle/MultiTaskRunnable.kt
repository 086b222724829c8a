/*
 * Runs one of eighteen numbered kinds of work, or a fallback, on whatever thread executes it,
 * picking the branch by an integer kind and using two untyped objects. Several branches make
 * blocking manager or presenter calls on the current thread and then post a follow-up runnable to
 * the main looper through a new Handler. Branches that touch views, dialogs or toasts directly
 * need to already run on the main thread. Kind 0 serves PausingDispatcher by adding a runnable to
 * a DispatchQueue and draining it. No state is kept between runs; each instance holds only kind,
 * target and payload.
 */
package androidx.lifecycle

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.Toast
import app.background.CoordinateLocation
import app.background.TaskRunner
import app.callbacks.DeviceActionTask
import app.callbacks.DeviceActionTask6
import app.callbacks.DevicePresenter
import app.callbacks.DeviceInfoPresenter
import app.callbacks.FirmwareInfoTask
import app.callbacks.ToastRunnable
import app.callbacks.ValueCallRunnable
import app.callbacks.ValueCallback
import app.clockin.StatusPostTask
import app.data.CardInfo
import app.data.Widget
import app.devices.GeofenceCallbackHolder
import app.devices.GeofenceListAdapter
import geofencing.GeofenceManager
import geofencing.GeofenceRequest
import app.invitation.ui.CardErrorTask
import app.invitation.ui.CardTaskHolder
import app.invitation.ui.DelayedWaitTask
import app.invitation.ui.GroupCreationPresenter
import app.invitation.ui.GroupListErrorTask
import app.invitation.ui.GroupListLoadTask
import app.invitation.ui.InvitationGroupCreationAdapter
import app.location.BackgroundTask
import app.location.LocationActionRunnable
import app.location.LocationPresenterRunnable
import app.location.PresenterTask
import app.location.SubscriptionTask
import app.requests.AutomatedActionRunner
import app.tasks.UiTaskRunnable
import app.utilities.AppUtils
import account.UserHolder
import database.DatabaseHelper
import database.MainApplication
import com.sylemex.everoulibrary.managers.BluetoothManager
import com.sylemex.everoulibrary.managers.UserManager
import com.sylemex.zalnovel.R
import com.sylemex.zalnovel.devices.DeviceInfoActivity
import com.sylemex.zalnovel.devices.DeviceSettingsActivity
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity
import com.sylemex.zalnovel.location.LocationMainPresenter
import com.sylemex.zalnovel.user.UserAccountEditActivity
import com.sylemex.zalnovel.utils.ZalnovelActivity
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException
import com.sylemex.sentiolibrary.managers.CardManager
import com.sylemex.sentiolibrary.managers.DatabaseManager
import com.sylemex.sentiolibrary.managers.InvitationGroupManager
import com.sylemex.sentiolibrary.managers.LocationManager
import com.sylemex.sentiolibrary.managers.UserSessionManager
import com.sylemex.sentiolibrary.models.Device
import com.sylemex.sentiolibrary.models.PushNotification
import com.sylemex.sentiolibrary.models.Room
import com.sylemex.sentiolibrary.models.Trigger
import com.sylemex.sentiolibrary.models.devices.GowayLock
import java.io.File
import org.json.JSONException

/**
 * Runnable whose work is chosen by [kind]; [target] and [payload] are the objects that work uses.
 */
class MultiTaskRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val payload: Any?) : Runnable {
    /**
     * The value of kind picks the branch, and each branch casts target and payload to the types it
     * needs, so a mismatched pair fails with ClassCastException.
     */
    override fun run() {
            // Kinds 0 through 17 each have their own branch; any other value, including negative
            // ones, falls through to the else branch.
            when (kind) {
            0 -> {
                target as DispatchQueue
                payload as Runnable

                // An offer that returns false throws rather than dropping the runnable;
                // target.drainQueue() is called only after payload is in target.
                if (!target.queue.offer(payload)) throw IllegalStateException("cannot enqueue any more runnables")
                target.drainQueue()
            }
            1 -> {
                target as Context
                payload as Trigger

                try {
                    // Any exception from getInstance or executeAction is caught below; the action
                    // is not retried, and only UiTaskRunnable with code 1 is posted.
                    AutomatedActionRunner.getInstance(target).executeAction(payload)
                }
                catch (excep: Exception) {
                    excep.printStackTrace()
                    Handler(Looper.getMainLooper()).post(UiTaskRunnable(target, 1))
                }
            }
            2 -> {
                target as DeviceInfoPresenter
                payload as Intent
                try {
                    // A missing "position" extra throws a bare Exception, which the outer catch
                    // turns into the same dialog as a failed update, so the two failures look
                    // alike.
                    val position = payload.getParcelableExtra<Location>("position") ?: throw Exception()
                    val context = target.activity
                    try {
                        // The 300.0 accuracy given here is the same value written to
                        // location.accuracy below.
                        val coord = CoordinateLocation(target.device.locUid, position.latitude, position.longitude, 300.0)

                        LocationManager.getInstance(context).updateLocation(coord)

                        val manager = DatabaseManager.getInstance(context)

                        // The first match for coord is taken. An empty result throws
                        // IndexOutOfBoundsException and a non-Location element throws
                        // ClassCastException. The inner handler catches both, after updateLocation
                        // has already run.
                        val location = manager.getLocations(coord)[0] as com.sylemex.sentiolibrary.models.Location

                        location.lat = position.latitude
                        location.lng = position.longitude
                        location.accuracy = 300.0

                        // The steps run in order: remote update, database save, geofence
                        // registration. A failure at any step leaves the earlier ones in effect.
                        manager.saveLocation(location, false)

                        val r = GeofenceRequest(context, location.geofence)

                        GeofenceManager.getInstance(context).addGeofence(r)
                    }
                    catch (excep: Exception) {
                        AlertDialog.Builder(target.activity as DeviceInfoActivity)
                            .setMessage(R.string.location_info_cannot_update_position_dialog)
                            .setPositiveButton(R.string.global_ok, AppUtils.looperExecutor)
                            .show()
                    }
                }
                catch (ex2: Exception) {
                    AlertDialog.Builder(target.activity as DeviceInfoActivity)
                        .setMessage(R.string.location_info_cannot_update_position_dialog)
                        .setPositiveButton(R.string.global_ok, AppUtils.looperExecutor)
                        .show()
                }
            }
            3 -> {
                target as DeviceInfoPresenter
                payload as List<Device>

                val allDevices = payload

                // Only the first lock in the list is handled
                for (values in allDevices) {
                    // Devices that are not GowayLock are skipped, so a list with no lock shows no
                    // toast at all.
                    if (values !is GowayLock) continue
                    try {
                        // A failed sync is only printed, and the toast below is posted either way.
                        // Other exception types leave run uncaught.
                        values.sync(target.activity)
                    }
                    catch (e: FailureDeviceActionException) {
                        e.printStackTrace()
                    }
                    Handler(Looper.getMainLooper()).post(
                        ToastRunnable(target.host, 1))
                    break
                }
            }
            4 -> {
                target as DevicePresenter
                payload as ValueCallback

                val value = payload

                // The counters are one-element arrays shared with every posted ValueCallRunnable.
                // A callback that runs late can therefore see counts from later passes. This loop
                // never resets them.
                val retryCount = longArrayOf(0L)
                val successCount = longArrayOf(0L)
                val failCount = longArrayOf(0L)
                // Each pass sends one order until target.stopped is set.
                while (!target.stopped) {
                    // A fresh result array is made each pass, so each posted callback keeps its
                    // own pass's outcome while the counters stay shared.
                    val result = booleanArrayOf(false)
                    try {
                        // lockDoor gets the same arguments, 3 and 120, on every pass. Any
                        // exception counts as a failure, and the loop goes on.
                        GPIOrderManager.getInstance(target.activity as ZalnovelActivity).lockDoor(target.device, 3, 120)

                        result[0] = true

                    } catch (excep: Exception) {
                        excep.printStackTrace()
                        result[0] = false
                    }

                    when {
                        result[0] ->
                            ++successCount[0]
                        else ->
                            ++failCount[0]
                    }
                    // After this line retryCount equals successCount plus failCount; for example,
                    // two successes and one failure give 3.
                    ++retryCount[0]

                    Handler(Looper.getMainLooper()).post(ValueCallRunnable(value, retryCount, successCount, failCount, result))

                    try {
                        // The one-second pause spaces out the orders. An interrupt only cuts this
                        // sleep short and does not end the loop.
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // While a sync is pending the loop waits in 100 ms steps and still leaves as
                    // soon as target.stopped is set.
                    while (!target.stopped && target.pendingSync) {
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            5 -> {
                target as DevicePresenter
                payload as GPIOrderManager.VersionType

                val version = payload

                try {
                    // readDeviceVersion runs on this thread, and its outcome decides which
                    // runnable is posted to the main looper.
                    val result = target.callbacks.readDeviceVersion(target.activity as Context, target.device, version)
                    // A result whose version is null goes to TaskRunner with kind 3 instead of
                    // FirmwareInfoTask.
                    if (result.version != null) {
                        Handler(Looper.getMainLooper()).post(FirmwareInfoTask(target, result, 1))
                    } else {
                        Handler(Looper.getMainLooper()).post(TaskRunner(3, target, result))
                    }
                } catch (excep: FailureDeviceActionException) {
                    excep.printStackTrace()
                    // Three failure types share DeviceActionTask with code 4. Only an invalid
                    // firmware version gets DeviceActionTask6 with code 6. Any other exception
                    // leaves run uncaught.
                    Handler(Looper.getMainLooper()).post(DeviceActionTask(target, 4))
                } catch (excep2: BluetoothManager.BluetoothInitializationException) {
                    excep2.printStackTrace()
                    Handler(Looper.getMainLooper()).post(DeviceActionTask(target, 4))
                } catch (excep3: GPIOrderManager.UnknownErrorException) {
                    excep3.printStackTrace()
                    Handler(Looper.getMainLooper()).post(DeviceActionTask(target, 4))
                } catch (excep4: GPIOrderManager.InvalidDeviceFirmwareVersionException) {
                    excep4.printStackTrace()
                    Handler(Looper.getMainLooper()).post(DeviceActionTask6(target, 6))
                }
            }
            // This branch calls activity methods and shows a toast directly, so it needs the main
            // thread, and target.activity must be a DeviceSettingsActivity.
            6 -> {
                target as DevicePresenter
                payload as Context

                (target.activity as DeviceSettingsActivity).hideLoading()

                (target.activity as DeviceSettingsActivity).updateDevice(target.device)

                // The toast uses the context passed in payload, not the activity.
                Toast.makeText(payload, R.string.updated, Toast.LENGTH_SHORT).show()
            }
            7 -> {
                target as DevicePresenter
                payload as String

                val activity = target.activity as DeviceSettingsActivity
                // dismiss is called only while the dialog is showing; the toast with payload as
                // its text appears either way.
                if (activity.loadingDialog.isDialogShowing()) {
                    activity.loadingDialog.dismiss()
                }
                Toast.makeText(activity, payload, Toast.LENGTH_SHORT).show()
            }
            8 -> {
                target as ZalnovelBeaconConfigActivity
                payload as ProgressDialog

                // The error toast is shown before the progress dialog is hidden. hide keeps the
                // dialog object instead of dismissing it.
                Toast.makeText(target, R.string.device_beacon_config_error,
                    Toast.LENGTH_SHORT).show()
                if (payload.isShowing) {
                    payload.hide()
                }
            }
            9 -> {
                target as GeofenceCallbackHolder
                payload as String

                val adapter = target.activity.recyclerView.adapter as GeofenceListAdapter
                // found stays -1 when no item has id payload, and then nothing changes; only the
                // first matching item is marked inactive.
                var found = -1
                for (i in 0 until adapter.items.size) {
                    // Each item is cast to GeofenceItem, so any other item type in the adapter
                    // throws ClassCastException.
                    if (payload == (adapter.items[i] as GeofenceListAdapter.GeofenceItem).geofenceId) {
                        found = i
                        break
                    }
                }
                if (found != -1) {
                    (adapter.items[found] as GeofenceListAdapter.GeofenceItem).inside = false
                    // The whole list is refreshed even though only one item's inside flag changed.
                    adapter.notifyDataSetChanged()
                }
            }
            10 -> {
                target as GroupCreationPresenter
                payload as List<*>

                val activity = target.view as InvitationGroupCreationActivity

                // loading is cleared before the items are added, and only when a scroll listener
                // is set.
                activity.scrollListener?.loading = false
                // With no adapter attached, nothing is added and payload is dropped.
                activity.recyclerView.adapter?.let { adapter ->
                    val groupAdapter = adapter as InvitationGroupCreationAdapter
                    // The cast to List<Nothing> is unchecked and only satisfies addAll's
                    // signature. The elements are added without any type check.
                    groupAdapter.subInvitations.addAll(payload as List<Nothing>)
                    adapter.notifyDataSetChanged()
                }
            }
            11 -> {
                target as CardTaskHolder
                payload as CardInfo

                val listener = target.listener
                val activity = target.activity

                try {
                    // fetchCard runs on this thread, and the card's state picks the next step.
                    // States other than 1 and 2 do nothing.
                    val card = listener.fetchCard(activity, payload)

                    when {
                        card.state == 2 -> {
                            Handler(Looper.getMainLooper()).post(StatusPostTask(10, activity))
                        }
                        card.state == 1 -> {
                            val invitationGroupUid = card.invitationGroupUid

                            if (invitationGroupUid == null) {
                                // With no group uid, the card is delivered on this thread with a
                                // null group, and nothing is posted.
                                target.deliver(card, null)
                            } else {
                                val group = listener.fetchGroup(activity, invitationGroupUid)

                                // The group is fetched on this thread, and only its result is
                                // handed to the main looper together with the card.
                                Handler(Looper.getMainLooper()).post(DelayedWaitTask(target, group, card, 0))
                            }
                        }
                    }
                } catch (excep: CardManager.UnknownErrorException) {
                    excep.printStackTrace()
                    // Unknown card errors and JSON errors share GroupListLoadTask with code 1.
                    // Each other failure type gets its own task and code pair.
                    Handler(Looper.getMainLooper()).post(GroupListLoadTask(target, 1))
                } catch (excep2: JSONException) {
                    excep2.printStackTrace()
                    Handler(Looper.getMainLooper()).post(GroupListLoadTask(target, 1))
                } catch (excep3: CardManager.CardNotExistsException) {
                    excep3.printStackTrace()
                    Handler(Looper.getMainLooper()).post(GroupListErrorTask(target, 0))
                } catch (excep4: CardManager.NoPermissionsForCardException) {
                    excep4.printStackTrace()
                    Handler(Looper.getMainLooper()).post(CardErrorTask(target, 0))
                } catch (excep5: InvitationGroupManager.InvitationGroupNotExistsException) {
                    excep5.printStackTrace()
                    Handler(Looper.getMainLooper()).post(GroupListErrorTask(target, 1))
                } catch (excep6: InvitationGroupManager.UnknownErrorException) {
                    excep6.printStackTrace()
                    Handler(Looper.getMainLooper()).post(CardErrorTask(target, 1))
                }
            }
            12 -> {
                target as LocationMainPresenter
                payload as CardInfo

                val mainHost = target.view

                // Only locations where the user holds the OWNER or INSTALLER permission count, and
                // target.view must be a Context for this cast.
                val locations = com.sylemex.sentiolibrary.models.Location.getLocationsByPermission(mainHost as Context,
                    com.sylemex.sentiolibrary.models.Location.UserSettings.PermissionType.OWNER,
                    com.sylemex.sentiolibrary.models.Location.UserSettings.PermissionType.INSTALLER
                )
                if (locations.isEmpty()) {
                    // With no such location, the card is never fetched, and LocationActionRunnable
                    // with code 6 is posted instead.
                    Handler(Looper.getMainLooper()).post(LocationActionRunnable(mainHost, 6))
                } else {
                    try {
                        // The card is fetched again by payload.uid and passed on with payload and
                        // the locations.
                        val card = CardManager.getInstance(mainHost).fetchCardInfo(payload.code)
                        Handler(Looper.getMainLooper()).post(BackgroundTask(target, locations, payload, card, 0))
                    } catch (excep: CardManager.UnknownErrorException) {
                        // Each card failure maps to its own runnable: an unknown error to
                        // LocationPresenterRunnable, a missing card to PresenterTask, and missing
                        // permission to SubscriptionTask.
                        excep.printStackTrace()
                        Handler(Looper.getMainLooper()).post(LocationPresenterRunnable(target, 2))
                    } catch (excep2: CardManager.CardNotExistsException) {
                        excep2.printStackTrace()
                        Handler(Looper.getMainLooper()).post(PresenterTask(target, 6))
                    } catch (excep3: CardManager.NoPermissionsForCardException) {
                        excep3.printStackTrace()
                        Handler(Looper.getMainLooper()).post(SubscriptionTask(target, 3))
                    }
                }
            }
            // The bitmap is applied directly to the activity cast from target.context, so this
            // kind needs the main thread.
            13 -> {
                target as UserHolder
                payload as Bitmap

                (target.context as UserAccountEditActivity).applyAvatar(payload)
            }
            14 -> {
                target as UserHolder
                payload as String

                val view = target.context

                try {
                    val upd = target.user
                    upd.lastName = payload

                    val context = view as Context
                    // updateProfile runs on this thread, and its return value, not upd, becomes
                    // the stored user.
                    val updated = UserSessionManager.getInstance(context).updateProfile(upd)
                    // target.user is replaced only when updateProfile returns; on
                    // UnknownErrorException it is not reassigned.
                    target.user = updated

                    // The returned user is written locally only after updateProfile succeeds.
                    // Exceptions other than UnknownErrorException leave run uncaught.
                    updated.insertUser(view)

                } catch (excep: UserManager.UnknownErrorException) {
                    excep.printStackTrace()
                }
            }
            15 -> {
                target as Context
                payload as PushNotification

                val context = target

                // The notified device's name fills the placeholder in the message.
                Toast.makeText(context, context.getString(R.string.error_583_already_outside_barriers,
                    payload.device.desc), Toast.LENGTH_SHORT).show()
            }
            16 -> {
                // saveWidget receives the widget first and the context second, matching target and
                // payload as given.
                DeviceWidgetLargeProvider.saveWidget(target as Widget, payload as Context)
            }
            17 -> {
                target as Room
                payload as Context

                val floor = target
                val context = payload

                val background = floor.background

                // A null background or the literal text "null" skips the cache cleanup, but the
                // room row is still deleted below.
                if (background != null) {
                    if (!background.equals("null")) {
                        val imageUrl = background
                        // The cache file name is the text between the last '/' and the last '?';
                        // for ".../floors/a.png?v=2" it is "a.png". A URL without '?' uses
                        // all the text after the last '/'.
                        val queryStart = imageUrl.lastIndexOf('?')
                        val imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, if (queryStart >= 0) queryStart else imageUrl.length)
                        val cacheFolder = context.cacheDir
                        val imageFile = File(cacheFolder, imageName)
                        if (imageFile.exists()) {
                            // Only the cached image file is removed; a file that is not there is
                            // no error.
                            imageFile.delete()
                        }
                    }
                }

                try {
                    val lock = MainApplication.lock

                    // If acquire throws InterruptedException, the lock is not held. The outer
                    // catch then skips both the delete and the release.
                    lock.acquire()

                    try {
                        // Deletes room rows whose uid column equals floor.uid, which is passed as
                        // a bound argument rather than joined into the SQL.
                        DatabaseHelper.getInstance(context).writableDatabase.delete("room", "uid=?", arrayOf(floor.uid))
                    } finally {
                        // The lock is released even if delete throws.
                        lock.release()
                    }

                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            else -> {
                // Every kind not matched above lands here, so target must be an ImageView and
                // payload a Bitmap.
                target as ImageView
                payload as Bitmap

                target.setImageBitmap(null)
                target.setImageBitmap(payload)
            }
        }
    }
}
