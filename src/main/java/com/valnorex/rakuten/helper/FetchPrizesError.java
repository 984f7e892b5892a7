/*
 * An immutable error value passed to IFetchServiceCallback.onFailure. It holds the failure
 * category, a readable message and, for HTTP failures, the status code.
 */
package com.valnorex.rakuten.helper;

public class FetchPrizesError {
    private final FetchPrizesErrorType type;
    private final String message;
    private final int httpStatusCode;

    public FetchPrizesError(FetchPrizesErrorType type, String message, int httpStatusCode) {
        this.type = type;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Used for failures that are not HTTP errors; -1 marks that there is no status code.
     */
    public FetchPrizesError(FetchPrizesErrorType type, String message) {
        this(type, message, -1);
    }

    public FetchPrizesErrorType getType() {
        return type;
    }
    public String getMessage() {
        return message;
    }
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        return "FetchPrizesError{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                '}';
    }
}
