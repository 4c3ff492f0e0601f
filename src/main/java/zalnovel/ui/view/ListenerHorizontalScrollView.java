/*
 * A HorizontalScrollView that forwards every scroll position change to one optional listener,
 * after the superclass has handled the change. setScrollChangedListener replaces the listener, or
 * clears it when given null; with none set, changes go unreported.
 */
package zalnovel.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

public class ListenerHorizontalScrollView extends HorizontalScrollView {
    private ScrollChangedListener scrollListener;

    public ListenerHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null)
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
    }

    public void setScrollChangedListener(@Nullable ScrollChangedListener l){
        scrollListener = l;
    }

    public ListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt the previous
     * ones.
     */
    public interface ScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
