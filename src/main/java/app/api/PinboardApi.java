/*
 * Declares Retrofit calls for pinboard items and pinned activities: reading both, adding and
 * deleting a pinboard item, and replacing an activity with a JSON body.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PinboardApi {
    /**
     * Only the first ten items are requested, since the call has no offset parameter.
     */
    @GET("pinboard-items?limit=10")
    Call<ResponseBody> getPinboardItems();

    /**
     * The group id is added as a query parameter next to the fixed pinned=true flag.
     */
    @GET("activities?pinned=true")
    Call<ResponseBody> getPinnedActivities(@Query("group") int groupId);

    @PUT("activities/{id}")
    Call<JsonObject> updateActivity(@Path("id") int id, @Body JsonObject body);

    @POST("pinboard-items")
    Call<JsonObject> addPinboardItem(@Body JsonObject body);

    @DELETE("pinboard-items/{id}")
    Call<JsonObject> deletePinboardItem(@Path("id") int id);
}
