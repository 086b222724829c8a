package com.sylemex.zalnovel.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.view.CardInputWidget;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.ArrayList;

import app.callbacks.ActionClickListener2;
import app.callbacks.ClickDispatcher;
import app.callbacks.SemaphoreInsertTask;
import app.data.ReferenceWrapper;
import app.listeners.DialogClickListener;
import app.location.LoadPaymentMethodsTask;
import app.location.LocationSession;
import app.location.Marker;
import app.location.PaymentMethodsTask;
import device.ui.ConnectingDialogFragment;

/**
 * The payment method and billing details of the current location (opened with no extras from the
 * location settings screen, LocationSettingsActivity.managePaymentsMethod, and from the "add card"
 * answer of the payment-required dialogs).
 *
 * <p>The upper part shows the location's card (brand and last four digits, with a delete button) or,
 * when there is none, the Stripe card form: the "add" button (app.listeners.DialogClickListener 15)
 * shows {@link #progressDialog} and runs app.background.TaskRunnable2 11, which creates a setup
 * intent on the server and confirms it with Stripe from this activity. Stripe hands the confirmation
 * back in onActivityResult, and PaymentMethodsTask 0 then registers the card on the server and shows
 * it (LoadPaymentMethodsTask 1 -> {@link #showCardInfo}). Deleting (ClickDispatcher 12 ->
 * app.clockin.TaskRunnable 14) shows {@link #loadingDialog} and ends in {@link #showAddCardForm}.
 *
 * <p>The lower part is the billing form: it is filled from the server (billing info of the
 * location, PaymentMethodsTask 1), the country comes from a list (SemaphoreInsertTask 12 ->
 * DialogClickDispatcher 8) and "save" (ActionClickListener2 4) checks the fields and sends them
 * (app.tasks.BackgroundTask 19; app.clockin.TaskRunnable 15 confirms).
 */
public class PaymentMethodManageActivity extends ZalnovelActivity implements Marker {

    public static final int DEFAULT_CODE = 0;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Request code under which the Stripe SDK returns the result of confirmSetupIntent(activity, ...)
     * (StripePaymentController.SETUP_REQUEST_CODE).
     */
    public static final int SETUP_REQUEST_CODE = 50001;

    /** The location's payment state: its uid, the billing service, the cards, the setup intent. */
    public LocationSession presenter;
    /** Shown while a card is added or the billing details are saved. */
    public ConnectingDialogFragment progressDialog;
    /** Shown while the card is deleted. */
    public ConnectingDialogFragment loadingDialog;

    public ProgressBar progressBar;
    public View cardInfoLayout;
    public TextView cardInfoText;
    public Button deleteCardButton;
    public View addCardLayout;
    public CardInputWidget cardInputWidget;
    public Button addCardButton;

