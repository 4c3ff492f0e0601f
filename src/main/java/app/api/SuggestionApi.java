/*
 * Declares Retrofit calls that list group and member suggestions as paged results and delete one
 * suggestion.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.api.dto.PagedResponse;
import zalnovel.model.GroupDefault;
import zalnovel.model.User;

public interface SuggestionApi {
    @GET("groups/suggestions")
    Call<PagedResponse<GroupDefault>> getGroupSuggestions();

    @GET("members/suggestions")
    Call<PagedResponse<User>> getMemberSuggestions();

    /**
     * The caller supplies the first path segment, so one method serves both lists; for example,
     * segment "groups" with id 5 deletes groups/suggestions/5.
     */
    @DELETE("{segment}/suggestions/{id}")
    Call<ResponseBody> deleteSuggestion(@Path("segment") String segment, @Path("id") int id);
}
