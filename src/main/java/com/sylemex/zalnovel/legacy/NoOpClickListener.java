/*
 * Dialog button listener that does nothing, so pressing the button only dismisses the dialog.
 */
package com.sylemex.zalnovel.legacy;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
