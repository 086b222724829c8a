/*
 * Dispatches a dialog button or list-item click to one of nine actions chosen by kind, casting
 * target to the type that action needs. Some actions open a follow-up dialog or another screen,
 * some finish the current screen with a result, and some start a task on a new thread. Any kind
 * without its own case is passed to a static method of the web chrome client, with target as a
 * JsResult.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;


import app.clockin.StatusPostTask;
import app.invitations.InvitationSession;
import app.listeners.DialogDismissListener;
import app.location.ActivityDialogClickListener;
import app.reservations.tasks.ReservationConfigController;
import app.tasks2.RunnableTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.stripe.android.view.PaymentAuthWebChromeClient;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener 
{
	/**
	 * Values 1 to 9 have their own case; 0 and anything above 9 go to the default branch.
	 */
	final public int kind;
	final public Object target;

	public DialogClickDispatcher(final int code, final Object binding)
	{
		kind = code;
		target = binding;
	}

	@Override 
	final public void onClick(final DialogInterface di, final int which)
	{
		switch (kind)
		{
			case 1:
			{
				final DeviceTypeAdapter adapter = (DeviceTypeAdapter) target;
				// The dialog is dismissed before room selection starts; the adapter's context must
				// be an Activity, because it is cast to one to receive request code 601.
				di.dismiss();
				final Context context = adapter.context;
				final Intent intent = new Intent(context, DeviceRoomSelectionActivity.class);
				((Activity) context).startActivityForResult(intent, 601);
				break;
			}

			case 2:
				((DeviceSettingsActivity) target).presenter.disableTimer(0);
				break;

			case 3:
			{
				final DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) target;
				// The first dialog closes before a second one asks to confirm the reboot; its OK
				// button is handled by DeviceSettingsDialogListener kind 3.
				di.dismiss();
				final DeviceSettingsActivity activity = (DeviceSettingsActivity) adapter.host;
				final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
				final String title = activity.getString(R.string.reboot_brain);
				builder.setTitle(title);
				builder.setMessage(activity.getString(R.string.are_you_sure_want_reboot_brain));
				builder.setPositiveButton(android.R.string.ok, new DeviceSettingsDialogListener(activity, 3));
				builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(2));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
				break;
			}

			case 4:
			{
				final ZalnovelDeviceOTA ota = (ZalnovelDeviceOTA) target;
				final Intent intent = new Intent();
				// The chosen update's version goes back to the caller as updated_version, together
				// with RESULT_OK.
				intent.putExtra("updated_version", ota.selectedUpdate.version);
				ota.setResult(Activity.RESULT_OK, intent);
				ota.finish();
				break;
			}

			case 5:
			{
				final InvitationSession session = ((InvitationCreationActivity) target).session;
				new Thread(new RunnableTask(10, session)).start();
				break;
			}

			case 6:
			{
				final LocationMainActivity activity = (LocationMainActivity) target;
				final Intent intent = new Intent();
				// Opens the system details page for this app's own package name.
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
				break;
			}

			case 7:
			{
				final LocationSettingsActivity activity = (LocationSettingsActivity) target;
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.location_info_update_position_mode)
						.setPositiveButton(R.string.location_info_update_position_auto, new DialogClickListener10(6, activity))
						.setNegativeButton(R.string.location_info_update_position_manual, new ActivityDialogClickListener(activity, 0))
						.show();
				break;
			}

			case 8:
			{
				final PaymentMethodManageActivity activity = (PaymentMethodManageActivity) target;
				final String[] countries = activity.getResources().getStringArray(R.array.mod_billing_array_countries);
				// which is used as an index into the country array, so the dialog must list those
				// same countries in the same order.
				activity.countryText.setText(countries[which]);
				break;
			}

			case 9:
			{
				final ReservationConfigController controller = ((ReservationConfigCreationActivity) target).presenter;
				new Thread(new StatusPostTask(18, controller)).start();
				break;
			}

			default:
				// target must be a JsResult for every kind that reaches this branch.
				PaymentAuthWebChromeClient.b((JsResult) target, di, which);
				break;
		}
	}
}
