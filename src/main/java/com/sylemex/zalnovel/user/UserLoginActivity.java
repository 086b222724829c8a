/*
 * Runs the login screen. onCreate finds the views, wires their listeners, builds a LoginFlow
 * presenter and calls updateViewState, which sets the views' enabled and visible state from the
 * current layout and two presenter fields. An e-mail typed into emailInput is checked in
 * requestCode and sent on a worker thread, and an access code goes through submitAccessCode to
 * presenter.startVerification. onCreate also reads a deep link from the launching intent. It
 * either starts verification, jumps to LocationMainActivity when a user is already stored, or
 * fades the pre-login menu out through fadeOut. onActivityResult turns the Google sign-in result
 * and the account-creation result into presenter calls, and AuthWebViewClient catches a web
 * sign-in redirect and passes its query values to the presenter.
 */
package com.sylemex.zalnovel.user;

import account.CrossfadeAnimationListener;
import account.EditorActionForwarder;
import account.KeyboardLayoutListener;
import account.KeyboardVisibilityListener;
import account.LoginClickListener;
import account.LoginEditorListener;
import account.LoginFlow;
import account.LoginSubmitListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import ble.BleTransferCallback;

import app.actions.ActionTask;
import app.background.TaskRunnable;
import app.callbacks.ActionClickListener2;
import app.callbacks.ClickActionListener;
import app.callbacks.DeviceTaskRunnable3;
import app.callbacks.SemaphoreInsertTask;
import app.data.User;
import app.zalnovel.tasks.DispatchTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import results.SignInResult;

import signin.SignInApi;

import signin.SignInClient;

import util.ActionType;

/**
 * Passed as the KeyboardVisibilityListener to the KeyboardLayoutListener that onCreate attaches to
 * the root view's layout observer.
 */
public class UserLoginActivity extends AppCompatActivity implements KeyboardVisibilityListener {

    public static final int DEFAULT_STATE = 0;
    public View googleSignInButton;
    public View appleSignInButton;
    public EditText requestCodeEmail;
    public Button requestCodeButton;
    public ProgressBar requestCodeProgress;
    public Dialog webDialog;
    /**
     * Built in onCreate before any listener is set. updateViewState reads its waitingSeconds and
     * retryCount fields, so it must exist before that method runs.
     */
    public LoginFlow presenter;
    public LinearLayout loginMethodsLayout;
    public ConstraintLayout mainMenu;
    public RelativeLayout preLoginMenu;
    public LinearLayout loginWithEmailLayout;
    public EditText emailInput;
    public LinearLayout requestCodeMenu;
    public LinearLayout accessMenu;
    public Button accessButton;
    public LinearLayout accessGoToRequestCode;
    public EditText accessCode;
    public ProgressBar accessProgress;
    public AppCompatCheckBox termsCheckBox;
    public TextView termsText;
    public ImageView logo;

