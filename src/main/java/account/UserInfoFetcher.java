/*
 * Fetches the signed-in user's account synchronously. It builds the user-info URL from the api_url
 * resource and sends a token-authenticated request carrying the stored API key. It then blocks on
 * a one-slot Pair array until the ResponseHandler or the UserInfoRequest built on that array fills
 * it. UserManager.parseUserResponse turns the stored pair into the returned UserAccount.
 */
package account;

import android.content.Context;
import android.util.Pair;

import app.callback.ResponseHandler;
import app.callback.TokenAuthRequest;
import app.callback.UserInfoRequest;
import app.data.User;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

public final class UserInfoFetcher {

    /**
     * Blocks its caller for the whole round trip, so calling it on the main thread would freeze
     * the UI.
     */
    public final UserAccount fetchUserInfo(Context context) throws UserManager.InvalidApiKeyException,
            UserManager.UnknownErrorException {
        UserManager userManager = UserSessionManager.getInstance(context);
        String userKey = User.getApiKey(context);
        Pair[] pairArr = new Pair[1];
        StringBuilder apiUrlBuilder = new StringBuilder();
        String urlPrefix = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(userManager.appContext, R.string.api_url, apiUrlBuilder, "/api/1.0/user/info");
        UserInfoRequest userInfoRequest = new UserInfoRequest(userManager.appContext, pairArr);
        TokenAuthRequest tokenRequest = new TokenAuthRequest(urlPrefix, new ResponseHandler(pairArr, 0), userInfoRequest, userKey);
        userManager.requestQueue.add(tokenRequest);
        // Blocks until the response or error listener stores a result in pairArr
        synchronized (pairArr) {
            try {

                // Waits until a listener has stored a result, so an early notify or a spurious wakeup is harmless.
                while (pairArr[0] == null) {
                    pairArr.wait();
                }
            } catch (InterruptedException interrupted) {
                // An interrupt stores status -1 with no body, and that pair goes to
                // parseUserResponse like any other result.
                pairArr[0] = new Pair(-1, null);
            }


            UserAccount account = UserManager.parseUserResponse(pairArr[0]);

            return account;
        }
    }
}
