/*
 * A localization event preset to the user arriving at a location; TriggerEventState uses it when
 * no event extra is passed.
 */
package app.triggers;

import com.sylemex.sentiolibrary.models.Trigger;

public final class DefaultLocalizationEvent extends Trigger.LocalizationEvent {
    public DefaultLocalizationEvent() {
        super();
        this.userType = Trigger.LocalizationEvent.UserType.ME;
        this.targetType = Trigger.LocalizationEvent.TargetType.LOCATION;
        this.action = Trigger.LocalizationEvent.LocalizationAction.ARRIVING;
    }
}
