// Stand-in for Google Play services' pending result, which no registry here serves: the result
// is delivered to the callback on the main looper.
package com.google.android.gms.common.api;

import standin.StandIn;

public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
