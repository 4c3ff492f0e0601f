/*
 * Declares Retrofit calls for interest records on activities and groups. Each path is an absolute
 * URL, which Retrofit uses in place of the client's base URL, so these calls reach a different
 * host from the other interfaces.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface InterestApi {
    /**
     * The POST carries no body; the activity id in the path is the only input.
     */
    @POST("https://p-interest.example/interest/activity/{activityId}")
    Call<ResponseBody> updateActivity(@Path("activityId") int id);


    //Groups
    @GET("https://p-interest.example/interest/group/{groupId}")
    Call<JsonObject> getGroup(@Path("groupId") int groupId);

    @POST("https://p-interest.example/interest/group/{groupId}")
    Call<ResponseBody> updateGroup(@Path("groupId") int groupId);

    /**
     * The group and activity deletes use the same paths as their POSTs, with the DELETE verb.
     */
    @DELETE("https://p-interest.example/interest/group/{groupId}")
    Call<ResponseBody> deleteGroup(@Path("groupId") int groupId);

    //Delete
    @DELETE("https://p-interest.example/interest/activity/{activityId}")
    Call<ResponseBody> deleteActivity(@Path("activityId") int id);


}
