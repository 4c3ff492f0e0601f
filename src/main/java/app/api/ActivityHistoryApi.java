/*
 * Declares a Retrofit endpoint that fetches one page of a post's history as Post2 items, starting
 * at the given offset.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.Post2;

public interface ActivityHistoryApi {
    @GET("activities/{postId}/history")
    Call<PagedResponse<Post2>> getActivityHistory(@Path("postId") int postId, @Query("offset") int offset);
}
