/*
 * Runs a step-by-step wizard over the checks passed in the launching intent, with one page per
 * check in a WizardViewPager and dots that show progress. Each page's button opens a settings
 * screen or a permission request. onActivityResult (request code 0) and onRequestPermissionsResult
 * refresh the current check, then move to the next page or finish after the last one. finish is
 * overridden so that every exit, including the back-press dialog and the "remember decision" path,
 * reports which checks pass. The "remember decision" path saves a user flag and sends it to the
 * server on a background thread before finishing.
 */
package com.sylemex.zalnovel.user.checks;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.data.CursorUser;
import app.data.User;
import app.requests.AccountRequest;
import app.requests.PairResponseListener;
import app.requests.PromotionsPermissionsErrorListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ui.WizardViewPager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.google.android.material.tabs.TabLayout;

import database.MainApplication;

import java.util.ArrayList;

public class MobileConfigureWizard extends FragmentActivity {

    /**
     * Intent extra holding a parcelable ArrayList of ZalnovelCheck; when it is absent, onCreate
     * finishes the wizard at once.
     */
    public static final String EXTRA_CHECKS = "Checks";
    /**
     * Read in onCreate and passed to the adapter inverted, so the default false reaches the
     * adapter as true.
     */
    public static final String EXTRA_SHOW_ALWAYS = "show_always";
    WizardViewPager wizard;
    MobileConfigureAdapter adapter;
    ArrayList<ZalnovelCheck> mChecks;

    /**
     * Started on its own thread from onActivityResult, so this work stays off the main thread.
     */
    public static void onWizardDone(MobileConfigureWizard activity) {
        User.clearJobResetLog(activity);
    }

    public static void onExitClicked(MobileConfigureWizard activity, DialogInterface dialog, int id) {
        activity.finish();
    }

    public static void onDismissClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Bound to the dialog's neutral button, which carries the same "remember decision" label as
     * the checkbox item.
     */
    public static void onNotAskClicked(MobileConfigureWizard activity, DialogInterface dialog, int id) {
        activity.handleNotAskOptionSelected();
    }

    private void handleNotAskOptionSelected() {
        new Thread(() -> {
            runNotAskTask(this);
        }).start();
    }

