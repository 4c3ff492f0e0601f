/*
 * Removes an attachment from the post composer. It finds the attachment's index in the post's
 * list, then finds the AttachmentView with the same id in one of the owner's two containers,
 * chosen by MIME type. Only when both are found does it delete the attachment, remove the view and
 * drop the list entry, which keeps list and views matched. Attachment visibility is refreshed even
 * when nothing matched; any exception is printed and swallowed.
 */
package app.composer;

import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import zalnovel.model.Attachment;
import zalnovel.ui.view.AttachmentView;

class AttachmentRemover implements AttachmentView.RemoveListener {
    final PostComposerFragment owner;

    AttachmentRemover(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRemoveClicked(Attachment attachment) {
        int i;
        try {
            AnalyticsTracker.trackAction(this.owner.getContext(), "Remover anexo");
            // The index comes from the list's equality lookup and is taken before the view search,
            // then reused for the removal.
            int indexOf = this.owner.post.getAttachments().indexOf(attachment);
            if (indexOf != -1) {
                String mimeType = AndroidUtils.getMimeType(attachment.getUrl());
                // media and unknown types live in the media container, everything else in the file container
                if (mimeType == null || mimeType.startsWith("image") || mimeType.startsWith("video")) {
                    // A matching child stops the loop with i at its position; without a match, i
                    // ends equal to the child count.
                    for (i = 0; i < this.owner.attachmentContainer.getChildCount(); i++) {
                        if ((this.owner.attachmentContainer.getChildAt(i) instanceof AttachmentView) && ((AttachmentView) this.owner.attachmentContainer.getChildAt(i)).getAttachment().getId().equals(attachment.getId())) {
                            break;
                        }
                    }
                    // Turns "ran off the end" into -1. Example: 3 children and no match leave i at
                    // 3, which becomes -1 and nothing is removed.
                    if (i >= this.owner.attachmentContainer.getChildCount()) {
                        i = -1;
                    }
                    if (i != -1) {
                        // Only reached with both an index and a view, so the model, its view and
                        // its list entry go together.
                        attachment.delete();
                        this.owner.attachmentContainer.removeViewAt(i);
                        this.owner.post.getAttachments().remove(indexOf);
                    }
                } else {
                    for (i = 0; i < this.owner.attachmentFileContainer.getChildCount(); i++) {
                        if ((this.owner.attachmentFileContainer.getChildAt(i) instanceof AttachmentView) && ((AttachmentView) this.owner.attachmentFileContainer.getChildAt(i)).getAttachment().getId().equals(attachment.getId())) {
                            break;
                        }
                    }
                    if (i >= this.owner.attachmentFileContainer.getChildCount()) {
                        i = -1;
                    }
                    if (i != -1) {
                        attachment.delete();
                        this.owner.attachmentFileContainer.removeViewAt(i);
                        this.owner.post.getAttachments().remove(indexOf);
                    }
                }
            }
            this.owner.updateAttachmentVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
