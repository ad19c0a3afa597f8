/*
 * Declares a client that scans a message and reports the resulting ScanResult.
 */
package scanner;

public interface ScanClient {
    public ScanResult scan(int cellsX, final String tag, final String rawMessage, final String formatedMessage);
    public void report(final ScanResult scanResult);
}
