/*
 * Callback taking a new width and height as floats.
 */
package app.risk.ui;

public interface DimensionListener {
    void onDimensionChanged(float width, float height);
}