    public EditText nameEdit;
    public EditText cifEdit;
    public EditText addressEdit;
    public EditText postalCodeEdit;
    public EditText cityEdit;
    public EditText stateEdit;
    public TextView countryText;
    public EditText phoneNumberEdit;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, and the views are looked up after it.
        setContentView(R.layout.activity_payment_method_manage);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.payment_methods_title);
        }

        progressBar = findViewById(R.id.progressPaymentMethods);
        cardInfoLayout = findViewById(R.id.layoutCardInfo);
        cardInfoText = findViewById(R.id.tvCardInfo);
        deleteCardButton = findViewById(R.id.btnDeleteCard);
        addCardLayout = findViewById(R.id.layoutAddCard);
        cardInputWidget = findViewById(R.id.cardInputWidget);
        addCardButton = findViewById(R.id.btnAddCard);

        nameEdit = findViewById(R.id.etBillingName);
        cifEdit = findViewById(R.id.etBillingCif);
        addressEdit = findViewById(R.id.etBillingAddress);
        postalCodeEdit = findViewById(R.id.etBillingPostalCode);
        cityEdit = findViewById(R.id.etBillingCity);
        stateEdit = findViewById(R.id.etBillingState);
        countryText = findViewById(R.id.tvBillingCountry);
        phoneNumberEdit = findViewById(R.id.etBillingPhone);
        saveButton = findViewById(R.id.btnSaveBilling);

        deleteCardButton.setOnClickListener(new ClickDispatcher(12, this));
        addCardButton.setOnClickListener(new DialogClickListener(15, this));
        countryText.setOnClickListener(new SemaphoreInsertTask(12, this));
        saveButton.setOnClickListener(new ActionClickListener2(4, this));

        presenter = new LocationSession(this);

        // Both loads run off the main thread and post their results: the cards end in showCardInfo
        // or showAddCardForm, the billing details fill the form.
        progressBar.setVisibility(View.VISIBLE);
        // The two loads run in parallel with no order between them. Only the card result hides the
        // progress bar, through showCardInfo or showAddCardForm.
        new Thread(new LoadPaymentMethodsTask(presenter, 0)).start();
        new Thread(new BillingInfoLoader(presenter)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Stripe setup confirmation is handled here. Any other request code has already
        // gone to super and is otherwise ignored.
        if (requestCode == SETUP_REQUEST_CODE) {
            // Without an API client the confirmed card cannot be registered, so this case is
            // reported as a failure like a cancelled one.
            if (resultCode == RESULT_OK && presenter.apiClient != null) {
                // The card was confirmed with Stripe: register it on the server and show it.
                new Thread(new PaymentMethodsTask(presenter, 0)).start();
            } else {
                // Cancelled or not confirmed (authentication failed): the form stays.
                showFailedError();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the location's card; with several, the first one (a location keeps one card). */
    public void showCardInfo(ArrayList<ReferenceWrapper> items) {
        // Both dialogs are closed here because this ends the first load, a card add and the reload
        // after a delete alike.
        dismissDialogs();
        progressBar.setVisibility(View.GONE);
        // No cards, or a null list, falls back to the add form instead of an empty card row.
        if (items == null || items.isEmpty()) {
            showAddCardForm();
            return;
        }
        // Only the first entry is shown; any further cards are ignored here.
        ReferenceWrapper card = items.get(0);
        // The brand is read from reference.id and the last four digits from reference.name.
        // Missing values become empty strings so the formatted text never contains "null".
        String brand = card.reference != null && card.reference.id != null ? card.reference.id : "";
        String last4 = card.reference != null && card.reference.name != null ? card.reference.name : "";
        cardInfoText.setText(getString(R.string.payment_method_card_format, brand, last4));
        addCardLayout.setVisibility(View.GONE);
        cardInfoLayout.setVisibility(View.VISIBLE);
    }

    /** No card (none saved, or the saved one was deleted): offers the form to add one. */
    public void showAddCardForm() {
        dismissDialogs();
        progressBar.setVisibility(View.GONE);
        cardInfoLayout.setVisibility(View.GONE);
        addCardLayout.setVisibility(View.VISIBLE);
    }

    /** Adding the card failed (setup intent, Stripe or the server). */
    public void showFailedError() {
        dismissDialogs();
        Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
    }

    /** The server refuses one more payment method for this location. */
    public void showMaxPaymentMethodsError() {
        dismissDialogs();
        Toast.makeText(this, R.string.payment_max_methods_reached, Toast.LENGTH_LONG).show();
    }

    /** Deleting the card (or saving the billing details) failed with an unknown error. */
    public void showError() {
        dismissDialogs();
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Either dialog may never have been created or shown. Each is checked on its own, so one call
     * ends whichever flow is running.
     */
    private void dismissDialogs() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the location's billing details from the server into the session and posts
     * PaymentMethodsTask 1, which fills the form; a failure leaves the form empty.
     */
    public static final class BillingInfoLoader implements Runnable {
        public final LocationSession session;

        public BillingInfoLoader(LocationSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            try {
                // The fetch blocks, so it runs on this worker thread. settings is assigned before
                // the post so that PaymentMethodsTask 1 reads the new value on the main thread.
                session.settings = session.cache.fetchBillingInfo((Context) session.context, session.locationUid);
                new Handler(Looper.getMainLooper()).post(new PaymentMethodsTask(session, 1));
            } catch (LocationManager.UnknownErrorException | LocationManager.LocationNotExistException e) {
                e.printStackTrace();
            }
        }
    }
}
