package com.evsalor.pancam.customer;

/**
 * SDK information of one prepared session.
 */
public class ICatchPancamInfo {
    private final int sessionID;

    /**
     * Protected, so only subclasses and this package create instances.
     */
    protected ICatchPancamInfo(int sessionID) {
        this.sessionID = sessionID;
    }
}
