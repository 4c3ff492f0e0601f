/*
 * Search tab for groups: sends the "groups" type, takes the groups list from the results and shows
 * it through a GroupListAdapter.
 */
package app.search;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.social.adapter.GroupListAdapter;

import java.util.List;

import zalnovel.model.search.GroupItem;
import zalnovel.model.search.SearchResults;

public class GroupSearchFragment extends SearchBaseFragment<GroupItem> {
    @Override
    RecyclerView.Adapter createAdapter(List<GroupItem> list) {
        return new GroupListAdapter(list);
    }

    @Override
    List<GroupItem> extractItems(@NonNull SearchResults searchResults) {
        // The results' list is passed on unchanged.
        return searchResults.getGroups();
    }

    @Override
    String getSearchType() {
        return "groups";
    }
}
