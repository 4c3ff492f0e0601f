/*
 * Stand-in for ActiveAndroid's Configuration (the library is not served): the context, the
 * database file and the size of the model cache. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid;

import android.content.Context;

public final class Configuration {
    private final Context context;
    private final int cacheSize;

    private Configuration(Context context, int cacheSize) {
        this.context = context;
        this.cacheSize = cacheSize;
    }

    Context getContext() {
        return context;
    }

    int getCacheSize() {
        return cacheSize;
    }

    /**
     * The database name and version can't be set here, unlike ActiveAndroid.
     */
    public static class Builder {
        private final Context context;
        private int cacheSize = 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Configuration create() {
            return new Configuration(context, cacheSize);
        }
    }
}
