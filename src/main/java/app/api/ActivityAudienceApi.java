/*
 * Retrofit service that pages through who viewed, liked, commented on or shared an activity, each
 * reply wrapped in PagedResponse. All four calls take the same activity id, offset and optional
 * search term.
 */
package app.api;

import zalnovel.api.dto.CommentEvent;
import zalnovel.api.dto.LikeEvent;
import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.ShareEvent;
import zalnovel.api.dto.ViewEvent;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ActivityAudienceApi {

  /**
   * Retrofit leaves out a query parameter whose value is null, so a null term asks for the
   * unfiltered list; a non-null term is sent as its toString() text.
   */
  @GET("activities/{activityId}/views")
  Call<PagedResponse<ViewEvent>> getActivityViews(@Path("activityId") int activityId,
                                                 @Query("offset") int offset,
                                                 @Query("search") CharSequence term);

  @GET("activities/{activityId}/likes")
  Call<PagedResponse<LikeEvent>> getActivityLikes(@Path("activityId") int activityId,
                                                 @Query("offset") int offset,
                                                 @Query("search") CharSequence term);

  @GET("activities/{activityId}/comments")
  Call<PagedResponse<CommentEvent>> getActivityComments(@Path("activityId") int activityId,
                                                       @Query("offset") int offset,
                                                       @Query("search") CharSequence term);

  /**
   * Unlike the other three calls, this path nests users under share.
   */
  @GET("activities/{activityId}/share/users")
  Call<PagedResponse<ShareEvent>> getShareUsers(@Path("activityId") int activityId,
                                               @Query("offset") int offset,
                                               @Query("search") CharSequence term);
}
