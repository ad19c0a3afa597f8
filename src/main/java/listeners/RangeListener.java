/*
 * Declares a callback that receives two int values when a range changes.
 */
package listeners;

public interface RangeListener {
    void onRangeChanged(int i, int i2);
}
