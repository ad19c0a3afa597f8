/*
 * Contract with one callback for each icon state: detecting, warning and success.
 */
package listener;

/**
 * Told by the second-home detection icon which state it has reached.
 */
public interface DetectStateListener {
    void onDetecting();

    void onWarning();

    void onSuccess();
}
