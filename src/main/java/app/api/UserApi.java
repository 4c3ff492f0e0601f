/*
 * Retrofit service for members and users: member lookup and listing, profile and badge field
 * updates, permissions, the current user, default file tags, group administrators and group
 * content. The paged member and group-content listings fix their limits and filters in the path
 * and take only an offset.
 */
package app.api;

import okhttp3.ResponseBody;

import java.util.List;

import zalnovel.api.dto.Membership;
import zalnovel.api.dto.MembershipRequest;
import zalnovel.api.dto.PagedResponse;
import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.User;
import zalnovel.model.UserField;

public interface UserApi {

  /**
   * Maps the reply to User, whereas getUser below returns the raw body.
   */
  @GET("members/{userId}")
  Call<User> getMember(@Path("userId") int userId);

  @GET("members?limit=20&external=false&status=enabled&payload=default")
  Call<PagedResponse<User>> getMembers(@Query("offset") int offset);

  @PATCH("members/{userId}/profile")
  Call<ResponseBody> updateMemberProfile(@Path("userId") int userId, @Body com.google.gson.JsonObject params);

  @GET("users/me/permissions")
  Call<PagedResponse<String>> permissions();

  @GET("users/{userId}")
  Call<ResponseBody> getUser(@Path("userId") int userId);

  /**
   * Both profile calls carry badge=true; the PATCH sends a JSON array, while the GET maps the
   * reply to a list of UserField.Answer.
   */
  @PATCH("profile/{userId}?badge=true")
  Call<ResponseBody> updateProfileBadge(@Path("userId") int userId, @Body com.google.gson.JsonArray params);

  @GET("profile/{userId}?badge=true")
  Call<List<UserField.Answer>> getUserFields(@Path("userId") int userId);

  @POST("groups/{groupId}/administrators")
  Call<ResponseBody> addGroupAdministrator(@Path("groupId") int groupId, @Body MembershipRequest params);

  @DELETE("groups/{groupId}/administrators/{userId}")
  Call<ResponseBody> removeGroupAdministrator(@Path("groupId") int groupId, @Path("userId") int userId);

  @GET("users/me")
  Call<ResponseBody> getCurrentUser();

  @GET("file-tags/default")
  Call<com.google.gson.JsonObject> getFileTags();

  /**
   * The segment fills a whole path component, so one method serves several group sub-lists, each
   * asked for ten entries at a time from the given offset.
   */
  @GET("groups/{groupId}/{segment}?limit=10&external=false&status=enabled&payload=default")
  Call<PagedResponse<Membership>> getGroupContent(@Path("groupId") int groupId, @Path("segment") String segment,
                                                 @Query("offset") int offset);

}
