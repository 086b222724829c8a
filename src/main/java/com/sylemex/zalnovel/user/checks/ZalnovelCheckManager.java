/*
 * Creates check instances by reflection from class lists, filters them by applicability and
 * failure, and reports their states to the server. Each builder calls the Context constructor of
 * every listed class, leaves out classes whose construction throws, and keeps list order. A
 * counter of how many times checks ran and the time they last ran share the Checks preferences
 * file with the per-check values that ZalnovelCheck stores. uploadChecksStatus turns a list of
 * checks into one POST. It carries device details, the Bluetooth LE capability and one status
 * value for each check that has a column name.
 */
package com.sylemex.zalnovel.user.checks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.ZalnovelFCMService;

import api.ApiRequest;
import api.StringRequest;

import app.data.User;

import com.android.volley.Response;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds, counts and reports the device checks. All persistent state lives in the "Checks"
 * preferences file shared with ZalnovelCheck.
 */
public class ZalnovelCheckManager {
    /**
     * Action of the broadcast sent by ZalnovelCheck.notifyCheckFinished; receivers must register
     * for this exact string.
     */
    public static final String DIALOG_FINISHED_BROADCAST = "CHECK_DIALOG_FINISHED_BROADCAST";
    private static final String TAG = "ZalnovelCheckManager";
    private static final String SHARED_PREFERENCES_NAME = "Checks";
    private static final String KEY_CHECK_COUNT = "check_count";
    private static final String KEY_LAST_CHECKED = "last_checked_date";
    /**
     * Every list built from this array keeps its order.
     */
    private static final Class<ZalnovelCheck> initialChecks[] = new Class[]{
            ZalnovelBluetoothEnabledCheck.class,
            ZalnovelLocationServicesCheck.class,
            ZalnovelLocationPermissionsCheck.class,
            ZalnovelLocationQPermissionCheck.class,
            ZalnovelBluetoothScanPermissionCheck.class,
            ZalnovelActivityRecognitionPermissionsCheck.class,
            ZalnovelNotificationsEnabledCheck.class,
            ZalnovelNotificationsPermissionCheck.class,
            BatteryOptimizationMiuiCheck.class,
            LockAppMiuiCheck.class,
            BatteryOptimizationSamsungCheck.class,
            BatteryOptimizationEmuiCheck.class,
            BatteryOptimizationEmui6Check.class,
            LockAppEmuiCheck.class,
            BatteryOptimizationStockCheck.class,
    };

    /**
     * Counts checks that apply and fail, and calls checkStatus only for checks that apply.
     * Example: three checks, one not applying, one passing and one failing, give 1.
     */
    public static int checksWithErrors(List<ZalnovelCheck> checks) {
        int errorCount = 0;
        for (int i = 0; i < checks.size(); ++i) {
            ZalnovelCheck item = checks.get(i);
            if (item.shouldBeChecked() && !item.checkStatus())
                ++errorCount;
        }
        return errorCount;
    }

