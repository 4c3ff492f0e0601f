/*
 * Declares an empty package-private class with no state or behaviour.
 */
package app.search;

class EmptyHolder {
    EmptyHolder() {
    }
}
