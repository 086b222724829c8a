/*
 * Runs the network steps of the login flow: reading the current location, requesting a login code
 * for an email address, and logging in or signing up with a code. requestLoginCode enqueues a
 * request whose success and error listeners share a one-slot Pair array with the caller, then
 * blocks on that array until one of them fills it. The two login methods gather device data and
 * pass it to UserSessionManager.loginWithCode: the registration id from ZalnovelFCMService, the
 * Android ID, the app version, the time zone and the locale. They differ only in login type and
 * invite code.
 */
package account;

import android.content.ContentResolver;
import android.util.Pair;

import app.callback.CardResponseHandler;
import app.data.User;
import database.MainApplication;
import app.requests.LoginCodeRequest;
import app.requests.UserRequestCodeErrorListener;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelFCMService;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Location;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public final class LoginService {
    public final LoginFlow owner;

    public LoginService(LoginFlow loginFlow) {
        this.owner = loginFlow;
    }

    /**
     * Exceptions from the location manager, such as a missing location or no access, reach the
     * caller unchanged.
     */
    public static Location getCurrentLocation(UserLoginActivity activity) throws LocationManager.UserWithoutLocationsException,
            LocationManager.LocationNotExistException, LocationManager.RecurrentUserWithoutAccessException,
            JSONException, LocationManager.UnknownErrorException {
        LocationManager locationManager = LocationManager.getInstance(activity);
        return locationManager.fetchLocationInfo(Location.getCurrentLocationUID(locationManager.appContext));
    }

    /**
     * Blocks the calling thread until the request finishes, so calling it on the main thread would
     * freeze the UI for the whole round trip.
     */
    public static void requestLoginCode(UserLoginActivity activity, String email) throws UserManager.UserNotExistsException,
            UserManager.UnknownErrorException {
        // Locale.toString() gives forms such as en_US.
        String locale = Locale.getDefault().toString();
        UserManager userManager = UserSessionManager.getInstance(activity);
        Pair[] pairs = new Pair[1];
        StringBuilder builder = new StringBuilder();
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(userManager.appContext, R.string.api_url, builder, "/api/1.0/user/request/code");
        LoginCodeRequest request = new LoginCodeRequest(url, new CardResponseHandler(pairs, 13), new UserRequestCodeErrorListener(userManager.appContext, pairs), email, locale);
        MainApplication.instance.enqueue(request);
        // Blocks until the response or error listener stores a result in pairs
        synchronized (pairs) {
            try {
                // Waits only while no result is stored, so a result that arrived before
                // this point is not missed.
                while (pairs[0] == null) {
                    pairs.wait();
                }
            } catch (InterruptedException ie) {
                // An interrupt leaves a pair with status -1 and no body, so checkResponse still
                // receives a value and the wait ends.
                pairs[0] = new Pair<>(-1, null);
            }

            UserSessionManager.checkResponse(pairs[0]);
            return;
        }
    }

    public final User createLoginInfo(UserLoginActivity activity, String email, String accessCode, String inviteCode)
            throws UserManager.UserNotExistsException, UserManager.UnknownErrorException {

        LoginFlow loginFlow = this.owner;
        // The registration id and Android ID are read through the owner's activity, while the
        // session manager comes from the activity argument.
        String gcmRegKey = ZalnovelFCMService.getRegistrationId(loginFlow.activity.getApplicationContext());
        ContentResolver contentResolver = loginFlow.activity.getApplicationContext().getContentResolver();
        String androidId = android.provider.Settings.Secure.getString(contentResolver, "android_id");
        // Passes login type 0 and the invite code. The version string formats to 5.2.2 (52201),
        // and the time zone ID and locale come from the device defaults.
        return UserSessionManager.getInstance(activity).loginWithCode(
                email,
                String.valueOf(0),
                accessCode,
                inviteCode, gcmRegKey, androidId,
                String.format("%s (%d)", "5.2.2", 52201),
                TimeZone.getDefault().getID(),
                Locale.getDefault().toString());
    }

    public final User createSignupInfo(UserLoginActivity activity, int loginType, String accessCode, String email)
            throws UserManager.UnknownErrorException, UserManager.UserNotExistsException {

        LoginFlow loginFlow = this.owner;
        String gcmRegKey = ZalnovelFCMService.getRegistrationId(loginFlow.activity.getApplicationContext());
        String androidId = android.provider.Settings.Secure.getString(loginFlow.activity.getApplicationContext().getContentResolver(), "android_id");
        String appVersion = String.format("%s (%d)", "5.2.2", 52201);
        String timeZoneId = TimeZone.getDefault().getID();
        String locale = Locale.getDefault().toString();
        // Unlike createLoginInfo, the login type comes from the caller and the invite code is
        // null.
        return UserSessionManager.getInstance(activity).loginWithCode(email, String.valueOf(loginType), accessCode, null, gcmRegKey, androidId, appVersion, timeZoneId, locale);
    }
}
