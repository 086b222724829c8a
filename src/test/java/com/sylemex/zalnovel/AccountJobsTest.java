package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.user.AccountCreateActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.user.VoiceAssistantConfigurationActivity;
import com.sylemex.zalnovel.user.ZalnovelHelpActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the account area: 1.2, 1.4, 2.2-2.4, 2.6, 2.8-2.10, 17.1, 18.1, 18.2, 18.4. */
public class AccountJobsTest extends AppTestBase {

    /** A location on the stand-in the user belongs to with this permission (0 owner), with the given rooms. */
    private String serverLocation(User user, String name, int permission, String... rooms) throws Exception {
        String locUid = "loc-" + name.toLowerCase();
        JSONObject location = new JSONObject().put("loc_uid", locUid).put("loc_id", 1).put("name", name)
                .put("timezone", "UTC").put("protect", "0");
        cloud.state.table("locations").put(locUid, location);
        cloud.state.table("members").put(locUid + "/" + user.uid,
                new JSONObject().put("loc_uid", locUid).put("user_uid", user.uid).put("permission_type", permission));
        for (String room : rooms) {
            String uid = locUid + "-" + room.toLowerCase();
            cloud.state.table("rooms").put(uid, new JSONObject().put("uid", uid).put("loc_uid", locUid)
                    .put("name", room).put("type", 0));
        }
        return locUid;
    }

