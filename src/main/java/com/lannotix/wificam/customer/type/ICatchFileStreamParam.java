package com.lannotix.wificam.customer.type;

public class ICatchFileStreamParam  implements ICatchStreamParam {

    private String fileName;

    /**
     * @internal
     */
    public ICatchFileStreamParam(String fileName)
    {
        this.fileName = fileName;
    }

    public String getCmdLineParam()
    {
        return toString();
    }

    public String toString()
    {
        return "file://" + fileName;
    }

    @Override
    public int getVideoHeight() {
        // Width and height are fixed at 0, since only a file name is stored.
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

}
