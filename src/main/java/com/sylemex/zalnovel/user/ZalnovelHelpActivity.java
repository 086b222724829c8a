/*
 * Loads the page named by the intent's "url" extra into a WebView, titled by the "title" extra,
 * with a progress bar shown while each page loads. A starting URL counts as one of the app's own
 * when it is a bundled asset or matches the API base's scheme, host and port. Such a page gets a
 * JavaScript bridge named "everou" that can start other activities, open this app's system
 * settings and return a JSON summary of build and vendor system properties. The same check decides
 * link handling, and a failed main-frame load switches to a bundled error page.
 */
package com.sylemex.zalnovel.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ZalnovelHelpActivity extends ZalnovelActivity {

    /**
     * Both views are set in onCreate before loadUrl; the client's page callbacks use progressBar,
     * so it must be set before any page starts.
     */
    public WebView webView = null;
    public ProgressBar progressBar = null;
    /**
     * One client serves the whole activity. Its link check reads the launching intent each time,
     * so the starting URL decides link handling for every later page.
     */
    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The bar is hidden when each load ends and shown again when the next one starts, so
            // it follows every navigation, not only the first.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links leave the WebView only when the page was opened from an app URL and the target
            // is not one. For example, an asset page linking to an outside site opens another app,
            // while a link back to the API host stays here. Returning false lets the WebView load
            // the link itself.
            if (isAppUrl(getIntent().getStringExtra("url")) && !isAppUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // If no app can open the link, the error is printed and true is still
                    // returned, so the WebView does not load it either.
                    e.printStackTrace();
                }

                return true;
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only main-frame failures swap in the bundled error page; a failed image or script
            // leaves the current page as it is.
            if (request.isForMainFrame()) {
                view.loadUrl("file:///android_asset/" + getString(R.string.help_error_page));
            }
        }
    };
    /**
     * Created in onCreate and attached only when the starting URL passes isAppUrl.
     */
    public JsBridge bridge = null;

    /**
     * Only the methods marked JavascriptInterface can be called from page script; the static
     * helpers serve getDeviceInfo.
     */
    public final class JsBridge {
        /**
         * Used by startEverouAppSettings for the package name and to start the settings screen;
         * startActivityForComponent uses the enclosing activity instead.
         */
        public final Context context;

        public JsBridge(Context context) {
            this.context  = context;
        }

        @JavascriptInterface
        public boolean startActivityForComponent (String package_name, String class_name) {
            try {

                Intent i = new Intent();
                i.setComponent(new ComponentName (
                        package_name,
                        class_name));
                startActivity(i);

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @JavascriptInterface
        public boolean startEverouAppSettings () {
            try {
                // with this line you will go to your app details
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Keeps the settings screen out of the recent-apps list; the "package" URI holding
                // this app's name selects which app's details page opens.
                intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                intent.setData( Uri.fromParts( "package", this.context.getPackageName(), null ) );
                this.context.startActivity(intent);

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Reads properties by reflection through the platform's SystemProperties get method. An
         * empty value for the first key makes it return null, and so does any reflection or JSON
         * failure; otherwise the first value and one more are returned.
         */
        public static JSONObject getEmuiInfo (){
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                final Method method = properties.getMethod("get", String.class);

                final String val = (String) method.invoke(properties, "ro.build.version.emui");

                if (val.isEmpty()) return null;

                JSONObject info = new JSONObject();

                info.put ("emui", val);
                info.put ("emui_api_level", method.invoke(properties, " ro.build.hw_emui_api_level"));

                return info;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Same reflection pattern with a different first property; the eight further values are
         * read only once that first one is non-empty.
         */
        public static JSONObject getMiuiInfo () {
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                final Method method = properties.getMethod("get", String.class);

                final String val = (String) method.invoke(properties, "ro.miui.ui.version.code");

                if (val.isEmpty()) return null;

                JSONObject info = new JSONObject();

                info.put ("miui_ui_version_code", val);
                info.put ("miui_ui_version_name", method.invoke(properties, "ro.miui.ui.version.name"));
                info.put ("miui_ui_version_code_time", method.invoke(properties, "ro.miui.version.code_time"));
                info.put ("miui_has_cust_partition", method.invoke(properties, "ro.miui.has_cust_partition"));
                info.put ("miui_has_handy_mode_sf", method.invoke(properties, "ro.miui.has_handy_mode_sf"));
                info.put ("miui_has_real_blur", method.invoke(properties, "ro.miui.has_real_blur"));
                info.put ("miui_mcc", method.invoke(properties, "ro.miui.mcc"));
                info.put ("miui_mnc", method.invoke(properties, "ro.miui.mnc"));
                info.put ("miui_region", method.invoke(properties, "ro.miui.region"));

                return info;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Same reflection pattern; returns a single value or null.
         */
        public static JSONObject getOxygenInfo () {
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                final Method method = properties.getMethod("get", String.class);

                final String val = (String) method.invoke(properties, "ro.oxygen.version");

                if (val.isEmpty()) return null;

                JSONObject info = new JSONObject();

                info.put ("oxygen_version", val);

                return info;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Same pattern; its six further keys are read only after the first one proves non-empty.
         */
        public static JSONObject getSamsungInfo () {
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                final Method method = properties.getMethod("get", String.class);

                final String val = (String) method.invoke(properties, "ril.model_id");

                if (val.isEmpty()) return null;

                JSONObject info = new JSONObject();

                info.put ("model_id", val);
                info.put ("model_id2", method.invoke(properties, "ril.model_id2"));
                info.put ("product_code", method.invoke(properties, "ril.product_code"));
                info.put ("product_code2", method.invoke(properties, "ril.product_code2"));
                info.put ("serialnumber", method.invoke(properties, "ril.serialnumber"));
                info.put ("sw_ver", method.invoke(properties, "ril.sw_ver"));
                info.put ("sw_ver2", method.invoke(properties, "ril.sw_ver2"));

                return info;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @JavascriptInterface
        public String getDeviceInfo () {
            try {

                JSONObject data = new JSONObject();

                data.put ("id", Build.ID);
                data.put ("display", Build.DISPLAY);
                data.put ("product", Build.PRODUCT);
                data.put ("device", Build.DEVICE);
                data.put ("board", Build.BOARD);
                data.put ("manufacturer", Build.MANUFACTURER);
                data.put ("brand", Build.BRAND);
                data.put ("model", Build.MODEL);
                data.put ("bootloader", Build.BOOTLOADER);
                data.put ("hardware", Build.HARDWARE);
                data.put ("type", Build.TYPE);
                data.put ("tags", Build.TAGS);
                data.put ("fingerprint", Build.FINGERPRINT);
                // Build.TIME is stored as a number, the build time in milliseconds, not as a
                // string.
                data.put ("time", Build.TIME);
                data.put ("user", Build.USER);
                data.put ("host", Build.HOST);

                JSONObject version = new JSONObject();

                version.put ("incremental", Build.VERSION.INCREMENTAL);
                version.put ("release", Build.VERSION.RELEASE);
                version.put ("base_os", Build.VERSION.BASE_OS);
                version.put ("security_patch", Build.VERSION.SECURITY_PATCH);
                version.put ("sdk_int", Build.VERSION.SDK_INT);
                version.put ("preview_sdk_int", Build.VERSION.PREVIEW_SDK_INT);

                data.put ("version", version);

                JSONObject xiaomi = getMiuiInfo();

                if (xiaomi != null) {
                    data.put ("xiaomi", xiaomi);
                }

                JSONObject oneplus = getOxygenInfo();

                if (oneplus != null) {
                    data.put ("oneplus", oneplus);
                }

                JSONObject samsung = getSamsungInfo();

                if (samsung != null) {
                    data.put ("samsung", samsung);
                }

                JSONObject huawei = getEmuiInfo();

                if (huawei != null) {
                    data.put ("huawei", huawei);
                }

                return data.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        super.onCreate(savedInstanceState);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Both the title and the URL come from the launching intent, as HelpActivity supplies
            // them.
            this.getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        String url = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        bridge = new JsBridge(this);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The check runs on the starting URL only.
        if (isAppUrl(url)) {
            this.webView.addJavascriptInterface(bridge, "everou");
        }
        // The client is set before loadUrl so that the first page's start, finish and errors reach
        // it.
        this.webView.setWebViewClient(webViewClient);
        this.webView.loadUrl(url);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null URL never matches, and any asset URL does. Other URLs must match the API base in
     * scheme and host, ignoring case, and in port. Uri.getPort returns -1 when no port is written,
     * so an explicit port never matches a base without one, even if it is the scheme's default.
     */
    private boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }

        if (url.startsWith("file:///android_asset/")) {
            return true;
        }

        Uri base = Uri.parse(getString(R.string.api_url));
        Uri target = Uri.parse(url);

        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }
}
