package app.fetch;

import java.io.IOException;

/**
 * Opens an address and returns a response that the caller must close.
 */
public interface Fetcher {
    /**
     * @param address the address that is to be opened.
     * @return the open http response.
     * @throws IOException if there is a problem opening the connection.
     */
    HttpResponse open(String address) throws IOException;
}
