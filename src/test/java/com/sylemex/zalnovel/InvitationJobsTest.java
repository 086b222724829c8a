package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.User;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.protect.DeviceAccessAdapter;
import app.invitations.InvitationGroupAdapter;
import app.invitations.InvitationListAdapter;
import app.invitations.SubinvitationListAdapter;
import app.invitations.InvitationPagerAdapter;
import app.invitations.ScheduleAdapter;
import app.invitation.ui.InvitationGroupListAdapter;

import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.devices.ZalnovelLockActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;
import com.sylemex.zalnovel.utils.ui.QREnterCodeView;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.zalnovel.utils.ui.WeekdayChooserView;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.invitations.SubinvitationsListActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Invitations, cards and groups, and protection, then the rules
 * they rest on (code errors, invitation limits, transfers, protection without a position).
 */
public class InvitationJobsTest extends AppTestBase {

    /** Lets the home's background loads (locations, banner, invitations) end before the test does. */
    private void settle() {
        long end = System.currentTimeMillis() + 3000;
        until(() -> System.currentTimeMillis() > end);
    }

    /** A pending invitation row of the stand-in, sent by the location's owner. */
    private JSONObject invitationRow(String uid, String locUid, String email) throws Exception {
        JSONObject row = new JSONObject()
                .put("uid", uid).put("loc_uid", locUid).put("user_email", email)
                .put("status", 1).put("type", 1).put("object_uid", locUid).put("permission_type", 2).put("period_type", 1)
                .put("location_name", "Home").put("code", "654321");
        cloud.state.table("invitations").put(uid, row);
        return row;
    }

    /** An invitation the guest accepted: the guest is a member of the location through it. */
    private JSONObject acceptedInvitation(String uid, String locUid, String email) throws Exception {
        JSONObject guest = cloud.state.newUser(email);
        JSONObject row = invitationRow(uid, locUid, email).put("status", 3).put("enabled", true)
                .put("user_id", guest.getString("uid"));
        cloud.state.table("members").put(locUid + "/" + guest.getString("uid"), new JSONObject()
                .put("loc_uid", locUid).put("user_uid", guest.getString("uid"))
                .put("permission_type", 2).put("invitation_uid", uid));
        return row;
    }

    /** The invitation screen opened on an invitation of the server by its row of the invitation list (the drawer's invitations entry). */
    private InvitationCreationActivity openInvitation(JSONObject row) throws Exception {
        InvitationListActivity list = (InvitationListActivity) invitationsFromDrawer(InvitationListActivity.class);
        InvitationPagerAdapter pages = (InvitationPagerAdapter) list.viewPager.getAdapter();
        until(() -> pages.invitationsPage.recyclerView.getAdapter() != null);
        RecyclerView rows = pages.invitationsPage.recyclerView;
        InvitationListAdapter adapter = (InvitationListAdapter) rows.getAdapter();
        int position = 0;
        while (!row.getString("uid").equals(adapter.items.get(position).uid)) position++;
        InvitationListAdapter.RowHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        shadowOf(list).getNextStartedActivity(); // the form started is no longer pending
        return Robolectric.buildActivity(InvitationCreationActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The screen the home drawer's invitations entry opens, built from the Intent it started. */
    private Activity invitationsFromDrawer(Class<? extends Activity> expected) {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> home.addInvitationsLayout.hasOnClickListeners() && home.addInvitationsLayout.getVisibility() == View.VISIBLE);
        home.addInvitationsLayout.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(expected, open).setup().get();
    }

    /** An invitation group of loc-1, as the stand-in keeps it. */
    private void groupRow() throws Exception {
        cloud.state.table("groups").put("grp-1", new JSONObject().put("uid", "grp-1").put("name", "Vecinos")
                .put("loc_uid", "loc-1").put("invitation_params", new JSONObject().put("permission_type", 2).put("period_type", 1)));
    }

    // The drawer's invitations entry opens the location's invitation list: the server's
    // invitations on the first page, its invitation groups on the second.
    @Test
    public void invitationListShowsLocationInvitations() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        invitationRow("inv-1", "loc-1", "guest1@example.com");
        invitationRow("inv-2", "loc-1", "guest2@example.com");
        groupRow();

        InvitationListActivity screen = (InvitationListActivity) invitationsFromDrawer(InvitationListActivity.class);
        InvitationPagerAdapter pages = (InvitationPagerAdapter) screen.viewPager.getAdapter();
        until(() -> pages.invitationsPage.recyclerView.getAdapter() != null);
        assertEquals(2, pages.invitationsPage.recyclerView.getAdapter().getItemCount());
        until(() -> pages.groupsPage != null && pages.groupsPage.recyclerView != null
                && pages.groupsPage.recyclerView.getAdapter() != null);
        assertEquals(1, ((InvitationGroupAdapter) pages.groupsPage.recyclerView.getAdapter()).items.size());
        settle();
    }

    // The invitation list's groups entry opens the location's groups, below the row that scans a card pack;
    // a group's row opens it.
    @Test
    public void invitationGroupsOpenFromInvitationList() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        groupRow();

