/*
 * Pairs a Context with the consumption statistics controller so one handler can reach both; the
 * field named manager holds the controller.
 */
package app.location;

import android.content.Context;

public final class ContextHolder {

    public final Context context;

    public final ConsumptionStatisticsController manager;

    public ContextHolder(Context context, ConsumptionStatisticsController controller) {
        this.context = context;
        this.manager = controller;
    }
}