    /**
     * Builds fresh instances on each call, so the result reflects the current device state. A
     * class without a public Context constructor throws NoSuchMethodException, which is printed,
     * and that class is left out instead of failing the whole list.
     */
    public static ArrayList<ZalnovelCheck> getChecksWithErrors(Context ctx, Class<ZalnovelCheck>[] tests) {
        ArrayList<ZalnovelCheck> result = new ArrayList<>();
        for (Class<ZalnovelCheck> cls : tests) {
            try {
                Constructor<ZalnovelCheck> constr = cls.getConstructor(Context.class);
                ZalnovelCheck instance = constr.newInstance(ctx);
                if (instance.shouldBeChecked() && !instance.checkStatus())
                    result.add(instance);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Keeps every applicable check, whether or not it passes.
     */
    public static ArrayList<ZalnovelCheck> getInitialChecks(Context ctx)
    {
        ArrayList<ZalnovelCheck> result = new ArrayList<>();
        for (Class<ZalnovelCheck> cls : initialChecks)
        {
            try {
                Constructor<ZalnovelCheck> constr = cls.getConstructor(Context.class);
                ZalnovelCheck instance = constr.newInstance(ctx);
                if (instance.shouldBeChecked())
                    result.add(instance);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<ZalnovelCheck> getInitialChecksWithErrors(Context ctx) {
        return getChecksWithErrors(ctx, initialChecks);
    }

    /**
     * Does no filtering, so checks that do not apply are included too and callers must test
     * shouldBeChecked themselves.
     */
    public static ArrayList<ZalnovelCheck> getChecks(Context ctx, Class<ZalnovelCheck>[] tests)
    {
        ArrayList<ZalnovelCheck> result = new ArrayList<>();
        for (Class<ZalnovelCheck> cls : tests)
        {
            try {
                Constructor<ZalnovelCheck> constr = cls.getConstructor(Context.class);
                ZalnovelCheck instance = constr.newInstance(ctx);
                result.add(instance);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * The seven generic checks are added whether or not they apply, while the vendor checks from
     * getAdditionalChecks are filtered by shouldBeChecked.
     */
    public static ArrayList<ZalnovelCheck> getAllChecksForDevice(Context context)
    {
        ArrayList<ZalnovelCheck> result = new ArrayList<>();
        Class<ZalnovelCheck> genericChecks[] = new Class[]{
                ZalnovelBluetoothEnabledCheck.class,
                ZalnovelLocationServicesCheck.class,
                ZalnovelLocationPermissionsCheck.class,
                ZalnovelLocationQPermissionCheck.class,
                ZalnovelBluetoothScanPermissionCheck.class,
                ZalnovelActivityRecognitionPermissionsCheck.class,
                ZalnovelNotificationsEnabledCheck.class,
        };
        for (Class<ZalnovelCheck> cls : genericChecks)
        {
            try {
                Constructor<ZalnovelCheck> constr = cls.getConstructor(Context.class);
                ZalnovelCheck instance = constr.newInstance(context);
                result.add(instance);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        result.addAll(getAdditionalChecks(context));
        return result;
    }

    /**
     * Returns only vendor checks whose shouldBeChecked is true, so on a device matching none of
     * them the list is empty.
     */
    public static ArrayList<ZalnovelCheck> getAdditionalChecks(Context context)
    {
        ArrayList<ZalnovelCheck> result = new ArrayList<>();
        Class<ZalnovelCheck> additionalChecks[] = new Class[]{
                BatteryOptimizationMiuiCheck.class,
                LockAppMiuiCheck.class,
                BatteryOptimizationSamsungCheck.class,
                BatteryOptimizationEmuiCheck.class,
                BatteryOptimizationEmui6Check.class,
                LockAppEmuiCheck.class,
                BatteryOptimizationStockCheck.class
        };
        for (Class<ZalnovelCheck> cls : additionalChecks)
        {
            try {
                Constructor<ZalnovelCheck> constr = cls.getConstructor(Context.class);
                ZalnovelCheck instance = constr.newInstance(context);
                if (instance.shouldBeChecked())
                    result.add(instance);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Zero when nothing has been stored yet.
     */
    public static int getCheckCount(Context ctx)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        if (pref == null)
            return 0;
        return pref.getInt(KEY_CHECK_COUNT, 0);
    }

    public static void addCheckCount(Context ctx)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        if (pref == null)
            return;
        // Reads and writes through the same preferences, so the new value is the old count plus
        // one. apply makes it visible to the next getCheckCount at once.
        int count = getCheckCount(ctx) + 1;
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_CHECK_COUNT, count);
        edit.apply();
    }

    /**
     * With no stored value the result is Date(0), the epoch, rather than null.
     */
    public static Date getLastChecked(Context ctx)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        if (pref == null)
            return null;
        long val = pref.getLong(KEY_LAST_CHECKED, 0);
        Date lastChecked = new Date(val);
        return lastChecked;
    }

    public static void setLastChecked(Context ctx)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        if (pref == null)
            return;
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(KEY_LAST_CHECKED, new Date().getTime());
        edit.apply();
    }

    /**
     * The one place that names the file. ZalnovelCheck goes through it too, so both classes read
     * and write the same file.
     */
    public static SharedPreferences getSharedPreferences(Context ctx)
    {
        return ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears every key in the file, including the per-check first-time and last-shown values, so
     * each check counts as first-time again. commit writes synchronously and returns whether the
     * write succeeded.
     */
    public static boolean clearSharedPreferences(Context ctx)
    {
        SharedPreferences pref = getSharedPreferences(ctx);
        if (pref == null)
            return false;
        return pref.edit()
                .clear()
                .commit();
    }

    /**
     * Does nothing unless a non-empty API key is stored, so no request is made without one.
     */
    public static void uploadChecksStatus(Context ctx, ArrayList<ZalnovelCheck> currentChecks)
    {
        final Context context = ctx;
        // Read once here and captured by the request for the hw_id parameter.
        final String hwId = ZalnovelFCMService.getRegistrationId(context);
        final String apiKey = User.getApiKey(context);
        if ((null != apiKey) && (apiKey.length() > 0)) {
            String url = context.getString(R.string.api_url) + "/api/1.0/mobile/update";

            // 1 is the POST request method
            final StringRequest stringRequest = new StringRequest(1, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new ApiRequest(context, "MOBILE_UPDATE")) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The stored API key follows Basic exactly as stored, with no encoding applied
                    // by this code.
                    headers.put("Authorization", "Basic " + apiKey);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() {
                    // 2 = LE Coded PHY, 1 = LE 2M PHY, 0 = neither
                    int bleVersion = 2;
                    Map<String, String> params = new HashMap<>();
                    params.put("hw_id", hwId);
                    params.put("version", String.format("%s (%d)", "5.2.2", 52201));
                    params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("model_version", Build.MANUFACTURER + " " + Build.MODEL);
                    params.put("brand", Build.BRAND);

                    // isLeCodedPhySupported and isLe2MPhySupported exist from API 26, hence the
                    // version guards. Example: an API 26 adapter with Coded PHY gives 2, one with
                    // only 2M gives 1, and API 25 or no adapter gives 0.
                    boolean ble5 = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null)
                            ble5 = bluetoothAdapter.isLeCodedPhySupported();
                    }

                    if (!ble5) {
                        boolean le2M = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (bluetoothAdapter != null)
                                le2M = bluetoothAdapter.isLe2MPhySupported();
                        }
                        bleVersion = le2M ? 1 : 0;
                    }
                    params.put("mobile_ble_version", Integer.toString(bleVersion));
                    for (ZalnovelCheck item : currentChecks) {
                        // Checks without a column name are left out of the upload entirely.
                        if (item.getAPIColumnName() == null)
                            continue;

                        // Comes from getAPIStatusValue, for example 3 for a check that does not
                        // apply.
                        int val = item.getAPIStatusValue();
                        params.put(item.getAPIColumnName(), Integer.toString(val));
                    }
                    return params;
                }
            };
            // Queued on the app-wide request queue. The success listener does nothing with the
            // response body.
            ZalnovelAPP.instance.enqueue(stringRequest);
        }
    }

}
