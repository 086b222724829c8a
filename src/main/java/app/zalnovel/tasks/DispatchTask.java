/*
 * Runs one small job per instance: the constructor only records a selector and two objects, and
 * run() picks a branch by that selector, casts both objects to the types the branch expects and
 * acts on them. Branches that sleep or call manager singletons (locations, triggers, camera
 * streams, invitations, device actions) hand their outcome to the main looper through a Handler.
 * The other branches build dialogs or toasts, or change views directly, so Android requires them
 * to run on the main thread. Kind 2 posts a new DispatchTask of kind 4 when a location has no
 * coordinates, so one branch feeds another.
 */
package app.zalnovel.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.actions.ActionTask;
import app.background.CoordinateLocation;
import app.background.DefaultLocation;
import app.background.ProtectedLocation;
import app.background.TaskRunnable;
import app.background.UiTask;
import app.callbacks.CallbackListener;
import app.callbacks.DeviceActionRunnable;
import app.callbacks.DeviceActionRunnable5;
import app.callbacks.DeviceActionTask5;
import app.callbacks.DeviceActions;
import app.callbacks.DeviceInfoListener;
import app.callbacks.DeviceInfoRunnable2;
import app.callbacks.DeviceLinker;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DialogClickListener2;
import app.callbacks.DialogClickListener5;
import app.callbacks.LocationWithUid;
import app.callbacks.OptionClickListener;
import app.data.Reservation;
import app.data.StreamCredentials;
import app.invitations.InvitationListPresenter;
import app.invitations.InvitationListView;
import app.invitations.InvitationSession;
import app.invitations.RequestHolder;
import app.location.BarrierToastRunnable;
import app.location.ConnectFailedRunnable;
import app.location.LocationUpdater;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.ReservationBlocksAdapter;
import app.utilities.AppUtils;

import account.ContextHolder;
import account.LandingTask;
import account.LocationNavigator;
import account.LoginFlow;
import account.UserAccountManager;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.stream.ZalnovelStreamConnection;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;


import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/** Runs one of several deferred actions, selected by {@code kind}, on a target with a payload. */
public final class DispatchTask implements Runnable {
	/**
	 * Selects the branch in run(); values 0 to 14 have their own case and any other value falls to
	 * the default low-battery dialog.
	 */
	public final int kind;
	/**
	 * Object the branch acts on, cast without a type check, so pairing it with the wrong kind
	 * throws ClassCastException when run() starts.
	 */
	public final Object target;
	/**
	 * Second input of the branch, cast the same way as target; several branches read fields from
	 * it without a null check.
	 */
	public final Object payload;

	public DispatchTask(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				((NullCursorSource) target).getClass();
				new ArrayList<>(0);
				throw null;
			}

			case 1: {
				NotificationManager ctx = (NotificationManager) target;
				String locationUid = (String) payload;
				Context ctx2 = ctx.appContext;
				try {
					// The server update comes first; if it throws one of the caught exceptions,
					// the database save below is skipped and the stored copy keeps its old protect
					// value.
					com.sylemex.sentiolibrary.managers.LocationManager.getInstance(ctx2)
							.updateLocation(new ProtectedLocation(locationUid));
					ArrayList<Location> existing = com.sylemex.sentiolibrary.managers.DatabaseManager
							.getInstance(ctx2).getLocations(new DefaultLocation(locationUid));
					// This local shadows the target field within this block only.
					Location target;
					// When no stored row matches the uid, a fresh CoordinateLocation built from
					// the uid alone carries the flag, so the save still records protection.
					if (existing.isEmpty()) {
						target = new CoordinateLocation(locationUid);
					} else {
						target = existing.get(0);
					}
					target.protect = Boolean.TRUE;
					com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(ctx2)
							.saveLocation(target, false);
				} catch (LocationManager.UnknownErrorException
						| LocationManager.ThereIsNoValidSubscriptionException
						| LocationManager.LocationNotExistException e) {
					e.printStackTrace();
				}
				break;
			}

