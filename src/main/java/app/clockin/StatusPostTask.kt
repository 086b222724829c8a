/*
 * Runs one of a fixed set of screen follow-ups, chosen by the integer type, and casts target to
 * the object that branch expects. Most branches report a failure: they close a busy dialog if it
 * is showing, then show a toast or alert, or fill a view with empty values. Branches 7, 14 and 18
 * call a manager directly and post another runnable to the main looper on success or failure. Any
 * type outside 0 to 22 falls to the last branch, which treats target as a NotifyAction.
 */
package app.clockin

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import account.FriendsHost
import account.SessionHolder
import app.callbacks.DeviceInfoAdapter
import app.callbacks.DeviceListAdapter
import app.callbacks.DevicePresenter
import app.callbacks.DialogDismissListener
import app.callbacks.VideoListAdapter
import app.callbacks.DeviceInfoPresenter
import app.callbacks.BrainConnectionPresenter
import app.callbacks.DialogClickListener2
import geofence.GeofenceManager
import app.invitations.InvitationSession
import app.invitations.InvitationSharer
import app.invitations.NotAllowedToastRunnable
import app.location.LocationSession
import app.location.LocationUpdater
import app.location.PaymentMethodsTask
import app.notifications.NotifyAction
import app.reservations.tasks.ConfigCreationErrorTask
import app.reservations.tasks.ConfigRoomNotExistTask
import app.reservations.tasks.ReservationConfigController
import app.utilities.AppUtils
import app.ui.DismissListener
import com.sylemex.zalnovel.R
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity
import com.sylemex.zalnovel.devices.DeviceInfoActivity
import com.sylemex.zalnovel.devices.DeviceLinkActivity
import com.sylemex.zalnovel.devices.EasyLockConfigActivity
import com.sylemex.zalnovel.devices.ScanDeviceActivity
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA
import com.sylemex.zalnovel.invitations.TransferLocationActivity
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity
import com.sylemex.zalnovel.location.LocationKitDevicesActivity
import com.sylemex.zalnovel.location.LocationMainActivity
import com.sylemex.zalnovel.location.LocationSettingsActivity
import com.sylemex.zalnovel.location.PaymentMethodManageActivity
import com.sylemex.zalnovel.protect.ProtectMenuActivity
import com.sylemex.zalnovel.user.AccountCreateActivity
import com.sylemex.zalnovel.user.HelpActivity
import com.sylemex.zalnovel.user.UserFriendsActivity
import com.sylemex.zalnovel.utils.ZalnovelActivity
import com.sylemex.sentiolibrary.connections.MqttHelperService
import com.sylemex.sentiolibrary.managers.InvitationManager
import com.sylemex.sentiolibrary.managers.LocationManager
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager

/**
 * The caller must pair type with a target of the matching class, because each branch casts target
 * and a mismatch throws ClassCastException. Both values are plain public fields for Java callers.
 */
