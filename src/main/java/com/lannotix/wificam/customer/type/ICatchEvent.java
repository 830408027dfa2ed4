package com.lannotix.wificam.customer.type;

/**
 * An event of the camera: its id and up to three int and three double values.
 */
public class ICatchEvent {
    private final int eventID;
    private final int[] intValues;
    private final double[] doubleValues;

    public ICatchEvent(int eventID, int intValue1, int intValue2, int intValue3,
                       double doubleValue1, double doubleValue2, double doubleValue3) {
        this.eventID = eventID;
        this.intValues = new int[]{intValue1, intValue2, intValue3};
        this.doubleValues = new double[]{doubleValue1, doubleValue2, doubleValue3};
    }

    public int getEventID() {
        return eventID;
    }

    public int getIntValue1() {
        return intValues[0];
    }

    public int getIntValue2() {
        return intValues[1];
    }

    public int getIntValue3() {
        return intValues[2];
    }

    public double getDoubleValue1() {
        return doubleValues[0];
    }

    public double getDoubleValue2() {
        return doubleValues[1];
    }

    public double getDoubleValue3() {
        return doubleValues[2];
    }
}
