/*
 * Lets a host activity give the search tabs its current search text.
 */
package app.search;

import androidx.annotation.NonNull;

public interface SearchTextSource {
    @NonNull
    CharSequence getSearchText();
}
