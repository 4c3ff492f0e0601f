/*
 * Talks to the activity API for posts and keeps the local ActiveAndroid post rows in step with the
 * server. Methods that take a PostResultCallback, and fetchPost, block on the caller's thread.
 * Methods that hand work to a task class start a new single-thread executor on each call.
 * Successful creates merge the server's Post into the local row through copyPostFields. Deletions
 * flow through deletePostLocally and PostInteractionBroadcaster. The package-level notify helpers
 * post callback runnables onto the main looper for those background tasks.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.query.Select;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import app.api.ActivityApi;
import app.api.ApiClient;
import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.ShareEvent;
import app.sync.PostSync;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.FileLink;
import zalnovel.model.Like;
import zalnovel.model.LinkPreview;
import zalnovel.model.Post;

public class PostRepository2 {

    /**
     * Blocks. The post is marked for the feed and saved locally before the request, so the local
     * row exists even if the server rejects it. On a 2xx reply the server's Post takes over
     * through copyPostFields. A non-2xx reply passes its HTTP code to onFailure, an IOException
     * passes -1, and other exceptions reach the caller.
     */
    public static void sharePost(@NonNull Context context, @NonNull Post post, @NonNull PostResultCallback callback) {
        try {
            post.setShowInFeed(1);
            post.save();
            ActivityApi api = ApiClient.createService(ActivityApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<Post> response = api.createActivity(buildSharedPostBody(post)).execute();
            if (response.isSuccessful()) {
                copyPostFields(context, post, response.body());
                callback.onSuccess();
            } else {
                callback.onFailure(response.code());
            }
        } catch (IOException e) {
            Logger.logException(e);
            callback.onFailure(-1);
        }
    }

    public interface PostResultCallback {
        void onSuccess();

        void onFailure(int code);
    }

    /**
     * Requires post.getParent() to be set. The body holds the post text, a context of type
     * "shared" whose parent is the parent's remote id, and a group target when there is a group,
     * e.g. {"body":"hi","context":{"type":"shared","parent":7},"target":{"id":3,"type":"group"}}.
     * Returns null on a JSONException.
     */
    private static RequestBody buildSharedPostBody(@NonNull Post post) {
        try {
            JSONObject json = new JSONObject();
            json.put("body", post.getBody());
            JSONObject sharedContext = new JSONObject();
            sharedContext.put("type", "shared");
            sharedContext.put("parent", post.getParent().getRemoteId());
            json.put("context", sharedContext);
            if (post.getGroup() != null) {
                JSONObject target = new JSONObject();
                target.put("id", post.getGroup().getGroupId());
                target.put("type", "group");
                json.put("target", target);
            }
            return RequestBody.create(MediaType.parse("application/json"), json.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public static void deleteRemotePost(@NonNull Context context, @NonNull Post post) {
        Executors.newSingleThreadExecutor().execute(new DeleteRemotePostTask(context, post));
    }

    public static void sendLike(@NonNull Context context, @NonNull Post post, @NonNull Like like) {
        Executors.newSingleThreadExecutor().execute(new PostUnlikeRunnable(context, post, like));
    }

    public static void publishPostAsync(@NonNull Context context, @NonNull Post post) {
        Executors.newSingleThreadExecutor().execute(new PostLikeRunnable(context, post));
    }

    /**
     * Blocks. It uses the same save-first step and the same split between success and HTTP failure
     * as sharePost, except that any exception, including JSON and database errors, reports -1
     * without logging.
     */
    public static void publishPost(@NonNull Context context, @NonNull Post post, @NonNull PostResultCallback callback) {
        try {
            post.setShowInFeed(1);
            post.save();
            JSONObject json = new JSONObject();
            json.put("body", post.getBody());
            List<Attachment> attachments = post.getFreshAttachments();
            // The attachments key is sent only when there is at least one fresh attachment, and
            // each entry is that attachment's remote id.
            if (attachments != null && attachments.size() > 0) {
                JSONArray attachmentIds = new JSONArray();
                for (Attachment attachment : attachments) {
                    attachmentIds.put(attachment.getRemoteId());
                }
                json.put("attachments", attachmentIds);
            }
            if (post.getGroup() != null) {
                JSONObject target = new JSONObject();
                target.put("id", post.getGroup().getGroupId());
                target.put("type", "group");
                json.put("target", target);
            }
            // Each parsed link preview becomes an object with id, sourceUrl, image, summary, link
            // and title. The links key is sent whenever parseLinks returns non-null, so an empty
            // list gives an empty array.
            if (post.parseLinks() != null) {
                List<LinkPreview> linkPreviews = post.parseLinks();
                JSONArray links = new JSONArray();
                for (LinkPreview linkPreview : linkPreviews) {
                    JSONObject link = new JSONObject();
                    link.put("id", linkPreview.getId());
                    link.put("sourceUrl", linkPreview.getSourceUrl());
                    link.put("image", linkPreview.getImage());
                    link.put("summary", linkPreview.getSummary());
                    link.put("link", linkPreview.getLink());
                    link.put("title", linkPreview.getTitle());
                    links.put(link);
                }
                json.put("links", links);
            }
            // File links are looked up by the local row id, and each one is sent with origin
            // "google.drive". The origin is set on the model but is not saved here.
            List<FileLink> fileLinks = FileLinkStore.findFileLinks(post.getId().longValue());
            if (!fileLinks.isEmpty()) {
                JSONArray fileLinkArray = new JSONArray();
                for (FileLink fileLink : fileLinks) {
                    fileLink.setOrigin("google.drive");
                    fileLinkArray.put(FileLinkStore.fileLinkToJson(fileLink));
                }
                json.put("fileLinks", fileLinkArray);
            }
            ActivityApi api = ApiClient.createService(ActivityApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<Post> response = api.createActivity(RequestBody.create(MediaType.parse("application/json"), json.toString())).execute();
            if (response.isSuccessful()) {
                copyPostFields(context, post, response.body());
                callback.onSuccess();
            } else {
                callback.onFailure(response.code());
            }
        } catch (Exception e) {
            callback.onFailure(-1);
        }
    }

    public static void updateFlag(@NonNull Context context, int postId, int flag) {
        PostInteractionBroadcaster.sendShareCount(context, postId, flag);
    }

    public static void sendComment(@NonNull Context context, int postId, int parentId, @Nullable CharSequence text, @NonNull CommentCallback commentCallback) {
        Executors.newSingleThreadExecutor().execute(new RequestRunnable(context, postId, parentId, text, commentCallback));
    }

    /**
     * Blocks. Returns null on a non-2xx reply or an IOException; otherwise it returns the post
     * parsed by PostSync, with shouldSync passed through.
     */
    public static Post fetchPost(@NonNull Context context, int id, boolean shouldSync) {
        Post result = null;
        try {
            ActivityApi api = ApiClient.createService(ActivityApi.class, context);
            Response<ResponseBody> response = api.getActivity(id).execute();
            if (response.isSuccessful()) {
                result = PostSync.parsePost(context, response.body().byteStream(), shouldSync);
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return result;
    }

    public interface CommentCallback {
        void onCommentFailed();

        void onCommentPosted(@NonNull PagedResponse<ShareEvent> pagedResponse, int position, @Nullable CharSequence text);
    }

    /**
     * Loads the row whose actionId equals this post's remote id, keeping only its _id, then loads
     * every row whose parent is that row. Each of those rows gets its own interaction broadcast
     * one second later on the main looper through RemoveNotificationTask. This post is deleted and
     * broadcast right away.
     */
    static void deletePostLocally(@NonNull Context context, @NonNull Post post) {
        Post comment = new Select("_id").from(Post.class).where("actionId = ?", post.getRemoteId()).executeSingle();
        if (comment != null) {
            List<Post> remove = new Select("actionId").from(Post.class).where("parent = ?", comment.getId()).execute();
            Handler handler = new Handler(Looper.getMainLooper());
            for (Post related : remove) {
                int remoteId = related.getRemoteId();
                handler.postDelayed(new RemoveNotificationTask(context, remoteId), 1000);
            }
        }
        PostHelper.deletePost(post);
        PostInteractionBroadcaster.sendInteraction(context, post.getRemoteId());
    }

    /**
     * The server's Post becomes the stored row. It takes the current user, the current time, the
     * local type, group, parent and id, and the local body run through PostHelper.formatContent,
     * and is then saved. Carrying the local id over keeps the saved copy on the id of the row
     * saved before the request.
     */
    private static void copyPostFields(@NonNull Context ctx, @NonNull Post localSource, @NonNull Post remoteUpdate) {
        remoteUpdate.setUser(SessionManager.getCurrentUser(ctx));
        remoteUpdate.setDate(new Date());
        remoteUpdate.setType(localSource.getType());
        remoteUpdate.setGroup(localSource.getGroup());
        remoteUpdate.setBody(PostHelper.formatContent(ctx, localSource.getBody()));
        remoteUpdate.setId(localSource.getId());
        remoteUpdate.setParent(localSource.getParent());
        remoteUpdate.save();
    }

    static void notifyFailure(@NonNull PagedResponse<ShareEvent> result, int statusCode, @Nullable CharSequence payload, @NonNull CommentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new ResultNotifyRunnable(callback, result, statusCode, payload));
    }

    public interface PostFetchListener {
        void onPostFetched(Post post);

        void onFailure(int code);
    }

    /**
     * Blocks and sends only the body text. On a 2xx reply the local body is reformatted with
     * PostHelper.formatContent, stamped with the current time and saved. A 404 first sends the
     * same interaction broadcast that deletePostLocally sends, then reports 404. Exceptions are
     * logged and report -1.
     */
    public static void editPost(@NonNull Context ctx, @NonNull Post post, @NonNull PostResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("body", post.getBody());
            ActivityApi api = ApiClient.createService(ActivityApi.class, ctx, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<ResponseBody> response = api.updateActivity(post.getRemoteId(), RequestBody.create(MediaType.parse("application/json"), json.toString())).execute();
            if (response.isSuccessful()) {
                post.setBody(PostHelper.formatContent(ctx, post.getBody()));
                post.setLastModifiedAt(new Date());
                post.save();
                callback.onSuccess();
            } else {
                int code = response.code();
                if (code == 404) {
                    PostInteractionBroadcaster.sendInteraction(ctx, post.getRemoteId());
                }
                callback.onFailure(code);
            }
        } catch (Exception e) {
            Logger.logException(e);
            callback.onFailure(-1);
        }
    }

    public static void fetchPostAsync(@NonNull Context ctx, int postId, @Nullable PostFetchListener listener) {
        Executors.newSingleThreadExecutor().execute(new PostFetchRunnable(ctx, postId, listener));
    }

    /**
     * A null listener skips posting, here and in notifyStatus, so fetchPostAsync can be called
     * without one.
     */
    static void notifyPostFetched(@NonNull Post post, @Nullable PostFetchListener listener) {
        if (listener == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PostNotifyRunnable(listener, post));
    }

    static void notifyStatus(int code, @Nullable PostFetchListener l) {
        if (l == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new IntNotifyRunnable(l, code));
    }

    static void notifyOnMain(@NonNull CommentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new ClearNotifyRunnable(callback));
    }
}
