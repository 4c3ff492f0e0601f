/*
 * Coordinates comment actions for a post: local saving, likes and unlikes, remote creation and
 * update, deletion, reply paging and counting. Likes, unlikes, deletes and reply loads each run on
 * a fresh single-thread executor. Their results return through the static report helpers, which
 * post a small Runnable wrapping the callback to a Handler on the main looper, so those callbacks
 * run on the UI thread. Sending a comment instead blocks on the caller's thread and reports
 * through a CommentSentNotifier.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.CommentApi;
import zalnovel.api.dto.CommentEvent;
import zalnovel.api.dto.MessageBody;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;
import app.util.Logger;

import zalnovel.callback.CommentSentNotifier;
import zalnovel.model.Comment;
import zalnovel.model.Like;
import zalnovel.model.Post;

import retrofit2.Response;

import java.io.IOException;
import java.util.concurrent.Executors;

public class CommentManager {

   /**
    * The comment row is saved first. The post's cached comment count is then raised by one and
    * saved. Only after that is the comment enqueued in a PendingQueue built from the context.
    */
   public static void saveComment(Comment c, Context context) {
      PendingQueue queue = new PendingQueue(context);
      c.save();
      // go ahead and update our comment count
      c.getPost().setCommentCount(c.getPost().getCommentCount() + 1);
      c.getPost().save();
      queue.enqueue(c);
   }

   /**
    * Each call creates its own single-thread executor, so the request never blocks the caller.
    */
   public static void likeComment(@NonNull final Context context, @NonNull final Comment comment, @NonNull final LikeCallback callback) {
      Executors.newSingleThreadExecutor().execute(() -> {
         try {
            CommentApi api = ApiClient.createService(CommentApi.class, context);
            Response<JsonObject> likes = api.likeComment(comment.getPost().getRemoteId(), comment.getRemoteId()).execute();

            if (likes.isSuccessful()) {
               // we got a like element now
               JsonObject json = likes.body();
               // The new like id is the tail of the self value after its last '/'. For example, a
               // self ending in /42 gives "42" and likeId 42. A tail that is not a number makes
               // parseInt throw.
               String url = json.get("self").getAsString();
               int likeId = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));

               reportCommentId(comment, likeId, callback);
            } else if (likes.code() == 409) {
               reportCommentId(comment, -1, callback);
            } else {
               // Any other HTTP status is passed on unchanged as the error code.
               reportErrorCode(likes.code(), callback);
            }
         } catch (IOException e) {
            Logger.logException(e);

            // The value -1 marks a network failure, kept apart from any HTTP status.
            reportErrorCode(-1, callback);
         }
      });
   }

   public static void unlikeComment(@NonNull final Context context, @NonNull final Comment comment, @NonNull final Like like, @NonNull final LikeCallback callback) {
      Executors.newSingleThreadExecutor().execute(new UnlikeCommentTask(context, comment, like, callback));
   }

   /**
    * Counts local comment rows whose post column equals the given row id, which is bound as a
    * string parameter.
    */
   public static int countComments(long post) {
      return SQLiteUtils.intQuery("SELECT COUNT(_id) FROM " +
            Cache.getTableName(Comment.class) + " WHERE post = ?", new String[]{String.valueOf(post)});
   }

   /**
    * Posting to the main looper means the callback runs on the UI thread, whichever thread reports
    * the error.
    */
   static void reportErrorCode(final int errorCode, @NonNull final LikeCallback callback) {
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new IndexCallbackTask(callback, errorCode));
   }

   static void reportLike(@NonNull final Comment comment, @NonNull final Like like, @NonNull final LikeCallback callback) {
      new Handler(Looper.getMainLooper()).post(new DispatchLikeTask(callback, comment, like));
   }

   static void reportComment(@NonNull final Comment c, @NonNull CommentCallback callback) {
      Handler uiSubmitter = new Handler(Looper.getMainLooper());

      uiSubmitter.post(new CommentNotifyTask(callback, c));
   }

   static void reportCommentError(final int errorCode, @NonNull CommentCallback callback) {
      Handler uiSubmitter = new Handler(Looper.getMainLooper());

      uiSubmitter.post(new IntCallbackTask(callback, errorCode));
   }

   /**
    * Pushes the comment body to the server. A positive remote id means the comment already exists
    * and is updated; otherwise it is created. The post is reloaded by row id to get its remote id.
    * Both requests block on the calling thread, so this cannot run on the main thread. The method
    * returns the negation of the notifier's isSent.
    */
   public boolean removeComment(final Comment c, Context context) {
      final CommentSentNotifier callback = new CommentSentNotifier(c, context);
      final Post post = Model.load(Post.class, c.getPost().getId());

      if (c.getRemoteId() > 0) {
         sendCommentUpdate(context, c.getBody(), post.getRemoteId(), c.getRemoteId(), callback);
      } else {
         sendComment(context, c.getBody(), post.getRemoteId(), callback);
      }
      return !callback.isSent();
   }

   private static void reportCommentId(@NonNull final Comment c, final int commentId, @NonNull LikeCallback callback) {
      Handler uiSubmitter = new Handler(Looper.getMainLooper());

      uiSubmitter.post(new CommentCallbackTask(callback, c, commentId));
   }

   /**
    * Delivers one page of reply events together with its reply level and the query that produced
    * it.
    */
   static void reportFailure(@NonNull final PagedResponse<CommentEvent> result, final int replyLevel, @Nullable final CharSequence query, @NonNull ReplyCallback callback) {
      new Handler(Looper.getMainLooper()).post(new ResultNotifyTask(callback, result, replyLevel, query));
   }

   static void reportDone(@NonNull ReplyCallback callback) {
      new Handler(Looper.getMainLooper()).post(new CompleteTask(callback));
   }

   public static void deleteRemote(@NonNull final Context context, @NonNull final Post post, @NonNull final Comment comment, @NonNull final CommentCallback callback) {
      Executors.newSingleThreadExecutor().execute(new CommentDeleteTask(context, comment, post, callback));
   }

   public static void deleteLocal(@NonNull final Comment comment) {
      // The match is on remoteId, so every local row carrying that remote id is removed.
      new Delete().from(Comment.class).where("remoteId = ?", comment.getRemoteId()).execute();
   }

   private static void sendComment(@NonNull final Context context,
                                   @NonNull final String content,
                                   int activityId,
                                   @NonNull CommentSentNotifier callback) {
      final MessageBody body = new MessageBody(content);
      // The service is built with the shared Jackson mapper, so the response body converts
      // straight into a Comment.
      final CommentApi api = ApiClient.createService(CommentApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));

      try {
         Response<Comment> response = api.createComment(activityId, body).execute();

         if (response.isSuccessful()) {
            callback.submit(response.body());
         } else {
            // An HTTP failure passes its status to the notifier, while an I/O failure below passes
            // -1.
            callback.notifyFailure(response.code());
         }
      } catch (IOException e) {
         Logger.logException(e);
         callback.notifyFailure(-1);
      }
   }

   private static void sendCommentUpdate(@NonNull final Context context,
                                         @NonNull final String content,
                                         int activityId, int commentId,
                                         @NonNull CommentSentNotifier callback) {
      final CommentApi api = ApiClient.createService(CommentApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));

      try {
         // Follows the same flow as sendComment, but addresses the existing comment by its post
         // and comment remote ids.
         Response<Comment> response = api.updateComment(activityId, commentId, new MessageBody(content)).execute();

         if (response.isSuccessful()) {
            callback.submit(response.body());
         } else {
            callback.notifyFailure(response.code());
         }
      } catch (IOException e) {
         Logger.logException(e);
         callback.notifyFailure(-1);
      }
   }

   /**
    * Hands the page, the comment id and the optional query to a SearchTask on a new single-thread
    * executor.
    */
   public static void sendReply(@NonNull final Context context, int page, final int commentId, @Nullable CharSequence query, @NonNull ReplyCallback callback) {
      Executors.newSingleThreadExecutor().execute(new SearchTask(context, page, commentId, query, callback));
   }

   public interface ReplyCallback {
      void onResponse(@NonNull PagedResponse<CommentEvent> result, int replyLevel, @Nullable CharSequence query);

      void onDone();
   }

   public interface CommentCallback {
      void onErrorCode(int errorCode);

      void onCommentSaved(Comment c);
   }

   /**
    * likeComment gives onLikeSaved's path the parsed like id, or -1 on a 409. Other statuses, and
    * -1 for I/O failures, go to the error path.
    */
   public interface LikeCallback {
      void onLiked(Comment c, Like l);

      void onLikeSaved(Comment commentId, int likeId);

      void onLikeError(int errorCode);
   }
}
