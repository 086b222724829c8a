/*
 * State for the localization event screen. The event comes from the launching intent's "event"
 * extra when present; otherwise it is a new default of the user arriving at a location. The holder
 * pointing back to this state is created first.
 */
package app.triggers;

import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.sentiolibrary.models.Trigger;

public final class TriggerEventState {
    public final Trigger.LocalizationEvent event;
    public final TriggerEventHolder holder;
    public final TriggerEventLocalizationActivity activity;

    public TriggerEventState(TriggerEventLocalizationActivity activity) {
        this.holder = new TriggerEventHolder(this);
        this.activity = activity;

        this.event = activity.getIntent().hasExtra("event") ?
                (Trigger.LocalizationEvent) activity.getIntent().getParcelableExtra("event") :
                new DefaultLocalizationEvent();
    }
}
