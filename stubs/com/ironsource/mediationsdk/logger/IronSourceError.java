/*
 * Stand-in for the IronSource mediation SDK (no registry here serves it): no ad is fetched or
 * shown. Loads answer later on the main thread; with an empty app key they fail, else they load.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
