/*
 * Builds a fast scroller in code as a horizontal row that holds a text bubble and a small handle
 * bar. The constructor attaches a touch listener to this view, and setRecyclerView attaches one
 * scroll listener to the list. Both listeners receive this view. The package-private methods go
 * both ways: a touch y becomes a list position and a bubble title, and the list's scroll offset
 * becomes a handle y. Both paths place the handle and bubble through setBubbleAndHandlePosition.
 * The bubble fades in and out through currentAnimator, which always holds the most recent fade so
 * that the next one can cancel it.
 */
package zalnovel.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fast-scroll thumb beside a RecyclerView: dragging the handle scrolls the list, and a bubble shows
 * the section title (from the adapter's SectionProvider) of the row reached.
 */
public class RecyclerViewScroller extends LinearLayout {

    /**
     * Adapters that give each row a section title for the bubble.
     */
    public interface SectionProvider {
        String getSectionTitle(int position);
    }

    /**
     * Starts invisible and is only made visible by showBubble.
     */
    final TextView bubble;
    final View handle;
    /**
     * Latest fade animation, kept so hideBubble can cancel a fade-in that is still running.
     */
    ObjectAnimator currentAnimator;
    private RecyclerView recyclerView;
    /**
     * A single instance, so the exact listener can be removed when the scroller is moved to
     * another list.
     */
    private final RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener(this);

    public RecyclerViewScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children are moved with setY, and turning clipping off lets them draw outside the slots
        // the layout gave them.
        setClipChildren(false);
        bubble = new TextView(context);
        bubble.setVisibility(INVISIBLE);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.GRAY);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        int padding = dp(12);
        bubble.setPadding(padding, padding, padding, padding);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        // The handle is 6 by 48 dp, which is 12 by 96 px at density 2.
        addView(handle, new LayoutParams(dp(6), dp(48)));
        setOnTouchListener(new ScrollerTouchListener(this));
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; for example, at density 1.5, dp(12) = round(18.0) =
        // 18.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Unhooks the old list first, so it no longer moves this scroller's handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        // The argument must be non-null, because the listener is added to it straight away.
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Scrolls the list to the row at the same proportion of its length as y is of this view's
     * height, and shows that row's section title.
     */
    void setRecyclerViewPosition(float y) {
        // Without a list or an adapter there is nothing to scroll, so touches are ignored.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        // Once the handle's bottom reaches this view's bottom, the proportion is forced to 1 so
        // that the last row can be reached.
        float proportion = handle.getY() + handle.getHeight() >= getHeight() ? 1f : y / getHeight();
        // Clamped to a valid row. For example, with 50 items, height 1000 and y 500, the
        // proportion is 0.5, giving row 25. A forced proportion of 1 gives 50, which is clamped to
        // 49.
        int position = Math.max(0, Math.min(itemCount - 1, (int) (proportion * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Adapters without section titles leave the bubble's earlier text in place.
        if (adapter instanceof SectionProvider) {
            bubble.setText(((SectionProvider) adapter).getSectionTitle(position));
        }
    }

    void setBubbleAndHandlePosition(float y) {
        int height = getHeight();
        int handleHeight = handle.getHeight();
        // Centres the handle on y, kept inside [0, height − handleHeight]. With height 1000,
        // handle 96 and y 990: min(904, 942) = 904.
        handle.setY(Math.max(0, Math.min(height - handleHeight, y - handleHeight / 2f)));
        int bubbleHeight = bubble.getHeight();
        // The bubble sits just above y, but it stops half a handle short of the bottom. With
        // bubble 80 in the same case: min(872, 910) = 872. With y 20: max(0, −60) = 0.
        bubble.setY(Math.max(0, Math.min(height - bubbleHeight - handleHeight / 2f, y - bubbleHeight)));
    }

    /**
     * Follows the list's own scrolling, except while the user drags the handle.
     */
    void updateHandlePosition() {
        // A selected handle is being dragged, so the list's own scrolling must not move it.
        if (handle.isSelected() || recyclerView == null) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        // The scrollable distance is the content range minus the visible extent.
        int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Content that fits on screen gives 0, which keeps the handle at the top. Offset 300,
        // range 2000 and extent 800 give 300/1200 = 0.25, so y is 250 on a view 1000 high.
        float proportion = scrollable <= 0 ? 0f : (float) offset / scrollable;
        setBubbleAndHandlePosition(getHeight() * proportion);
    }

    void showBubble() {
        bubble.setVisibility(VISIBLE);
        // A 100 ms fade-in, stored so that a hide can cancel it partway.
        currentAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f).setDuration(100);
        currentAnimator.start();
    }

    void hideBubble() {
        if (currentAnimator != null) {
            // Stops a fade that is still running so the two animations do not both drive the
            // alpha.
            currentAnimator.cancel();
        }
        currentAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f).setDuration(100);
        currentAnimator.addListener(new HideAnimatorListener(this));
        currentAnimator.start();
    }
}
