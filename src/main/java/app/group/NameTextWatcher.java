package app.group;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit of the group name enables saving; a name long enough (three characters, as saveChanges
 * checks) clears the "name too short" error.
 */
class NameTextWatcher implements TextWatcher {
    final EditGroupFragment fragment;

    NameTextWatcher(EditGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This only clears the error and never sets it. A name under three characters keeps
        // whatever error is already shown.
        if (s.length() >= 3) {
            fragment.nameLayout.setError(null);
        }
        // Saving is enabled on every edit, even one that leaves the name empty.
        fragment.confirmButton.setEnabled(true);
    }
}
