/*
 * Retrofit service that follows a user by posting a caller-built JSON body and unfollows by user
 * id.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FollowApi {

  @POST("users/me/following")
  Call<ResponseBody> followUser(@Body com.google.gson.JsonObject json);

  @DELETE("users/me/following/{userId}")
  Call<ResponseBody> unfollowUser(@Path("userId") int userId);
}
