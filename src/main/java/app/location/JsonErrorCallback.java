package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;

/**
 * Error shown on the home screen after a failed request of its presenter, posted to the main
 * thread: kind 1 is "you already have an invitation" (error 530), kind 2 a location name already
 * in use (error 523).
 */
public final class JsonErrorCallback implements Runnable {
    public final LocationMainPresenter presenter;
    public final int kind;

    public JsonErrorCallback(LocationMainPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 1 shows error 523, so kind 2 is only a convention.
        switch (this.kind) {
            case 1:
                // LocationActionTask kind 0 is run directly, since this already runs on the main
                // thread.
                new LocationActionTask(this.presenter.view, 0).run();
                break;
            default:
                ((LocationMainActivity) this.presenter.view).showLocationError(523);
                break;
        }
    }
}
