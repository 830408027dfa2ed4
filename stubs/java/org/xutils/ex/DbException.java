/*
 * Stand-in for xUtils 3's database exception (org.xutils, not served by the registry).
 */
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
