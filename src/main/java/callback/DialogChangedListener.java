/*
 * Both methods are abstract, so every listener has to handle the state codes and the slide
 * fraction.
 */
package callback;

/**
 * Told by a second-home risk dialog how it moves: its state (1 animating, 2 shown, 3 moved back)
 * and the progress of its slide, 0 hidden to 1 fully shown.
 */
public interface DialogChangedListener {
    void onStateChanged(int state);

    void onProgressChanged(float progress);
}
