/*
 * Base activity for the screens that extend it: it forces portrait, installs a crash handler and
 * tints the toolbar and action bar with the location's customization color. While the activity
 * lives, a receiver registered on lbm in onCreate and unregistered in onDestroy turns each
 * "FCMService.Notification" broadcast into an indefinite snackbar, and the snackbar's action
 * depends on the notification's category or action. Subclasses must call setContentView before
 * super.onCreate, or the toolbar lookup finds nothing. It also shows a modal connecting dialog,
 * and a banner whose dismissal is remembered per location in shared preferences.
 */
package com.sylemex.zalnovel.utils;

import account.ActivityClickListener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.devices.MultiActionClickListener;
import app.listeners.DialogClickListener;
import compat.DeviceIcons;
import app.triggers.ActionClickListener;
import app.utilities.AppUtils;
import app.utilities.CrashHandler;
import app.utilities.DeviceActionClickListener;
import app.utilities.ListItemModel;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.MultiTargetClickListener;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import device.ui.ConnectingDialogFragment;

public class ZalnovelActivity extends BluetoothBaseActivity {

    /**
     * The connecting dialog last shown, or null; showLoadingDialog replaces it and
     * hideLoadingDialog clears it.
     */
    private ConnectingDialogFragment dialog;

    /**
     * A null device name gives the dialog with no name; prepare must run before show.
     */
    public void showLoadingDialog(String deviceName) {
        if (deviceName != null) {
            dialog = new ConnectingDialogFragment(deviceName);
        } else {
            dialog = new ConnectingDialogFragment();
        }
        dialog.prepare();
        dialog.show(getSupportFragmentManager(), "Loading");
    }

    /**
     * Dismisses only while the dialog is still showing, but always drops the reference, so the
     * next showLoadingDialog builds a fresh dialog.
     */
    public void hideLoadingDialog() {
        if (dialog != null && dialog.isDialogShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass is held in portrait; the lint annotation above silences the warning this
        // raises.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The default handler is process-wide, so each activity created here replaces it with one
        // bound to itself.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Registers the single receiver held in receiverNotifications; onDestroy must unregister
        // that same object for the pair to match.
        lbm.registerReceiver(receiverNotifications, new IntentFilter("FCMService.Notification"));

        // Finds a toolbar only if the subclass has already set its content view; otherwise no
        // action bar is installed here and the up arrow is absent.
        Toolbar toolbar = findViewById(R.id.toolbarMenu);
        if(toolbar !=null) {
            toolbar.setBackgroundColor(getCustomizationColor());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // An IllegalArgumentException from unregistering is printed and swallowed so
            // destruction goes on.
            lbm.unregisterReceiver(receiverNotifications);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so a customization color changed on another screen shows when
        // this one returns.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getCustomizationColor()));
        }
    }

    public int getCustomizationColor() {
        return Location.getCustomizationColor(this);
    }

    /**
     * Falls back to blue_actionbar only when the customization color is exactly grey_dark; any
     * other color comes back unchanged.
     */
    public int getAccentColor() {
        int customizationColor = getCustomizationColor();
        return customizationColor == getColor(R.color.grey_dark) ? getColor(R.color.blue_actionbar) : customizationColor;
    }

    private final BroadcastReceiver receiverNotifications = new ActivityState();

    /**
     * The receiver of pushed notifications; its snackbar actions run tasks that get this receiver
     * and reach the screen through outer.
     */
    public final class ActivityState extends BroadcastReceiver {
        public final ZalnovelActivity outer = ZalnovelActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no notification extra, no child under the content view, or no text
            // are ignored.
            PushNotification notification = intent.getParcelableExtra("notification");
            if (notification == null) return;

            ViewGroup parentLayout = findViewById(android.R.id.content);
            ViewGroup applicationRootHolder = (ViewGroup) parentLayout.getChildAt(0);
            if (applicationRootHolder == null) return;

            if (notification.getText() == null) return;

            Spannable textSpannable = new SpannableString(notification.getText());

            // LENGTH_INDEFINITE keeps the snackbar up until its action or another dismissal
            // removes it.
            Snackbar snackbar = Snackbar.make(applicationRootHolder, textSpannable, Snackbar.LENGTH_INDEFINITE);
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(getColor(R.color.white));

            // Category checks run before the action check, so a PROTECT_DEACTIVATE notification
            // whose action is LOG still gets "enable". One with no category and action LOG gets
            // "show", and anything else gets "hide".
            if (notification.category != null && notification.category.equals(PushNotification.Category.PROTECT_DEACTIVATE)) {
                snackbar.setAction(snackbar.getContext().getText(R.string.enable), new MultiTargetClickListener(this, context, notification, 1));
            } else if (notification.category != null && notification.category.equals(PushNotification.Category.NEW_VERSION)) {
                snackbar.setAction(snackbar.getContext().getText(R.string.update), new MultiActionClickListener(9, this, context));
            } else if (notification.category != null && notification.category.equals(PushNotification.Category.TRIGGER_LOCAL_OPEN_ACTION)) {
                snackbar.setAction(snackbar.getContext().getText(R.string.enable), new ActionClickListener(this, context, notification, 1));
            } else if (PushNotification.Action.LOG.equals(notification.action)) {
                snackbar.setAction(getString(R.string.show), new DeviceActionClickListener(this, context, notification));
            } else {
                snackbar.setAction(getString(R.string.hide), new DialogClickListener(21, snackbar));
            }

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getColor(R.color.snack_bar));

            TextView tvMessage = snackbarView.findViewById(R.id.snackbar_action);
            tvMessage.setMaxLines(5);
            tvMessage.setTextColor(getColor(R.color.white));

            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow simply finishes the screen rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }





