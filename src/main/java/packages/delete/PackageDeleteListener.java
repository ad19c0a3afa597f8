package packages.delete;

/**
 * The listener is not invoked when a response is not successful. Such errors are only logged.
 */
public interface PackageDeleteListener {

    /**
     * This method will be called when a package delete operation is finished.
     *
     * @param packageName the name of the package which is deleted
     * @param returnCode  the return code of the delete operation
     */
    void packageDeleted(String packageName, int returnCode);
}