    /** The home screen of the signed-in user, once its location has been loaded and drawn. */
    private LocationMainActivity home(String locUid) {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> Location.getLocation(context, locUid) != null && home.viewPager.getAdapter() != null);
        return home;
    }

    /** The Intent a row of the location info hub starts (the hub as the home's menu opens it). */
    private Intent hubRow(User user, int row) throws Exception {
        currentLocation(user, "loc-hub", 0);
        return hubRow(row);
    }

    /**
     * The app stores rows with AsyncTasks on the serial executor: before the base class closes the
     * database, wait for those this test's work queued.
     */
    @After
    public void drainDatabaseTasks() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        until(() -> done.getCount() == 0);
    }

    /** The message text of a shown dialog (platform or AppCompat). */
    private static String dialogMessage(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the home's background refresh (banner, subscription, invitations) finish before teardown. */
    private void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    // The home shows the current location (drawer name, location spinner) and its rooms as
    // buttons; pull-to-refresh brings in a room added on the server meanwhile.
    @Test
    public void homeShowsCurrentLocationRoomsAndRefreshes() throws Exception {
        User user = signIn("home@example.com");
        String locUid = serverLocation(user, "Casa", 0, "Cocina", "Salon");
        serverLocation(user, "Playa", 2);
        cloud.state.row("members", locUid + "/" + user.uid).put("interface_type", 1); // rooms view
        LocationMainActivity home = home(locUid);
        until(() -> "Casa".equals(home.dividerLocationName.getText().toString()));
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        until(() -> roomNames(grid).size() == 2);
        assertTrue(roomNames(grid).containsAll(java.util.Arrays.asList("Cocina", "Salon")));
        until(() -> home.locationSpinner.getAdapter() != null && home.locationSpinner.getAdapter().getCount() == 2);

        cloud.state.table("rooms").put("room-garaje", new JSONObject().put("uid", "room-garaje")
                .put("loc_uid", locUid).put("name", "Garaje").put("type", 0));
        home.swipeRefresh.setRefreshing(true);
        home.onRefresh();
        until(() -> roomNames(grid).contains("Garaje"));
        until(() -> !home.swipeRefresh.isRefreshing());
        settle(3000);
    }

    private static java.util.List<String> roomNames(RecyclerView grid) {
        java.util.List<String> names = new java.util.ArrayList<>();
        app.location.RoomButtonAdapter adapter = (app.location.RoomButtonAdapter) grid.getAdapter();
        if (adapter == null || adapter.items == null) return names;
        for (Object item : adapter.items) {
            Object data = ((app.widgets.ListItem) item).data;
            if (data instanceof com.sylemex.sentiolibrary.models.Room) names.add(((com.sylemex.sentiolibrary.models.Room) data).name);
        }
        return names;
    }

    // The toolbar badge counts the user's pending invitations.
    @Test
    public void homeBadgeCountsPendingInvitations() throws Exception {
        User user = signIn("insignia@example.com");
        String locUid = serverLocation(user, "Casa", 0);
        cloud.state.table("locations").put("loc-finca", new JSONObject().put("loc_uid", "loc-finca").put("name", "Finca"));
        cloud.state.table("invitations").put("inv-b", new JSONObject().put("uid", "inv-b").put("loc_uid", "loc-finca")
                .put("object_uid", "loc-finca").put("type", 0).put("code", "FINCA12").put("status", 1).put("permission_type", 2)
                .put("all_day", true).put("location_name", "Finca").put("user_email", user.email).put("user_src_name", "Ana"));
        LocationMainActivity home = home(locUid);
        until(() -> home.advertiseCountView != null && home.advertiseCountView.getVisibility() == View.VISIBLE);
        assertEquals("1", home.advertiseCountView.getText().toString());
        settle(3000);
    }

    // The drawer's shop entry opens the online shop in a browser.
    @Test
    public void shopEntryOpensBrowser() throws Exception {
        User user = signIn("shop@example.com");
        String locUid = serverLocation(user, "Tienda", 0);
        LocationMainActivity home = home(locUid);
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) { }
        home.findViewById(R.id.layoutShop).performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
        settle(3000);
    }

    // A database crash rebuilds the database (the session survives) and restarts the home.
    @Test
    public void databaseCrashRebuildsAndRestartsHome() throws Exception {
        User user = signIn("crash@example.com");
        currentLocation(user, "loc-crash", 0);
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        // The handler ends the process once the home's restart is asked for (the test JVM blocks that exit).
        assertThrows(SecurityException.class, () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new SQLiteException("disk image is malformed")));
        crash = null;
        Intent restart = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(LocationMainActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(Location.getLocation(context, "loc-crash"));
        assertEquals(user.email, User.loadCurrentUser(context).email);
    }

    // The help menu's support request (SAT) asks the server for a support invitation and shows its code.
    @Test
    public void helpSupportRequestShowsSatCode() throws Exception {
        User user = signIn("help@example.com");
        currentLocation(user, "loc-help", 0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        assertEquals("Home", ((TextView) help.findViewById(R.id.tvLocationName)).getText().toString());
        help.requestSAT(new View(help));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject sat = cloud.state.rows("invitations", "loc_uid", "loc-help").get(0);
        assertTrue(sat.getBoolean("sat"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith(sat.getString("code")));

        // "cancel request" withdraws the support invitation
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> cloud.state.rows("invitations", "loc_uid", "loc-help").isEmpty());
        assertTrue(!dialog.isShowing());
    }

    /** The login screen with the terms accepted (the rule every sign-in way checks first). */
    private UserLoginActivity loginWithTerms() {
        UserLoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.checkboxTerms)).setChecked(true);
        return login;
    }

    // An e-mail the cloud does not know, typed on the login screen the app opens without a user, goes to
    // account creation (req 1001); signing up registers it (user/register/code), and the code e-mailed then logs it in.
    @Test
    public void unknownEmailSignsUpAndLogsInWithEmailedCode() throws Exception {
        String email = "nuevo@example.com";
        UserLoginActivity login = loginWithTerms();
        ((android.widget.EditText) login.findViewById(R.id.etEmail)).setText(email);
        login.findViewById(R.id.btnRequestCode).performClick();
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        until(() -> (create[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(1001, create[0].requestCode);
        AccountCreateActivity signUp = Robolectric.buildActivity(AccountCreateActivity.class, create[0].intent).setup().get();
        signUp.signUp(new View(signUp));
        until(signUp::isFinishing);
        shadowOf(login).receiveResult(create[0].intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((android.widget.EditText) login.findViewById(R.id.etAccessCode)).setText(cloud.issuedCode(email));
        login.findViewById(R.id.btnAccess).performClick();
        until(() -> User.loadCurrentUser(context) != null);
        assertEquals(email, User.loadCurrentUser(context).email);
    }

    // Google sign-in opens Play services' sign-in screen (req 1000); its "not signed in"
    // answer leaves no user stored and shows the sign-in error.
    @Test
    public void googleSignInNotSignedInShowsError() throws Exception {
        UserLoginActivity login = loginWithTerms();
        login.findViewById(R.id.googleSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        assertTrue(hub.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_error_invalid_code), shadowOf(error).getMessage().toString());
        assertNull(User.loadCurrentUser(context));
        assertTrue(cloud.state.keys.isEmpty());
    }

    /** Google sign-in on a new login screen, answered by Play services with this signed-in account. */
    private UserLoginActivity googleSignIn(GoogleSignInAccount account) {
        UserLoginActivity login = loginWithTerms();
        login.findViewById(R.id.googleSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return login;
    }

    // A new Google account signs up under its e-mail (account creation, req 1001) and is
    // logged in; signing in with it again logs straight in.
    @Test
    public void googleSignInSignsUpThenLogsIn() throws Exception {
        GoogleSignInAccount gina = new GoogleSignInAccount("109876543210", "gina@example.org", "Gina", null);
        UserLoginActivity login = googleSignIn(gina);
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        until(() -> (create[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        AccountCreateActivity signUp = Robolectric.buildActivity(AccountCreateActivity.class, create[0].intent).setup().get();
        assertEquals("gina@example.org", ((TextView) signUp.findViewById(R.id.tvUsername)).getText().toString());
        signUp.signUp(new View(signUp));
        until(signUp::isFinishing);
        shadowOf(login).receiveResult(create[0].intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        until(login::isFinishing);
        assertEquals("gina@example.org", User.loadCurrentUser(context).email);
        assertEquals("109876543210", cloud.state.users.get("gina@example.org").getString("external_token"));

        account.UserAccountManager.deleteLocalUser(context); // signed out on this phone: the home asks to log in again
        UserLoginActivity again = googleSignIn(gina);
        until(again::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    // Without the terms accepted, neither Google nor Apple sign-in starts.
    @Test
    public void externalSignInNeedsTermsAccepted() {
        UserLoginActivity login = loginScreen();
        login.findViewById(R.id.googleSignIn).performClick();
        assertEquals(login.getString(R.string.global_error_login_checkout_terms), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.appleSignIn).performClick();
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertNull(login.webDialog);
    }

    // Apple sign-in opens Apple's authorize page in a web dialog; the redirect back
    // ("getok?") is caught, the dialog closes and, for an account the cloud does not know yet,
    // account creation opens (req 1001) for its e-mail and token.
    @Test
    public void appleSignInForNewAccountOpensAccountCreation() throws Exception {
        UserLoginActivity login = loginWithTerms();
        login.findViewById(R.id.appleSignIn).performClick();
        assertTrue(login.webDialog.isShowing());
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) login.webDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize"));

        android.net.Uri back = android.net.Uri.parse(login.getString(R.string.apple_redirect_uri)
                + "/getok?id_token=tok-1&code=c1&name=Julia%20Ruiz&email=julia@example.org");
        boolean caught = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return back; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        assertTrue(caught);
        assertTrue(!login.webDialog.isShowing());
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        until(() -> (create[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(AccountCreateActivity.class.getName(), create[0].intent.getComponent().getClassName());
        assertEquals(1001, create[0].requestCode);
        assertEquals(1, create[0].intent.getIntExtra("code_type", 0));
        assertEquals("julia@example.org", create[0].intent.getStringExtra("email"));
        assertEquals("tok-1", create[0].intent.getStringExtra("token"));
        assertNull(User.loadCurrentUser(context));
    }

    // A login link (login/<email>/<code>/<invitation>?code=<invitation>) logs the user in
    // with the e-mailed code, accepts the invitation and opens the home with it.
    @Test
    public void loginLinkLogsInAndOpensInvitation() throws Exception {
        String email = "link@example.com";
        cloud.state.newUser(email);
        cloud.state.codes.put(email, "654321");
        cloud.state.table("locations").put("loc-inv", new JSONObject().put("loc_uid", "loc-inv").put("name", "Finca"));
        cloud.state.table("invitations").put("inv-9", new JSONObject().put("uid", "inv-9").put("loc_uid", "loc-inv")
                .put("code", "INV9").put("status", 1).put("user_email", email).put("permission_type", 2));
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://app.example.com/login/" + email + "/654321/INV9?code=INV9"));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, link).setup().get();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertTrue(login.isFinishing());
        assertEquals(email, User.loadCurrentUser(context).email);
        assertNotNull(cloud.state.row("members", "loc-inv/" + User.loadCurrentUser(context).uid));
        Intent home = started[0];
        assertEquals(LocationMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("INV9", home.getStringExtra("invitation"));
        assertTrue(home.getBooleanExtra("first", false));
    }

    // A new user creates the first location from the landing screen: the cloud keeps it with
    // the user as owner, and the home opens on it.
    @Test
    public void landingCreatesFirstLocationAndOpensIt() throws Exception {
        User user = signIn("nuevo@example.com");
        NewUserLandingActivity landing = landingScreen();
        landing.createLocation(new View(landing));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.etInput)).setText("Mi casa");
        dialog.findViewById(R.id.btnAccept).performClick();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(landing).getNextStartedActivity()) != null);

        assertEquals(LocationMainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("created", false));
        JSONObject location = cloud.state.rows("locations", "name", "Mi casa").get(0);
        assertEquals(0, cloud.state.row("members", location.getString("loc_uid") + "/" + user.uid).getInt("permission_type"));
        until(landing::isFinishing);
    }

    // An invitation link (/static?code=) on the landing screen offers the invitation; accepting
    // it makes the user a member of the location and opens it.
    @Test
    public void landingInvitationLinkAcceptsInvitation() throws Exception {
        JSONObject owner = cloud.state.newUser("duena@example.com").put("name", "Duena");
        String locUid = "loc-oficina";
        cloud.state.table("locations").put(locUid, new JSONObject().put("loc_uid", locUid).put("name", "Oficina"));
        cloud.state.table("members").put(locUid + "/" + owner.getString("uid"), new JSONObject()
                .put("loc_uid", locUid).put("user_uid", owner.getString("uid")).put("permission_type", 0));
        cloud.state.table("invitations").put("inv-7", new JSONObject().put("uid", "inv-7").put("loc_uid", locUid)
                .put("object_uid", locUid).put("type", 0).put("code", "ABCDEF7").put("status", 1).put("permission_type", 2).put("period_type", 1)
                .put("location_name", "Oficina").put("user_src_id", owner.getString("uid")).put("user_src_name", "Duena"));
        User guest = signIn("invitado@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example.com/static?code=ABCDEF7"));
        NewUserLandingActivity landing = Robolectric.buildActivity(NewUserLandingActivity.class, link).setup().get();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(landing.getString(R.string.invitation_received, "Duena", "Oficina"), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(landing).getNextStartedActivity()) != null);

        assertEquals(LocationMainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(2, cloud.state.row("members", locUid + "/" + guest.uid).getInt("permission_type"));
        assertEquals(3, cloud.state.row("invitations", "inv-7").getInt("status"));
    }

    // A scanned invitation card (a card, code type 3) is redeemed (card/invitation): the user joins
    // the location of the card's group and, past the notice, it opens.
    @Test
    public void landingScannedCardJoinsLocation() throws Exception {
        JSONObject owner = cloud.state.newUser("club@example.com").put("name", "Club");
        cloud.state.table("locations").put("loc-club", new JSONObject().put("loc_uid", "loc-club").put("name", "Club"));
        cloud.state.table("members").put("loc-club/" + owner.getString("uid"), new JSONObject()
                .put("loc_uid", "loc-club").put("user_uid", owner.getString("uid")).put("permission_type", 0));
        cloud.seed("{\"groups\": {\"grp-1\": {\"uid\": \"grp-1\", \"loc_uid\": \"loc-club\", \"name\": \"Socios\","
                + " \"invitation_params\": {\"type\": 0, \"permission_type\": 2, \"period_type\": 1}}},"
                + " \"cards\": {\"CARD7777\": {\"code\": \"CARD7777\", \"type\": 3, \"state\": 1, \"invitation_group_uid\": \"grp-1\"}}}");
        User user = signIn("socia@example.com");
        NewUserLandingActivity landing = landingScreen();
        landing.scanCard(new View(landing));
        ShadowActivity.IntentForResult scan = shadowOf(landing).getNextStartedActivityForResult();
        while (shadowOf(landing).getNextStartedActivity() != null) { }
        shadowOf(landing).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("data", "CARD7777"));
        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(landing).getNextStartedActivity()) != null);

        assertEquals(LocationMainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(2, cloud.state.row("members", "loc-club/" + user.uid).getInt("permission_type"));
    }

    // A link whose code the cloud does not know says so; a scanned text that is
    // no invitation code is refused before any request.
    @Test
    public void landingRefusesUnknownOrMalformedCodes() throws Exception {
        signIn("perdido@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example.com/static?code=NOPE999"));
        NewUserLandingActivity landing = Robolectric.buildActivity(NewUserLandingActivity.class, link).setup().get();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(landing.getString(R.string.this_invitation_does_not_exist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        landing.scanCard(new View(landing));
        ShadowActivity.IntentForResult scan = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(30, scan.requestCode);
        shadowOf(landing).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("data", "no valid!"));
        assertEquals(landing.getString(R.string.error_603_wrong_code), ShadowToast.getTextOfLatestToast());
    }

    // The profile screen (the hub's account row) saves a new name and last name
    // (user/profile) when the field is confirmed, stores the server's profile and tells the caller
    // (result 101).
    @Test
    public void profileEditSavesNameAndLastName() throws Exception {
        String email = "perfil@example.com";
        User user = signIn(email);
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class,
                hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        assertEquals(email, edit.emailText.getText().toString());
        edit.firstNameEdit.setText("Lucia");
        edit.firstNameEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        until(() -> "Lucia".equals(cloud.state.users.get(email).optString("name")));
        edit.lastNameEdit.setText("Gomez");
        edit.lastNameEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        until(() -> "Gomez".equals(cloud.state.users.get(email).optString("last_name")));

        assertEquals(101, shadowOf(edit).getResultCode());
        until(() -> "Gomez".equals(User.loadCurrentUser(context).lastName));
        assertEquals("Lucia", User.loadCurrentUser(context).name);
    }

    // A phone number the server can't save (it is not reached) is set back in the profile
    // and an error is shown.
    @Test
    public void profileEditFailedPhoneIsSetBack() throws Exception {
        User user = signIn("movil@example.com");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class,
                hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        String phone = edit.presenter.user.phone;
        cloud.stop();
        edit.editText.setText("600123456");
        edit.editText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        until(() -> edit.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone, edit.presenter.user.phone);
    }

    // An empty name is refused with a message, and OK puts the stored name back.
    @Test
    public void profileEditRefusesEmptyName() throws Exception {
        User user = signIn("vacio@example.com");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class, hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        edit.firstNameEdit.setText("");
        edit.firstNameEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.name_cannot_be_empty),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Test", edit.firstNameEdit.getText().toString());
        assertEquals("Test", cloud.state.users.get("vacio@example.com").optString("name"));
    }

    // A picture picked from the gallery is uploaded as the user's avatar (user/avatar).
    @Test
    public void profileEditUploadsPickedAvatar() throws Exception {
        String email = "foto@example.com";
        User user = signIn(email);
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class, hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        edit.avatarView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UserAccountEditActivity.REQUEST_PICK_AVATAR, pick.requestCode);

        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));

        until(() -> cloud.state.users.get(email).has("avatar"));
        assertTrue(cloud.state.files.containsKey("avatar-" + cloud.state.users.get(email).getString("uid")));
        until(() -> edit.avatarProgress.getVisibility() == View.GONE);
    }

    // With position sharing on, the friends screen (the hub's friends row) lists the users
    // of the user's locations (user/friends); switching sharing off updates the profile
    // (user/profile) and empties the list.
    @Test
    public void friendsListAndSharingSwitch() throws Exception {
        String email = "amiga@example.com";
        User user = signIn(email);
        user.sharePositionEnabled = true;
        user.insertUser(context);
        cloud.state.users.get(email).put("share_position_enabled", true);
        String locUid = serverLocation(user, "Club", 0);
        JSONObject friend = cloud.state.newUser("pablo@example.com").put("name", "Pablo").put("last_name", "Ruiz")
                .put("share_position_enabled", true).put("lat", 40.4).put("long", -3.7).put("accuracy", 10);
        cloud.state.table("members").put(locUid + "/" + friend.getString("uid"), new JSONObject()
                .put("loc_uid", locUid).put("user_uid", friend.getString("uid")).put("permission_type", 2));

        UserFriendsActivity screen = Robolectric.buildActivity(UserFriendsActivity.class,
                hubRow(user, R.id.rowMainSettingsFriends)).setup().get();
        until(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 2);
        View row = screen.listView.getAdapter().getView(1, null, screen.listView);
        assertEquals("pablo@example.com", ((TextView) row.findViewById(R.id.tvUsername)).getText().toString());

        android.widget.Switch share = screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(R.id.swSharePosition);
        assertTrue(share.isChecked());
        share.setPressed(true);
        share.setChecked(false);
        until(() -> !cloud.state.users.get(email).optBoolean("share_position_enabled", true));
        until(() -> screen.listView.getAdapter().getCount() == 1);
        until(() -> !User.loadCurrentUser(context).sharePositionEnabled);
    }

    // The voice assistant screen turns the PIN on (the PIN field shows) and saves the PIN
    // typed, both in the user's profile (user/profile), and says so. Its Alexa and Google
    // Assistant buttons open the web help on pages that ship with the app.
    @Test
    public void voiceAssistantPinIsEnabledAndSaved() throws Exception {
        String email = "alexa@example.com";
        User user = signIn(email);
        VoiceAssistantConfigurationActivity screen = Robolectric.buildActivity(VoiceAssistantConfigurationActivity.class, hubRow(user, R.id.rowMainSettingsVoiceAssistant)).setup().get();
        View pinLayout = screen.findViewById(R.id.linlaPinCode);
        assertEquals(View.GONE, pinLayout.getVisibility());
        assertFalse(screen.findViewById(R.id.etPinCode).isShown());

        ((androidx.appcompat.widget.SwitchCompat) screen.findViewById(R.id.switchPinCodeEnable)).setChecked(true);
        assertEquals(View.VISIBLE, pinLayout.getVisibility());
        until(() -> cloud.state.users.get(email).optBoolean("pin_code_enable"));
        until(() -> screen.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));

        TextView pin = screen.findViewById(R.id.etPinCode);
        pin.setText("4321");
        pin.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        until(() -> "4321".equals(cloud.state.users.get(email).optString("pin_code")));
        until(() -> "4321".equals(User.loadCurrentUser(context).pinCode));
        assertTrue(User.loadCurrentUser(context).pinCodeEnable);

        android.view.ViewGroup buttons = (android.view.ViewGroup) pinLayout.getParent();
        for (int help : new int[]{R.string.onclick_show_alexa_configuration_help, R.string.onclick_show_voice_assistant_configuration_help}) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View child = buttons.getChildAt(i);
                if (child instanceof android.widget.Button && screen.getString(help).equals(((TextView) child).getText().toString())) child.performClick();
            }
            ZalnovelHelpActivity web = Robolectric.buildActivity(ZalnovelHelpActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            String url = shadowOf(web.webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            try (java.util.Scanner page = new java.util.Scanner(context.getAssets().open(url.substring(22)), "UTF-8").useDelimiter("\\A")) {
                assertTrue(page.next().contains("<h1>"));
            }
        }
    }

    // The help menu opens the web help (troubleshooting on the app's server, widget help
    // from the app's own pages); an app page gets the JS bridge, which opens this app's system
    // settings and reports the phone's data.
    @Test
    public void webHelpOpensWithBridgeToAppSettings() throws Exception {
        User user = signIn("web@example.com");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(user, R.id.rowMainSettingsHelp)).setup().get();
        help.batteryOptimization(new View(help));
        Intent troubleshooting = shadowOf(help).getNextStartedActivity();
        assertEquals(ZalnovelHelpActivity.class.getName(), troubleshooting.getComponent().getClassName());
        assertTrue(troubleshooting.getStringExtra("url").startsWith(help.getString(R.string.api_url)));
        help.addWidget(new View(help));
        Intent open = shadowOf(help).getNextStartedActivity();

        ZalnovelHelpActivity web = Robolectric.buildActivity(ZalnovelHelpActivity.class, open).setup().get();
        assertEquals(help.getString(R.string.global_widget_configuration), web.getSupportActionBar().getTitle().toString());
        assertEquals("file:///android_asset/widget_config.html", shadowOf(web.webView).getLastLoadedUrl());
        ZalnovelHelpActivity.JsBridge bridge = (ZalnovelHelpActivity.JsBridge) shadowOf(web.webView).getJavascriptInterface("everou");
        assertNotNull(bridge);

        assertTrue(bridge.startEverouAppSettings());
        Intent settings = shadowOf(web).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + web.getPackageName(), settings.getDataString());
        assertEquals(android.os.Build.MODEL, new JSONObject(bridge.getDeviceInfo()).getString("model"));
    }

    // A page from anywhere else gets no bridge.
    @Test
    public void webHelpGivesNoBridgeToOtherSites() {
        Intent open = new Intent(context, ZalnovelHelpActivity.class)
                .putExtra("url", "https://elsewhere.example.org/help").putExtra("title", "Help");
        ZalnovelHelpActivity web = Robolectric.buildActivity(ZalnovelHelpActivity.class, open).setup().get();
        assertEquals("https://elsewhere.example.org/help", shadowOf(web.webView).getLastLoadedUrl());
        assertNull(shadowOf(web.webView).getJavascriptInterface("everou"));
    }

    // The profile's phone checks open the setup wizard; its battery page sends the user to
    // this app's system settings and, back from there after the last page, the wizard reports the
    // phone's checks to the cloud (mobile/update) and closes.
    @Test
    public void setupWizardGuidesToSettingsAndReportsChecks() throws Exception {
        String email = "checks@example.com";
        User user = signIn(email);
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class, hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        edit.findViewById(R.id.btnMobileChecks).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(MobileConfigureWizard.class.getName(), open.getComponent().getClassName());

        MobileConfigureWizard wizard = Robolectric.buildActivity(MobileConfigureWizard.class, open).setup().get();
        wizard.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(0, settings.requestCode);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(wizard).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);

        until(() -> cloud.state.users.get(email).optJSONObject("mobile") != null);
        JSONObject mobile = cloud.state.users.get(email).getJSONObject("mobile");
        assertTrue(mobile.has("additional_config"));
        assertEquals(android.os.Build.BRAND, mobile.getString("brand"));
        assertTrue(wizard.isFinishing());
    }

    // Leaving the wizard with "remember my decision" stops the checks for this user, also
    // on the cloud (promotions/user/permissions).
    @Test
    public void setupWizardRemembersDontAsk() throws Exception {
        String email = "noask@example.com";
        signIn(email);
        Intent open = new Intent(context, MobileConfigureWizard.class)
                .putParcelableArrayListExtra(MobileConfigureWizard.EXTRA_CHECKS, ZalnovelCheckManager.getAdditionalChecks(context))
                .putExtra(MobileConfigureWizard.EXTRA_SHOW_ALWAYS, true);
        MobileConfigureWizard wizard = Robolectric.buildActivity(MobileConfigureWizard.class, open).setup().get();
        wizard.onBackPressed();
        androidx.appcompat.app.AlertDialog leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        until(wizard::isFinishing);
        assertTrue(cloud.state.users.get(email).has("promotions_permissions"));
        until(() -> User.loadCurrentUser(context).disabledPermissionsCheck);
    }

    // A login link with a code the cloud did not issue logs nobody in; the
    // login screen stays and says the code is not valid.
    @Test
    public void loginLinkWithWrongCodeKeepsLoginScreen() throws Exception {
        String email = "caducado@example.com";
        cloud.state.newUser(email);
        cloud.state.codes.put(email, "111111");
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://app.example.com/login/" + email + "/999999/x"));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, link).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.login_error_invalid_code), dialogMessage(ShadowDialog.getLatestDialog()));
        assertNull(User.loadCurrentUser(context));
        assertTrue(!login.isFinishing());
        assertEquals("111111", cloud.issuedCode(email));
    }

    // With a user already logged in, a login link is not used: the home opens.
    @Test
    public void loginLinkWithUserLoggedInOpensHome() throws Exception {
        signIn("ya@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://app.example.com/login/otro@example.com/123456/x"));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, link).setup().get();
        assertEquals(LocationMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("ya@example.com", User.loadCurrentUser(context).email);
    }

    // An empty location name is refused on the spot, and a name the user
    // already gave to a location is refused by the cloud (523), nothing being created.
    @Test
    public void landingRefusesEmptyAndDuplicateLocationNames() throws Exception {
        User user = signIn("doble@example.com");
        NewUserLandingActivity landing = landingScreen();
        serverLocation(user, "Casa", 0); // made meanwhile from another phone
        landing.createLocation(new View(landing));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnAccept).performClick();
        androidx.appcompat.app.AlertDialog empty = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(landing.getString(R.string.name_cannot_be_empty),
                ((TextView) empty.findViewById(android.R.id.message)).getText().toString());

        ((android.widget.EditText) dialog.findViewById(R.id.etInput)).setText("Casa");
        dialog.findViewById(R.id.btnAccept).performClick();
        until(() -> ShadowDialog.getLatestDialog() != empty && ShadowDialog.getLatestDialog() != dialog);
        assertEquals(landing.getString(R.string.duplicate_name_location), dialogMessage(ShadowDialog.getLatestDialog()));
        assertEquals(1, cloud.state.table("locations").size());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    // Picking another location in the location spinner makes it the current one and
    // restarts the home on it; as a guest there, the drawer hides the room and invitation entries.
    @Test
    public void homeSwitchesLocationFromSpinner() throws Exception {
        User user = signIn("dos@example.com");
        String house = serverLocation(user, "Casa", 0);
        String beach = serverLocation(user, "Playa", 2);
        LocationMainActivity home = home(house);
        until(() -> home.locationSpinner.getAdapter() != null && home.locationSpinner.getAdapter().getCount() == 2
                && "Casa".equals(home.dividerLocationName.getText().toString()));
        assertEquals(View.VISIBLE, home.addRoomLayout.getVisibility());
        while (shadowOf(home).getNextStartedActivity() != null) { }

        app.location.LocationSpinnerAdapter locations = (app.location.LocationSpinnerAdapter) home.locationSpinner.getAdapter();
        int playa = locations.getItem(0).uid.equals(beach) ? 0 : 1;
        locations.getDropDownView(playa, null, home.locationSpinner).performClick();
        Intent[] restart = new Intent[1];
        until(() -> (restart[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(LocationMainActivity.class.getName(), restart[0].getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(beach, Location.getCurrentLocationUID(context));

        LocationMainActivity again = Robolectric.buildActivity(LocationMainActivity.class, restart[0]).setup().get();
        until(() -> "Playa".equals(again.dividerLocationName.getText().toString()));
        assertEquals(View.GONE, again.addRoomLayout.getVisibility());
        assertEquals(View.GONE, again.addInvitationsLayout.getVisibility());
        settle(3000);
    }


    // A pending invitation of the new user is offered as the landing screen opens;
    // declining it cancels it on the cloud (invitation/cancel) and gives no access.
    @Test
    public void landingOffersPendingInvitationAndDeclines() throws Exception {
        JSONObject owner = cloud.state.newUser("jefe@example.com").put("name", "Jefe");
        cloud.state.table("locations").put("loc-nave", new JSONObject().put("loc_uid", "loc-nave").put("name", "Nave"));
        cloud.state.table("members").put("loc-nave/" + owner.getString("uid"), new JSONObject()
                .put("loc_uid", "loc-nave").put("user_uid", owner.getString("uid")).put("permission_type", 0));
        User user = signIn("pendiente@example.com");
        cloud.state.table("invitations").put("inv-n", new JSONObject().put("uid", "inv-n").put("loc_uid", "loc-nave")
                .put("object_uid", "loc-nave").put("type", 0).put("code", "NAVE123").put("status", 1).put("permission_type", 2)
                .put("period_type", 1).put("location_name", "Nave").put("user_email", user.email)
                .put("user_src_id", owner.getString("uid")).put("user_src_name", "Jefe"));
        NewUserLandingActivity landing = landingScreen();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(landing.getString(R.string.invitation_received, "Jefe", "Nave"), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        until(() -> cloud.state.row("invitations", "inv-n").optInt("status") == 4);
        assertNull(cloud.state.row("members", "loc-nave/" + user.uid));
    }

    // Removing the avatar saves the profile without one.
    @Test
    public void profileEditRemovesAvatar() throws Exception {
        String email = "sinfoto@example.com";
        User user = signIn(email);
        cloud.state.users.get(email).put("avatar", "/api/1.0/files/old");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class, hubRow(user, R.id.rowMainSettingsAccount)).setup().get();
        edit.findViewById(R.id.btnRemoveAvatar).performClick();
        assertEquals(View.VISIBLE, edit.avatarProgress.getVisibility());
        until(() -> cloud.state.users.get(email).optString("avatar").isEmpty());
        until(() -> edit.avatarProgress.getVisibility() == View.GONE);
    }

    // The help menu calls support and opens the phone data screen.
    @Test
    public void helpMenuCallsSupportAndOpensPhoneData() throws Exception {
        User user = signIn("llamar@example.com");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(user, R.id.rowMainSettingsHelp)).setup().get();
        help.call(new View(help));
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        help.checkPermissions(new View(help));
        assertEquals(com.sylemex.zalnovel.user.MobileDeviceDataActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
