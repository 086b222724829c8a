/*
 * Shows the account-creation screen for the e-mail passed in the launching intent, with a terms
 * hint whose two placeholders are filled with URLs and rendered as tappable HTML links. signUp
 * shows a loading dialog and registers the user on a background thread through the presenter's
 * registrar. It then returns to the UI thread to dismiss the dialog and either hand the result to
 * the presenter or show a toast for one of the two caught failures. The presenter is built in
 * onCreate, so signUp depends on onCreate having run.
 */
package com.sylemex.zalnovel.user;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import com.sylemex.everoulibrary.managers.UserManager;

import account.ResultHost;
import account.ResultSender;
import app.callbacks.ActionClickListener2;
import device.ui.ConnectingDialogFragment;

public class AccountCreateActivity extends ZalnovelActivity implements ResultHost {

    /**
     * Built in onCreate with this activity as host; signUp reads its registrar, code type, e-mail
     * and token.
     */
    public ResultSender presenter;
    /**
     * Replaced on each signUp call and dismissed by hideSignUpDialog; null until the first
     * sign-up.
     */
    public ConnectingDialogFragment loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_create);
        super.onCreate(savedInstanceState);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(getString(R.string.create_account));
        }

        presenter = new ResultSender(this);

        TextView textView = findViewById(R.id.tvRegisterTermsHint);
        // Without LinkMovementMethod, the links that Html.fromHtml produces would be displayed but
        // would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String linkhtml = getString(R.string.register_terms_hint_pa);
        // These are plain substring replacements, so every occurrence of each placeholder is
        // replaced, and a missing placeholder leaves the text unchanged.
        linkhtml = linkhtml.replace("[TERMS_URL]",
                getString(R.string.terms_url))
                .replace("[PRIVACY_TERMS_URL]",
                getString(R.string.privacy_policy_url));

        SpannableString spannable = new SpannableString(Html.fromHtml(linkhtml));
        textView.setText(spannable);

        TextView tvUsername = findViewById(R.id.tvUsername);

        // If the launching intent carries no "email" extra, the view receives null and shows no
        // text.
        tvUsername.setText(getIntent().getStringExtra("email"));

        this.findViewById(R.id.linlaRegisterGoToRequestCode).setOnClickListener(new ActionClickListener2(8, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void signUp(View v) {
        loadingDialog = new ConnectingDialogFragment();
        loadingDialog.prepare();
        loadingDialog.show(this.getSupportFragmentManager(), "Loading");

        // The account is registered off the main thread (user/register/code); on success the
        // presenter returns the e-mail and code to the login screen.
        final ResultSender presenter = this.presenter;
        new Thread(() -> {
            try {
                presenter.registrar.registerUser(presenter.codeType, getApplicationContext(), presenter.email, presenter.token);
                // Views may only be touched on the main thread, so the dismiss and the send are
                // both posted back with runOnUiThread.
                runOnUiThread(() -> {
                    hideSignUpDialog();
                    presenter.send();
                });
            } catch (UserManager.EmailAlreadyExistsException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    hideSignUpDialog();
                    Toast.makeText(this, R.string.error_501_email_already_exists, Toast.LENGTH_SHORT).show();
                });
            } catch (UserManager.UnknownErrorException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    hideSignUpDialog();
                    Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void hideSignUpDialog() {
        // Skips the dismiss when no dialog was ever created or when it is no longer showing.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }
}
