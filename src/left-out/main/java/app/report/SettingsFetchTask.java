/*
 * Task step that ignores its input and yields the task held in the settings provider's current
 * reference.
 */
package app.report;

import app.settings.SettingsProvider;
import app.tasks.SuccessStep;
import app.tasks.TaskResult;

public final class SettingsFetchTask implements SuccessStep {

    public final SettingsProvider settingsProvider;

    public SettingsFetchTask(SettingsProvider provider) {
        this.settingsProvider = provider;
    }

    @Override
    public final TaskResult apply(Object input) throws Exception {
        Void unused = (Void) input;
        // Read at apply time, so later changes to settingsRef are seen.
        return this.settingsProvider.settingsRef.get().value;
    }
}
