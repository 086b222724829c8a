// Stand-in for Stripe's ChallengeFragment (the 3-D Secure challenge form). No card issuer here: submit, resend and
// cancel all leave the challenge unconfirmed; the fragment only records what was clicked last.
package com.stripe.android.stripe3ds2.views;

import android.view.View;

import androidx.fragment.app.Fragment;

public class ChallengeFragment extends Fragment {
    public String lastAction;

    /** Submit clicked. */
    public static void j(ChallengeFragment fragment, View view) {
        fragment.lastAction = "submit";
    }

    /** Resend clicked. */
    public static void e(ChallengeFragment fragment, View view) {
        fragment.lastAction = "resend";
    }

    /** Cancel clicked. */
    public static void i(ChallengeFragment fragment, View view) {
        fragment.lastAction = "cancel";
    }
}
