/*
 * Retrofit service for groups: listing a user's or the current user's groups, fetching, creating,
 * updating and removing a group, and managing members, invites and join requests. Many bodies and
 * replies are untyped Gson JsonObject values, so their field names are set by the callers.
 */
package app.api;

import okhttp3.ResponseBody;

import zalnovel.api.dto.GroupRequest;
import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;

public interface GroupApi {

  /**
   * Type and payload filters are fixed in the path; offset and limit page through the result,
   * which is returned raw.
   */
  @GET("users/{userId}/groups?type=all,single,announcement&payload=default")
  Call<ResponseBody> getUserGroups(@Path("userId") int userId, @Query("offset") int offset, @Query("limit") int limit);

  @GET("groups/{groupId}")
  Call<GroupDefault> getGroup(@Path("groupId") int groupId);

  @POST("groups")
  Call<GroupDefault> createGroup(@Body GroupRequest params);

  /**
   * Uses the PUT method annotation, unlike the PATCH annotation on member updates.
   */
  @PUT("groups/{groupId}")
  Call<GroupDefault> updateGroup(@Path("groupId") int groupId, @Body GroupRequest params);

  @DELETE("groups/{groupId}/members/{memberId}")
  Call<ResponseBody> removeGroupMember(@Path("groupId") int groupId, @Path("memberId") int memberId);

  /**
   * This and updateGroupMemberById use the same path template; they differ only in the name given
   * to the second id and in the reply type.
   */
  @PATCH("groups/{groupId}/members/{memberId}")
  Call<com.google.gson.JsonObject> updateGroupMember(@Path("groupId") int groupId, @Path("memberId") int memberId, @Body com.google.gson.JsonObject params);

  @PATCH("groups/{groupId}/members/{userId}")
  Call<ResponseBody> updateGroupMemberById(@Path("groupId") int groupId, @Path("userId") int userId, @Body com.google.gson.JsonObject params);

  @POST("groups/{groupId}/members")
  Call<com.google.gson.JsonObject> addGroupMember(@Path("groupId") int groupId, @Body com.google.gson.JsonObject params);

  @POST("groups/{groupId}/invites")
  Call<ResponseBody> inviteToGroup(@Path("groupId") int groupId, @Body com.google.gson.JsonObject params);

  /**
   * Invites and, below, requests are paged by offset alone, leaving the page size to the server.
   */
  @GET("groups/{groupId}/invites?payload=default")
  Call<com.google.gson.JsonObject> getGroupInvites(@Path("groupId") int groupId, @Query("offset") int offset);

  @GET("groups/{groupId}/requests?payload=default")
  Call<com.google.gson.JsonObject> getGroupRequests(@Path("groupId") int groupId, @Query("offset") int offset);

  /**
   * A null status is left out of the query by Retrofit.
   */
  @GET("users/me/groups?payload=default")
  Call<ItemList<GroupDefault>> getCurrentUserGroups(@Query("status") String status);

  @DELETE("groups/{groupId}")
  Call<ResponseBody> remove(@Path("groupId") int groupId);

}
