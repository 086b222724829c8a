/*
 * Empty click handler for the error dialog's button; AlertDialog buttons close the dialog by
 * themselves.
 */
package com.sylemex.sentiolibrary.models;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
