/*
 * Puts a span on every link match in the comment editor, whatever its type; no-match events are
 * ignored.
 */
package app.composer;

import app.util.SpanUtils;

import zalnovel.ui.view.link.MentionWatcher;

class LinkSelectionListener implements MentionWatcher.MentionListener {
    final PostDetailFragment owner;

    LinkSelectionListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMatch(int linkType, int startPos, int endPos) {
        SpanUtils.applySpan(this.owner.commentEditor, startPos, endPos);
    }

    @Override
    public void onNoMatch() {
    }
}
