package signinhelper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Builds the Google sign-in screen intent (zbm.zba/zbc), and the sign-in logger. */
public final class SignInIntentHelper {
    public static final Logger logger = new Logger("GoogleSignInCommon");

    public static final class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message, Object... args) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, args.length == 0 ? message : String.format(message, args));
            }
        }
    }

    private SignInIntentHelper() {
    }

    /** The GOOGLE_SIGN_IN intent for these options: it opens SignInHubActivity with the options' server client id. */
    public static Intent createSignInIntent(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClass(context, SignInHubActivity.class);
        intent.putExtra("config_server_client_id", options.serverClientId);
        return intent;
    }
}
