/*
 * Handles a choice from the post bottom sheet. It opens the group's posts, the post details by
 * remote id, or the poster's profile. Cancel and any other id do nothing.
 */
package app.attachment;

import androidx.annotation.NonNull;

import app.composer.ChooserBottomSheet;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.UserProfileActivity;

class PostMenuListener implements ChooserBottomSheet.ChoiceListener {
    final AttachmentFragment fragment;
    final Post post;
    
    PostMenuListener(AttachmentFragment aFragment, Post aPost) {
        fragment = aFragment;
        post = aPost;
    }
    
    @Override
    public void onChoiceSelected(int id, int position, @NonNull ChooserBottomSheet source) {
        switch(id) {
            case R.id.attachment_see_origin_group:
                GroupPostActivity.start(fragment.getContext(), post.getGroup());
                break;
            case R.id.attachment_see_post:
                PostDetailActivity.startPostDetailById(fragment.getContext(), true, post.getRemoteId());
                break;
            case R.id.attachment_see_owner:
                // The owner entry is offered only for posts that are not announcements, so
                // post.getUser() is read only when that entry was in the menu.
                UserProfileActivity.startById(fragment.getContext(), post.getUser().getRemoteId());
                break;
        }
    }
}