			case 2: {
				DeviceInfoPresenter presenter = (DeviceInfoPresenter) target;
				Trigger trig = (Trigger) payload;
				// Only ordinals 1 and 2 of the event type need a stored location with coordinates;
				// every other type goes straight to trigger creation.
				switch (trig.timeEvent.type.ordinal()) {
					case 1:
					case 2: {
						Context ctx = (Context) presenter.host;
						DeviceActions dc = presenter.deviceActions;
						String locUid = trig.locUid;
						// getClass() result is unused; the call throws NullPointerException at
						// once if deviceActions is null.
						dc.getClass();
						ArrayList<Location> existing = com.sylemex.sentiolibrary.managers.DatabaseManager
								.getInstance(ctx).getLocations(new LocationWithUid(locUid));
						Location locData = existing.isEmpty() ? null : existing.get(0);
						// A missing row and a row without coordinates are handled alike: the
						// trigger is not created and the kind-4 dialog is shown instead.
						if (locData == null || !locData.hasCoordinates()) {
							try {
								// Blocks the current thread for one second before the dialog is
								// posted; an interruption is only printed and the post still
								// happens.
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							new Handler(Looper.getMainLooper()).post(new DispatchTask(4, presenter, locData));
							return;
						}
						break;
					}
					default:
						break;
				}
				// Only reached when the location check passed or did not apply; success posts
				// DeviceActionTask5 with 6, the listed failures post DeviceActionRunnable5 with 5.
				try {
					ZalnovelActivity ctx = presenter.activity;
					presenter.deviceActions.getClass();
					com.sylemex.sentiolibrary.managers.TriggerManager.getInstance(ctx).createTrigger(trig);
					new Handler(Looper.getMainLooper()).post(new DeviceActionTask5(presenter, 6));
				} catch (TriggerManager.UnknownErrorException
						| LocationManager.RoomNotExistsException
						| UserManager.UserNotExistsException
						| DeviceManager.DeviceNotExistsException
						| LocationManager.LocationNotExistException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(presenter, 5));
				} catch (TriggerManager.LocationWithoutActiveBrainsException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable2(presenter, 5));
				}
				break;
			}

			case 3: {
				DeviceInfoPresenter presenter = (DeviceInfoPresenter) target;
				ZalnovelVideoDecoder decoder = (ZalnovelVideoDecoder) payload;
				DeviceActions dc = presenter.deviceActions;
				StreamCredentials creds = dc.getCameraStream(presenter.activity, presenter.device.uid, true);
				// With no credentials, DeviceActionTask5 with 0 runs on a new thread while
				// DeviceActionRunnable with 6 is posted to the main looper, and no stream is
				// opened.
				if (creds == null) {
					new Thread(new DeviceActionTask5(presenter, 0)).start();
					new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable(presenter, 6));
				} else {
					ZalnovelActivity ctx = presenter.activity;
					// videoStream[0] is passed as is and videoStream[1] is parsed as an int; a
					// non-numeric second element throws NumberFormatException before the
					// connection exists.
					presenter.stream = new ZalnovelStreamConnection(ctx,
							creds.videoStream[0], Integer.parseInt(creds.videoStream[1]),
							creds.clientId, creds.authKey, creds.mediaKey,
							creds.ssrcAuthSend, creds.ssrcAuthReceive, creds.ssrcMediaSend, creds.ssrcMediaReceive);
					presenter.stream.setOnStreamErrorListener(new DeviceInfoListener(presenter));
					// Each received packet is handed to the decoder passed in as payload.
					presenter.stream.setOnPacketReceivedListener(new CallbackListener(decoder));
					// The stream runs on the shared AsyncTask pool with no arguments, so this
					// method returns while it is still connecting.
					presenter.stream.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					// A new scheduled executor is stored on the presenter each time a stream
					// opens, replacing the reference held before.
					presenter.executor = Executors.newSingleThreadScheduledExecutor();
					// Runs DeviceActionTask5 with 5 at once and then every 20 seconds until the
					// executor is shut down.
					presenter.executor.scheduleAtFixedRate(
							new DeviceActionTask5(presenter, 5), 0L, 20L, TimeUnit.SECONDS);
				}
				break;
			}

			case 4: {
				DeviceInfoPresenter presenter = (DeviceInfoPresenter) target;
				Location locData = (Location) payload;
				DeviceInfoActivity activity = (DeviceInfoActivity) presenter.host;
				// Dismisses the loading dialog only when it exists and is showing.
				if (activity.loadingDialog != null && activity.loadingDialog.isDialogShowing()) {
					activity.loadingDialog.dismiss();
				}
				androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity);
				b.setMessage(activity.getString(R.string.error_location_protect_no_coordinates));
				// OK passes the location to DialogClickListener2 with 1; from kind 2 that location
				// may be null.
				b.setPositiveButton(android.R.string.ok, new DialogClickListener2(1, activity, locData));
				b.setNegativeButton(android.R.string.cancel, AppUtils.looperExecutor);
				b.setIcon(android.R.drawable.ic_dialog_alert);
				b.show();
				break;
			}

			case 5: {
				DevicePresenter presenter = (DevicePresenter) target;
				Context ctx = (Context) payload;
				((DeviceSettingsActivity) presenter.activity).hideLoading();
				Toast.makeText(ctx, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
				break;
			}

			case 6: {
				DeviceLinker fragment = (DeviceLinker) target;
				Intent intent = (Intent) payload;
				ScanDeviceActivity activity = (ScanDeviceActivity) fragment.view;
				activity.getClass();
				// The dialog cannot be cancelled, so the user must answer; Yes hands the scanned
				// intent to OptionClickListener with 2.
				new AlertDialog.Builder(activity)
						.setMessage(R.string.device_link_device_in_recovery_mode_found).setCancelable(false)
						.setNegativeButton(R.string.global_no, AppUtils.looperExecutor)
						.setPositiveButton(R.string.global_yes, new OptionClickListener(activity, intent, 2))
						.show();
				break;
			}

			case 7: {
				InvitationSession session = (InvitationSession) target;
				Invitation creds = (Invitation) payload;
				ZalnovelActivity activity = (ZalnovelActivity) session.activity;
				Intent intent = new Intent();
				// Needed when the context is not an activity; the chooser result still returns to
				// this activity under request code 3.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT,
						activity.getString(R.string.invitation_send, creds.deviceName, creds.url));
				intent.setType("text/plain");
				activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.send_to)), 3);
				break;
			}

			case 8: {
				InvitationListPresenter presenter = (InvitationListPresenter) target;
				LocationData selectedItem = (Location) payload;
				InvitationListView activity = presenter.host;
				RequestHolder loader = presenter.dataLoader;
				int mode = presenter.mode;
				// Mode 1 loads a page of invitations, mode 3 loads sub-invitations, and any other
				// mode does nothing.
				if (mode == 1) {
					try {
						Context ctxA = (Context) activity;
						String uid = selectedItem.uid;
						int position = presenter.position;
						String filterKind = presenter.filter;
						loader.getClass();
						Pair result =
								com.sylemex.sentiolibrary.managers.InvitationManager.getInstance(ctxA)
										.listInvitations(uid, position, filterKind, null);
						// Position 0 means a first page, so the list restarts; later pages append.
						// If result.first comes back as 20, the next run asks from 20 and adds to
						// the same list.
						if (presenter.position == 0) {
							presenter.invitations = new ArrayList<>();
						}
						for (Invitation inv : (List<Invitation>) result.second) {
							// Entries with a group uid but no user id, location transfers of
							// either kind, and entries with sat set are dropped before display.
							boolean isGroupSub = inv.invitationGroupUid != null && inv.userId == null;
							boolean isLocationTransfer = inv.transferLocation || inv.transferLocationPermanent;
							if (!isGroupSub && !isLocationTransfer && !inv.sat) {
								presenter.invitations.add(inv);
							}
						}
						// The next page position comes from the manager result, not from how many
						// entries survived the filter.
						presenter.position = (Integer) result.first;
						new Handler(Looper.getMainLooper()).post(new TaskRunnable(5, presenter, result));
					} catch (InvitationManager.LocationNotExistsException
							| JSONException
							| InvitationManager.UnknownErrorException e) {
						e.printStackTrace();
						// The list shows what it already holds.
						new Handler(Looper.getMainLooper()).post(new app.clockin.TaskRunnable(10, presenter));
					}
				} else if (mode == 3) {
					try {
						Context ctxA = (Context) activity;
						String uid = selectedItem.uid;
						loader.getClass();
						ArrayList<Invitation> subs =
								com.sylemex.sentiolibrary.managers.InvitationManager.getInstance(ctxA)
										.getSubinvitations(uid);
						// Position becomes -1, not 0, so a later mode-1 run does not reset the
						// list at the check above.
						presenter.position = -1;
						new Handler(Looper.getMainLooper()).post(new ActionTask(15, presenter, subs));
					} catch (JSONException | InvitationManager.UnknownErrorException e) {
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new app.clockin.TaskRunnable(10, presenter));
					}
				}
				break;
			}

			case 9: {
				app.location.ActionTask locationActions = (app.location.ActionTask) target;
				Device device = (Device) payload;
				locationActions.getClass();
				// Any exception, runtime ones included, routes to ConnectFailedRunnable; only a
				// clean executeAction call with 4 reaches BarrierToastRunnable.
				try {
					ActionManager.getInstance((Context) locationActions.activity)
							.executeAction(device, 4);
					new Handler(Looper.getMainLooper()).post(new BarrierToastRunnable(locationActions, device, 1));
				} catch (Exception e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new ConnectFailedRunnable(locationActions, device, 1));
				}
				break;
			}

			case 10: {
				LocationUpdater locationManager = (LocationUpdater) target;
				Location locData = (Location) payload;
				((LocationSettingsActivity) locationManager.callback).refreshLocationViews(locData);
				break;
			}

			case 11: {
				CalendarAdapterTask task = (CalendarAdapterTask) target;
				Reservation reservation = (Reservation) payload;
				ReservationsCalendarActivity activity = (ReservationsCalendarActivity) task.activity;
				// With no adapter set the reservation is dropped and nothing is redrawn.
				if (activity.listView.getAdapter() != null) {
					ReservationBlocksAdapter adapter = (ReservationBlocksAdapter) activity.listView.getAdapter();
					adapter.hasPending = true;
					adapter.slots.add(reservation);
					// Blocks are rebuilt from room, calendar and the grown slot list before
					// notifying, so the list shows the new reservation at once.
					adapter.blocks = adapter.buildBlocks(adapter.room, adapter.calendar, adapter.slots);
					adapter.notifyDataSetChanged();
				}
				break;
			}

			case 12: {
				LocationNavigator fragment = (LocationNavigator) target;
				String invitationCode = (String) payload;
				ContextHolder activity = fragment.activity;
				// Success posts UiTask with 15 and the validated invitation; each failure type has
				// its own main-thread follow-up below.
				try {
					UserAccountManager invitationHelper = fragment.helper;
					Context ctx = (Context) activity;
					invitationHelper.getClass();
					Invitation invitation = InvitationManager.getInstance(ctx).validate(invitationCode);
					new Handler(Looper.getMainLooper()).post(new UiTask(15, fragment, invitation));
				} catch (JSONException | InvitationManager.UnknownErrorException e) {
					e.printStackTrace();
					fragment.postTaskOnMain();
				} catch (InvitationManager.UserAlreadyHasAnInvitationException e) {
					e.printStackTrace();
					// Error 530: the user already holds an invitation to that location.
					new Handler(Looper.getMainLooper()).post(() -> new android.app.AlertDialog.Builder((Context) activity)
							.setMessage(R.string.error_530_you_already_have_an_invitation)
							.setPositiveButton(android.R.string.ok, null).show());
				} catch (InvitationManager.InvitationNotExistsException e) {
					e.printStackTrace();
					// A code with no invitation sends the user to LandingTask with 0.
					new Handler(Looper.getMainLooper()).post(new LandingTask(activity, 0));
				}
				break;
			}

			case 13: {
				LoginFlow loginFragment = (LoginFlow) target;
				GoogleSignInAccount account = (GoogleSignInAccount) payload;
				loginFragment.getClass();
				String email = account.email;
				String id = account.id;
				String displayName = account.displayName;
				Uri photoUrl = account.photoUrl;
				// Login mode 2 gets the account fields; the photo URL becomes a string, or null
				// when the account has none.
				loginFragment.loginWithCode(2, email, id, displayName, photoUrl != null ? photoUrl.toString() : null);
				break;
			}

			case 14: {
				ImageView mediaGallery = (ImageView) target;
				Bitmap bitmap = (Bitmap) payload;
				mediaGallery.setImageBitmap(bitmap);
				// The view is made visible only after the bitmap is set, so it never appears
				// showing its previous image.
				mediaGallery.setVisibility(View.VISIBLE);
				break;
			}

			default: {
				SettingsToggle settingsToggle = (SettingsToggle) target;
				BroadcastHelper helper = (BroadcastHelper) payload;
				settingsToggle.getClass();
				Context ctx = settingsToggle.context;
				// Warns about a low battery using the device description; Open hands the helper to
				// DialogClickListener2 with 5, Cancel goes to DialogClickListener5 with 7.
				new AlertDialog.Builder(ctx)
						.setMessage(ctx.getString(R.string.error_lock_battery_low_warning, settingsToggle.device.desc))
						.setPositiveButton(R.string.open, new DialogClickListener2(5, settingsToggle, helper))
						.setNegativeButton(android.R.string.cancel, new DialogClickListener5(7, settingsToggle)).show();
			}
		}
	}
}
