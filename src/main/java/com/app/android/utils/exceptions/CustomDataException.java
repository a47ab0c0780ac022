package com.app.android.utils.exceptions;

/***
 * Thrown when required data is not provided in the JS call data.
 */
public class CustomDataException extends Exception {
    /**
     * This is a checked exception, so callers must catch or declare it; the plugins turn it into a
     * rejected call.
     */
    public CustomDataException(String message) {
        super(message);
    }
}
