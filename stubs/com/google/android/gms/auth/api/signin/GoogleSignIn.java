// Stand-in for Google Play services' GoogleSignIn. No Google account or Play
// services host app is on these machines, so the last signed-in account is always "not signed in".
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** getLastSignedInAccount(context): null, nobody is signed in with Google here. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
