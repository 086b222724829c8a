/*
 * Account-level helpers: static methods delete the local user rows under the application lock and
 * sign out of Google, and the instance fetches a location by id. The callback is kept for other
 * classes to reach the landing screen.
 */
package account;

import android.accounts.Account;
import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import database.DatabaseHelper;
import database.MainApplication;
import signin.SignInClient;
import results.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;

public final class UserAccountManager {
    public final LocationNavigatorContract callback;
    public UserAccountManager(LocationNavigatorContract callback) {
        this.callback = callback;
    }

    /**
     * The where clause "1" is true for every row, so all rows of the "user" table are deleted.
     */
    public static void deleteLocalUser(Context context) {
        try {
            // The database lock is held for the delete and released even if the delete throws;
            // an interrupt means the delete never ran.
            MainApplication.lock.acquire();
            try {
            DatabaseHelper.getInstance(context).getWritableDatabase().delete("user", "1", null);
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void signOutGoogle(Context ctx) {
        // Does nothing when no Google account is signed in.
        if (com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(ctx) != null) {
            // Rebuilds the sign-in options with the app's server client id before signing out
            GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
            new HashSet<>();
            new HashMap<>();
            Checks.checkNotNull(options);
            // Works on a copy of the default scopes, so DEFAULT_SIGN_IN itself is not changed.
            HashSet scopes = new HashSet<>(options.scopes);
            boolean requestFlag = options.serverAuthCodeRequested;
            boolean forceFlag = options.forceCodeForRefreshToken;
            Account account = options.account;
            String domain = options.hostedDomain;
            HashMap extensions = GoogleSignInOptions.extensionsMap(options.extensions);
            String sessionId = options.logSessionId;
            String clientId = ctx.getString(R.string.google_oath_client_id);
            Checks.checkNotEmpty(clientId);
            String currentClientId = options.serverClientId;
            // Fails if the default options already name a server client id different from the one
            // in the app resources.
            Checks.checkArgument("two different server client ids provided", currentClientId == null || currentClientId.equals(clientId));
            // When the games scope is present, the games-lite scope is dropped.
            if (scopes.contains(GoogleSignInOptions.gamesScope)) {
                Scope scope = GoogleSignInOptions.gamesLiteScope;
                if (scopes.contains(scope)) {
                    scopes.remove(scope);
                }
            }
            // The openid scope is added unless an account is set and no other scopes remain.
            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.openIdScope);
            }
            // The new options keep the default's account, flags, domain, extensions and session
            // id, and take the client id from the resources.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), account, true,
                    requestFlag, forceFlag, clientId, domain, extensions, sessionId);

            // Signs out through a client built with these rebuilt options.
            new SignInClient(ctx, signInOptions).signOut();
        }
    }

    public Location getLocation(Context context, String locationID) throws LocationManager.UserWithoutLocationsException, LocationManager.LocationNotExistException, LocationManager.RecurrentUserWithoutAccessException, JSONException, LocationManager.UnknownErrorException {
        // Every lookup failure is thrown on to the caller; nothing is caught here.
        return LocationManager.getInstance(context).fetchLocationInfo(locationID);
    }
}
