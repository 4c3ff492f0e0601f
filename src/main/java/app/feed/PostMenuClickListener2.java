/*
 * Opens a bottom sheet with retry, delete and cancel for a post whose position is stored in the
 * view's tag, and applies the chosen action. The callback captures the Post object itself, not its
 * position, so the action reaches that post even if the list shifts while the sheet is open.
 */
package app.feed;

import android.view.View;

import app.social.PendingQueue;

import app.composer.ChooserBottomSheet;

import java.util.ArrayList;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

class PostMenuClickListener2 implements View.OnClickListener {
    final PostAdapter adapter;

    PostMenuClickListener2(PostAdapter postAdapter) {
        adapter = postAdapter;
    }

    @Override
    public void onClick(final View view) {
        int parseInt = Integer.parseInt(view.getTag().toString());
        final Post item = adapter.getItem(parseInt);
        if (item != null) {
            // Each choice is keyed by a resource id, and the callback compares the chosen id
            // against these to decide what to do.
            ArrayList<ChooserBottomSheet.ChoiceItem> arrayList = new ArrayList<>();
            arrayList.add(new ChooserBottomSheet.ChoiceItem(R.id.post_retry_try_again, view.getResources().getText(R.string.post_retry_try_again)));
            arrayList.add(new ChooserBottomSheet.ChoiceItem(R.id.post_action_remove, view.getResources().getText(R.string.delete)));
            arrayList.add(new ChooserBottomSheet.ChoiceItem(R.id.post_bottom_sheet_dismiss, view.getResources().getText(R.string.cancel)));
            // The first callback argument is the chosen item's id; the other two are not used.
            ChooserBottomSheet.newInstance(arrayList, view.getContext().getString(R.string.post_retry_title), (i, i2, obj) -> {
                // Delete removes the post locally and that very card from the adapter list, then
                // redraws everything; retry only resets the pending queue entry and leaves the list
                // untouched; cancel does nothing.
                if (i != R.id.post_action_remove) {
                    if (i != R.id.post_retry_try_again) {
                        return;
                    }
                    // getId must be non-null here, because it is unboxed to a long.
                    new PendingQueue(adapter.context()).resetItem(item.getId().longValue());
                    return;
                }
                item.delete();
                // The loop compares with == and stops at the first match, so only this exact
                // instance is removed, even if the list holds an equal post.
                for (int k = 0; k < adapter.posts.size(); k++) {
                    if (adapter.posts.get(k) == item) {
                        adapter.posts.remove(k);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }).show(adapter.fragment.getChildFragmentManager(), ChooserBottomSheet.class.getName());
        }
    }
}
