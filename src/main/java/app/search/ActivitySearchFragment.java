/*
 * Search tab for activities. Its result list holds activity and comment entries together, shown by
 * a PostListAdapter, and each query sends the "activities" type.
 */
package app.search;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.social.adapter.PostListAdapter;

import java.util.ArrayList;
import java.util.List;

import zalnovel.model.search.SearchItem;
import zalnovel.model.search.SearchResults;

public class ActivitySearchFragment extends SearchBaseFragment<SearchItem> {
    @Override
    RecyclerView.Adapter createAdapter(List<SearchItem> list) {
        return new PostListAdapter(list);
    }

    // Activities and comments are shown together in one list
    @Override
    List<SearchItem> extractItems(@NonNull SearchResults searchResults) {
        // The capacity is the size of both lists combined. Activities come first, then comments,
        // so 2 activities and 3 comments give 5 items in that order.
        List<SearchItem> list = new ArrayList<>(searchResults.getActivities().size() + searchResults.getComments().size());
        list.addAll(searchResults.getActivities());
        list.addAll(searchResults.getComments());
        return list;
    }

    @Override
    String getSearchType() {
        return "activities";
    }
}
