/*
 * Result handler that ignores every outcome: success, error code and message, and exceptions all
 * pass without effect.
 */
package geofence;

import androidx.annotation.Nullable;

import api.ResultHandler;

import java.util.Objects;

public final class NoOpCallback extends ResultHandler<Void> {

    @Override
    public void onSuccess(Void info) {}

    @Override
    public void onError(int code, @Nullable String message) {

    }

    @Override
    public void onException(Object exc) {
        Objects.toString(exc);
    }
}