        InvitationListActivity list = (InvitationListActivity) invitationsFromDrawer(InvitationListActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_invitation_groups);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(InvitationGroupListActivity.class.getName(), open.getComponent().getClassName());
        InvitationGroupListActivity screen = Robolectric.buildActivity(InvitationGroupListActivity.class, open).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        InvitationGroupListAdapter rows = (InvitationGroupListAdapter) screen.listView.getAdapter();
        assertEquals(3, rows.getCount()); // scan row, header, the group
        assertEquals("Vecinos", rows.items.get(2).group.name);
        rows.getView(0, null, screen.listView).performClick();
        assertEquals(QRScanView.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // the group's row opens the group
        rows.getView(2, null, screen.listView).performClick();
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvitationGroupCreationActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("grp-1", group.<app.data.UserInvitation>getParcelableExtra("invitation_group").uid);
        settle();
    }

    /**
     * A new invitation's form, as the home drawer's invitations entry opens it for the current location as the
     * server has it now: through the invitation list's create button, or directly where the location allows no invitations.
     */
    private InvitationCreationActivity newInvitationForm() throws Exception {
        String locUid = com.sylemex.sentiolibrary.models.Location.getCurrentLocationUID(context);
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(locUid)).cache(context);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> home.addInvitationsLayout.hasOnClickListeners() && home.addInvitationsLayout.getVisibility() == View.VISIBLE);
        home.addInvitationsLayout.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        if (InvitationListActivity.class.getName().equals(open.getComponent().getClassName())) {
            InvitationListActivity list = Robolectric.buildActivity(InvitationListActivity.class, open).setup().get();
            until(() -> list.findViewById(R.id.floatingActionButton) != null);
            list.findViewById(R.id.floatingActionButton).performClick();
            shadowOf(list).getNextStartedActivity(); // the form started is no longer pending
            open = shadowOf(list).getNextStartedActivityForResult().intent;
        }
        assertEquals(InvitationCreationActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(InvitationCreationActivity.class, open).setup().get();
    }

    /** A new invitation screen, sent by e-mail to this address (the send button, then "create" in its dialog). */
    private InvitationCreationActivity sendNewInvitationByMail(String email) throws Exception {
        return sendByMail(newInvitationForm(), email);
    }

    /** The invitation screen, sent by e-mail to this address through its send button, which it shows enabled. */
    private InvitationCreationActivity sendByMail(InvitationCreationActivity screen, String email) {
        assertEquals(View.VISIBLE, screen.btnSendInvite.getVisibility());
        assertTrue(screen.btnSendInvite.isEnabled());
        screen.btnSendInvite.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /** Shows a day of the schedule screen: its label is tapped in the day chooser (the view holding it takes the tap). */
    private void showDay(InvitationScheduleActivity screen, java.util.function.Function<WeekdayChooserView, TextView> label) {
        RecyclerView rows = screen.recyclerView;
        rows.scrollToPosition(2);
        until(() -> rows.findViewHolderForAdapterPosition(2) != null);
        WeekdayChooserView days = ((ScheduleAdapter.WeekdaysViewHolder) rows.findViewHolderForAdapterPosition(2)).weekdayChooser;
        ((View) label.apply(days).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a block to the shown day through the schedule screen's add row and the two time pickers it opens. */
    private void addBlock(InvitationScheduleActivity screen, int startHour, int endHour) {
        RecyclerView rows = screen.recyclerView;
        int add = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(add);
        until(() -> rows.findViewHolderForAdapterPosition(add) instanceof ScheduleAdapter.AddBlockViewHolder);
        rows.findViewHolderForAdapterPosition(add).itemView.performClick();
        for (int hour : new int[]{startHour, endHour}) {
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A new guest invitation gets a weekly schedule (days picked in the day chooser, blocks added, a day made
    // all day; a block overlapping one of its own day is refused), is sent by e-mail and its link offered for sharing.
    @Test
    public void newInvitationSentByMailIsCreated() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        InvitationCreationActivity form = newInvitationForm();
        assertTrue(form.linlaSchedule.isEnabled());
        form.linlaSchedule.performClick();
        shadowOf(form).getNextStartedActivity(); // the schedule started is no longer pending
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        InvitationScheduleActivity screen = Robolectric.buildActivity(InvitationScheduleActivity.class, open).setup().get();
        RecyclerView rows = screen.recyclerView;
        until(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        SwitchCompat weekly = ((ScheduleAdapter.WeeklyViewHolder) rows.findViewHolderForAdapterPosition(1)).weeklySwitch;
        assertFalse(weekly.isChecked());
        weekly.setPressed(true);
        weekly.performClick();
        until(() -> rows.getAdapter().getItemCount() == 6);

        showDay(screen, days -> days.tvMonday);
        addBlock(screen, 8, 12);
        addBlock(screen, 11, 13);
        assertEquals(context.getString(R.string.invalid_time_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        showDay(screen, days -> days.tvWednesday);
        addBlock(screen, 10, 14);
        showDay(screen, days -> days.tvFriday);
        rows.scrollToPosition(4);
        until(() -> rows.findViewHolderForAdapterPosition(4) != null);
        SwitchCompat allDay = ((ScheduleAdapter.AllDayViewHolder) rows.findViewHolderForAdapterPosition(4)).allDaySwitch;
        allDay.setPressed(true);
        allDay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        shadowOf(form).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        sendByMail(form, "guest@example.com");
        until(() -> !cloud.state.rows("invitations", "user_email", "guest@example.com").isEmpty());
        JSONObject sent = cloud.state.rows("invitations", "user_email", "guest@example.com").get(0);
        assertEquals("loc-1", sent.getString("loc_uid"));
        assertEquals(1, sent.getInt("status"));
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < sent.getJSONArray("time_slots").length(); i++) {
            JSONObject slot = sent.getJSONArray("time_slots").getJSONObject(i);
            slots.add(slot.getInt("weekday") + " " + slot.getString("start") + "-" + slot.getString("end"));
        }
        assertEquals(Arrays.asList("0 08:00-12:00", "2 10:00-14:00", "4 00:00-23:59"), slots);
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent share = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/invitation/" + sent.getString("code")));
    }

    // Pausing an accepted invitation and saving it updates it on the server and closes the screen.
    @Test
    public void pausedInvitationIsUpdated() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        JSONObject row = acceptedInvitation("inv-1", "loc-1", "guest@example.com");

        InvitationCreationActivity screen = openInvitation(row);
        screen.swPauseInvitation.setChecked(false);
        screen.btnUpdateInvite.performClick();
        until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(cloud.state.row("invitations", "inv-1").getBoolean("enabled"));
    }

    // A pending invitation can be sent again: its link goes to the share chooser.
    @Test
    public void pendingInvitationIsResent() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        JSONObject row = invitationRow("inv-1", "loc-1", "guest@example.com").put("url", "/invitation/654321");

        InvitationCreationActivity screen = openInvitation(row);
        assertEquals(View.VISIBLE, screen.btnResend.getVisibility());
        screen.btnResend.performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("/invitation/654321"));
        assertTrue(screen.isFinishing());
    }

    // Deleting an invitation (after the confirmation) removes it and the guest's access.
    @Test
    public void deletedInvitationIsRemoved() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        JSONObject row = acceptedInvitation("inv-1", "loc-1", "guest@example.com");

        InvitationCreationActivity screen = openInvitation(row);
        screen.btnDeleteInvite.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(screen::isFinishing);

        assertNull(cloud.state.row("invitations", "inv-1"));
        assertTrue(cloud.state.rows("members", "invitation_uid", "inv-1").isEmpty());
    }

    /** A location of another owner with a pending invitation for this e-mail. */
    private JSONObject pendingInvitationFromOwner(String locUid, String email) throws Exception {
        JSONObject owner = cloud.state.newUser("owner@example.com").put("name", "Pablo");
        cloud.state.table("locations").put(locUid, new JSONObject().put("loc_uid", locUid).put("name", "Playa"));
        cloud.state.table("members").put(locUid + "/" + owner.getString("uid"), new JSONObject()
                .put("loc_uid", locUid).put("user_uid", owner.getString("uid")).put("permission_type", 0));
        return invitationRow("inv-9", locUid, email).put("location_name", "Playa")
                .put("user_src_id", owner.getString("uid")).put("user_src_name", "Pablo");
    }

    /** The home screen of a signed-in user, once it has shown the dialog of a received invitation. */
    private LocationMainActivity homeWithReceivedInvitation() throws Exception {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return home;
    }

    // Accepting an invitation received makes the user a member of its location.
    @Test
    public void receivedInvitationAcceptedJoinsLocation() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-1", 0);
        pendingInvitationFromOwner("loc-2", "ines@example.com");

        LocationMainActivity home = homeWithReceivedInvitation();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Playa"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> cloud.state.row("invitations", "inv-9").optInt("status") == 3);
        assertNotNull(cloud.state.row("members", "loc-2/" + user.uid));
        // the home restarts on the joined location
        until(home::isFinishing);
        assertEquals("loc-2", Location.getCurrentLocationUID(context));
        settle();
    }

    // Declining an invitation received cancels it on the server.
    @Test
    public void receivedInvitationDeclinedIsCancelled() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-1", 0);
        pendingInvitationFromOwner("loc-2", "ines@example.com");

        homeWithReceivedInvitation();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> cloud.state.row("invitations", "inv-9").optInt("status") == 4);
        assertNull(cloud.state.row("members", "loc-2/" + user.uid));
        settle();
    }

    /** Opens the home's "scan card" entry and types the code in the scanner's manual entry (the camera cannot run). */
    private LocationMainActivity enterCodeOnHome(String code) {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(home.scanCardLayout::hasOnClickListeners);
        home.scanCardLayout.performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QRScanView.class.getName(), scan.getComponent().getClassName());
        QRScanView scanner = Robolectric.buildActivity(QRScanView.class, scan).setup().get();
        scanner.findViewById(R.id.linlaManualInput).performClick();
        ShadowActivity.IntentForResult manual = shadowOf(scanner).getNextStartedActivityForResult();
        QREnterCodeView entry = Robolectric.buildActivity(QREnterCodeView.class, manual.intent).setup().get();
        ((EditText) entry.findViewById(R.id.etCode)).setText(code);
        entry.validateButton.performClick();
        shadowOf(scanner).receiveResult(manual.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        while (shadowOf(home).getNextStartedActivity() != null) { } // the scanner's screens, already run
        return home;
    }

    // An invitation code typed in the scanner's manual entry is checked (code/type,
    // invitation/validate) and its invitation is offered on the home screen. (The camera cannot run.)
    @Test
    public void invitationCodeEnteredByHandIsOffered() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-1", 0);
        pendingInvitationFromOwner("loc-2", "");
        cloud.state.table("codes").put("654321", new JSONObject().put("code", "654321").put("type", 4));

        enterCodeOnHome("654321");

        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Playa"));
        settle();
    }

    /** A guest of loc-1 through its own invitation, which allows sub-invitations (3, 2 left): a superguest there. */
    private void superguestLocation(User user) throws Exception {
        currentLocation(user, "loc-1", 2);
        invitationRow("inv-own", "loc-1", "ines@example.com").put("status", 3).put("enabled", true).put("user_id", user.uid)
                .put("allows_subinvitations", true).put("subinvitations", 3).put("subinvitations_left", 2);
        cloud.state.row("members", "loc-1/" + user.uid).put("invitation_uid", "inv-own");
        Location location = offMain(() -> LocationManager.getInstance(context).fetchLocationInfo("loc-1"));
        location.cache(context);
    }

    // A superguest's drawer entry shows the invitations they made with their own invitation (sub-invitations).
    @Test
    public void subinvitationsScreenListsGuestsOwnInvitations() throws Exception {
        User user = signIn("ines@example.com");
        superguestLocation(user);
        invitationRow("inv-a", "loc-1", "amigo1@example.com").put("is_subinvitation", true).put("user_src_id", user.uid);
        invitationRow("inv-b", "loc-1", "amigo2@example.com").put("is_subinvitation", true).put("user_src_id", user.uid);
        invitationRow("inv-c", "loc-1", "otro@example.com");

        SubinvitationsListActivity screen = (SubinvitationsListActivity) invitationsFromDrawer(SubinvitationsListActivity.class);
        until(() -> screen.listView.getAdapter() != null);
        List<String> guests = new ArrayList<>();
        for (SubinvitationListAdapter.Row row : ((SubinvitationListAdapter) screen.listView.getAdapter()).rows) {
            if (row.invitation != null) guests.add(row.invitation.userEmail);
        }
        assertEquals(2, guests.size());
        assertTrue(guests.containsAll(Arrays.asList("amigo1@example.com", "amigo2@example.com")));
        settle();
    }

    // The "create" row under a place that has sub-invitations left opens the invitation form for that place,
    // which sends the superguest's sub-invitation.
    @Test
    public void subinvitationCreateRowSendsSubinvitation() throws Exception {
        User user = signIn("ines@example.com");
        superguestLocation(user);

        SubinvitationsListActivity screen = (SubinvitationsListActivity) invitationsFromDrawer(SubinvitationsListActivity.class);
        until(() -> screen.listView.getAdapter() != null);
        SubinvitationListAdapter adapter = (SubinvitationListAdapter) screen.listView.getAdapter();
        int create = adapter.rows.size() - 1;
        assertEquals(2, adapter.rows.get(create).type);
        adapter.getView(create, null, screen.listView).performClick();

        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvitationCreationActivity.class.getName(), form.getComponent().getClassName());
        Invitation invitation = form.getParcelableExtra("base_invitation");
        assertEquals("loc-1", invitation.objectUid);
        assertEquals("Home", invitation.locationName);
        assertEquals(0, invitation.subinvitations);

        sendByMail(Robolectric.buildActivity(InvitationCreationActivity.class, form).setup().get(), "amigo@example.com");
        until(() -> !cloud.state.rows("invitations", "user_email", "amigo@example.com").isEmpty());
        JSONObject sent = cloud.state.rows("invitations", "user_email", "amigo@example.com").get(0);
        assertTrue(sent.getBoolean("is_subinvitation"));
        assertEquals(user.uid, sent.getString("user_src_id"));
        assertEquals(1, cloud.state.row("invitations", "inv-own").getInt("subinvitations_left"));
        settle();
    }

    // Scanning a new card of a pack and configuring it creates an invitation group with the card.
    @Test
    public void newCardIsConfiguredAsInvitationGroup() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        cloud.state.table("cards").put("CARD0001", new JSONObject().put("code", "CARD0001").put("type", 3)
                .put("state", 1).put("is_configuration", "true"));

        LocationMainActivity home = enterCodeOnHome("CARD0001");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(InvitationGroupCreationActivity.class.getName(), form.getComponent().getClassName());

        InvitationGroupCreationActivity screen = Robolectric.buildActivity(InvitationGroupCreationActivity.class, form).setup().get();
        RecyclerView rows = screen.recyclerView;
        until(() -> rows.findViewHolderForAdapterPosition(0) != null);
        ((InvitationGroupCreationAdapter.GroupCreationViewHolder) rows.findViewHolderForAdapterPosition(0)).nameInput.setText("Vecinos");
        rows.scrollToPosition(1);
        until(() -> rows.findViewHolderForAdapterPosition(1) != null);
        ((InvitationGroupCreationAdapter.ButtonViewHolder) rows.findViewHolderForAdapterPosition(1)).button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject group = cloud.state.rows("groups", "name", "Vecinos").get(0);
        assertEquals("loc-1", group.getString("loc_uid"));
        assertEquals(group.getString("uid"), cloud.state.row("cards", "CARD0001").getString("invitation_group_uid"));
        settle();
    }

    // A new NFC card (not a pack) leaves the new group's duration to the guest: its row shows, switchable.
    @Test
    public void newNfcCardGroupFormOffersDuration() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        cloud.state.table("cards").put("NFC00003", new JSONObject().put("code", "NFC00003").put("type", 5)
                .put("state", 1).put("is_configuration", "true").put("loc_uid", "loc-1"));

        LocationMainActivity home = enterCodeOnHome("NFC00003");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        InvitationGroupCreationActivity screen = Robolectric.buildActivity(InvitationGroupCreationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = screen.recyclerView;
        until(() -> rows.findViewHolderForAdapterPosition(0) != null);
        InvitationGroupCreationAdapter.GroupCreationViewHolder form =
                (InvitationGroupCreationAdapter.GroupCreationViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, form.durationLayout.getVisibility());
        assertTrue(form.durationLimitSwitch.isEnabled());
        settle();
    }

    // A used NFC card of the location opens its holder's data screen; saving sends the new data.
    @Test
    public void nfcDataCardHolderIsUpdated() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        cloud.state.table("cards").put("NFC00001", new JSONObject().put("code", "NFC00001").put("type", 5)
                .put("state", 2).put("loc_uid", "loc-1").put("user_name", "Ana").put("user_email", "ana@example.com"));

        LocationMainActivity home = enterCodeOnHome("NFC00001");
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(NFCDataCardUpdateActivity.class.getName(), form.getComponent().getClassName());

        NFCDataCardUpdateActivity screen = Robolectric.buildActivity(NFCDataCardUpdateActivity.class, form).setup().get();
        assertEquals("Ana", screen.nameEditText.getText().toString());
        screen.lastNameEditText.setText("Ruiz");
        screen.nifEditText.setText("12345678Z");
        screen.saveButton.performClick();
        until(() -> cloud.state.row("cards", "NFC00001").has("clockin_legal_id"));

        JSONObject card = cloud.state.row("cards", "NFC00001");
        assertEquals("Ruiz", card.getString("user_last_name"));
        assertEquals("12345678Z", card.getString("clockin_legal_id"));
        settle();
    }

    /** The location info hub, as the home's menu opens it. */
    private MainSettingsActivity hubFromHome() {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> home.viewPager.getAdapter() != null);
        while (shadowOf(home).getNextStartedActivity() != null) { }
        shadowOf(home).clickMenuItem(R.id.action_location_info);
        return Robolectric.buildActivity(MainSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    // The support (SAT) access requested from the help screen shows on the location info hub, whose
    // dialog withdraws it.
    @Test
    public void supportAccessRequestIsWithdrawn() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        help.requestSAT(new View(help));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String sat = cloud.state.rows("invitations", "loc_uid", "loc-1").get(0).getString("uid");
        ShadowAlertDialog.reset();

        MainSettingsActivity hub = hubFromHome();
        View show = hub.findViewById(R.id.btnShowSAT);
        until(() -> show.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, hub.findViewById(R.id.btnRequestSAT).getVisibility());
        show.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> cloud.state.row("invitations", sat) == null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // "Call now" in the support access dialogs (location info hub, help screen) dials the support number.
    @Test
    public void supportAccessCallNowDials() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        MainSettingsActivity hub = hubFromHome();
        hub.findViewById(R.id.btnRequestSAT).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent dial = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000000000", dial.getDataString());

        ShadowAlertDialog.reset();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        help.requestSAT(new View(help));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        until(() -> shadowOf(help).peekNextStartedActivity() != null);
        assertEquals("tel:000000000", shadowOf(help).getNextStartedActivity().getDataString());
    }

    // A permanent transfer of the location is requested from the server and its link shared.
    @Test
    public void permanentTransferOfLocationIsRequested() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        TransferLocationActivity screen = Robolectric.buildActivity(TransferLocationActivity.class, hubRow(R.id.rowMainSettingsTransfer)).setup().get();
        until(() -> screen.emptyLayout.getVisibility() == View.VISIBLE);
        shadowOf(screen).clickMenuItem(R.id.action_create_invitation);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPermanent).performClick();
        until(() -> !cloud.state.rows("invitations", "loc_uid", "loc-1").isEmpty());

        JSONObject transfer = cloud.state.rows("invitations", "loc_uid", "loc-1").get(0);
        assertTrue(transfer.getBoolean("transfer_location"));
        assertTrue(transfer.getBoolean("transfer_location_permanent"));
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains(transfer.getString("url")));
    }

    // When the location's transfers can't be listed (the server is not reached), the screen reports the
    // error and doesn't show the empty state that offers a new transfer.
    @Test
    public void transferListFailureIsReported() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        Intent open = hubRow(R.id.rowMainSettingsTransfer);
        cloud.stop();

        TransferLocationActivity screen = Robolectric.buildActivity(TransferLocationActivity.class, open).setup().get();
        until(() -> screen.progressBar.getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.emptyLayout.getVisibility());
    }

    /** The current location with a position (protection on leaving/entering needs one). */
    private void locatedCurrentLocation(User user) throws Exception {
        currentLocation(user, "loc-1", 0);
        cloud.state.row("locations", "loc-1").put("lat", 40.41).put("long", -3.70).put("timezone", "UTC");
        Location located = offMain(() -> LocationManager.getInstance(context).fetchLocationInfo("loc-1"));
        located.cache(context);
        until(() -> Location.getLocation(context).hasCoordinates());
    }

    /** The protect menu as the settings hub's protect row opens it, its rows loaded. */
    private ProtectMenuActivity protectMenu() {
        ProtectMenuActivity menu = Robolectric.buildActivity(ProtectMenuActivity.class, hubRow(R.id.rowMainSettingsProtect)).setup().get();
        until(() -> menu.recyclerView.getAdapter() != null && menu.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return menu;
    }

    /** The protection settings as the protect menu's settings item opens them. */
    private ProtectConfigActivity protectConfig() {
        ProtectMenuActivity menu = protectMenu();
        shadowOf(menu).clickMenuItem(R.id.action_protect_config);
        return Robolectric.buildActivity(ProtectConfigActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The current location (with a position) has a connected brain and a front door that sends alerts. */
    private void protectableLocation(User user) throws Exception {
        locatedCurrentLocation(user);
        cloud.state.table("rooms").put("room-1", new JSONObject().put("uid", "room-1").put("loc_uid", "loc-1").put("name", "Hall"));
        cloud.state.table("devices").put("BRAIN1", new JSONObject().put("uid", "BRAIN1").put("type", 17).put("loc_uid", "loc-1")
                .put("room_uid", "room-1").put("bluetooth_id", "0A0B0C0D").put("desc", "Brain").put("status", 1));
        cloud.state.table("devices").put("DOOR1", new JSONObject().put("uid", "DOOR1").put("type", 1).put("loc_uid", "loc-1")
                .put("room_uid", "room-1").put("bluetooth_id", "0A0B0C0E").put("desc", "Front door").put("status", 0).put("notification", true));
        for (String uid : new String[]{"BRAIN1", "DOOR1"}) {
            offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid)).cache(context);
            until(() -> Device.getDevice(context, uid) != null);
        }
    }

    /** The protect menu of a protectable location with a protect subscription, once its switch armed the location and it shows that. */
    private ProtectMenuActivity armedProtectMenu() throws Exception {
        protectableLocation(signIn("olga@example.com"));
        cloud.state.row("locations", "loc-1").put("features", new JSONObject().put("has_protect_subscription", true));
        ProtectMenuActivity menu = protectMenu();
        menu.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> menu.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> menu.getString(R.string.disable_protect).equals(protectDetail(menu, 0)));
        return menu;
    }

    /** The detail text of a row of the protect menu as it shows it now ("" while it is not laid out). */
    private static String protectDetail(ProtectMenuActivity menu, int position) {
        RecyclerView.ViewHolder row = menu.recyclerView.findViewHolderForAdapterPosition(position);
        return row != null ? ((app.protect.ProtectMenuHolder.RowHolder) row).detail.getText().toString() : "";
    }

    // With a connected brain and a device that sends alerts, the protect menu's switch arms the location; the
    // menu then shows it armed, with its alarm row, and the same switch disarms it.
    @Test
    public void protectMenuArmsLocation() throws Exception {
        ProtectMenuActivity menu = armedProtectMenu();
        assertEquals(true, cloud.state.row("locations", "loc-1").get("protect"));
        assertEquals(menu.getString(R.string.protect_alerts), ((app.protect.ProtectMenuHolder.RowHolder) menu.recyclerView.findViewHolderForAdapterPosition(1)).title.getText().toString());

        menu.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> menu.getString(R.string.enable_protect).equals(protectDetail(menu, 0)));
        assertEquals(false, cloud.state.row("locations", "loc-1").get("protect"));
    }

    // Arming without a protect subscription asks for a payment method; "add card" opens the
    // payments screen, with the location's billing details to edit.
    @Test
    public void armingWithoutSubscriptionOpensPayments() throws Exception {
        User user = signIn("olga@example.com");
        protectableLocation(user);
        cloud.state.row("locations", "loc-1").put("billing", new JSONObject().put("name", "ACME").put("country", "ES"));

        ProtectMenuActivity menu = protectMenu();
        menu.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.mod_payments_method_required), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.sylemex.zalnovel.location.PaymentMethodManageActivity payments = Robolectric.buildActivity(
                com.sylemex.zalnovel.location.PaymentMethodManageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        until(() -> "ACME".equals(((EditText) payments.findViewById(R.id.etBillingName)).getText().toString()));
        assertFalse(cloud.state.row("locations", "loc-1").optBoolean("protect"));
    }

    // Switching on "arm when everybody leaves" saves the location's protect_on_exit at once.
    @Test
    public void protectOnExitIsSaved() throws Exception {
        User user = signIn("olga@example.com");
        locatedCurrentLocation(user);

        ProtectConfigActivity screen = protectConfig();
        assertFalse(screen.exitSwitch.isChecked());
        screen.exitSwitch.setPressed(true);
        screen.exitSwitch.performClick();
        until(() -> cloud.state.row("locations", "loc-1").has("protect_on_exit"));

        assertEquals("true", cloud.state.row("locations", "loc-1").get("protect_on_exit").toString());
        assertEquals(View.VISIBLE, screen.detailsLayout.getVisibility());
    }

    // Picking only a new end for the protect schedule saves the location's protect_schedule_end.
    @Test
    public void protectScheduleEndIsSaved() throws Exception {
        User user = signIn("olga@example.com");
        locatedCurrentLocation(user);
        cloud.state.row("locations", "loc-1").put("protect_schedule", true);

        ProtectConfigActivity screen = protectConfig();
        screen.scheduleEndLayout.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> cloud.state.row("locations", "loc-1").has("protect_schedule_end"));

        String sent = cloud.state.row("locations", "loc-1").getString("protect_schedule_end");
        assertEquals(((Location) screen.controller.data).protectScheduleEnd, sent);
        assertTrue(sent.endsWith(" " + screen.scheduleEndText.getText() + ":00"));
    }

    // No position: arming is refused with a dialog whose OK opens the location's settings.
    @Test
    public void protectWithoutCoordinatesOpensLocationSettings() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        ProtectConfigActivity screen = protectConfig();
        screen.exitSwitch.setPressed(true);
        screen.exitSwitch.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertFalse(screen.exitSwitch.isChecked());
        assertEquals(LocationSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cloud.state.row("locations", "loc-1").has("protect_on_exit"));
    }

    // The protection settings list the users inside the location (who keep it disarmed).
    @Test
    public void usersInsideAreListed() throws Exception {
        User user = signIn("olga@example.com");
        locatedCurrentLocation(user);
        JSONObject guest = cloud.state.newUser("dentro@example.com").put("name", "Lucia");
        cloud.state.table("members").put("loc-1/" + guest.getString("uid"), new JSONObject().put("loc_uid", "loc-1")
                .put("user_uid", guest.getString("uid")).put("permission_type", 2).put("inside", true));

        ProtectConfigActivity config = protectConfig();
        config.findViewById(R.id.layoutProtectUsersInside).performClick();
        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(ProtectUsersInsideActivity.class.getName(), next.getComponent().getClassName());

        ProtectUsersInsideActivity screen = Robolectric.buildActivity(ProtectUsersInsideActivity.class, next).setup().get();
        until(() -> screen.usersList.getAdapter() != null);
        assertEquals(1, screen.usersList.getAdapter().getCount());
    }

    // Once the protect menu armed the location (which has a connected brain), its alarm row mutes the alarm.
    @Test
    public void soundingAlarmIsMuted() throws Exception {
        ProtectMenuActivity menu = armedProtectMenu();
        ShadowToast.reset();
        menu.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> cloud.state.row("locations", "loc-1").has("protect_muted_since"));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(menu.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
    }

    /** The full-screen alarm as an intrusion push (category protect_call) opens it, for a device of the current location. */
    private ActivityController<ZalnovelLockActivity> alarmScreen() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        cloud.state.table("rooms").put("room-1", new JSONObject().put("uid", "room-1").put("loc_uid", "loc-1").put("name", "Hall"));
        JSONObject sensor = new JSONObject().put("uid", "DOOR1").put("type", 1).put("loc_uid", "loc-1")
                .put("room_uid", "room-1").put("bluetooth_id", "0A0B0C0D").put("desc", "Front door").put("status", 0);
        cloud.state.table("devices").put("DOOR1", sensor);
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("DOOR1"));
        device.cache(context);
        until(() -> Device.getDevice(context, "DOOR1") != null);
        JSONObject push = new JSONObject().put("action", 300).put("category", "protect_call").put("alert", "Intrusion: Front door")
                .put("device_data", sensor).put("log_data", new JSONObject().put("log_id", "LOG-7").put("location_uid", "loc-1")
                        .put("datetime", "2026-03-01 02:14:00").put("device_data", sensor));
        // the player of the host plays the app's alarm sound (the raw resource the screen names)
        android.net.Uri sound = android.net.Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.guide_extra_2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the intrusion push reaches the app's push service, which opens the alarm
        Robolectric.buildService(ZalnovelFCMService.class, new Intent(context, ZalnovelFCMService.class)
                .putExtra("data", push.toString())).create().startCommand(0, 1);
        Intent open = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(ZalnovelLockActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ZalnovelLockActivity.class, open).setup();
    }

    // The alarm shows over the lock screen and rings; its emergency button calls 112.
    @Test
    public void alarmOverLockScreenCallsEmergency() throws Exception {
        ZalnovelLockActivity screen = alarmScreen().get();
        assertEquals("Intrusion: Front door", ((TextView) screen.findViewById(R.id.tvAlert)).getText().toString());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue(screen.ringtone.hasLocalPlayer());
        assertTrue(shadowOf((android.os.Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.callEmergency(new View(screen));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://112", call.getDataString());
        assertTrue(screen.isFinishing());
    }

    // An intrusion push without its log data names no device: it is shown in the notification area, not as the alarm screen.
    @Test
    public void alarmPushWithoutDeviceIsNotified() throws Exception {
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JSONObject push = new JSONObject().put("action", 300).put("category", "protect_call").put("alert", "Intrusion: Front door");
        Robolectric.buildService(ZalnovelFCMService.class, new Intent(context, ZalnovelFCMService.class)
                .putExtra("data", push.toString())).create().startCommand(0, 1);
        assertNull(shadowOf((android.app.Application) context).getNextStartedActivity());
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Intrusion: Front door", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    // "Show" on the alarm opens the home on the location of the alarm's log, which opens the device that raised it.
    @Test
    public void alarmShowOpensHomeOnItsDevice() throws Exception {
        ZalnovelLockActivity screen = alarmScreen().get();
        android.view.ViewGroup buttons = (android.view.ViewGroup) screen.findViewById(R.id.tvAlert).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof TextView && screen.getString(R.string.onclick_show).equals(((TextView) child).getText().toString())) child.performClick();
        }
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("loc-1", open.getStringExtra("location_uid"));
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class, open).setup().get();
        Intent[] device = new Intent[1];
        until(() -> (device[0] = shadowOf(home).getNextStartedActivity()) != null && device[0].getComponent() != null
                && device[0].getComponent().getClassName().equals(com.sylemex.zalnovel.devices.DeviceInfoActivity.class.getName()));
        assertEquals("DOOR1", ((Device) device[0].getParcelableExtra("device")).uid);
    }

    // A dismissed alarm stays as a notification whose "call emergency" button opens the dialer on 112.
    @Test
    public void dismissedAlarmNotificationDialsEmergency() throws Exception {
        ActivityController<ZalnovelLockActivity> alarm = alarmScreen();
        alarm.pause().stop().destroy();
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(2, notification.actions.length);

        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("FCMService.CALL_EMERGENCY", button.getAction());
        new NotificationManager.NotificationReceiver().onReceive(context, button);
        Intent dial = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    // In the protection settings' device list, moving a device up to "added" makes it notify.
    @Test
    public void deviceAddedToProtectionNotifies() throws Exception {
        User user = signIn("olga@example.com");
        locatedCurrentLocation(user);
        cloud.state.table("rooms").put("room-1", new JSONObject().put("uid", "room-1").put("loc_uid", "loc-1").put("name", "Hall"));
        cloud.state.table("devices").put("DOOR1", new JSONObject().put("uid", "DOOR1").put("type", 1).put("loc_uid", "loc-1")
                .put("room_uid", "room-1").put("bluetooth_id", "0A0B0C0D").put("desc", "Front door").put("status", 0));
        Device door = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("DOOR1"));
        door.cache(context);
        until(() -> Device.getDevice(context, "DOOR1") != null);

        ProtectConfigActivity config = protectConfig();
        config.findViewById(R.id.layoutProtectDevices).performClick();
        Intent next = shadowOf(config).getNextStartedActivity();
        ProtectDevicesActivity screen = Robolectric.buildActivity(ProtectDevicesActivity.class, next).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        DeviceAccessAdapter devices = (DeviceAccessAdapter) screen.listView.getAdapter();
        int row = 0;
        while (devices.items.get(row).type != 2) row++;
        DeviceAccessAdapter.AccessItem item = devices.items.get(row);
        assertEquals(1, item.level);
        devices.getView(row, null, screen.listView).findViewById(R.id.ivDecreaseLevel).performClick();
        until(() -> cloud.state.row("devices", "DOOR1").has("notification"));

        assertEquals("true", cloud.state.row("devices", "DOOR1").get("notification").toString());
        assertEquals(0, item.level);
    }

    // A code the server does not know (603) gives the wrong-code message; the
    // code of an invitation to a location the user is already in (530) gives the "already invited" one.
    @Test
    public void enteredCodeErrorsAreShown() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-1", 2);
        invitationRow("inv-1", "loc-1", "");
        cloud.state.table("codes").put("654321", new JSONObject().put("code", "654321").put("type", 4));

        LocationMainActivity home = enterCodeOnHome("ZZZ999");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.error_603_wrong_code), ShadowToast.getTextOfLatestToast());

        enterCodeOnHome("654321");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.error_530_you_already_have_an_invitation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settle();
    }

    // The location's plan may limit invitations: none left (642) and none allowed
    // (643) each give their message, and nothing is created.
    @Test
    public void invitationLimitsAreShown() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        cloud.state.row("locations", "loc-1").put("invitation_settings", new JSONObject().put("invitations_left", 0));
        InvitationCreationActivity full = sendNewInvitationByMail("guest@example.com");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(full.getString(R.string.error_642_max_invitations_reached), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        cloud.state.row("locations", "loc-1").put("invitation_settings", new JSONObject().put("invitations_allowed", 0));
        InvitationCreationActivity barred = sendNewInvitationByMail("guest@example.com");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(barred.getString(R.string.error_643_not_allowed_create_invitation), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.state.rows("invitations", "loc_uid", "loc-1").isEmpty());
    }

    // A location without a position cannot arm on leaving: the switch goes back
    // off, the "no coordinates" dialog shows and nothing is sent.
    @Test
    public void protectOnExitNeedsCoordinates() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);

        ProtectConfigActivity screen = protectConfig();
        screen.exitSwitch.setPressed(true);
        screen.exitSwitch.performClick();

        assertFalse(screen.exitSwitch.isChecked());
        assertEquals(screen.getString(R.string.error_location_protect_no_coordinates),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(cloud.state.row("locations", "loc-1").has("protect_on_exit"));
    }

    // A location transfer received is offered as a transfer; accepting
    // it makes the user the owner and the sender an admin.
    @Test
    public void receivedTransferAcceptedMakesOwner() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-1", 0);
        JSONObject transfer = pendingInvitationFromOwner("loc-2", "ines@example.com")
                .put("transfer_location", true).put("transfer_location_permanent", true).put("permission_type", 1);

        LocationMainActivity home = homeWithReceivedInvitation();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.transfer_received, "Pablo", "Playa"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> cloud.state.row("members", "loc-2/" + user.uid) != null);

        assertEquals(0, cloud.state.row("members", "loc-2/" + user.uid).getInt("permission_type"));
        assertEquals(1, cloud.state.row("members", "loc-2/" + transfer.getString("user_src_id")).getInt("permission_type"));
        until(home::isFinishing);
        settle();
    }

    // The data card of a location the user is not in (595) is refused with the
    // "configuration not allowed" message, and no data screen opens.
    @Test
    public void nfcDataCardOfOtherLocationIsRefused() throws Exception {
        User user = signIn("olga@example.com");
        currentLocation(user, "loc-1", 0);
        cloud.state.table("cards").put("NFC00002", new JSONObject().put("code", "NFC00002").put("type", 5)
                .put("state", 2).put("loc_uid", "loc-other"));

        LocationMainActivity home = enterCodeOnHome("NFC00002");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.mod_cards_not_configuration_allowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        settle();
    }
}
