/*
 * Stand-in for ActiveAndroid's @Column (the library is not served): a stored field and the
 * constraints of its column. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { FAIL, IGNORE, REPLACE }

    enum ForeignKeyAction { NO_ACTION, CASCADE }

    /**
     * The name is required here; ActiveAndroid defaults it and then uses the field's name.
     */
    String name();

    boolean notNull() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Columns that share a group name are unique together. */
    String[] uniqueGroups() default {};

    /** The conflict action of each of uniqueGroups, in the same order. */
    ConflictAction[] onUniqueConflicts() default {};

    boolean index() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
