/*
 * load calls the subclass's createValue on every call, with no caching.
 */
package app.util;

import android.content.Context;

public abstract class ContextLoader<T> {
    public T load(Context context) {
        return createValue(context);
    }

    protected abstract T createValue(Context context);
}
