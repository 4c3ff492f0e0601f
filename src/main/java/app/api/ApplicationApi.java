/*
 * Retrofit service that lists enabled application categories with their applications expanded, and
 * marks or unmarks an application as favorite, the same path taking POST to add and DELETE to
 * remove.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import zalnovel.model.ItemList;
import zalnovel.model.ApplicationList;

public interface ApplicationApi {

  @GET("application/categories?expand=application&enabled=true")
  Call<ItemList<ApplicationList>> getCategories();

  @DELETE("applications/{appId}/favorite")
  Call<com.google.gson.JsonObject> removeFavorite(@Path("appId") long appId);

  @POST("applications/{appId}/favorite")
  Call<com.google.gson.JsonObject> addFavorite(@Path("appId") long appId);
}
