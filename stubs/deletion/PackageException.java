// Stand-in for the phone maker's compat library's exception for an API not supported on this SDK level.
package deletion;

public class PackageException extends RuntimeException {
    public PackageException(String message) {
        super(message);
    }
}
