/*
 * Shows a fixed number of placeholder rows, all inflated from one layout, with a shimmer animation
 * that starts as soon as each holder is created. The static factories pick the layout and row
 * count for each screen. Nothing is ever bound, so rows carry no data and no section title.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import zalnovel.barbosasm.R;
import zalnovel.ui.view.RecyclerViewScroller;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class LoadingAdapter extends RecyclerView.Adapter<LoadingAdapter.ShimmerHolder> implements RecyclerViewScroller.SectionProvider {

    private final int itemCount;
    private final int layoutRes;

    public static LoadingAdapter createFeedLoading(boolean singleCard) {
        // One card when a single item is loading, otherwise three.
        return new LoadingAdapter(R.layout.adapter_feed_loading, singleCard ? 1 : 3);
    }

    public static LoadingAdapter createNotificationLoading() {
        return new LoadingAdapter(R.layout.adapter_notification_loading, 8);
    }

    public static LoadingAdapter createMemberLoading() {
        return new LoadingAdapter(R.layout.adapter_member_loading, 8);
    }

    public static LoadingAdapter createDraftLoading() {
        return new LoadingAdapter(R.layout.adapter_loading_draft, 8);
    }

    public LoadingAdapter() {
        // The default is ten generic loading rows.
        this(R.layout.adapter_loading, 10);
    }

    public LoadingAdapter(@LayoutRes int layoutRes, int itemCount) {
        this.layoutRes = layoutRes;
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public ShimmerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShimmerHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Nothing to bind, because every row looks the same.
     */
    @Override
    public void onBindViewHolder(ShimmerHolder holder, int position) {}

    @Override
    public String getSectionTitle(int position) {
        // An empty title means the fast scroller shows no letter over placeholders.
        return "";
    }

    class ShimmerHolder extends RecyclerView.ViewHolder {
        ShimmerHolder(View v) {
            super(v);

            // The layout must contain a view with the id shimmer_container, or this lookup returns
            // null and the call throws.
            ShimmerFrameLayout shimmer = v.findViewById(R.id.shimmer_container);
            shimmer.startShimmerAnimation();
        }
    }
}
