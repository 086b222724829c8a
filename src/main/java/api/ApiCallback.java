/*
 * Reads the JSON body of a failed Volley request and reacts to its error_code field. getErrorCode
 * only extracts the code. It returns -1 when there is no network response, when the body is not
 * JSON, or when no error_code is present. handleError parses the same body and acts on two codes:
 * 102 broadcasts a logout action and finishes an Activity context, and 111 shows a dialog that
 * cannot be cancelled, whose update button uses DialogClickListener5. Other codes, bodies without
 * error_code and bodies that fail to parse change nothing.
 */
package api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;

import app.callbacks.DialogClickListener5;

import broadcast.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallback extends ContextErrorListener {

    public ApiCallback(Context context, String method) {
        super(context, method);
    }

    public ApiCallback(Context context, app.data.ApiRequest request) {
        super(context, request);
    }

    /**
     * The body bytes are decoded with the platform default charset. For a body {"error_code":111}
     * the result is 111; for {"error_info":"x"} it stays -1.
     */
    @Override
    public final int getErrorCode(VolleyError error) {
        int result = -1;
        if (error.networkResponse != null) {
            try {
                String data = new String(error.networkResponse.data);
                JSONObject response = new JSONObject(data);
                if (response.has("error_code")) {
                    result = response.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void handleError(VolleyError e) {
        if (e.networkResponse != null) {
            try {
                String data = new String(e.networkResponse.data);
                JSONObject json = new JSONObject(data);
                json.toString(5);
                if (!json.has("error_code")) {
                    return;
                }

                int errorCode = json.getInt("error_code");
                Context context = this.context;
                switch (errorCode) {
                    case 102: {
                        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
                        // Sent through BroadcastHelper, so receivers registered for this action
                        // are told before the Activity is finished.
                        Intent logoutIntent = new Intent("ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT");
                        broadcastHelper.sendBroadcast(logoutIntent);
                        try {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        } catch (ClassCastException ignore) {
                        }
                        break;
                    }
                    case 111:
                        try {
                            // A context that is not an Activity fails this cast, and the catch
                            // below returns without a dialog. A finishing Activity also gets no
                            // dialog, so nothing is attached to a window that is going away.
                            if (((Activity) context).isFinishing()) {
                                return;
                            }
                            // setCancelable(false) means back presses and outside touches do not
                            // close the dialog, which leaves the update button as the way out.
                            new AlertDialog.Builder(context).setMessage(context.getString(R.string.invalid_api_version_error))
                                    .setPositiveButton(R.string.update, new DialogClickListener5(6, this)).setCancelable(false).show();
                        } catch (Exception ignore) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            // Without a network response, as with a timeout or no connection, there is no body to
            // read, so only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
