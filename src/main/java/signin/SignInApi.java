package signin;

/** Google sign-in API entry (Auth.GoogleSignInApi); the app keeps its client here when it has one. */
public final class SignInApi {
    /**
     * Stays null until assigned; readers must handle null.
     */
    public static SignInClient client;

    private SignInApi() {
    }
}
