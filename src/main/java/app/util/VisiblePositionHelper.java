package app.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks a RecyclerView's linear layout manager which adapter positions are on screen.
 */
public class VisiblePositionHelper {
    private final RecyclerView recyclerView;

    private VisiblePositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static VisiblePositionHelper of(RecyclerView recyclerView) {
        return new VisiblePositionHelper(recyclerView);
    }

    public int getFirstVisiblePosition() {
        // A non-linear layout manager throws ClassCastException (GridLayoutManager works), and a
        // missing one throws NullPointerException. An empty list gives RecyclerView.NO_POSITION.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }
}
