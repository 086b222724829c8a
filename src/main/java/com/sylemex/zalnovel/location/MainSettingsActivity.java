package com.sylemex.zalnovel.location;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.clockin.TaskRunnable;
import app.data.User;
import app.location.DeviceHolder;
import app.location.SatelliteInfoDialog;
import database.DatabaseHelper;

import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeveloperSettingsActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity;
import com.sylemex.zalnovel.triggers.LocationTriggerListActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.user.VoiceAssistantConfigurationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * The "location info" hub of the home screen's menu (LocationMainActivity, request 81): opens the
 * settings screens of the current location and of the user, shows the count of pending alerts
 * and the technical-service (SAT) access of the location. Result 90 (reload) and 91 (restart)
 * coming back from a settings screen are passed on to the home screen.
 */
public class MainSettingsActivity extends ZalnovelActivity implements DeviceHolder {
    public static final int REQUEST_SETTINGS = 1;

    public SatelliteInfoDialog presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_settings);
        super.onCreate(savedInstanceState);

        try {
            this.presenter = new SatelliteInfoDialog(this);
        } catch (NoLocationSelectedException e) {
            e.printStackTrace();
            finish();
            return;
        }
        setTitle(this.presenter.location.name);

        bindRow(R.id.rowMainSettingsLocation, LocationSettingsActivity.class);
        bindRow(R.id.rowMainSettingsTriggers, LocationTriggerListActivity.class);
        bindRow(R.id.rowMainSettingsStatistics, ZalnovelStatisticsActivity.class);
        bindRow(R.id.rowMainSettingsConsumption, ZalnovelConsumptionStatisticsActivity.class);
        bindRow(R.id.rowMainSettingsProtect, ProtectMenuActivity.class);
        bindRow(R.id.rowMainSettingsSubscriptions, SubscriptionsListActivity.class);
        bindRow(R.id.rowMainSettingsTransfer, TransferLocationActivity.class);
        bindRow(R.id.rowMainSettingsAttendance, ZalnovelAttendanceSystemConfigActivity.class);
        bindRow(R.id.rowMainSettingsVoiceAssistant, VoiceAssistantConfigurationActivity.class);
        bindRow(R.id.rowMainSettingsAccount, UserAccountEditActivity.class);
        bindRow(R.id.rowMainSettingsFriends, UserFriendsActivity.class);
        bindRow(R.id.rowMainSettingsHelp, HelpActivity.class);
        bindRow(R.id.rowMainSettingsSuperuser, ZalnovelSuperuserSettingsActivity.class);
        bindRow(R.id.rowMainSettingsDeveloper, ZalnovelDeveloperSettingsActivity.class);

        // Tools for superusers only.
        if (!User.isSuperuser(this)) {
            findViewById(R.id.rowMainSettingsSuperuser).setVisibility(View.GONE);
            findViewById(R.id.rowMainSettingsDeveloper).setVisibility(View.GONE);
        }

        findViewById(R.id.btnRequestSAT).setOnClickListener(v -> requestSAT());
        findViewById(R.id.btnShowSAT).setOnClickListener(v -> {
            if (this.presenter.info != null) {
                this.presenter.showSatelliteDialog();
            }
        });

        // Counts the phone checks with errors and the location alerts; a count above zero is
        // shown on tvAdvertiseCount.
        new Thread(new TaskRunnable(13, this.presenter)).start();
        // Shows the SAT access already granted for this location, if any.
        new Thread(new SatLoader(this, false)).start();
    }

    private void bindRow(int id, Class<?> screen) {
        findViewById(id).setOnClickListener(v -> {
            Intent intent = new Intent(this, screen);
            intent.putExtra("location_info", this.presenter.location);
            if (screen == ZalnovelConsumptionStatisticsActivity.class) {
                intent.putExtra("uid", mainConsumptionUid());
            }
            startActivityForResult(intent, REQUEST_SETTINGS);
        });
    }

    /** The location's main consumption device, found as ZalnovelStatisticsActivity finds it. */
    private String mainConsumptionUid() {
        Cursor cursor = DatabaseHelper.getInstance(this).getReadableDatabase().query("device", new String[]{"uid"},
                "is_main_loc_consumption AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)", null, null, null, null, "1");
        String uid = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return uid;
    }

    /** Asks for technical-service access to the location and shows the code it gets. */
    public void requestSAT() {
        new Thread(new SatLoader(this, true)).start();
    }

    /** Shows the SAT access of invitation, or the request button when there is none. */
    public final void showSat(Invitation invitation, boolean openDialog) {
        this.presenter.info = invitation;
        if (invitation == null) {
            findViewById(R.id.btnShowSAT).setVisibility(View.GONE);
            findViewById(R.id.btnRequestSAT).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.btnShowSAT).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRequestSAT).setVisibility(View.GONE);
        if (openDialog) {
            this.presenter.showSatelliteDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 90 reloads and 91 restarts the home screen; both close this hub.
        if (resultCode == 90 || resultCode == 91) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Looks up the SAT invitation of the current location (invitation/list filtered on SAT
     * invitations), or with request set asks for one (invitation/sat).
     */
    static final class SatLoader implements Runnable {
        private final MainSettingsActivity activity;
        private final boolean request;

        SatLoader(MainSettingsActivity activity, boolean request) {
            this.activity = activity;
            this.request = request;
        }

        @Override
        public void run() {
            Context context = this.activity;
            String locationUid = this.activity.presenter.location.uid;
            Invitation invitation = null;
            try {
                java.util.ArrayList list = InvitationManager.getInstance(context).listInvitationsFiltered(locationUid, true, true);
                if (!list.isEmpty()) {
                    invitation = (Invitation) list.get(0);
                }
                if (invitation == null && this.request) {
                    invitation = InvitationManager.getInstance(context).fetchSat(locationUid);
                }
            } catch (InvitationManager.LocationNotExistsException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.activity, R.string.location_info_sat_permissions_error, Toast.LENGTH_LONG).show());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.request) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.activity, R.string.error, Toast.LENGTH_SHORT).show());
                }
                return;
            }
            final Invitation result = invitation;
            new Handler(Looper.getMainLooper()).post(() -> this.activity.showSat(result, this.request));
        }
    }
}
