/*
 * Holds a port and a parameter string for a custom stream and renders them as the command-line
 * parameter; no video size is stored, so width and height are fixed.
 */
package com.lannotix.wificam.customer.type;

public class ICatchCustomerStreamParam  implements ICatchStreamParam {

    private int port;
    private String param;


    /**
     * @internal
     */
    public ICatchCustomerStreamParam(int port, String param)
    {
        this.port = port;
        this.param = param;
    }

    public String getCmdLineParam()
    {
        return toString();
    }

    public String toString()
    {
        // Example: port 554 and param "live" give ":554/live"; a null param is written as "null".
        return ":" + port + "/" + param;
    }

    @Override
    public int getVideoHeight() {
        return -1;
    }

    @Override
    public int getVideoWidth() {
        return -1;
    }
}
