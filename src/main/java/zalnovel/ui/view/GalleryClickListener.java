/*
 * Opens the gallery from a compact attachment row, using the owner's bound post attachments and
 * the row's Integer tag.
 */
package zalnovel.ui.view;

import android.view.View;

import zalnovel.ui.activity.NewGalleryActivity;

class GalleryClickListener implements View.OnClickListener {
	private final  PostShareView owner;

	GalleryClickListener(PostShareView ref) {
		owner = ref;
	}

	@Override
	public void onClick(View v) {
		NewGalleryActivity.start(v.getContext(), owner.post.getAttachments(), (Integer) v.getTag());
	}
}
