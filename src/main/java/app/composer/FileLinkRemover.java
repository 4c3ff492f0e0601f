/*
 * Removes a file link from the composer. It needs both the link's index in the post's file-link
 * list and a FileLinkView with the same id in the file container. Only then does it delete the
 * link, remove the view and drop the list entry. Attachment visibility is refreshed either way.
 */
package app.composer;

import androidx.annotation.NonNull;

import zalnovel.model.FileLink;
import zalnovel.ui.view.link.FileLinkView;

class FileLinkRemover implements FileLinkView.OnFileLinkRemovedListener {
    final PostComposerFragment owner;

    FileLinkRemover(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFileLinkRemoved(@NonNull FileLink fileLink) {
        int indexOf = this.owner.post.getFileLinks().indexOf(fileLink);
        if (indexOf != -1) {
            int i;
            for (i = 0; i < this.owner.attachmentFileContainer.getChildCount(); i++) {
                if ((this.owner.attachmentFileContainer.getChildAt(i) instanceof FileLinkView) && ((FileLinkView) this.owner.attachmentFileContainer.getChildAt(i)).getFileLink().getId().equals(fileLink.getId())) {
                    break;
                }
            }
            // A loop that ends without a match leaves i at the child count, which becomes -1 so
            // that nothing is removed.
            if (i >= this.owner.attachmentFileContainer.getChildCount()) {
                i = -1;
            }
            if (i != -1) {
                fileLink.delete();
                this.owner.attachmentFileContainer.removeViewAt(i);
                this.owner.post.getFileLinks().remove(indexOf);
            }
        }
        this.owner.updateAttachmentVisibility();
    }
}
