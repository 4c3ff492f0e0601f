/*
 * Fetches the settings as name-value pairs, passing limit=0 in the query.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;

import zalnovel.model.ItemList;
import zalnovel.model.NameValuePair;

public interface SettingsApi {
    @GET("settings?limit=0")
    Call<ItemList<NameValuePair>> getSettings();
}
