// Stand-in for a Google Play services pending result: done when it holds a result, else pending
// for good (the stand-in services answer at once or never).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return result != null;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (result != null)
            callback.onResult(result);
    }
}
