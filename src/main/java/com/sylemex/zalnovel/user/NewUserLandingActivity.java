/*
 * Serves as a landing screen that takes an invitation code from a deep link, a QR scan or manual
 * entry, and that can also create a location, show an invitation-URL hint or log out. Codes reach
 * the LocationNavigator presenter built in onCreate, either through a background dispatch task or
 * through CardInfo's lookup listener. The presenter also calls back into the error dialogs this
 * class implements. Scanning starts the scanner with request code 30, and onActivityResult acts
 * only on that code.
 */
package com.sylemex.zalnovel.user;

import account.ActionCallback;
import account.ActivityClickListener;
import account.LogoutRequest;
import account.ContextHolder;
import account.InvitationResponseListener;
import account.LocationNavigator;
import account.UserAccountManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.QRScanView;

import app.data.CardInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listeners.DialogDismissListener;

import app.callbacks.ResponseCallbackHandler;

import app.tasks2.RunnableTask;

import app.zalnovel.tasks.DispatchTask;

public class NewUserLandingActivity extends ZalnovelActivity implements ContextHolder {

    /**
     * Its activity field is this activity, which the methods below read back and cast to Context
     * or ZalnovelActivity.
     */
    public LocationNavigator presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landing);

        // Must exist before the deep-link check below, because the dispatch task receives it.
        presenter = new LocationNavigator(this);

        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            try {
                // Static links carry the code as a query parameter, others as the last path segment
                String[] parts = uri.getPath().split("/");
                String code;

                // getPath begins with "/", so parts[0] is empty and parts[1] is the first segment.
                // For "/static/join" the code comes from the "code" query parameter; for "/i/AB12"
                // it is "AB12". A path with no segment makes parts[1] throw, and the catch below
                // absorbs it.
                if (parts[1].equals("static")) {
                    code = uri.getQueryParameter("code");
                } else {
                    code = parts[parts.length - 1];
                }

                if (code != null) {
                    // Closing parentheses are removed before dispatch, so "AB12)" becomes "AB12".
                    String cleanCode = code.replace(")", "");
                    new Thread(new DispatchTask(12, presenter, cleanCode)).start();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Started on every creation, with or without a deep link; it runs on its own thread, so it
        // may run before or after any code dispatch.
        new Thread(new RunnableTask(27, presenter)).start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String code = data.getStringExtra("data");

                        if (code != null) {
                            // Accepts either a full invitation URL or a bare code
                            Matcher matcher = Pattern.compile("^https:\\/\\/.*\\.company\\.example\\/(?:.*\\/)*([A-Za-z0-9]{16,})$")
                                    .matcher(code);
                            String scannedCode;

                            // A URL match keeps its last path segment of 16 or more letters and
                            // digits. Otherwise the whole text must be 6 or more letters and
                            // digits, so "AB12CD" passes, while "AB-12" gives null and the
                            // wrong-code toast.
                            if (matcher.matches()) {
                                scannedCode = matcher.group(1);
                            } else {
                                Matcher codeMatcher = Pattern.compile("^([A-Za-z0-9]{6,})$").matcher(code);

                                if (codeMatcher.matches()) {
                                    scannedCode = codeMatcher.group(1);
                                } else {
                                    scannedCode = null;
                                }
                            }

                            // The presenter's activity is this activity, so the casts below hold.
                            ContextHolder host = presenter.activity;

                            if (scannedCode == null) {
                                Toast.makeText((NewUserLandingActivity) host, R.string.error_603_wrong_code, Toast.LENGTH_SHORT).show();
                            } else {
                                // The listener wraps the presenter, so the lookup result goes back
                                // to it.
                                CardInfo.fetchCardInfo((Context) host, scannedCode, new InvitationResponseListener(presenter));
                            }
                        }
                    }
                }
        }
    }

    public void scanCard(View view) {
        ContextHolder host = presenter.activity;
        Context context = (Context) host;

        Intent intent = new Intent(context, QRScanView.class);
        // The scanner is told to offer manual entry and to apply the same 6-or-more
        // letters-and-digits rule that onActivityResult uses as its fallback.
        intent.putExtra("requestCode", 4);
        intent.putExtra("show_manual_input", true);
        intent.putExtra("code_regex", "^[A-Za-z0-9]{6,}$");

        ((ZalnovelActivity) host).startActivityForResult(intent, 30);
    }

    public void createLocation(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_location, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();

        final EditText input = (EditText) dialogView.findViewById(R.id.etInput);
        final TextView hint = (TextView) dialogView.findViewById(R.id.tvHint);

        input.setHint(getString(R.string.location_name_hint));
        hint.setText(getString(R.string.explain_location_name));

        // The listener receives the input field and the dialog, so reading the name and closing
        // the dialog both happen in ActivityClickListener.
        dialogView.findViewById(R.id.btnAccept).setOnClickListener(new ActivityClickListener(this, input, dialog, 0));

        // Any exception from show is swallowed, which leaves no dialog and no message.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public final void showInvitationExistsError() {
        new AlertDialog.Builder(this)
                .setMessage(this.getString(R.string.error_530_you_already_have_an_invitation))
                .setPositiveButton(this.getString(android.R.string.ok), AppUtils.delayedExecutor)
                .show();
    }

    @Override
    public final void showUnknownError() {
        new AlertDialog.Builder(this)
                .setMessage(this.getString(R.string.unknown_error))
                .setPositiveButton(this.getString(android.R.string.ok), AppUtils.delayedExecutor)
                .show();
    }

    public void logout(View view) {
        UserAccountManager accountManager = presenter.helper;
        Context context = (Context) presenter.activity;

        // The request targets the API base plus the logout path. Both callbacks get the account
        // manager and the context, which they use to handle the outcome.
        LogoutRequest request = new LogoutRequest(
                context.getString(R.string.api_url) + "/api/1.0/user/logout",
                new ActionCallback(0, accountManager, context),
                new ResponseCallbackHandler(accountManager, context),
                context);

        // Sent through the app-wide request queue, not a new thread as the code dispatches in
        // onCreate are.
        ZalnovelAPP.instance.enqueue(request);
    }

    public void invitationURL(View view) {

        String message = getString(R.string.mod_landing_page_invitation_url_dialog);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through its OK button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.global_ok,
                new DialogDismissListener(5));

        builder.show();

    }
}
