/*
 * Routes a click to one of many screen actions chosen by an integer kind, with target holding the
 * object that branch needs: an adapter, an activity, a view or a library class. Each branch casts
 * target to its own type, so a dispatcher only works when it is built with a matching kind and
 * target pair. Branches that hand work to a task object run it on a new Thread, sometimes after
 * showing a loading dialog. The other branches open dialogs, date pickers or new activities
 * directly on the thread that delivered the click.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.clockin.TaskRunnable;
import app.data.DayTime;
import app.devices.GarageDoorTestAdapter;
import device.ui.ConnectingDialogFragment;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitations.InvitationSession;
import app.invitations.ScheduleAdapter;
import app.location.LocationSession;
import app.reservations.tasks.ReservationConfigController;
import subscriptions.SubscriptionListAdapter;
import app.callbacks.ActionRunnable;
import app.widgets.SnackBarView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.zalnovel.triggers.TriggerRoomSelectionActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.stripe.android.paymentsheet.PaymentSheetActivity;
import com.stripe.android.stripe3ds2.views.ChallengeFragment;
import com.stripe.android.view.PaymentMethodsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ClickDispatcher implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick; values 0 and 3 to 19 have their own cases, and 1, 2 or any
	 * other value fall to the default branch.
	 */
	final public int kind;
	/**
	 * The object the chosen branch casts and acts on; its runtime type must match what that kind
	 * expects.
	 */
	final public Object target;
	
	/**
	 * Nothing here checks that code and binding belong together, so a mismatch only shows up as a
	 * ClassCastException when the view is clicked.
	 */
	public ClickDispatcher(final int code, final Object binding)
	{
		kind = code;
		target = binding;
	}
	
	@Override
	final public void onClick(final View view)
	{
		switch (kind)
		{
			case 0:
			{
				// Access-door button of the video row (VideoListAdapter): the icon gives way to the
				// progress view while the door opens, as the switcher and lock buttons do.
				final VideoListAdapter adapter = (VideoListAdapter) target;
				// Only the holder stored in currentHolder is changed and the clicked view is not
				// consulted, so that holder must be the row whose button was tapped.
				adapter.currentHolder.accessDoorIcon.setVisibility(View.INVISIBLE);
				adapter.currentHolder.accessDoorProgress.setVisibility(View.VISIBLE);
				return;
			}
			case 3:
			{
				final DeviceTypeAdapter adapter = (DeviceTypeAdapter) target;
				// A device with a null or empty roomUid gets a dialog instead; its button goes
				// through DialogClickDispatcher kind 1, which dismisses it and opens room
				// selection for request code 601.
				if(adapter.device.roomUid == null || adapter.device.roomUid.isEmpty())
				{
					new AlertDialog.Builder(adapter.context).setMessage(adapter.context.getString(R.string.there_is_no_room_selected)).setPositiveButton(adapter.context.getString(R.string.select_room), new DialogClickDispatcher(1, adapter)).create().show();
				}
				else
				{
					final Device device = adapter.device;
					final DeviceLinkActivity activity = (DeviceLinkActivity) adapter.host;
					final ConnectingDialogFragment current = activity.deviceManager;
					// The loading dialog that is already showing is reused so repeated taps don't
					// stack a second one; a new one is made only when none exists or the last one
					// is no longer showing.
					if(current == null || !current.isDialogShowing())
					{
						activity.deviceManager = new ConnectingDialogFragment();
						activity.deviceManager.prepare();
						activity.deviceManager.show(activity.getSupportFragmentManager(), "Loading");
					}
					final DeviceSetupPresenter presenter = activity.presenter;
					final ConnectingDialogFragment loadingDialog = activity.deviceManager;
					// The presenter's device is set before the thread starts, so anything reading
					// presenter.device during the task sees the tapped device.
					presenter.device = device;
					new Thread(new ActivityActionRunnable(presenter, loadingDialog, device, 0)).start();
				}
				break;
			}
			
			case 4:
			{
				final LogAdapter adapter = (LogAdapter) target;
				final Calendar calendar = Calendar.getInstance();
				// The 00 is literal text, not a pattern letter: formatting always writes zero
				// seconds, and parsing expects the seconds to be written as 00.
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
				format.setTimeZone(TimeZone.getDefault());
				// The picker opens on the stored start date when it parses, and on today when
				// fromDate is null or malformed; parse errors are only printed.
				final String selectedDate = adapter.fromDate;
				if(selectedDate != null)
				{
					try
					{
						final Date date = format.parse(selectedDate);
						if(date != null)
						{
							calendar.setTime(date);
						}
					}
					catch(final ParseException e)
					{
						e.printStackTrace();
					}
				}
				// DateSetListener receives the adapter and the same format object used here to
				// read fromDate and toDate.
				final DatePickerDialog dialog = new DatePickerDialog(adapter.context, new DateSetListener(adapter, format), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				// The upper bound is toDate when it is set and parseable, and now when toDate is
				// null; a set but malformed toDate leaves the picker with no maximum at all.
				final String maxDate = adapter.toDate;
				if(maxDate != null)
				{
					try
					{
						final Date date = format.parse(maxDate);
						if(date != null)
						{
							dialog.getDatePicker().setMaxDate(date.getTime());
						}
					}
					catch(final ParseException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
				}
				dialog.show();
				break;
			}
			
			case 5:
			{
				final ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) target;
				// One listener instance, of kind 2, is bound to both the enable and the disable
				// button.
				final DialogClickListener10 listener = new DialogClickListener10(2, activity);
				new AlertDialog.Builder(activity).setMessage(R.string.contact).setPositiveButton(R.string.enable, listener).setNegativeButton(R.string.disable, listener).show();
				break;
			}
			
			case 6:
			{
				final BeaconManager manager = BeaconManager.getInstance(((GarageDoorTestAdapter) target).context);
				boolean underTest = false;
				try
				{
					// The Espresso class can only be loaded when the test library is on the
					// classpath, so underTest is false whenever the lookup throws.
					Class.forName("androidx.test.espresso.Espresso");
					underTest = true;
				}
				catch(final ClassNotFoundException e)
				{
				}
				/* Under Espresso tests the scan mode is forced before scanning */
				if(underTest)
				{
					// Setting scanMode and starting the scan under one lock on the manager stops
					// another thread that synchronizes on it from changing the mode between the
					// two steps.
					synchronized (manager)
					{
						manager.scanMode = 2;
						manager.startBluetoothScan();
					}
				}
				else
				{
					manager.startBluetoothScan();
				}
				break;
			}

			case 7:
			{
				final ZalnovelSuperuserSettingsActivity activity = (ZalnovelSuperuserSettingsActivity) target;
				// Toggles the Bluetooth section, then refreshes the views so the change shows.
				if(activity.bluetoothContent.getVisibility() == View.VISIBLE)
				{
					// GONE also removes the section's layout space, unlike INVISIBLE.
					activity.bluetoothContent.setVisibility(View.GONE);
				}
				else
				{
					activity.bluetoothContent.setVisibility(View.VISIBLE);
				}
				activity.refreshViews();
				break;
			}

			case 8:
			{
				final InvitationCreationActivity activity = (InvitationCreationActivity) target;
				// When a public link is still to be created, the flag is set on the invitation
				// before task kind 8 starts on a new thread; otherwise the existing publicUrl is
				// shown in a share dialog.
				if(activity.session.shouldCreatePublicLink())
				{
					final InvitationSession session = activity.session;
					session.invitation.createPublicUrl = Boolean.TRUE;
					new Thread(new app.tasks3.InvitationsLoadTask(8, session)).start();
				}
				else
				{
					final InvitationSession session = activity.session;
					final String publicLink = session.invitation.publicUrl;
					// The dialog is hosted by the session's activity rather than by target.
					final InvitationCreationActivity host = (InvitationCreationActivity) session.activity;
					final View dialogView = LayoutInflater.from(host).inflate(R.layout.dialog_share_public_link, null);
					final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(host);
					builder.setView(dialogView);
					builder.setCancelable(true);
					// The dialog is created before the buttons are wired, so each button's
					// listener can be given it along with the host.
					final Dialog dialog = builder.create();
					final TextView linkText = (TextView) dialogView.findViewById(R.id.tvPublicLink);
					final Button copyButton = (Button) dialogView.findViewById(R.id.btnCopy);
					final Button sendButton = (Button) dialogView.findViewById(R.id.btnSendPublicLink);
					final Button removeButton = (Button) dialogView.findViewById(R.id.btnRemove);
					linkText.setText(publicLink);
					copyButton.setOnClickListener(new ActionClickListener4(1, host, dialog));
					sendButton.setOnClickListener(new ActionClickListener(2, host, dialog));
					removeButton.setOnClickListener(new ShareClickListener(1, host, dialog));
					dialog.show();
				}
				break;
			}

			case 9:
			{
				final ScheduleAdapter adapter = (ScheduleAdapter) target;
				final String date = adapter.endDate;
				final InvitationScheduleActivity activity = (InvitationScheduleActivity) adapter.activity;
				final Calendar calendar = Calendar.getInstance();
				// The calendar uses the location's time zone while the format reads endDate as
				// UTC, so the picker opens on the local day of that instant: 23:00 UTC at a
				// location two hours ahead opens on the next day. A null or malformed endDate
				// leaves the calendar on the current moment.
				calendar.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(activity)));
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("utc"));
				if(date != null)
				{
					try
					{
						calendar.setTime(format.parse(date));
					}
					catch(final ParseException e)
					{
						e.printStackTrace();
					}
				}
				// DatePickerListener gets kind 1, the activity and the UTC format.
				new DatePickerDialog(activity, new DatePickerListener(activity, format, 1), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			}

			case 10:
			{
				final InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) target;
				// mode picks the step: 2 adds 30 days per tap, 5 adds one day, and any other value
				// changes nothing but still refreshes the shown duration.
				final int calendarField = adapter.mode;
				final GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
				final Card card = presenter.card;
				// When the card has type 3 and the duration already equals its maxLimitedTime, the
				// tap does nothing, not even a refresh; with no card or another type, the step is
				// tried.
				if(!(card != null && card.type == 3) || presenter.group.invitationDuration.day != card.maxLimitedTime)
				{
					if(calendarField == 2)
					{
						final DayTime duration = presenter.group.invitationDuration;
						final int days = duration.day;
						// Monthly cap: with 330 days, 330/30 is 11, so the duration becomes 360;
						// at 360, 360/30 is 12 and the tap returns without refreshing.
						if(days / 30 >= 12)
						{
							return;
						}
						duration.day = days + 30;
					}
					else if(calendarField == 5)
					{
						final DayTime duration = presenter.group.invitationDuration;
						final int days = duration.day;
						// Daily steps stop at 30: 29 becomes 30, and from 30 upward the tap
						// returns without refreshing.
						if(days >= 30)
						{
							return;
						}
						duration.day = days + 1;
					}
					// The duration is read again from the group because the branches above changed
					// it in place.
					final DayTime duration = presenter.group.invitationDuration;
					((InvitationGroupCreationActivity) presenter.view).showDuration(duration);
				}
				break;
			}

			case 11:
				((LocationSettingsActivity) target).onLocationDeleteClick(view);
				break;
			
			case 12:
			{
				final PaymentMethodManageActivity activity = (PaymentMethodManageActivity) target;
				// The loading dialog is stored on the activity and shown before task kind 14
				// starts on the presenter, so it is already visible while the deletion runs.
				activity.loadingDialog = new ConnectingDialogFragment(activity.getString(R.string.mod_payments_method_deleting_message));
				activity.loadingDialog.prepare();
				activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
				final LocationSession presenter = activity.presenter;
				new Thread(new TaskRunnable(14, presenter)).start();
				break;
			}
			
			case 13: 
			{
				final ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) target;
				final ReservationConfigController controller = activity.presenter;
				// An existing config needs a confirmation dialog before it is updated; a new one
				// goes straight to task kind 21 on a new thread.
				if(controller.editing)
				{
					final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
					builder.setMessage(R.string.reservations_room_config_update_dialog);
					builder.setPositiveButton(R.string.yes, new DialogActionClickListener(6, activity));
					builder.setNegativeButton(R.string.cancel, new DialogDismissListener2(4));
					builder.show();
				}
				else
				{
					new Thread(new app.tasks3.InvitationsLoadTask(21, controller)).start();
				}
				break;
			}
			
			case 14:
			{
				final SubscriptionListAdapter adapter = (SubscriptionListAdapter) target;
				final Activity activity = adapter.activity;
				final Intent intent = new Intent(activity, QRScanView.class);
				// requestCode travels only as an intent extra with value 4, while the result
				// returns under request code 1. The regex admits six or more ASCII letters or
				// digits, so AB12CD passes and AB12C fails.
				intent.putExtra("requestCode", 4);
				intent.putExtra("show_manual_input", true);
				intent.putExtra("code_regex", "^([A-Za-z0-9]{6,})$");
				activity.startActivityForResult(intent, 1);
				break;
			}
			
			case 15:
			{
				final TriggerEventLocalizationActivity activity = (TriggerEventLocalizationActivity) target;
				// The chosen room comes back to this activity under request code 2.
				activity.startActivityForResult(new Intent(activity.getApplicationContext(), TriggerRoomSelectionActivity.class), 2);
				break;
			}

			case 16:
			{
				final UserAccountEditActivity activity = (UserAccountEditActivity) target;
				// The additional checks are loaded now and passed to the wizard as a parcelable
				// list under Checks, with show_always set to true.
				final ArrayList<ZalnovelCheck> additionalChecks = ZalnovelCheckManager.getAdditionalChecks(activity.getApplicationContext());
				final Intent intent = new Intent(activity, MobileConfigureWizard.class);
				intent.putParcelableArrayListExtra("Checks", additionalChecks);
				intent.putExtra("show_always", true);
				activity.startActivity(intent);
				break;
			}
			
			case 17:
			{
				final SnackBarView.ButtonClickListener listener = ((SnackBarView) target).onButtonClickListener;
				// SnackBarView's button listener is optional; with none set, the tap does nothing.
				if(listener != null)
				{
					listener.onClick();
				}
				break;
			}

			case 18:
				// Delegates the click, with the clicked view, to a static method of the payment
				// sheet activity.
				PaymentSheetActivity.u((PaymentSheetActivity) target, view);
				break;
			
			case 19:
				// Delegates the click, with the clicked view, to a static method of the challenge
				// fragment.
				ChallengeFragment.j((ChallengeFragment) target, view);
				break;

			// Every kind without its own case lands here, including 1 and 2, so target must be a
			// PaymentMethodsAdapter.
			default:
				PaymentMethodsAdapter.d((PaymentMethodsAdapter) target, view);
				break;
		}
	}
}
