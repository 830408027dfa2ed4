/*
 * Process-wide mutable ints: currentLevel starts at 0, the int default, and defaultLevel starts at
 * 1.
 */
package app.state;

public class SharedIntDefaults {
    public static int currentLevel;
    public static int defaultLevel = 0x01;
}
