/*
 * Stand-in for xUtils 3's column annotation (org.xutils, not served by the registry): maps a field
 * to a column; isId marks the key, which SQLite generates when it is an int or long and autoGen holds.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default true;
}
