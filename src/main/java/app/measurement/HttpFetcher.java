/*
 * Service component with no setup work of its own; readStream reads an HTTP connection's whole
 * response body into memory in 1024-byte chunks and closes the stream in finally, even when a read
 * throws.
 */
package app.measurement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpFetcher extends ServiceComponent {
    public HttpFetcher(AppConfig config) {
        super(config);
    }

    @Override
    public final boolean setUp() {
        return false;
    }

    public static byte[] readStream(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of stream, which ends the loop and returns every byte
                // gathered so far; an empty body gives an empty array.
                int read = inputStream.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
