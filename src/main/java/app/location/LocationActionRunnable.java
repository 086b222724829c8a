/*
 * Maps an integer code to one UI action on the target, always cast to LocationMainActivity. The
 * actions are a wrong-code toast, a generic error, the no-location-owned screen, an alert that the
 * NFC card does not exist, a tap on the location spinner, and a card-changed refresh. Codes 2 and
 * 6 both show the no-location-owned screen, and code 1 and any value outside 0 to 6 show the
 * generic error.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;

/**
 * Simple actions to trigger over {@link LocationMainActivity} view.
 */
public final class LocationActionRunnable implements Runnable {

    public final int code;

    /**
     * The target is typed as LocationMainHost, but every branch casts it to LocationMainActivity
     * and throws ClassCastException for any other host.
     */
    public final LocationMainHost target;

    public LocationActionRunnable(LocationMainHost target, int code){
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(code){
            case 0:
                LocationMainActivity activity = (LocationMainActivity) target;
                Toast.makeText(activity, R.string.error_603_wrong_code, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                ((LocationMainActivity) target).showGenericError();
                break;
            case 2:
                ((LocationMainActivity) target).showNoLocationOwned();
                break;
            case 3:
                Context ctx = (LocationMainActivity) target;
                String message = ctx.getString(R.string.error_222_nfc_card_does_not_exist);
                new AlertDialog.Builder(ctx).setMessage(message)
                        .setPositiveButton(ctx.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                break;
            case 4:
                ((LocationMainActivity) target).locationSpinner.performClick();
                break;
            case 5:
                ((LocationMainActivity) target).notifyCardChanged();
                break;
            case 6:
                ((LocationMainActivity) target).showNoLocationOwned();
                break;
            default:
                ((LocationMainActivity) target).showGenericError();
                break;
        }
    }
}