    /**
     * Static, so listener classes can call it with the activity. It hides the keyboard, then
     * either shows a non-cancelable error for an empty code or hands e-mail and code to
     * startVerification with a null third argument. token must not be null, since isEmpty is
     * called on it.
     */
    public static void submitAccessCode(UserLoginActivity activity, String email, String token) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null, and the catch takes any exception here, so a
            // failure to hide the keyboard never stops the code check below.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // no focused view to hide the keyboard from
        }
        if (token.isEmpty()) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.login_error_invalid_code)
                .setPositiveButton(R.string.global_accept, null)
                .setCancelable(false)
                .show();
        } else {
            activity.presenter.startVerification(email, token, null);
        }
    }

    /**
     * Fades downContainer from fully opaque to transparent over half of duration, after waiting
     * startOffset milliseconds. The rest of the crossfade is left to CrossfadeAnimationListener,
     * which receives the caller's listener, both containers and the full duration. With
     * hidePreLoginMenu's values (2000, 1000), the fade waits 1000 ms and then runs for 1000 ms.
     */
    public static void fadeOut(final ViewGroup downContainer, final ViewGroup upContainer, final long duration, final long startOffset, Animation.AnimationListener listener) {
        // Once upContainer is visible, the switch has already happened, so later calls do nothing.
        if (upContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        // A container still animating also makes the call a no-op, so overlapping calls never
        // start a second fade.
        if (downContainer.getAnimation() != null && !downContainer.getAnimation().hasEnded()) {
            return;
        }
        if (upContainer.getAnimation() != null && !upContainer.getAnimation().hasEnded()) {
            return;
        }
        Animation crossFadeAnim = new AlphaAnimation(1.0f, 0f);
        crossFadeAnim.setDuration(duration / 2);
        crossFadeAnim.setStartOffset(startOffset);
        // With fill-after off, the view does not stay transparent through this animation alone
        // once it ends.
        crossFadeAnim.setFillAfter(false);
        crossFadeAnim.setAnimationListener(new CrossfadeAnimationListener(listener, downContainer, duration, upContainer));
        downContainer.startAnimation(crossFadeAnim);
    }

    public final void hidePreLoginMenu() {
        fadeOut(preLoginMenu, mainMenu, 2000, 1000, null);
    }

    /**
     * Recomputes view state from layout visibilities and presenter fields. Later checks can
     * overwrite earlier ones, so the order of the blocks decides the result. Callers such as
     * requestCode change presenter state first and then call this.
     */
    public final void updateViewState() {
        // Request code

        if (accessMenu.getVisibility() == View.VISIBLE) {
            // The e-mail field is locked while the access menu shows. A visible e-mail layout
            // re-enables it, but the later accessMenu check locks it again, so with both visible
            // the field ends up disabled.
            emailInput.setEnabled(false);
        } else {
            emailInput.setEnabled(true);
        }

        if (loginWithEmailLayout.getVisibility() == View.VISIBLE) {
            emailInput.setEnabled(true);
        }

        // Request progress is reset to hidden and is shown again only when ActionType.ordinal maps
        // waitingSeconds to 1.
        requestCodeProgress.setVisibility(View.GONE);


        //Access
        if (ActionType.ordinal(presenter.waitingSeconds) == 1) {
            requestCodeProgress.setVisibility(View.VISIBLE);
        }

        if (accessMenu.getVisibility() == View.VISIBLE) {
            emailInput.setEnabled(false);
        }

        // Access progress shows for 1 and hides for 0. Any other result leaves its visibility
        // unchanged.
        switch (ActionType.ordinal(presenter.retryCount)) {
            case 1:
                accessProgress.setVisibility(View.VISIBLE);
                break;
            case 0:
                accessProgress.setVisibility(View.GONE);
                break;
        }
        ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{R.color.white, R.color.blue_actionbar}
        );
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The [TERMS_URL] and [PRIVACY_TERMS_URL] placeholders are replaced with the URL resources
        // before HTML parsing. LinkMovementMethod, set above, makes the resulting links tappable.
        String termsString = getString(R.string.login_terms_hint_pa).replace("[TERMS_URL]", getString(R.string.terms_url)).replace("[PRIVACY_TERMS_URL]", getString(R.string.privacy_policy_url));
        SpannableString sp = new SpannableString(Html.fromHtml(termsString));
        termsText.setText(sp);
    }

    /**
     * Handles request codes 1000 and 1001. Any other result only reaches the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the Google sign-in result. A null intent, or one with no account,
        // becomes a failed result, with Status.RESULT_INTERNAL_ERROR standing in for a missing status.
        if (requestCode == 1000) {
            SignInClient signInClient = SignInApi.client;
            SignInResult result;
            if (data == null) {
                result = new SignInResult(null, Status.RESULT_INTERNAL_ERROR);
            } else {
                Status status = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
                if (account == null) {
                    if (status == null) {
                        status = Status.RESULT_INTERNAL_ERROR;
                    }
                    result = new SignInResult(null, status);
                } else {
                    result = new SignInResult(account, Status.RESULT_SUCCESS);
                }
            }

            // The outcome is wrapped in a Task that either holds the account or has failed with an
            // ApiException built from the status. A single getResult call then both returns
            // success and throws on failure.
            Status status = result.status;
            GoogleSignInAccount account;
            Task<GoogleSignInAccount> task;
            if (status.isSuccess() && (account = result.account) != null) {
                task = Tasks.forResult(account);
            } else {
                ApiException e = BleTransferCallback.toApiException(status);
                task = Tasks.forException(e);
            }

            try {
                account = task.getResult(ApiException.class);
                String token = account.id;
                // The presenter handles the account on a new thread through DispatchTask with code
                // 13, so the UI thread only deals with the failure dialog.
                new Thread(new DispatchTask(13, presenter, account)).start();
            } catch (ApiException e) {
                int statusCode = e.mStatus.statusCode;
                // Every failing status, whatever its code, shows this same message.
                new AlertDialog.Builder(this)
                    .setMessage(R.string.login_error_invalid_code)
                    .setPositiveButton(R.string.global_ok, null)
                    .show();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Request 1001 is read only when the result is RESULT_OK. code_type falls back to 0
            // when the extra is absent.
            int codeType = data.getIntExtra("code_type", 0);
            String token = data.getStringExtra("token");
            String email = data.getStringExtra("email");
            if (codeType == 0) {
                // Type 0 posts ActionTask code 25 with the e-mail to the main looper. Types 1 and
                // 2 run loginWithCode on a worker thread, and any other type is ignored.
                new Handler(Looper.getMainLooper()).post(new ActionTask(25, presenter, email));
            } else if (codeType == 1 || codeType == 2) {
                // AccountCreateActivity hands back the extras LoginFlow.startAccountCreate put in:
                // "email" holds the e-mail and "token" the external sign-in's token; the login goes
                // on with them.
                final LoginFlow flow = presenter;
                new Thread(() -> flow.loginWithCode(codeType, email, token, null, null)).start();
            }
        }
    }

    /**
     * Order matters here: the layout is set before findViewById, the presenter is built before the
     * listeners and deep-link handling that use it, and updateViewState runs last, once every
     * field is assigned.
     */
    @Override
    @SuppressLint("HardwareIds")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ViewGroup contentView = findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        // Watches global layout on the first child of the content view and reports back to this
        // activity.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(rootView, this));

        final RelativeLayout main_layout = findViewById(R.id.layoutMain);
        final ImageView ivBackground = findViewById(R.id.ivBackground);

        preLoginMenu = findViewById(R.id.rellaPreLoginMenu);

        mainMenu = findViewById(R.id.conlaMainMenu);
        logo = findViewById(R.id.ivLogo);

        LinearLayout mainContainer = findViewById(R.id.linlaMainContainer);
        TextView welcome = findViewById(R.id.tvWelcome);
        loginMethodsLayout = findViewById(R.id.linlaLoginMethods);
        LinearLayout loginWithToken = findViewById(R.id.linlaLoginWithToken);
        googleSignInButton = findViewById(R.id.googleSignIn);
        appleSignInButton = findViewById(R.id.appleSignIn);
        LinearLayout loginSeparator = findViewById(R.id.linlaLoginSeparator);
        loginWithEmailLayout = findViewById(R.id.linlaLoginWithEmail);
        LinearLayout emailAtLayout = findViewById(R.id.linlaEmail);

        ImageView ivAtIcon = findViewById(R.id.ivEmailAt);
        emailInput = findViewById(R.id.etEmail);

        //Request code

        requestCodeMenu = findViewById(R.id.linlaRequestCodeMenu);

        requestCodeEmail = findViewById(R.id.etRequestCodeEmail);
        ConstraintLayout requestCodeButtonLayout = findViewById(R.id.conlaRequestCodeButton);
        requestCodeButton = findViewById(R.id.btnRequestCode);
        requestCodeProgress = findViewById(R.id.pbRequestCode);

        //Access

        accessMenu = findViewById(R.id.linlaAccessMenu);

        LinearLayout accessCodeLayout = findViewById(R.id.linlaAccessCode);
        ImageView accessCodeLockIcon = findViewById(R.id.ivAccessCodeLock);
        accessCode = findViewById(R.id.etAccessCode);

        ConstraintLayout accessButtonLayout = findViewById(R.id.conlaAccessButton);
        accessButton = findViewById(R.id.btnAccess);
        accessProgress = findViewById(R.id.pbAccess);
        accessGoToRequestCode = findViewById(R.id.linlaAccessGoToRequestCode);

        //Terms checkbox

        termsCheckBox = findViewById(R.id.checkboxTerms);
        termsText = findViewById(R.id.tvTerms);


        presenter = new LoginFlow(this);

        // Request code
        requestCodeMenu.setVisibility(View.VISIBLE);
        loginWithEmailLayout.setVisibility(View.VISIBLE);
        accessMenu.setVisibility(View.GONE);
        emailInput.setOnEditorActionListener(new LoginEditorListener(this));
        requestCodeButton.setOnClickListener(new LoginClickListener(this));

        // Access
        // On submit token
        accessCode.setOnEditorActionListener(new EditorActionForwarder(this));

        accessButton.setOnClickListener(new LoginSubmitListener(this));
        accessGoToRequestCode.setOnClickListener(new SemaphoreInsertTask(17, this));

        // Google signin

        googleSignInButton.setOnClickListener(new ActionClickListener2(9, this));
        // Apple signin

        appleSignInButton.setOnClickListener(new ClickActionListener(12, this));


        // The checkbox tint is white when unchecked and blue_actionbar when checked, with both
        // resolved through getColor into color ints.
        final ColorStateList colorStateListCheckBox = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{getColor(R.color.white), getColor(R.color.blue_actionbar)}

        );
        termsCheckBox.setSupportButtonTintList(colorStateListCheckBox);

        // Deep link: login/<email>/<code>/<extra> or login_phone/<phone>/<code>
        LoginFlow flow = presenter;
        // The presenter was built with this activity, so flow.activity is this same instance.
        UserLoginActivity activity = flow.activity;
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            // The deep link is followed only when no user is stored. With a stored user, the
            // activity opens LocationMainActivity and finishes.
            if (User.loadCurrentUser(activity) == null) {
                try {
                    List<String> pathSegments = uri.getPathSegments();
                    String action = pathSegments.get(0);
                    if (action.equals("login")) {
                        // For "login" the fourth segment is read first. A link such as login/x/42
                        // has only three segments, so it throws, and the catch hides the pre-login
                        // menu without starting verification.
                        String extra = pathSegments.get(3);
                        String code = pathSegments.get(2);
                        flow.startVerification(pathSegments.get(1), code, extra);
                    } else if (action.equals("login_phone")) {
                        // "login_phone" needs two more segments. The phone number takes the
                        // e-mail's place in startVerification, with no extra.
                        flow.startVerification(pathSegments.get(1), pathSegments.get(2), null);
                    } else {
                        // Unknown actions, and links too short to parse, just reveal the main
                        // menu.
                        activity.hidePreLoginMenu();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    activity.hidePreLoginMenu();
                }
            } else {
                activity.startActivity(new Intent(activity, LocationMainActivity.class));
                activity.finish();
            }
        } else {
            activity.hidePreLoginMenu();
        }

        activity.updateViewState();

    }

    /**
     * Hides the keyboard and requires the terms checkbox. It then trims the e-mail and matches it
     * against Patterns.EMAIL_ADDRESS, and only a matching address goes on to the background
     * request.
     */
    public void requestCode(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // When nothing has focus, a new detached View supplies the window token, so no null is
        // dereferenced here.
        imm.hideSoftInputFromWindow((currentFocus == null ? new View(this) : currentFocus).getWindowToken(), 0);
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(this, R.string.global_error_login_checkout_terms, Toast.LENGTH_SHORT).show();
            return;
        }
        String email = emailInput.getText().toString();
        LoginFlow flow = presenter;
        String trimmedEmail = email.trim();
        boolean matches = Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches();
        UserLoginActivity activity = flow.activity;
        if (!matches) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.login_email_required)
                .setPositiveButton(R.string.global_accept, null)
                .setCancelable(false)
                .show();
        } else {
            // waitingSeconds is set and the views refreshed before the worker starts, so
            // updateViewState sees the new value before TaskRunnable code 13 sends the trimmed
            // address.
            flow.waitingSeconds = 2;
            activity.updateViewState();
            new Thread(new TaskRunnable(13, flow, trimmedEmail)).start();
        }
    }

    public void signUp(View v) {
    }

    public final class AuthWebViewClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // After each page load, the WebView height is set to 90% of the window's visible
            // frame. For example, a 2000-pixel frame gives 1800.
            params.height = (int) ((double) rectangle.height() * 0.90D);
            view.setLayoutParams(params);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Any URL containing "getok?" is taken as the sign-in callback. Its id_token, name and
            // email parameters go to the presenter on a new thread, the dialog closes, and
            // returning true keeps the WebView from loading it. Other URLs load normally.
            if (request.getUrl().toString().contains("getok?")) {
                Uri uri = request.getUrl();
                String id_token = uri.getQueryParameter("id_token");
                String code = uri.getQueryParameter("code");
                String name = uri.getQueryParameter("name");
                String email = uri.getQueryParameter("email");
                new Thread(new DeviceTaskRunnable3(presenter, name, id_token, email)).start();
                webDialog.dismiss();
                return true;
            }
            return false;
        }
    }
}
