// Stand-in for Google Play services' ConnectionResult: the outcome of an availability check or a
// GoogleApiClient connection, with the documented status codes.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int SERVICE_UPDATING = 18;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorCode == SUCCESS ? null : GoogleApiAvailability.getInstance().getErrorString(errorCode);
    }

    /** No resolution activity is offered by this stand-in. */
    public boolean hasResolution() {
        return false;
    }
}
