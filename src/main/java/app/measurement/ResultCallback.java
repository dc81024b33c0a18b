/*
 * Receives the HTTP status code, any caught throwable and the body bytes when a request ends.
 */
package app.measurement;

public interface ResultCallback {
    void onResult(int httpStatusCode, Throwable caughtThrowable, byte[] body);
}
