// Stand-in for a Google Play services call status, with the codes the stand-ins give.
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;
    public static final int INTERRUPTED = 14;
    public static final int SIGN_IN_FAILED = 12500;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public boolean isInterrupted() {
        return statusCode == INTERRUPTED;
    }
}
