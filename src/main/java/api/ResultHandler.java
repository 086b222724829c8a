package api;

import util.ActionType;

public abstract class ResultHandler<TYPE> {
    public abstract void onSuccess(TYPE result);

    public abstract void onError(int errorCode, String errorMessage);

    public abstract void onException(Object error);

    /**
     * Parses the response and passes it to the matching callback.
     *
     * @param error The raw response.
     */
    public final void handleResponse(Object error) {
        // A raw response that cannot be parsed comes back with state 3, which ends up in
        // onException; one with an error_info gives state 4 and ends up in onError.
        ApiResult result = ApiResult.parse(error);
        int state = ActionType.ordinal(result.state);
        // onSuccess is never called from here, and any other ordinal leads to no callback.
        if (state == 0 || state == 2) {
            onException(error);
        } else if (state == 3) {
            onError(result.errorCode, result.errorInfo);
        }
    }
}
