/*
 * Wraps an already connected HttpURLConnection as an HttpResponse, reading status, content type
 * and body from it on demand. getErrorMessage builds on isSuccessful and readErrorBody, and close
 * disconnects the wrapped connection.
 */
package app.fetch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import android.util.Log;

public class UrlConnectionResponse implements HttpResponse {

    private final HttpURLConnection connection;

    public UrlConnectionResponse(HttpURLConnection conn) {
        this.connection = conn;
    }

    /**
     * Collects the error stream line by line, each line ending in a newline, and returns an empty
     * string when the connection has no error stream.
     */
    private String readErrorBody(HttpURLConnection conn) throws IOException {
        InputStream errorStream = conn.getErrorStream();
        if (errorStream == null) {
            return "";
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(errorStream));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            // Close failures are ignored so they cannot replace the text already read.
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    @Override public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override public void close() {
        connection.disconnect();
    }

    @Override public boolean isSuccessful() {
        try {
            // Any 2xx code counts as success, since integer division maps 200 through 299 to 2; a
            // failure reading the status counts as unsuccessful.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    @Override public String getContentType() {
        return connection.getContentType();
    }

    @Override public String getErrorMessage() {
        try {
            if (isSuccessful()) {
                return null;
            }
            return "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode() + "\n"
                    + readErrorBody(connection);
        } catch (IOException e) {
            Log.e("UrlConnectionResponse", "get error failed ", e);
            // On an I/O failure the exception's own message is returned instead of a built
            // message.
            return e.getMessage();
        }
    }
}
