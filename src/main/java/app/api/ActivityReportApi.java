/*
 * Declares Retrofit calls on one activity's report resource, with the HTTP verb choosing the
 * action: PATCH with no body, PUT with a JSON body, DELETE.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ActivityReportApi {
    /**
     * Sends no body, so the activity id in the path is the only input.
     */
    @PATCH("activities/{activityId}/report")
    Call<ResponseBody> reportActivity(@Path("activityId") int activityId);

    @PUT("activities/{activityId}/report")
    Call<ResponseBody> updateActivityReport(@Path("activityId") int activityId, @Body JsonObject body);

    @DELETE("activities/{activityId}/report")
    Call<ResponseBody> deleteActivityReport(@Path("activityId") int activityId);
}
