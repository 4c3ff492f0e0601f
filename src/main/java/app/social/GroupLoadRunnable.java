/*
 * Loads a group by row id, using null when the id is zero or negative. It shares the post with
 * that group through PostHelper, then reports true to the callback if there is one. The value
 * reported does not depend on how the share went.
 */
package app.social;

import android.content.Context;

import com.activeandroid.Model;

import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

class GroupLoadRunnable implements Runnable {
    final long groupId;
    final Post post;
    final Context context;
    final PostHelper.BooleanCallback callback;

    GroupLoadRunnable(long groupId, Post post, Context context, PostHelper.BooleanCallback callback) {
        this.groupId = groupId;
        this.post = post;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        GroupDefault group = null;
        if (groupId > 0) {
            group = Model.load(GroupDefault.class, groupId);
        }
        PostHelper.sharePost(post, group, context);
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
