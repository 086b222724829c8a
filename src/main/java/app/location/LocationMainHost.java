package app.location;

/**
 * The screen a LocationMainPresenter drives. Only LocationMainActivity implements it; the tasks
 * that hold a host cast it back to the activity (or to Context) for their UI work.
 */
public interface LocationMainHost {
}
