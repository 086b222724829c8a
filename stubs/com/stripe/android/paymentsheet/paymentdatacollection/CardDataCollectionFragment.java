// Stand-in for Stripe's CardDataCollectionFragment (the Stripe SDK's card form). Keeps the "save this card" choice.
package com.stripe.android.paymentsheet.paymentdatacollection;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

public class CardDataCollectionFragment extends Fragment {
    public boolean saveForFutureUse;

    public static void d(CardDataCollectionFragment fragment, CompoundButton button, boolean isChecked) {
        fragment.saveForFutureUse = isChecked;
    }
}
