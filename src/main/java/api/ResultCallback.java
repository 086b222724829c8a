/*
 * Receives the list of ApiResult objects produced for finished requests.
 */
package api;

import java.util.List;

public abstract class ResultCallback {
    public abstract void onResult(List<ApiResult> results);
}
