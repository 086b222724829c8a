// Stand-in for Stripe's ChallengeActivity (the 3-D Secure challenge screen). No card issuer here: its cancel button
// ends the challenge unconfirmed (RESULT_CANCELED).
package com.stripe.android.stripe3ds2.views;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ChallengeActivity extends AppCompatActivity {
    public static void j(ThreeDS2Button button, ChallengeActivity activity, View view) {
        button.setClickable(false);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