    /**
     * Runs on the thread started by handleNotAskOptionSelected, so the blocking wait below never
     * stalls the UI. The disabledPermissionsCheck flag is saved locally before the server request
     * is queued.
     */
    public static void runNotAskTask(MobileConfigureWizard activity) {
        CursorUser user = User.loadCurrentUser(activity);
        user.disabledPermissionsCheck = true;
        user.save(activity);

        UserSessionManager manager = UserSessionManager.getInstance(activity.getApplicationContext());
        // One-element array shared by the success listener and the error listener, which fill slot
        // 0. It is also the lock the wait below synchronizes on.
        Pair[] result = new Pair[1];
        String url = manager.appContext.getString(R.string.api_url) + "/api/1.0/promotions/user/permissions";
        PairResponseListener listener = new PairResponseListener(result, 11);
        PromotionsPermissionsErrorListener request = new PromotionsPermissionsErrorListener(manager.appContext, result);
        AccountRequest accountRequest = new AccountRequest(manager, url, listener, request);
        MainApplication.instance.enqueue(accountRequest);
        // Block this background thread until the request reports back through the result array
        synchronized (result) {
            try {
                // Waits until the response has stored its result in the array; if no response
                // ever reports back, this thread stays blocked and the activity is not finished.
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // finish runs here on the background thread and builds the result extras from mChecks
        // before closing.
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the request code that openAppSettings uses when it opens the app's system
        // settings page.
        if (requestCode == 0) {
            Thread thread = new Thread(() -> onWizardDone(this));
            thread.start();
            // Refreshes the current page's check before moving on; onRequestPermissionsResult
            // makes the same call.
            adapter.updateCheck(wizard.getCurrentItem(), 0);
            // With three checks on page 1, next is 2 and the pager moves there; on page 2, next is
            // 3, which equals the count, so the wizard finishes.
            int next = wizard.getCurrentItem() + 1;
            if (next < adapter.getCount()) {
                wizard.setCurrentItem(next);
            }
            else {
                // Uploads check status before finishing; the permission-result path finishes
                // without this upload.
                onAllChecksFinished();
                MobileConfigureWizard.this.finish();
            }
        }
    }

    /**
     * Every way out of the wizard tells the caller which of its checks pass now: their classes in
     * "ok", and RESULT_OK when all do.
     */
    @Override
    public void finish() {
        ArrayList<Class> passed = new ArrayList<>();
        // A check passes if it does not apply to this device or if its condition now holds; when
        // mChecks is null, the loop walks an empty list.
        for (ZalnovelCheck check : mChecks != null ? mChecks : new ArrayList<ZalnovelCheck>()) {
            if (!check.shouldBeChecked() || check.checkStatus()) passed.add(check.getClass());
        }
        // With two checks and one passing, passed holds one class, 1 differs from 2, and the
        // caller gets RESULT_CANCELED. When mChecks is null the result is also RESULT_CANCELED.
        boolean allPassed = mChecks != null && passed.size() == mChecks.size();
        setResult(allPassed ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("ok", passed.toArray(new Class[0])));
        super.finish();
    }

    public void onAllChecksFinished() {
        // Sends the status of every check for the device, not only the checks this wizard was
        // given.
        ZalnovelCheckManager.uploadChecksStatus(this, ZalnovelCheckManager.getAllChecksForDevice(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.mod_permission_wizard_exit_warning);

        // The one-element array lets the lambda record the checkbox state from inside the
        // listener.
        final String[] items = { getString(R.string.mod_permissions_remember_decision) };
        final boolean[] checkedItems = { false };
        DialogInterface.OnMultiChoiceClickListener listener = (dialog, which, isChecked) -> checkedItems[0] = isChecked;
        builder.setMultiChoiceItems(items, checkedItems, listener);

        // OK leaves through finish, which still reports the passing checks; the negative button
        // only closes the dialog and keeps the wizard open.
        builder.setPositiveButton(R.string.ok, (dialog12, __) -> {
                    MobileConfigureWizard.onExitClicked(MobileConfigureWizard.this, dialog12, __);
                })
                .setNeutralButton(R.string.mod_permissions_remember_decision, (dialog1, id) -> {
                    MobileConfigureWizard.onNotAskClicked(MobileConfigureWizard.this, dialog1, id);
                })
                .setNegativeButton(R.string.configure, MobileConfigureWizard::onDismissClicked).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mobile_configuration);
        super.onCreate(savedInstanceState);
        // Both calls run before the intent is read, so they happen even when the wizard finishes
        // at once because no checks were given.
        ZalnovelCheckManager.setLastChecked(this);
        ZalnovelCheckManager.addCheckCount(this);

        boolean showAlways = getIntent().getBooleanExtra(EXTRA_SHOW_ALWAYS, false);
        mChecks = getIntent().getParcelableArrayListExtra(EXTRA_CHECKS);
        if (mChecks == null) { finish(); return; }
        // Methods such as getDescription, getName and shouldBeChecked read the check's context, so
        // each check gets this activity before its pages are built.
        for (ZalnovelCheck check : mChecks) {
            check.setContext(this);
        }

        wizard = findViewById(R.id.viewPagerWizard);
        TabLayout dots = findViewById(R.id.tabDots);
        // false stops the dots from refreshing on their own when the adapter changes.
        dots.setupWithViewPager(wizard, false);

        adapter = new MobileConfigureAdapter(getSupportFragmentManager(), mChecks, !showAlways);
        wizard.setAdapter(adapter);
        // The page transformer the app passes here does nothing to the pages (an empty class in the
        // shrunk build); it only turns on reverse drawing order.
        wizard.setPageTransformer(true, (page, position) -> { });
        // Pages move forward through setCurrentItem in the result callbacks below.
        wizard.setDirection(WizardViewPager.Direction.NONE);
        // The dots only show progress; the user must not switch steps by touching them
        dots.clearOnTabSelectedListeners();
        for (View v : dots.getTouchables()) {
            // Returning true consumes every touch on each dot view.
            v.setOnTouchListener((v1, e) -> true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A single granted entry counts as success, and the loop stops after advancing once. If
        // every entry is denied, the wizard stays on the same page.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                adapter.updateCheck(wizard.getCurrentItem(), 0);
                int next = wizard.getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    wizard.setCurrentItem(next);
                }
                else {
                    MobileConfigureWizard.this.finish();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