class StatusPostTask(@JvmField val type: Int, @JvmField val target: Any) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // The week's totals could not be loaded: the view shows zero work and break time.
                val target = target as WeekRange
                target.updateView(0,
                    0,
                    ArrayList<Any>()
                )
            }
            1 -> {
                // Wrong password on the connection screen: the busy indicator is closed if one
                // exists, an alert is shown, and the configure button is reset.
                val holder = target as BrainConnectionPresenter
                val device = holder.device
                val activity = holder.activity as BrainConnectionConfigActivity
                val progress = activity.busyIndicator
                progress?.dismiss()
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.error_incorrect_password))
                    .setPositiveButton(
                        activity.getString(android.R.string.ok),
                        // OK returns the device to the caller as the screen's result.
                        DialogClickListener2(0, activity, device)
                    )
                    .show()
                // show() does not wait for the user, so the button is reset as soon as the alert
                // appears, not when OK is pressed.
                activity.resetConfigureButton()
            }
            2 -> {
                val listener = target as DeviceInfoPresenter
                // changeCode goes into whichever adapter the screen has installed; with any other
                // adapter type, or no adapter, nothing happens.
                val newStatus = listener.changeCode
                val activity = listener.activity as DeviceInfoActivity
                val adapter = activity.recyclerView.adapter
                if (adapter is VideoListAdapter) {
                    // Every status ends in a NullPointerException here, which is ignored.
                    try {
                        throw NullPointerException()
                    } catch (ignored: NullPointerException) {
                    }
                } else if (adapter is DeviceListAdapter) {
                    // For a DeviceListAdapter the new code becomes rowState, and only position 2
                    // is redrawn.
                    adapter.rowState = newStatus
                    adapter.notifyItemChanged(2)
                } else if (adapter is DeviceInfoAdapter) {
                    adapter.viewMode = newStatus
                    // Any exception from the full refresh is ignored, and the new viewMode stays
                    // set.
                    try {
                        adapter.notifyDataSetChanged()
                    } catch (ignored: Exception) {
                    }
                } else if (adapter is app.callbacks.DeviceDetailAdapter) {
                    // The adapter the screen installs: its device card (row 0) redraws with the
                    // change.
                    adapter.notifyItemChanged(0)
                }
            }
            3 -> {
                val activity = target as DeviceLinkActivity
                val dialog = activity.deviceManager
                // The dialog is closed only if it exists and is showing, and the activity finishes
                // in both cases.
                if (dialog != null && dialog.isDialogShowing()) {
                    dialog.dismiss()
                }
                activity.finish()
            }
            4 -> {
                val activity = target as EasyLockConfigActivity
                activity.showUpdated()
            }
            5 -> {
                val receiver = target as ScanDeviceActivity
                val signalText = receiver.discoveryDescription
                // Replaces the discovery text with the device-far-away message.
                signalText.text = receiver.resources.getString(R.string.device_far_away)
            }
            6 -> {
                val ota = target as ZalnovelDeviceOTA
                ZalnovelDeviceOTA.refreshUi(ota)
            }
            7 -> {
                val receiver = target as InvitationSession
                val activity = receiver.activity
                // Success sets RESULT_OK but leaves the activity open. Both handled failures also
                // set RESULT_OK, but they also close the activity and post a toast runnable with
                // code 1.
                try {
                    receiver.presenterHelper.updateInvitation(activity as ZalnovelActivity, receiver.invitation)
                    (activity as ZalnovelActivity).setResult(Activity.RESULT_OK)
                } catch (e: InvitationManager.UnknownErrorException) {
                    e.printStackTrace()
                    Handler(Looper.getMainLooper()).post(NotAllowedToastRunnable(activity, 1))
                    (activity as ZalnovelActivity).setResult(Activity.RESULT_OK)
                    activity.finish()
                } catch (e: InvitationManager.InvitationNotExistsException) {
                    e.printStackTrace()
                    Handler(Looper.getMainLooper()).post(NotAllowedToastRunnable(activity, 1))
                    (activity as ZalnovelActivity).setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
            8 -> {
                val sender = target as InvitationSharer
                val created = sender.created
                val activity = sender.host as TransferLocationActivity
                // Passes the sender's created value to the transfer screen's refresh.
                activity.refresh(created)
            }
            9 -> {
                val activity = target as InvitationGroupCreationActivity
                // Branches 9 to 11 only show a short toast with a fixed error message on the given
                // activity.
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
            }
            10 -> {
                val activity = target as InvitationGroupListActivity
                Toast.makeText(activity, R.string.error_591_used_card, Toast.LENGTH_SHORT).show()
            }
            11 -> {
                val activity = target as LocationKitDevicesActivity
                Toast.makeText(activity, R.string.error_device_not_calibrated, Toast.LENGTH_SHORT)
                    .show()
            }
            12 -> {
                val activity = target as LocationMainActivity
                val message = activity.getString(R.string.this_invitation_does_not_exist)
                // The OK button uses the shared DismissListener instance and does nothing else.
                AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(
                        activity.getString(android.R.string.ok),
                        DismissListener.INSTANCE
                    )
                    .show()
            }
            13 -> {
                val updater = target as LocationUpdater
                val activity = updater.callback as LocationSettingsActivity
                val dialogHandler = activity.progressDialog
                // The progress dialog is closed first if it is showing, and then a failure alert
                // with a title is built and shown.
                if (dialogHandler != null && dialogHandler.isDialogShowing()) {
                    dialogHandler.dismiss()
                }
                val dialog = AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.location_is_not_empty))
                    .setTitle(activity.getString(R.string.failed))
                    .setPositiveButton(
                        activity.getString(R.string.accept),
                        DialogDismissListener(6)
                    )
                    .create()
                dialog.show()
            }
            14 -> {
                // Here target is a LocationSession, and its own context field is the value passed
                // to the billing load as a Context.
                val context = target as LocationSession
                try {
                    // PaymentMethodsTask is posted only if the load succeeds. Both handled
                    // failures are just printed, and the billing details are left unchanged.
                    context.settings = context.cache.fetchBillingInfo(
                        context.context as Context,
                        context.locationUid
                    )
                    // Code 1 selects which follow-up PaymentMethodsTask runs with the loaded
                    // session.
                    Handler(Looper.getMainLooper()).post(PaymentMethodsTask(context, 1))
                } catch (e: LocationManager.UnknownErrorException) {
                    e.printStackTrace()
                } catch (ie: LocationManager.LocationNotExistException) {
                    ie.printStackTrace()
                }
            }
            15 -> {
                val activity = target as PaymentMethodManageActivity
                activity.showError()
            }
            16 -> {
                // Here target is itself the Context. The records file and location are reset
                // before the geofences restart.
                val context = target as Context
                AppUtils.resetRecordsFile(context)
                AppUtils.resetLocation(context)
                GeofenceManager.getInstance(context).restart()
            }
            17 -> {
                val listener = target as ProtectMenuActivity
                val dialogHelper = listener.dialogHelper
                // The dialog is closed only if it is showing; the connection-failure toast is
                // shown either way.
                if (dialogHelper.isDialogShowing()) {
                    dialogHelper.dismiss()
                }
                Toast.makeText(listener, listener.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show()
            }
            18 -> {
                val host = target as ReservationConfigController
                val activity = host.activity
                try {
                    // On success the caller gets RESULT_OK with the extra "deleted" = true, and
                    // the screen closes. On either handled failure the screen stays open and an
                    // error task is posted, with the task class chosen by the exception type.
                    host.dialogHelper.removeConfiguration(activity as Context, host.room.uid)
                    val intent = Intent()
                    intent.putExtra("deleted", true)
                    (activity as ZalnovelActivity).setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                } catch (e: ReservationConfigurationManager.UnknownErrorException) {
                    e.printStackTrace()
                    Handler(Looper.getMainLooper()).post(ConfigCreationErrorTask(activity, 0))
                } catch (e: LocationManager.RoomNotExistsException) {
                    e.printStackTrace()
                    Handler(Looper.getMainLooper()).post(ConfigRoomNotExistTask(activity, 0))
                }
            }
            19 -> {
                val outer = target as AccountCreateActivity
                // The loading dialog is closed if it is showing, then the toast reports that the
                // email is already registered.
                if (outer.loadingDialog.isDialogShowing()) {
                    outer.loadingDialog.dismiss()
                }
                Toast.makeText(
                    outer,
                    outer.getString(R.string.error_501_email_already_exists),
                    Toast.LENGTH_SHORT
                ).show()
            }
            20 -> {
                val sessionHolder = target as SessionHolder
                val invitation = sessionHolder.invitation
                val outer = sessionHolder.loginHost as HelpActivity
                // Passes the holder's invitation to the help screen's dialog.
                outer.showSatDialog(invitation)
            }
            21 -> {
                val listener = target as FriendsHost
                val list = ArrayList<app.data.Friend>()
                (listener.host as UserFriendsActivity).setFriendsList(list, false)
            }
            22 -> {
                val outer = target as MqttHelperService
                // Broadcasts the lost connection and stops it only while the service is connecting
                // or connected; when disconnected this does nothing.
                if (MqttHelperService.serviceState > 0) {
                    val intent = Intent("MqttHelperService.CONNECTION_LOST")
                    LocalBroadcastManager.getInstance(outer).sendBroadcast(intent)
                    outer.stopConnection()
                }
            } else -> {
                val notifyAction = target as NotifyAction
                // The notification is updated on every run, but the receiver is registered for its
                // single action only the first time, because isRegistered is then set to true.
                notifyAction.updateNotification()
                if (!notifyAction.isRegistered) {
                    val filter = IntentFilter()
                    filter.addAction(".callbackToActivity.v0")
                    LocalBroadcastManager.getInstance(notifyAction.context)
                        .registerReceiver(notifyAction, filter)
                    notifyAction.isRegistered = true
                }
            }
        }
    }
}
