/*
 * Puts a span over each hashtag in the comment editor, using the start and end indexes the watcher
 * reports.
 */
package app.composer;

import app.util.SpanUtils;

import zalnovel.ui.view.link.HashtagWatcher;

class LinkSpanListener implements HashtagWatcher.OnHashtagListener {
    final PostDetailFragment owner;

    LinkSpanListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onHashtag(int startIndex, int endIndex) {
        SpanUtils.applySpan(this.owner.commentEditor, startIndex, endIndex);
    }
}
