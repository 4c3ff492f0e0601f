// Stand-in for the unserved swipe-actions library (b.g.a): swipes rows aside to show their actions, handing the
// gestures to androidx ItemTouchHelper.
package b.g.a;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class k extends ItemTouchHelper {
    private final Bridge bridge;

    public k(a_2 callback) {
        this(new Bridge(callback));
    }

    private k(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        bridge.list = recyclerView;
        // Rows are recycled while the list scrolls, so an open row closes first.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                bridge.close();
            }
        });
    }

    /** What the list does with a row: a = draw it moved by dX, b = move/swiped, c = allowed directions. */
    public abstract static class a_2 {
        public abstract boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void b(RecyclerView.ViewHolder viewHolder, int direction);

        public abstract void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

        public abstract int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public static int d(int dragFlags, int swipeFlags) {
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    /**
     * A row with actions (b.g.a.a_2) moves at most the width of its actions and is never swiped out; let go
     * past half that width it stays open until another row is touched or the list scrolls.
     */
    private static class Bridge extends ItemTouchHelper.Callback {
        final a_2 callback;
        RecyclerView list;
        RecyclerView.ViewHolder open;
        float openX, lastX, releaseX;
        boolean held;

        Bridge(a_2 callback) {
            this.callback = callback;
        }

        void close() {
            if (open != null) {
                callback.a(new Canvas(), list, open, 0, 0, ACTION_STATE_SWIPE, false);
                open = null;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return callback.c(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return callback.b(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            callback.b(viewHolder, direction);
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return Float.MAX_VALUE;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null && viewHolder != open) {
                close();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ACTION_STATE_SWIPE && viewHolder instanceof b.g.a.a_2) {
                float width = ((b.g.a.a_2) viewHolder).a();
                if (isCurrentlyActive) {
                    held = true;
                    lastX = Math.max(-width, Math.min(width, dX + (viewHolder == open ? openX : 0)));
                    dX = lastX;
                } else {
                    if (held) {
                        // Let go: the row stays open past half the actions' width, else slides back.
                        held = false;
                        releaseX = dX;
                        open = Math.abs(lastX) * 2 >= width ? viewHolder : null;
                        openX = Math.signum(lastX) * width;
                    }
                    dX = viewHolder == open ? openX : releaseX == 0 ? 0 : lastX * dX / releaseX;
                }
            }
            callback.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
