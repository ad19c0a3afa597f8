/*
 * Declares a single accessor that supplies a File to its callers.
 */
package app.fetch;

import java.io.File;

public interface FileLocator {
    File getFile();
}
