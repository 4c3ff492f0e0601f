/*
 * Item decoration for a grid that spaces items evenly across columns. Each item gets a share of
 * the gap on its left and right, worked out from its column index, plus vertical spacing. With
 * includeEdge the outer edges also get full spacing; without it, only the gaps between items are
 * added.
 */
package zalnovel.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Views without an adapter position get -1 and fall through to zero offsets.
        int position = parent.getChildAdapterPosition(view); // item position
        if(position >= 0) {
            // Assumes each item takes one span, so its column is the position modulo spanCount.
            int column = position % spanCount; // item column
            if (includeEdge) {
                // For example, with spanCount 3 and spacing 30, the left/right offsets are 30/10,
                // 20/20 and 10/30. Each inner gap sums to 30, and the outer edges get 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With the same numbers and no edges, the offsets are 0/20, 10/10 and 20/0. Inner
                // gaps still sum to 30, and the outer edges get 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, so the first row stays flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } else{
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
