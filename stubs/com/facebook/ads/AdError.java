// Stand-in for Facebook Audience Network's AdError: the error a load is answered with.
package com.facebook.ads;

/**
 * Carries no error code here, unlike Audience Network's AdError with its getErrorCode.
 */
public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
