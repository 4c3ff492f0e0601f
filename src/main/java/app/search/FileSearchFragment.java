/*
 * Search tab for files: sends the "files" type, takes the files list from the results and shows it
 * through a FileListAdapter.
 */
package app.search;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.social.adapter.FileListAdapter;

import java.util.List;

import zalnovel.model.search.FileItem;
import zalnovel.model.search.SearchResults;

public class FileSearchFragment extends SearchBaseFragment<FileItem> {
    @Override
    RecyclerView.Adapter createAdapter(List<FileItem> list) {
        return new FileListAdapter(list);
    }

    @Override
    List<FileItem> extractItems(@NonNull SearchResults searchResults) {
        // The results' list is passed on unchanged.
        return searchResults.getFiles();
    }

    @Override
    String getSearchType() {
        return "files";
    }
}
