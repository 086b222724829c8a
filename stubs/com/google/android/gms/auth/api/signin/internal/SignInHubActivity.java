// Stand-in for Google Play services' sign-in screen (SignInHubActivity). No Google account or
// Play services host app is on these machines: the screen answers at once "not signed in" —
// RESULT_CANCELED with status SIGN_IN_CANCELLED (12501) in "googleSignInStatus" and no account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {
    public static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never shows a screen, unlike Play services, whose screen lets the user pick an account.
        Intent result = new Intent();
        result.putExtra("googleSignInStatus", new Status(SIGN_IN_CANCELLED, "Google sign-in is not available"));
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
