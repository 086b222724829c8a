package results;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/** The outcome of a Google sign-in screen: the account (null when not signed in) and its status. */
public final class SignInResult {
    public final GoogleSignInAccount account;
    public final Status status;

    /**
     * Neither argument is checked; account may be null.
     */
    public SignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }
}
