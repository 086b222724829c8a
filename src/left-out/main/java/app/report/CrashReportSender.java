/*
 * Turns a report request into an upload, a settings-driven send, or nothing, depending on the
 * request's status and force flag. The static sendReport reads the endpoint from an Android string
 * resource and builds a ReportInfo through buildReportInfo from the metadata fields. It then
 * passes that ReportInfo to an uploader or a transmitter, and both share the one reportLock. The
 * constructor sets only the four final collaborators, so buildReportInfo reads the version, build,
 * installer, identifier and model fields as they stand when it runs.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.EnumIdMapper;

import app.async.CancelListener;
import app.config.ConfigProvider;
import app.core.AccountUpdater;
import app.core.CoreUtils;
import app.core.HttpFactory;
import app.report.model.ReportInfo;
import app.report.model.ReportRequest;
import app.report.network.ReportTransmitter;
import app.report.network.ReportUploader;
import app.settings.SettingsProvider;

import java.util.concurrent.Executor;

public final class CrashReportSender {

    public String versionName;
    public PackageInfo packageInfo;
    public String appIdentifier;
    /**
     * One listener per sender, handed to every ReportUploader and ReportTransmitter this class
     * creates.
     */
    public final CancelListener reportLock = new CancelListener();
    public String deviceModel;
    public final ConfigProvider configProvider;
    public PackageManager packageManager;
    public String installerPackage;
    public String buildVersion;
    public final Context context;
    public final AccountUpdater accountUpdater;
    public final HttpFactory httpFactory;

    public CrashReportSender(
            ConfigProvider configProvider,
            Context appContext,
            AccountUpdater accountUpdater,
            HttpFactory httpFactory) {
        this.configProvider = configProvider;
        this.context = appContext;
        this.accountUpdater = accountUpdater;
        this.httpFactory = httpFactory;
    }

    public static void sendReport(
            CrashReportSender crashReportSender,
            ReportRequest request,
            String sessionId,
            SettingsProvider settingsProvider,
            Executor executor) {
        // Dereferences the sender first, so a null sender fails here with NullPointerException.
        crashReportSender.getClass();
        boolean isNew = "new".equals(request.status);
        CancelListener lock = crashReportSender.reportLock;
        // Used when the endpoint resource lookup does not give a positive id.
        String defaultEndpoint = "";
        Context context = crashReportSender.context;
        String bundleId = request.bundleId;
        String reportPath = request.reportPath;
        if (isNew) {
            ReportInfo info = crashReportSender.buildReportInfo(reportPath, sessionId);
            int resId;
            // The settings send runs only when upload returns true; a false result ends the call
            // with nothing else done.
            if (new ReportUploader((resId = CoreUtils.getResourceId(context, "com.crashlytics.ApiEndpoint", "string")) > 0 ? context.getString(resId) : defaultEndpoint, bundleId, lock)
                    .upload(info)) {
                settingsProvider.sendReports(2, executor);
            }
        } else if ("configured".equals(request.status)) {
            settingsProvider.sendReports(2, executor);
        } else if (request.forceSend) {
            ReportInfo info = crashReportSender.buildReportInfo(reportPath, sessionId);
            int resId;
            new ReportTransmitter((resId = CoreUtils.getResourceId(context, "com.crashlytics.ApiEndpoint", "string")) > 0 ? context.getString(resId) : defaultEndpoint, bundleId, lock)
                    .upload(info);
        }
    }

    public final ReportInfo buildReportInfo(String reportPath, String sessionId) {
        String sessionHash = CoreUtils.computeHash(CoreUtils.readBuildId(this.context), sessionId, this.buildVersion, this.versionName);
        // A null installer package picks 1 and any non-null one picks 4 before EnumIdMapper
        // converts it.
        int installState = EnumIdMapper.toId(this.installerPackage == null ? 1 : 4);
        String appVersion = this.accountUpdater.appVersion;
        return new ReportInfo(reportPath, sessionId, appVersion, this.buildVersion, this.versionName, sessionHash, this.appIdentifier, installState, this.deviceModel);
    }
}
