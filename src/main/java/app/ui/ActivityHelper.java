package app.ui;

import android.app.Activity;

import app.triggers.UploadHelper;

/**
 * Helper of an activity that holds it and an UploadHelper built on it (which keeps the activity's
 * application context).
 */
public final class ActivityHelper {
    public final Activity activity;
    public final Object uploadHelper;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        // While UploadHelper's constructor runs, this helper's uploadHelper field still reads
        // null.
        this.uploadHelper = new UploadHelper(this);
    }
}
