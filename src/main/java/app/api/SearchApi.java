/*
 * Retrofit service for search: a quick search asking for five results, a segment search asking for
 * ten per page and paged by from, and a first page of ten users.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.ItemList;
import zalnovel.model.search.GroupSummary;
import zalnovel.model.search.SearchResults;

public interface SearchApi {

  @GET("mobile/search?size=5")
  Call<SearchResults> quickSearch(@Query("query") String query);

  /**
   * The segment name fills a path component, so one method serves every segment.
   */
  @GET("mobile/search/{segmentation}?size=10")
  Call<SearchResults> searchInSegment(@Path("segmentation") String segmentation, @Query("from") int offset,
                                     @Query("query") String query);

  @GET("search/users?size=10&offset=0")
  Call<ItemList<GroupSummary>> searchUsers(@Query("query") String query);
}
