/*
 * Immutable value for one camera event: an id plus three int slots and three double slots, all set
 * once by the constructor and read through getters.
 */
package com.lannotix.wificam.customer.type;

/** An event sent by the camera: its id and up to three int and three double values. */
public class ICatchEvent {
    private final int eventID;
    private final int intValue1;
    private final int intValue2;
    private final int intValue3;
    private final double doubleValue1;
    private final double doubleValue2;
    private final double doubleValue3;

    /**
     * All seven values must be passed and are fixed here; every field is final, so an event never
     * changes after construction.
     */
    public ICatchEvent(int eventID, int intValue1, int intValue2, int intValue3,
                       double doubleValue1, double doubleValue2, double doubleValue3) {
        this.eventID = eventID;
        this.intValue1 = intValue1;
        this.intValue2 = intValue2;
        this.intValue3 = intValue3;
        this.doubleValue1 = doubleValue1;
        this.doubleValue2 = doubleValue2;
        this.doubleValue3 = doubleValue3;
    }

    public int getEventID() {
        return eventID;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public int getIntValue2() {
        return intValue2;
    }

    public int getIntValue3() {
        return intValue3;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }

    public double getDoubleValue2() {
        return doubleValue2;
    }

    public double getDoubleValue3() {
        return doubleValue3;
    }
}
