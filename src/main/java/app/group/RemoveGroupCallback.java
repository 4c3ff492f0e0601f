/*
 * Handles the outcome of removing the group held by a RemoveGroupFragment. On success it opens
 * PostsActivity with a confirmation message and finishes the current activity. On failure it shows
 * a generic error snackbar. Progress is dismissed in both cases.
 */
package app.group;

import android.content.Intent;

import app.social.GroupRepository;
import app.util.AndroidUtils;

import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PostsActivity;

class RemoveGroupCallback implements GroupRepository.ResultCallback {
    final RemoveGroupFragment fragment;

    RemoveGroupCallback(RemoveGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.dismissProgress();

        Intent intent = new Intent(fragment.getContext(), PostsActivity.class);
        // A type equal to "ANNOUNCEMENT" selects the announcement message; a null type or any
        // other value selects the group message.
        intent.putExtra("zalnovel.extra.MESSAGE",
                fragment.group.getType() != null && fragment.group.getType().equals("ANNOUNCEMENT")
                        ? R.string.remove_annoucment_ok_message
                        : R.string.remove_group_ok_message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.getContext().startActivity(intent);
        fragment.getActivity().finish();
    }

    @Override
    public void onFailure() {
        fragment.dismissProgress();
        AndroidUtils.showSnackbar(fragment.getView(), R.string.error_default);
    }
}
