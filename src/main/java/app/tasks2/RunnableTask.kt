/*
 * Runs one small action picked by an integer id, casting the single payload to whatever type that
 * id's branch expects. Some branches touch UI directly by showing toasts or dialogs, changing view
 * visibility or finishing an activity. Others first call a manager and then post the UI follow-up
 * to the main looper through a Handler, so the screen changes happen on the main thread. The
 * caller must pair each id with a payload of the matching type, because a mismatch fails at the
 * cast with ClassCastException. Ids outside 0–28 fall through to Bluetooth binding.
 */
package app.tasks2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.sylemex.zalnovel.R
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity
import com.sylemex.zalnovel.devices.EasyLockConfigActivity
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity
import com.sylemex.zalnovel.invitations.TransferLocationActivity
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity
import com.sylemex.zalnovel.location.LocationRoomCreateActivity
import com.sylemex.zalnovel.location.LocationSettingsActivity
import com.sylemex.zalnovel.location.PaymentMethodManageActivity
import com.sylemex.zalnovel.protect.ProtectMenuActivity
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity
import com.sylemex.zalnovel.user.AccountCreateActivity
import com.sylemex.zalnovel.user.HelpActivity
import com.sylemex.zalnovel.user.NewUserLandingActivity
import com.sylemex.zalnovel.utils.ZalnovelActivity
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity
import com.sylemex.sentiolibrary.managers.InvitationManager
import com.sylemex.sentiolibrary.managers.LocationManager
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager
import com.sylemex.sentiolibrary.managers.RoomManager
import com.sylemex.sentiolibrary.managers.SubscriptionManager
import com.sylemex.sentiolibrary.models.Location
import app.data.User
import app.callbacks.DialogActionClickListener
import app.callbacks.DialogDismissListener2
import app.callbacks.DeviceSetupPresenter
import app.callbacks.LogAdapter
import app.devices.GarageDoorTestAdapter
import geofence.GeofenceManager as RegionMonitor
import app.invitations.InvitationSession
import app.invitations.InvitationHolder
import app.tasks3.InvitationsLoadTask
import app.location.RoomEditPresenter
import app.location.LocationUpdater
import app.location.SatelliteInfoDialog
import app.protect.ProtectMenuHolder
import app.protect.LocationTaskHolder
import app.reservations.tasks.ConfigCreationErrorTask
import app.reservations.tasks.ConfigUpdateErrorTask
import app.reservations.tasks.ConfigGenericErrorTask
import app.reservations.tasks.ConfigBlockLimitErrorTask
import app.reservations.tasks.ToastRoomRunnable
import app.reservations.tasks.ToastDayRunnable
import app.reservations.tasks.ToastMinutesRunnable
import app.reservations.tasks.CalendarAdapterTask
import app.reservations.tasks.ReservationConfigController
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity
import app.tasks.UiTaskRunnable
import app.zalnovel.tasks.NullCursorSource
import device.ui.ConnectingDialogFragment
import geofencing.GeofenceRequest
import geofencing.GeofenceManager
import geofencing.GeofenceRecord
import app.utilities.AppUtils
import subscriptions.SubscriptionInfoState
import subscriptions.SubscriptionsTaskHolder
import subscriptions.InvalidCodeToastTask
import subscriptions.ActivatedFinishTask
import subscriptions.AlreadyActiveToastTask
import subscriptions.UpdateErrorToastTask
import subscriptions.AlreadyInUseToastTask
import subscriptions.ActivationErrorToastTask
import subscriptions.InUseOrUpdateErrorToastTask
import account.LocationNavigator
import app.background.UiTask
import org.json.JSONException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max

