package zalnovel.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import zalnovel.barbosasm.R;

/**
 * Shows the "required" error on a profile input while it is empty, and clears it once it holds text.
 */
class RequiredFieldWatcher implements TextWatcher {
    /**
     * Used only to look up the error text.
     */
    final UserEditActivity activity;
    final TextInputEditText input;

    RequiredFieldWatcher(UserEditActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty field is an error; whitespace alone clears it.
        input.setError(s.length() == 0 ? activity.getText(R.string.profile_edit_field_error) : null);
    }
}
