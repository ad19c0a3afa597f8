package app.fetch;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closeable, so a response can be released with try-with-resources once it has been read.
 */
public interface HttpResponse extends Closeable {
    InputStream getInputStream() throws IOException;

    boolean isSuccessful();

    String getContentType();

    /**
     * @return the error message if there was an error, or {@code null} if successful.
     */
    String getErrorMessage();
}
