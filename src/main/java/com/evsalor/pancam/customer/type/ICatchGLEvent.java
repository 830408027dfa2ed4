package com.evsalor.pancam.customer.type;

/**
 * An event pushed to the listeners of a session: an id and up to three long and three double
 * values (ids used: 0 frame decoded, 1 rendering ended, 16 render time, 18 colour conversion
 * time, 69/70 video cache).
 */
public class ICatchGLEvent {
    /**
     * Mutable, and SDKEventHandleAPI passes this same instance to every listener of the event, so
     * a change made by one listener is seen by the later ones.
     */
    private int eventID;
    private long longValue1;
    private long longValue2;
    private long longValue3;
    private double doubleValue1;
    private double doubleValue2;
    private double doubleValue3;

    /**
     * Every field starts at 0, so an event whose id is never set reads as id 0, the frame-decoded
     * event.
     */
    public ICatchGLEvent() {
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public long getLongValue1() {
        return longValue1;
    }

    public void setLongValue1(long value) {
        this.longValue1 = value;
    }

    public long getLongValue2() {
        return longValue2;
    }

    public void setLongValue2(long value) {
        this.longValue2 = value;
    }

    public long getLongValue3() {
        return longValue3;
    }

    public void setLongValue3(long value) {
        this.longValue3 = value;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }

    public void setDoubleValue1(double value) {
        this.doubleValue1 = value;
    }

    public double getDoubleValue2() {
        return doubleValue2;
    }

    public void setDoubleValue2(double value) {
        this.doubleValue2 = value;
    }

    public double getDoubleValue3() {
        return doubleValue3;
    }

    public void setDoubleValue3(double value) {
        this.doubleValue3 = value;
    }
}
