/*
 * Retrofit service for activity comments: create and edit with a MessageBody, delete, and like or
 * unlike. Every path is nested under the activity id, and unliking needs the like id as well as
 * the comment id.
 */
package app.api;

import okhttp3.ResponseBody;

import zalnovel.api.dto.MessageBody;
import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import zalnovel.model.Comment;

public interface CommentApi {

  @POST("activities/{activityId}/comments")
  Call<Comment> createComment(@Path("activityId") int activityId, @Body MessageBody params);

  @PATCH("activities/{activityId}/comments/{commentId}")
  Call<Comment> updateComment(@Path("activityId") int activityId, @Path("commentId") int commentId,
                             @Body MessageBody params);

  @DELETE("activities/{postId}/comments/{commentId}")
  Call<ResponseBody> deleteComment(@Path("postId") int postId, @Path("commentId") int commentId);

  @POST("activities/{postId}/comments/{commentId}/likes")
  Call<com.google.gson.JsonObject> likeComment(@Path("postId") int postId, @Path("commentId") int commentId);

  /**
   * The first parameter, named id, fills the postId segment.
   */
  @DELETE("activities/{postId}/comments/{commentId}/likes/{likeId}")
  Call<ResponseBody> deleteCommentLike(@Path("postId") int id, @Path("commentId") int commentId, @Path("likeId") int likeId);
}
