/*
 * Process-wide mutable ints: currentMode starts at 0, the int default, and defaultMode starts at
 * 1.
 */
package app.state;

public class SharedIntValues {
    public static int currentMode;
    public static int defaultMode = 0x01;
}
