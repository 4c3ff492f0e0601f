/*
 * Retrofit service for activity posts: listing with caller-chosen query parameters, fetching,
 * liking and unliking, creating, deleting and patching by numeric id. Most calls return the raw
 * ResponseBody for the caller to parse; creation maps to Post and adding a like to a Gson
 * JsonObject.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import zalnovel.model.Post;

public interface ActivityApi {

  /**
   * Each map entry becomes one query parameter, so filters and paging are chosen entirely by the
   * caller.
   */
  @GET("activities")
  Call<ResponseBody> getActivities(@QueryMap Map<String, String> params);

  @GET("activities/{postId}")
  Call<ResponseBody> getActivity(@Path("postId") int postId);

  @POST("activities/{postId}/likes")
  Call<com.google.gson.JsonObject> addActivityLike(@Path("postId") int postId);

  @DELETE("activities/{postId}/likes/{likeId}")
  Call<ResponseBody> removeActivityLike(@Path("postId") int postId, @Path("likeId") int likeId);

  @POST("activities")
  Call<Post> createActivity(@Body RequestBody params);

  @DELETE("activities/{postId}")
  Call<ResponseBody> deleteActivity(@Path("postId") int postId);

  @PATCH("activities/{postId}")
  Call<ResponseBody> updateActivity(@Path("postId") int postId, @Body RequestBody params);

}
