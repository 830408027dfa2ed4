/*
 * Single callback that receives a changed value as a double.
 */
package app.callback;

public interface ValueListener {
    void onValueChanged(double value);
}
