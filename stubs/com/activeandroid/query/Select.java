/*
 * Stand-in for ActiveAndroid's Select (the library is not served): starts a query of a model's
 * table, of all its columns or of the ones named. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String[] columns;

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        String what = columns.length == 0 ? "*" : String.join(", ", columns);
        return new From(table, "SELECT " + what + " FROM ", false);
    }
}
