/*
 * Retrofit service for activity drafts: create, patch, page through and delete. Draft ids are
 * strings, unlike the numeric ids used by the other services, and list pages move by offset.
 */
package app.api;

import okhttp3.ResponseBody;

import zalnovel.api.dto.PagedResponse;
import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.Draft;

public interface DraftApi {

  @POST("activities/draft")
  Call<ResponseBody> createDraft(@Body Draft params);

  @PATCH("activities/draft/{draftId}")
  Call<ResponseBody> updateDraft(@Path("draftId") String id, @Body Draft params);

  @GET("activities/draft")
  Call<PagedResponse<Draft>> getDrafts(@Query("offset") int offset);

  @DELETE("activities/draft/{draftId}")
  Call<ResponseBody> delete(@Path("draftId") String id);
}
