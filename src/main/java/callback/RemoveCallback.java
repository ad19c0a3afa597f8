/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package callback;

/**
 * Told when the second-home toast has faded out, so its overlay can leave the window.
 */
public interface RemoveCallback {
    void onRemoved();
}
