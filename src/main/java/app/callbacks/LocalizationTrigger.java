/*
 * A Trigger whose localization event is set to fire when the given device's user enters for the
 * first time, with the user type set to someone.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

public final class LocalizationTrigger extends Trigger {
    public final Device user;

    public LocalizationTrigger(Device user) {
        // This must be assigned before the event is built, because the initializer below reads
        // user.uid.
        this.user = user;
        this.localizationEvent = new Trigger.LocalizationEvent() {
            {
                this.userType = Trigger.LocalizationEvent.UserType.SOMEONE;
                this.deviceUid = LocalizationTrigger.this.user.uid;
                this.action = Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME;
            }
        };
    }
}