/** Runs one of several small UI or background actions, chosen by [id], on [payload]. */
class RunnableTask(
    val id: Int,
    val payload: Any
) : Runnable {

    /**
     * Each branch casts payload independently, so the same instance type can be reused by several
     * ids, but no branch checks the type before casting.
     */
    override fun run() {
        when (id) {
            // The calendar activity is shown the presenter's current date first, and only then
            // does the presenter refresh.
            0 -> {
                val presenter = payload as CalendarAdapterTask
                (presenter.view as ReservationsCalendarActivity).showDate(presenter.calendar)
                presenter.refresh()
            }

            // Hands a UiTaskRunnable with code 0 to a fresh single-thread executor instead of
            // running it on the calling thread.
            1 -> {
                val host = payload as Context
                // There are zero core threads, a maximum of one and an unbounded queue. execute
                // therefore queues the task and, because no worker exists yet, starts one. With a
                // keep-alive of 0 that worker ends once the queue is empty. Each run builds its
                // own executor, so two runs of this branch never wait on each other.
                val executorTiny = ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>()
                )
                executorTiny.execute(
                    UiTaskRunnable(
                        host,
                        0
                    )
                )
            }

            2 -> {
                payload as NullCursorSource
                Collections.emptyList<Any>()
                // This branch always fails.
                throw NullPointerException()
            }

            // Handles a failed device connection for the configuration screen.
            3 -> {
                val deviceUpdateActivity = payload as BrainConnectionConfigActivity

                // The busy indicator may be null if it was never shown, so it is only dismissed
                // when present.
                val progress = deviceUpdateActivity.busyIndicator
                if (progress != null) {
                    progress.dismiss()
                }

                // The OK button gets DialogDismissListener2(0) as its click handler; the dialog is
                // shown before the configure button is reset.
                AlertDialog.Builder(deviceUpdateActivity)
                    .setMessage(deviceUpdateActivity.getString(R.string.could_not_connect_to_device))
                    .setPositiveButton(
                        deviceUpdateActivity.getString(android.R.string.ok),
                        DialogDismissListener2(0)
                    ).show()
                deviceUpdateActivity.resetConfigureButton()
            }

            4 -> {
                // Passes the presenter itself into DeviceSetupPresenter.deleteDevice rather than
                // calling a method on the instance.
                val onLogoutTask = payload as DeviceSetupPresenter
                DeviceSetupPresenter.deleteDevice(onLogoutTask)
            }

            5 -> {
                // Only signals the failure to the activity; the message text and layout are
                // decided by showSaveFailed.
                val easyLockConfigActivity = payload as EasyLockConfigActivity
                easyLockConfigActivity.showSaveFailed()
            }

            6 -> {
                // Reports exactly one new item at position 0, so the adapter's data must already
                // hold the new entry at its head when this runs.
                val logAdapter = payload as LogAdapter
                logAdapter.notifyItemInserted(0)
            }

            7 -> {
                val view = payload as ConnectingDialogFragment
                view.dismiss()
            }

            // Saves the beacon reset through User, then restarts the region monitor, using the
            // adapter's context for both.
            8 -> {
                val parentAdapter = payload as GarageDoorTestAdapter
                User.saveBeaconReset(parentAdapter.context)
                // RegionMonitor is the local alias for geofence.GeofenceManager, a different class
                // from the geofencing.GeofenceManager used in branch 15.
                RegionMonitor.getInstance(parentAdapter.context).restart()
            }

            9 -> {
                val dialogHelper = payload as NFCDeviceUpdateActivity

                // The dialog is dismissed only while it is showing. The toast is shown either way.
                if (dialogHelper.loadingDialog.isDialogShowing()) {
                    dialogHelper.loadingDialog.dismiss()
                }

                Toast.makeText(
                    dialogHelper,
                    dialogHelper.getString(R.string.updated),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Deletes the session's invitation and closes the screen with RESULT_OK.
            10 -> {
                (payload as InvitationSession).let { vmData ->
                    val activity = vmData.activity
                    // setResult and finish only run if delete returns normally. Either caught
                    // exception leaves the activity open after printing the stack trace.
                    try {
                        InvitationManager.getInstance(activity as ZalnovelActivity)
                            .delete(vmData.invitation.uid)
                        (activity as ZalnovelActivity).setResult(Activity.RESULT_OK)
                        (activity as ZalnovelActivity).finish()

                    } catch (e: InvitationManager.UnknownErrorException) {
                        e.printStackTrace()
                    } catch (e: InvitationManager.InvitationNotExistsException) {
                        e.printStackTrace()
                    }
                }
            }

            // Loads the sub-invitations of the current location into the holder, then hands the
            // holder to InvitationsLoadTask on the main looper.
            11 -> {
                (payload as InvitationHolder).let { vmData ->
                    try {
                        val context = vmData.view as Context
                        val currentLocationUID = Location.getCurrentLocationUID(context)
                        // The list is assigned to the holder before the post, so it is already in
                        // place when the posted task runs.
                        vmData.invitations = InvitationManager.getInstance(context)
                            .getSubinvitations(currentLocationUID)
                        Handler(Looper.getMainLooper()).post(
                            InvitationsLoadTask(11, vmData)
                        )
                    } catch (jsonE: JSONException) {
                        // On a JSON or unknown error nothing is posted and vmData.invitations
                        // keeps its previous value.
                        jsonE.printStackTrace()
                    } catch (e: InvitationManager.UnknownErrorException) {
                        e.printStackTrace()
                    }
                }
            }

            12 -> {
                val transferLocationActivity = payload as TransferLocationActivity
                // Shows the transfer screen's empty state.
                transferLocationActivity.showEmptyState()
            }

            // Confirms that a card pack was assigned to the invitation group.
            13 -> {
                (payload as InvitationGroupAddPackActivity).let { view ->
                    val builder = AlertDialog.Builder(view)
                    // The dialog cannot be cancelled, so it closes only through the OK button,
                    // whose listener is DialogActionClickListener(2, view) bound to this activity.
                    builder
                        .setMessage(R.string.invitation_group_card_pack_assigned_dialog)
                        .setCancelable(false)
                        .setPositiveButton(
                            R.string.global_ok,
                            DialogActionClickListener(
                                2,
                                view
                            )
                        ).show()
                }
            }

            // Creates the presenter's room through its api, stores it and returns it to the caller
            // as the "room" extra with RESULT_OK.
            14 -> {
                (payload as RoomEditPresenter).let { presenter ->
                    val activity = presenter.activity
                    try {
                        // The room returned by createRoom is the one saved and returned, not
                        // presenter.room itself.
                        val room = presenter.api.createRoom(activity as Context, presenter.room)
                        room.save(activity as Context)
                        val intent = Intent()
                        intent.putExtra("room", room)
                        (presenter.activity as Activity).setResult(Activity.RESULT_OK, intent)
                        (presenter.activity as Activity).finish()
                    } catch (e: RoomManager.DuplicatedRoomNameException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post {
                            (activity as LocationRoomCreateActivity).endSaving()
                            Toast.makeText(
                                activity as Context,
                                R.string.duplicate_name_location,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: RoomManager.UnknownErrorException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post {
                            (activity as LocationRoomCreateActivity).showUnknownError()
                        }
                    }
                }
            }

            // Caches the updater's location, then registers a geofence around it built from the
            // same location.
            15 -> {
                val updater = payload as LocationUpdater
                val location = updater.location
                // The updater's callback doubles as the Context for caching and for the geofence
                // manager.
                val context = updater.callback as Context
                location.cache(context)
                val geofenceManager = GeofenceManager.getInstance(context)
                val builder = GeofenceRecord.Builder()
                // updater.location is read several times here, so every field comes from the same
                // object as long as that property returns the same instance.
                val locationData = updater.location
                builder.requestId = locationData.uid
                val latitude: Double = locationData.lat
                val longitude: Double = updater.location.lng
                // The radius is never below 200. For example, an accuracy of 35 gives 200, and an
                // accuracy of 500 gives 500.
                val accuracy = max(
                    updater.location.accuracy.toDouble(),
                    200.0
                ).toFloat()

                // regionType, expirationDuration and transitionTypes are fixed values passed to
                // the builder as they stand; only the id, centre and radius come from the
                // location.
                builder.regionType = 1
                builder.latitude = latitude
                builder.longitude = longitude
                builder.radius = accuracy
                builder.expirationDuration = -1L
                builder.transitionTypes = 3
                // The request id is the location uid, so a later geofence built for the same
                // location carries the same id.
                val geofence = builder.build()
                val request = GeofenceRequest(
                    context,
                    geofence
                )

                // The record is wrapped with the context in a GeofenceRequest before being added.
                geofenceManager.addGeofence(request)
            }

            16 -> {
                // Shows the duplicate-name toast on the location settings screen without changing
                // anything else there.
                val skimActivity = payload as LocationSettingsActivity
                Toast.makeText(
                    skimActivity,
                    R.string.duplicate_name_location,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Deletes the dialog's invitation, then posts InvitationsLoadTask(18) with the
            // dialog's activity so the follow-up runs on the main looper.
            17 -> {
                val task = payload as SatelliteInfoDialog
                val view = task.activity
                try {
                    // If delete throws, the stack trace is printed and no follow-up task is
                    // posted.
                    InvitationManager.getInstance(view as Context).delete(task.info.uid)
                    Handler(Looper.getMainLooper()).post(
                        InvitationsLoadTask(18, view)
                    )
                } catch (e: InvitationManager.InvitationNotExistsException) {
                    e.printStackTrace()
                } catch (e: InvitationManager.UnknownErrorException) {
                    e.printStackTrace()
                }
            }

            // Asks the payment screen to show its add-card form.
            18 -> {
                ((payload as PaymentMethodManageActivity)).showAddCardForm()
            }

            // Switches the protect menu from its loading state to showing the holder's items.
            19 -> {
                (payload as LocationTaskHolder).let { item ->
                    (item.view as ProtectMenuActivity).hideLoadingDialog()
                    (item.view as ProtectMenuActivity).findViewById<View>(
                        R.id.swipe_container
                    )?.visibility =
                        View.VISIBLE
                    (item.view as ProtectMenuActivity).hideBanner()
                    (item.view as ProtectMenuActivity).findViewById<View>(
                        R.id.layoutEmptyList
                    )?.visibility =
                        View.GONE
                    (item.view as ProtectMenuActivity).invalidateOptionsMenu()
                    // ArrayList(item.items) copies the holder's collection, so the adapter gets
                    // its own list and later changes to item.items do not reach it.
                    val adapter = ProtectMenuHolder(
                        (item.view as ProtectMenuActivity),
                        ArrayList(item.items),
                        false
                    )
                    (item.view as ProtectMenuActivity).recyclerView.setAdapter(
                        adapter
                    )
                }
            }

            // Warns that there is no brain for protection.
            20 -> {
                (payload as ProtectMenuActivity).let { view ->
                    val builder = AlertDialog.Builder(view)
                    // setPositiveButton takes a DialogInterface.OnClickListener, so
                    // AppUtils.delayedExecutor serves as the OK button's listener.
                    builder
                        .setMessage(view.getString(R.string.error_no_brains_protect))
                        .setTitle(view.getString(R.string.warning_there_is_no_brain_title))
                        .setPositiveButton(
                            view.getString(R.string.accept),
                            AppUtils.delayedExecutor
                        )
                        .create().show()
                }
            }

            // Saves the presenter's reservation settings and returns them to the caller.
            21 -> {
                (payload as ReservationConfigController).let { presenter ->
                    val activity = presenter.activity
                    try {
                        // updateConfiguration is the only call that can throw here; on success the
                        // screen returns "updated" = true and the settings as a JSON string.
                        presenter.dialogHelper.updateConfiguration(activity as Context, presenter.settings)
                        val intent = Intent()
                        intent.putExtra("updated", true)
                        intent.putExtra(
                            "room_configuration",
                            presenter.settings.toJson().toString()
                        )
                        (activity as ZalnovelActivity).setResult(Activity.RESULT_OK, intent)
                        (activity as ZalnovelActivity).finish()
                    } catch (e: ReservationConfigurationManager.BeginSmallerThatEndException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ConfigUpdateErrorTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: ReservationConfigurationManager.UnknownErrorException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ConfigGenericErrorTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: ReservationConfigurationManager.LimitMinutesTooBigException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ConfigBlockLimitErrorTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: LocationManager.RoomNotExistsException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ToastRoomRunnable(
                                activity,
                                1
                            )
                        )
                    } catch (e: ReservationConfigurationManager.NoDaysSelectedException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ToastDayRunnable(
                                activity,
                                1
                            )
                        )
                    } catch (e: ReservationConfigurationManager.BlockMinutesTooBigException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ToastMinutesRunnable(
                                activity,
                                1
                            )
                        )
                    } catch (e: ReservationConfigurationManager.InvalidReservationBlockTimeException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ConfigCreationErrorTask(
                                activity,
                                2
                            )
                        )
                    }
                }
            }

            // Shows that the subscription's activation time was extended, then closes the screen.
            22 -> {
                (payload as SubscriptionInfoActivity).let { activity ->
                    Toast.makeText(
                        activity,
                        R.string.subscription_activation_time_extended,
                        Toast.LENGTH_LONG
                    ).show()
                    // Toast.LENGTH_LONG keeps the message visible after finish, since a toast
                    // outlives the activity that showed it.
                    activity.finish()
                }
            }

            // Activates the state's subscription by code and device uid, and stores the
            // subscription that comes back.
            23 -> {
                (payload as SubscriptionInfoState).let { vmData ->
                    val activity = vmData.activity
                    try {
                        vmData.actions.activateSubscription(
                            activity as Context,
                            vmData.subscription.code,
                            vmData.subscription.deviceUid
                        ).let {
                            // The returned subscription replaces vmData.subscription, so later
                            // reads of the state see the activated one.
                            vmData.subscription = it
                        }
                        // ActivatedFinishTask is only queued here and runs later on the main
                        // looper, after setResult and finish on the next lines have already been
                        // called.
                        Handler(Looper.getMainLooper()).post(
                            ActivatedFinishTask(
                                activity,
                                1
                            )
                        )
                        (activity as ZalnovelActivity).setResult(Activity.RESULT_OK)
                        (activity as ZalnovelActivity).finish()
                    } catch (e: SubscriptionManager.DeviceAlreadyHasActiveSubscriptionException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(AlreadyActiveToastTask(activity, 1))
                    } catch (e: SubscriptionManager.SubscriptionExpiredException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(UpdateErrorToastTask(activity, 1))
                    } catch (e: SubscriptionManager.SubscriptionInDifferentLocationException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            AlreadyInUseToastTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: SubscriptionManager.SubscriptionCancelledException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            ActivationErrorToastTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: SubscriptionManager.UnknownErrorException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            InUseOrUpdateErrorToastTask(
                                activity,
                                1
                            )
                        )
                    } catch (e: SubscriptionManager.SubscriptionNotExistsException) {
                        e.printStackTrace()
                        Handler(Looper.getMainLooper()).post(
                            InvalidCodeToastTask(
                                activity,
                                2
                            )
                        )
                    }
                }
            }

            // Calls showSubscriptions with null on the holder's list activity.
            24 -> {
                (payload as SubscriptionsTaskHolder).let { vmData ->
                    (vmData.view as SubscriptionsListActivity).showSubscriptions(null)
                }
            }

            // Handles a failed account creation attempt.
            25 -> {
                (payload as AccountCreateActivity).let { activity ->

                    if (activity.loadingDialog.isDialogShowing()) {
                        activity.loadingDialog.dismiss()
                    }

                    Toast.makeText(
                        activity,
                        activity.getString(R.string.check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Shows a network error toast on the help screen without changing anything else there.
            26 -> {
                (payload as HelpActivity).let { view ->
                    Toast.makeText(
                        view,
                        R.string.global_error_network,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Looks up pending invitations for the navigator's activity and offers the first one.
            27 -> {
                (payload as LocationNavigator).let { vmData ->
                    try {
                        val list = InvitationManager.getInstance(vmData.activity as Context).listPending()
                        // An empty list posts nothing, and either caught exception is only
                        // printed, so the landing screen stays as it is.
                        if (!list.isEmpty()) {
                            // The landing screen offers the first pending invitation (UiTask 15
                            // shows the received-invitation dialog for one invitation).
                            Handler(Looper.getMainLooper()).post(
                                UiTask(
                                    15,
                                    vmData,
                                    list[0]
                                )
                            )
                        }
                    } catch (e: InvitationManager.UnknownErrorException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // Shows a dialog with the duplicate-name message on the new-user landing screen.
            28 -> {
                (payload as NewUserLandingActivity).let { view ->
                    val builder = AlertDialog.Builder(view)
                    // As in branch 20, AppUtils.delayedExecutor is the accept button's listener.
                    builder
                        .setMessage(view.getString(R.string.duplicate_name_location))
                        .setPositiveButton(
                            view.getString(R.string.accept),
                            AppUtils.delayedExecutor
                        )
                        .create().show()
                }
            }

            else -> {
                // Every id not handled above, including negatives and anything over 28, ends here,
                // so the payload must then be a BluetoothBaseActivity.
                BluetoothBaseActivity.startBluetoothBinding(payload as BluetoothBaseActivity)
            }
        }
    }
}
