package app.fetch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a plain GET request. connect() runs before the response is wrapped, so the returned object
 * is already connected.
 */
public class UrlConnectionFetcher implements Fetcher {
    /**
     * @param address the address that is to be opened.
     * @return the open http response.
     * @throws IOException if there is a problem opening the connection.
     */
    @Override
    public HttpResponse open(String address) throws IOException {
        // A malformed address throws MalformedURLException, which is an IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestMethod("GET");
        conn.connect();
        return new UrlConnectionResponse(conn);
    }
}
