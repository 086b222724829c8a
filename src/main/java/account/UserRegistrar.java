/*
 * Registers a user by email with the server and blocks the calling thread until the answer
 * arrives. It gathers the device's time zone ID, locale string, push registration ID and Android
 * ID, then queues a register-code request whose listeners fill a one-slot Pair array. It waits on
 * that array until the slot is filled and passes the pair to
 * UserSessionManager.checkEmailResponse.
 */
package account;

import android.content.Context;
import android.provider.Settings;
import android.util.Pair;

import app.callback.LinkResponseHandler;
import app.requests.UserRegisterCodeErrorListener;
import app.requests.UserRegisterRequest;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelFCMService;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

import database.MainApplication;

import java.util.Locale;
import java.util.TimeZone;

public final class UserRegistrar {
    public final void registerUser(int codeTypeError, Context context, String email, String uid)
            throws UserManager.EmailAlreadyExistsException, UserManager.UnknownErrorException {
        // The time zone is sent as an ID such as "Europe/Berlin", and the locale as a string such
        // as "en_US".
        String timeZone = TimeZone.getDefault().getID();
        String language = Locale.getDefault().toString();
        String registrationId = ZalnovelFCMService.getRegistrationId(context);
        String deviceId = Settings.Secure
                .getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        UserManager userManager = UserSessionManager.getInstance(context);

        Pair[] jsonResponse = new Pair[1];

        // Request register
        UserRegisterRequest request = new UserRegisterRequest(userManager.appContext.getResources()
                .getString(R.string.api_url) + "/api/1.0/user/register/code",
                new LinkResponseHandler(jsonResponse, 11),
                new UserRegisterCodeErrorListener(
                        userManager.appContext, jsonResponse),
                email, registrationId, deviceId, timeZone, language,
                codeTypeError, uid);

        // Queued while holding the monitor, so the response handler cannot notify until wait()
        // has released it.
        synchronized (jsonResponse) {
            MainApplication.instance.enqueue(request);
            try {
                // Looping on the slot keeps a spurious wakeup from ending the wait early.
                while (jsonResponse[0] == null) {
                    jsonResponse.wait();  // Wait for a notification of Volley Response
                }
            } catch (InterruptedException e) {
                // An interrupt stores (-1, null), and checkEmailResponse still examines that pair.
                jsonResponse[0] = new Pair<>(-1, null);
            }
            UserSessionManager.checkEmailResponse(jsonResponse[0]);
        }
    }
}
