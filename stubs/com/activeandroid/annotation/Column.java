// Stand-in for ActiveAndroid's @Column: maps a model field to a column of its table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** The column name. */
    String name();

    /** Whether the column is indexed; OldStation sets it, the stand-in creates no index. */
    boolean index() default false;
}
