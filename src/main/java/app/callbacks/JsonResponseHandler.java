/*
 * Serves three callbacks from one owner object, which each callback casts differently. A snackbar
 * button reloads the device info screen, an action button click is forwarded to the card view's
 * listener, and a string network response is parsed into a ParsedCard for a ResultHandler.
 */
package app.callbacks;

import com.android.volley.Response;
import app.data.ParsedCard;
import api.ResultHandler;
import app.widgets.SnackBarView;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;

import org.json.JSONObject;

public final class JsonResponseHandler implements SnackBarView.ButtonClickListener,
        ActionButton.ActionListener, Response.Listener<String> {
    public final Object owner;

    public JsonResponseHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick() {
        ((DeviceInfoActivity) this.owner).reload();
    }

    @Override
    public final void onAction(ActionButton actionButton) {
        DeviceCardView.OnActionButtonClickListener listener = ((DeviceCardView) this.owner).actionButtonListener;
        // When no listener is set, the click is dropped.
        if (listener != null) {
            listener.onActionButtonClick(actionButton);
        }
    }

    @Override
    public final void onResponse(String response) {
        ResultHandler callback = (ResultHandler) this.owner;
        // Any exception, including one thrown from onSuccess itself, sends the raw response text
        // to handleResponse instead.
        try {
            JSONObject json = new JSONObject(response);
            ParsedCard card = new ParsedCard(json);
            if (callback != null) {
                callback.onSuccess(card);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.handleResponse(response);
            }
        }
    }
}
