package com.galnelio.primary.net;

/**
 * Thrown by OkHttp when a request cannot be built from the given URL and parameters.
 */
public class OkHttpException extends Exception {

    public OkHttpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause, such as fastjson's conversion error.
     */
    public OkHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
