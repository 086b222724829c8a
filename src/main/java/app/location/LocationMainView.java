package app.location;

/**
 * Receiver of a LocationCheckRequester's results: the location log's presenter
 * (LocationLogPresenter), which gets the loaded log rows through postList.
 */
public interface LocationMainView {
}
