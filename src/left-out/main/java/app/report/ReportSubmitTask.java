/*
 * Task step that casts its input to a ReportRequest and passes it to CrashReportSender.sendReport,
 * together with the session id, settings provider and executor fixed at construction.
 */
package app.report;

import app.report.model.ReportRequest;
import app.settings.SettingsProvider;
import app.tasks.SuccessStep;
import app.tasks.TaskResult;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ReportSubmitTask implements SuccessStep {

    public final CrashReportSender crashReportSender;
    public final String sessionId;
    public final SettingsProvider settingsProvider;
    public final Executor executor;

    public ReportSubmitTask(
            CrashReportSender sender, String id, SettingsProvider provider, ExecutorService service) {
        this.crashReportSender = sender;
        this.sessionId = id;
        this.settingsProvider = provider;
        this.executor = service;
    }

    @Override
    public final TaskResult apply(Object input) throws Exception {
        // An input that is not a ReportRequest fails here with ClassCastException.
        ReportRequest request = (ReportRequest) input;
        try {
            CrashReportSender.sendReport(this.crashReportSender, request, this.sessionId, this.settingsProvider, this.executor);
            // No follow-up task is produced; exceptions from sending propagate unchanged.
            return null;
        } catch (Exception e) {
            throw e;
        }
    }
}
