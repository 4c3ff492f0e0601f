/*
 * Declares Retrofit calls that page through a group's polls or the current user's polls, ten at a
 * time, and that vote on a poll with a JSON body.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.model.ItemList;
import zalnovel.model.Poll;

public interface PollApi {
    /**
     * Get Group Polls
     */
    @GET("groups/{groupId}/polls?limit=10")
    Call<ItemList<Poll>> getGroupPolls(@Path("groupId") int groupId, @Query("offset") int offset);

    @POST("polls/{pollId}/vote")
    Call<ResponseBody> votePoll(@Path("pollId") int pollId, @Body JsonObject body);

    /**
     * expired is sent as true or false and chooses which of the user's polls are listed; offset
     * picks the page.
     */
    @GET("users/me/polls?limit=10")
    Call<ItemList<Poll>> getUserPolls(@Query("expired") boolean expired, @Query("offset") int offset);
}
