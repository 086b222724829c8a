// Stand-in for Play services' GoogleSignInClient: nobody is signed in; sign-out succeeds at once.
package signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The Google sign-in client (GoogleSignInClient) for the given options. Google sign-in has no
 * host here (see the stand-in com.google.android.gms.auth.api.signin.GoogleSignIn): nobody is signed in,
 * so signing out always succeeds at once, and the sign-in intent is the "no implementation" one.
 */
public final class SignInClient {
    /** implementationMode(): Play services sign-in is not available, the no-implementation flow is used. */
    public static final int MODE_NO_IMPLEMENTATION = 1;

    public final Context context;
    public final Api.ApiOptions options;

    public SignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    /** Which sign-in flow the device supports (1 none, 3 fallback web flow, 4 Play services). */
    public final int implementationMode() {
        return MODE_NO_IMPLEMENTATION;
    }

    public final Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
