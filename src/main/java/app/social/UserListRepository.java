/*
 * Fetches the settings endpoint's name/value pairs with a blocking Retrofit call using the shared
 * Jackson mapper. loadAll returns a new mutable list, which is empty after a non-2xx reply or any
 * exception. findById calls loadAll, so each lookup makes a fresh request.
 */
package app.social;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ApiClient;
import app.api.SettingsApi;
import app.util.JsonMapper;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ItemList;
import zalnovel.model.NameValuePair;

/**
 * Loads name/value pairs from the remote settings endpoint.
 */
public class UserListRepository {

    public static List<NameValuePair> loadAll(@NonNull Context context) {
        try {
            retrofit2.Call<ItemList<NameValuePair>> call = ApiClient.createService(SettingsApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance())).getSettings();
            retrofit2.Response<ItemList<NameValuePair>> response = (retrofit2.Response<ItemList<NameValuePair>>) call.execute();
            if (response.isSuccessful()) {
                ItemList<NameValuePair> body = response.body();
                // The items array is copied into an ArrayList, so callers get a list they can
                // change.
                return new ArrayList<NameValuePair>(Arrays.asList(body.getItems()));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return new ArrayList<NameValuePair>();
    }

    public static NameValuePair findById(@NonNull Context context, @NonNull String id) {
        try {
            for (NameValuePair item : loadAll(context)) {
                // The given id is compared with each item's name. The first match wins, so with
                // duplicate names later entries are never returned.
                if (item.getName().equals(id)) {
                    return item;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // When nothing matches, or the fetch failed, a new NameValuePair is returned instead of
        // null.
        return new NameValuePair();
    }
}
