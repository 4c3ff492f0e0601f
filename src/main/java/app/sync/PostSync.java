/*
 * Turns post JSON from the server into Post objects and writes them into the local post table
 * through the content provider. parsePost handles one post and syncPosts a page of items; both
 * fill in the comment count and the formatted body, and for shared posts they attach a parent post
 * fetched by its action id. savePosts stores each post's user first, then applies one insert per
 * post as a single batch. bindPost saves on the calling thread, while syncPosts hands saving to a
 * background thread.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JsonNode;

import app.social.PostHelper;
import app.social.PostRepository2;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.core.SessionManager;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.model.User;

public class PostSync {

    /**
     * Saves the post synchronously on the calling thread, then looks its row up by remote id, so
     * the returned post carries the local id, or 0 when no row matched.
     */
    public static Post bindPost(final @NonNull Context context, Post post, final JsonNode root, final boolean loadParent) {

        post.setCommentCount(post.getComments().size());
        post.setBody(PostHelper.formatContent(context, post.getBody()));
        // The parent is fetched only when requested and when the post is "shared" with a params
        // node; its action_id names the parent post, which is given showInFeed 0.
        if (loadParent && "shared".equalsIgnoreCase(post.getType()) && root.has("params")) {
            final Post parentPost = PostRepository2.fetchPost(context, root.get("params").get("action_id").intValue(), false);
            if (parentPost != null) {
                parentPost.setShowInFeed(0);
                post.setParent(parentPost);
            }
        }
        savePosts(Collections.singletonList(post), context);
        post.setInternalId(findPostId(post.getRemoteId()));
        return post;
    }

    public static void saveAsync(final @NonNull List<Post> posts, final @NonNull Context context) {
        // Each call creates a new cached thread pool and returns at once, before any row is
        // written.
        Executors.newCachedThreadPool().execute(() -> savePosts(posts, context));
    }

    @WorkerThread
    static public void savePosts(final @NonNull List<Post> posts, final @NonNull Context context) {
        try {
            final ContentResolver resolver = context.getContentResolver();
            final Uri uri = ContentProvider.createUri(Post.class, null);
            final ArrayList<ContentProviderOperation> batchOps = new ArrayList<>(posts.size());
            final long currentNetworkId = SessionManager.getNetwork(context).getId();
            for (Post post : posts) {
                final ContentProviderOperation op = buildPostOperation(uri, post, currentNetworkId, context);
                if (op != null) {
                    batchOps.add(op);
                }
            }
            // All operations go out in one applyBatch call, tied to the current session's network
            // id. Any exception, including one from reading the session network, is only printed,
            // so callers get no failure signal.
            resolver.applyBatch("zalnovel.sampleclient", batchOps);
            resolver.notifyChange(uri, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContentProviderOperation buildPostOperation(final Uri uri, final Post post,
                                                               final long currentNetworkId, final Context context) {
        // The user is stored first. saveUserForNetwork gives null for a null user or a failed
        // insert, and that post is left out of the batch. A user with remoteId 0 or less comes
        // back unchanged, and the post is still inserted.
        final User saved = UserSync.saveUserForNetwork(context, post.getUser(), currentNetworkId);
        if (saved != null) {
            post.setUser(saved);
            final ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(uri);
            operation.withValues(post.toContentValues());
            return operation.build();
        }
        return null;
    }

    /**
     * Reads the whole stream as a single post; any exception is logged and null is returned.
     */
    public static Post parsePost(final @NonNull Context context, final InputStream inputStream, final boolean loadParent) {
        try {
            JsonNode json = JsonMapper.getInstance().readTree(inputStream);
            Post post = JsonMapper.getInstance().convertValue(json, Post.class);
            bindPost(context, post, json, loadParent);
            return post;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private static long findPostId(int remoteId) {
        // Only the _id column is selected, matching the post's remote id against actionId.
        Post post = new Select("_id").from(Post.class).where("actionId = ?", remoteId)
                .executeSingle();
        return post != null ? post.getId() : 0l;
    }

    public static List<Post> syncPosts(final Context context, final InputStream inputStream,
                                       List<PendingIten> pendings, int offset)
            throws IOException {

        List<Post> posts = new ArrayList<>();

        // Pending posts go first, in their stored order, so a server post equal to one of them
        // replaces it in place.
        if (pendings != null && !pendings.isEmpty()) {
            posts.addAll(loadPendingPosts(pendings));
        }

        JsonNode parent = JsonMapper.getInstance().readTree(inputStream);
        // A response without "count" is treated as empty; only the first count entries of "items"
        // are read.
        final int validResults = parent.has("count") ? parent.get("count").intValue() : 0;

        if (validResults > 0) {
            final JsonNode rawPosts = parent.get("items");
            for (int i = 0; i < validResults; i++) {
                JsonNode root = rawPosts.get(i);
                Post post = JsonMapper.getInstance().convertValue(root, Post.class);
                if ("shared".equalsIgnoreCase(post.getType()) && root.has("params")) {
                    final Post parent_ = PostRepository2
                            .fetchPost(context, root.get("params").get("action_id").intValue(), false);
                    if (parent_ != null) {
                        parent_.setShowInFeed(0);
                        post.setParent(parent_);
                    }
                }
                // indexOf relies on Post.equals. A match keeps the pending post's body instead of
                // formatting the server body.
                int index = posts.indexOf(post);
                if (index > -1) {
                    post.setBody(posts.get(index).getBody());
                    // The first page (offset 0 or less) gets showInFeed 1 and later pages get 2;
                    // for example, offset 20 gives 2.
                    post.setShowInFeed(offset <= 0 ? 1 : 2);
                    post.setCommentCount(post.getComments().size());
                    posts.set(index, post);
                } else {
                    post.setBody(PostHelper.formatContent(context, post.getBody()));
                    post.setShowInFeed(offset <= 0 ? 1 : 2);
                    post.setCommentCount(post.getComments().size());
                    posts.add(post);
                }
            }
            // Saving runs in the background only when the server sent posts, so with count 0 the
            // pending posts are returned without being saved again.
            saveAsync(posts, context);
        }
        return posts;
    }

    private static List<Post> loadPendingPosts(List<PendingIten> pending) {
        List<Post> posts = new ArrayList<>(pending.size());
        for (PendingIten item : pending) {
            // A pending item with no stored post is skipped.
            final Post post = Model.load(Post.class, item.getItemId());
            if (post != null) {
                posts.add(post);
            }
        }
        return posts;
    }
}
