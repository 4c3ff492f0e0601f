/*
 * Reacts to links found in the composer's text. Every match gets a span. For type 1, the link is
 * also logged and, when the arguments carry no post remote id, resolved into the single link
 * preview. The preview becomes visible only if the link resolves, the keyboard is hidden and
 * neither attachment container has children; any other outcome hides it.
 */
package app.composer;

import android.view.View;

import app.util.AnalyticsTracker;
import app.util.KeyboardVisibilityListener;
import app.util.SpanUtils;

import zalnovel.ui.view.link.MentionWatcher;

class LinkAddedListener implements MentionWatcher.MentionListener {
    final PostComposerFragment owner;

    LinkAddedListener(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMatch(int linkType, int startPos, int endPos) {
        SpanUtils.applySpan(this.owner.editor, startPos, endPos);
        // The indexes refer to the editor's current text, so the same range is used for the span
        // and for the extracted link.
        CharSequence extractedLink = this.owner.editor.getText().subSequence(startPos, endPos);
        switch (linkType) {
            // Only type 1 gets extra handling; other types stop after the span.
            case 1:
                AnalyticsTracker.trackActionWithValue(this.owner.getContext(), "Link adicionado", "Link", extractedLink.toString());
                // When a preview is already visible, no new one is loaded.
                if (this.owner.singleLinkView.getVisibility() != View.GONE && this.owner.singleLinkView.hasValidLink()) {
                    return;
                }
                // When a post remote id is present, no preview is resolved.
                if (!this.owner.getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
                    this.owner.singleLinkView.resolveLink(this.owner.getContext(), extractedLink.toString(), isLink -> {
                        // the preview is only shown while no attachment is present
                        if (LinkAddedListener.this.owner.attachmentContainer.getChildCount() == 0 && LinkAddedListener.this.owner.attachmentFileContainer.getChildCount() == 0) {
                            if (isLink && !KeyboardVisibilityListener.isVisible()) {
                                // The preview is shown only for a real link and while the keyboard
                                // is hidden.
                                LinkAddedListener.this.owner.singleLinkView.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                LinkAddedListener.this.owner.singleLinkView.setVisibility(View.GONE);
                                return;
                            }
                        }
                        // With any attachment present, the preview stays hidden whatever the link
                        // resolved to.
                        LinkAddedListener.this.owner.singleLinkView.setVisibility(View.GONE);
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onNoMatch() {
    }
}
