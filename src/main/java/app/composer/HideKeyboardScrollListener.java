/*
 * Hides the soft keyboard in GroupPickerFragment once its list is scrolled past the first row.
 */
package app.composer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

class HideKeyboardScrollListener extends RecyclerView.OnScrollListener {
    final GroupPickerFragment picker;

    HideKeyboardScrollListener(GroupPickerFragment picker) {
        super();
        this.picker = picker;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While row 0 is still the first visible one, the keyboard stays open, so small scrolls
        // near the top keep it.
        if (picker.selectionHelper.getFirstVisiblePosition() > 0) {
            AndroidUtils.hideKeyboard(recyclerView.getContext(), recyclerView);
        }
    }
}
