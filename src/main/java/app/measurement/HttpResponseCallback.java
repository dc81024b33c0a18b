/*
 * Receives the URL, status code, any error, body bytes and headers of a finished request.
 */
package app.measurement;

import java.util.Map;

public interface HttpResponseCallback {
    void onComplete(String url, int statusCode, Throwable exception, byte[] body, Map headers);
}
