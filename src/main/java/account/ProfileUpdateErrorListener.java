/*
 * Error listener for the profile update, tagged UPDATE_PROFILE; its handler only does the base
 * ApiRequest handling.
 */
package account;

import android.content.Context;

import api.ApiRequest;
import com.android.volley.VolleyError;

public final class ProfileUpdateErrorListener extends ApiRequest {

    public ProfileUpdateErrorListener(Context context) {
        super(context, "UPDATE_PROFILE");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }
}
