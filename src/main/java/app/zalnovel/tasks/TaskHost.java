package app.zalnovel.tasks;

/**
 * Receiver of a finished background result (case 0 of ZalnovelActionTask and
 * BackgroundActionTask, which release the result's resource before handing it over).
 */
public interface TaskHost {
}
