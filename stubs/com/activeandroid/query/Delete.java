/*
 * Stand-in for ActiveAndroid's Delete (the library is not served): starts a deletion of rows
 * of a model's table. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE FROM ", true);
    }
}
