/*
 * Opens the gallery when a thumbnail is tapped, passing the owner's bound post attachments and the
 * thumbnail's tag as the starting item.
 */
package zalnovel.ui.view;

import androidx.annotation.NonNull;

import zalnovel.model.Attachment;
import zalnovel.ui.activity.NewGalleryActivity;

class AttachmentTapListener implements ThumbView.TapListener {

	private final  PostShareView owner;

	AttachmentTapListener(PostShareView ref){
		owner = ref;
	}

	@Override
	public void onTap(@NonNull ThumbView thumb, @NonNull Attachment attachment) {
		// The tag must hold an Integer, and PostShareView sets it to the attachment's remote id
		// only when the post is enabled.
		NewGalleryActivity.start(thumb.getContext(), owner.post.getAttachments(), (Integer) thumb.getTag());
	}
}