    public void showBanner(ListItemModel model) {
        // Screens whose layout has no container view get no banner.
        RelativeLayout container = findViewById(R.id.container);
        if (container == null) return;

        // The preferences file is per current location and keyed by the banner's title; true means
        // the user dismissed it there, so it stays hidden for that location.
        SharedPreferences sharedPreferences = getSharedPreferences(Location.getCurrentLocationUID(this), MODE_PRIVATE);
        if (sharedPreferences.getBoolean(model.title, false)) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        View bannerContent = inflater.inflate(R.layout.banner_view, null, true);

        ImageView ivCloseBanner = bannerContent.findViewById(R.id.btnCloseBanner);
        TextView tvHeadline = bannerContent.findViewById(R.id.tvDescription);
        TextView tvText = bannerContent.findViewById(R.id.tvSubdescription);
        ImageView ivIcon = bannerContent.findViewById(R.id.ivIcon);
        CardView btnRequestAccess = bannerContent.findViewById(R.id.btnRequestAccess);
        TextView tvBtnTitle = bannerContent.findViewById(R.id.tvButtonTitle);

        // An enabled model cannot be dismissed: its close button is made invisible but still takes
        // its space.
        if (model.enabled) {
            ivCloseBanner.setVisibility(View.INVISIBLE);
        } else {
            ivCloseBanner.setOnClickListener(new ActivityClickListener(this, sharedPreferences, model, 1));
        }

        tvHeadline.setText(model.iconRes);
        tvText.setText(model.backgroundRes);
        ivIcon.setImageDrawable(DeviceIcons.IconLoader.load(this, model.textColor));
        tvBtnTitle.setText(model.paddingDp);
        btnRequestAccess.setOnClickListener(model.clickListener);

        // Full width less 15dp on the left, right and bottom, pinned to the container's bottom
        // edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) AppUtils.dpToPx(this, 15);
        layoutParams.rightMargin = (int) AppUtils.dpToPx(this, 15);
        layoutParams.bottomMargin = (int) AppUtils.dpToPx(this, 15);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bannerContent.setLayoutParams(layoutParams);
        container.addView(bannerContent);
    }

    /**
     * Stores true under the model's title so showBanner skips this banner for the location from
     * now on; apply writes in the background.
     */
    public void onDismissBanner(SharedPreferences sharedPreferences, ListItemModel model, View bannerContent) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(model.title, true);
        editor.apply();
        hideBanner();
    }

    public void hideBanner() {
        // Hides the view with id rellaBanner if the current layout has one; GONE takes it out of
        // layout but leaves it in the hierarchy.
        View banner = findViewById(R.id.rellaBanner);
        if (banner != null) banner.setVisibility(View.GONE);
    }
}
