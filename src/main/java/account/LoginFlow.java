/*
 * Drives the login screen from showing its menus to completing the login. The constructor picks
 * the visible menu from the "logout" extra. loginWithCode turns a code into a user and then calls
 * finishLogin, or else opens account creation. finishLogin stores the user, waits for the store to
 * finish, attaches the default location when it can, and returns the result. When the screen was
 * opened from a URI, finishLogin also starts the main activity with any invitation code.
 * loginWithCode posts its UI steps to the main looper, and finishLogin blocks on a semaphore and
 * fetches a location.
 */
package account;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.data.User;
import app.location.BackgroundTask;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.user.AccountCreateActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import java.util.Date;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

public final class LoginFlow {
    public final UserLoginActivity activity;
    public final LoginService helper;
    /**
     * Starts at 1; startVerification raises it to 2 before the background check.
     */
    public int retryCount = 1;
    public int waitingSeconds = 1;

    public LoginFlow(final UserLoginActivity activity) {
        super();
        this.activity = activity;
        this.helper = new LoginService(this);
        // If the activity was opened with logout=true, the main menu is shown and the pre-login
        // menu is hidden; otherwise the reverse.
        if (activity.getIntent().getBooleanExtra("logout", false)) {
            activity.preLoginMenu.setVisibility(View.GONE);
            activity.mainMenu.setVisibility(View.VISIBLE);
        } else {
            activity.preLoginMenu.setVisibility(View.VISIBLE);
            activity.mainMenu.setVisibility(View.GONE);
        }
    }

    public final void finishLogin(User user) {
        Intent result = new Intent();
        // The semaphore has zero permits, so acquire() blocks until insertUserAsync releases it.
        // If the thread is interrupted, login goes on without knowing whether the insert finished.
        Semaphore lock = new Semaphore(0, true);
        // Time of the last login, in milliseconds since the epoch.
        user.lastLogin = new Date().getTime();
        user.insertUserAsync(this.activity, lock);

        try {
            lock.acquire();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        result.putExtra("user", user);
        ZalnovelAPP.userUid = user.uid;

        try {
            // Any location failure is only logged; the login still completes, just without a
            // "location" extra.
            Location location = LoginService.getCurrentLocation(activity);
            if(location != null) {
                location.defaultLocation = true;
                location.cache(this.activity);
                result.putExtra("location", location);
            }
        } catch(LocationManager.RecurrentUserWithoutAccessException | LocationManager.LocationNotExistException | LocationManager.UserWithoutLocationsException | JSONException | LocationManager.UnknownErrorException userErr) {
            userErr.printStackTrace();
        }

        // The result is set before finish() so the caller receives the user.
        activity.setResult(UserLoginActivity.RESULT_OK, result);
        activity.finish();
        // Only a launch with a data URI goes on to the main activity. Otherwise the caller is left
        // to handle the returned result.
        if (activity.getIntent().getData() != null) {
            Intent intent = new Intent(this.activity, LocationMainActivity.class);
            intent.putExtra("first", true);

            Uri data = activity.getIntent().getData();
            if(data != null) {
                try {
                    String code = data.getQueryParameter("code");
                    if(code != null) {
                        // Removes every ")" from the code. For example, "AB12)" becomes "AB12".
                        code = code.replace(")", "");
                        intent.putExtra("invitation", code);
                    }
                } catch(IndexOutOfBoundsException ignored) {

                }
            }

            if(user.deprecated)
                intent.putExtra("deprecated", true);

            if(activity.getIntent().getBooleanExtra("notification", false)) {
                intent.putExtra("notification", true);
                intent.putExtra("device", (Device) activity.getIntent().getParcelableExtra("device"));
            }

            // NEW_TASK together with CLEAR_TASK makes the main activity the only activity left in
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }

    }

    /**
     * Extras are filled by argument position, not by name: "email" gets code, "token" gets email,
     * "username" gets avatar, and "avatar" gets signup_code. Code that reads these extras must
     * follow this mapping.
     */
    public void startAccountCreate(int code_type, String code, String email, String avatar, String signup_code) {
        Intent intent = new Intent(this.activity, AccountCreateActivity.class);
        intent.putExtra("email", code);
        intent.putExtra("code_type", code_type);
        intent.putExtra("token", email);
        if (avatar != null)
            intent.putExtra("username", avatar);

        if (signup_code != null)
            intent.putExtra("avatar", signup_code);

        // Request code 1001 marks the account-creation result when it comes back.
        activity.startActivityForResult(intent, 1001);
    }

    public void startVerification(
            String fb_check_user
            , String fb_token
            , String firstname) {
        // Surrounding whitespace is trimmed before the value goes to the background task.
        String clean_fb_check_user = fb_check_user.trim();
        this.retryCount = 2;

        // The view is refreshed on the calling thread before the check starts, with retryCount
        // already at 2.
        this.activity.updateViewState();

        // BackgroundTask code 3 runs the check on a new thread with the trimmed value, token and
        // first name.
        new Thread(new BackgroundTask(this, clean_fb_check_user, fb_token, firstname, 3)).start();
    }

    public void loginWithCode(
            int code_type,
            String code,
            String email,
            String avatar,
            String signup_code) {
        try {
            // createSignupInfo receives email before code, which is the reverse of this method's
            // parameter order.
            finishLogin(helper.createSignupInfo(activity, code_type, email, code));
        } catch (final UserManager.UnknownErrorException err) {
            err.printStackTrace();
            // An unknown server error shows LoginErrorRunnable type 0 on the main thread.
            new Handler(Looper.getMainLooper()).post(new LoginErrorRunnable(this, 0));
        } catch (final UserManager.UserNotExistsException err) {
            err.printStackTrace();
            // An unknown user opens account creation on the main thread, with all five arguments
            // passed unchanged.
            new Handler(Looper.getMainLooper()).post(() -> startAccountCreate(code_type, code, email, avatar, signup_code));
        }
    }
}
