/*
 * Adds each batch of API results to a shared list and wakes the thread waiting on it, as
 * waitForSubscription does. A null batch still wakes the waiter but adds nothing.
 */
package com.sylemex.sentiolibrary.models.devices;

import api.ApiResult;
import api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class ResultListCallback extends ResultCallback {

    public final List resultList;

    public ResultListCallback(ArrayList resultList) {
        this.resultList = resultList;
    }

    @Override
    public final void onResult(List<ApiResult> o) {
        synchronized (resultList) {
            if (o != null) {
                resultList.addAll(o);
            }
            resultList.notify();
        }
    }
}
