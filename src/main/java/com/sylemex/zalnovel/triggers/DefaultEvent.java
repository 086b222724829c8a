/*
 * A protect event whose constructor always sets its type field to 1.
 */
package com.sylemex.zalnovel.triggers;

import com.sylemex.sentiolibrary.models.Trigger;

public final class DefaultEvent extends Trigger.ProtectEvent {
    public DefaultEvent() {
        type = 1;
    }
}
