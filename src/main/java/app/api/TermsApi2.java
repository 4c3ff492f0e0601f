/*
 * Fetches the terms list, decoded directly into SearchTerm objects.
 */
package app.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import zalnovel.model.SearchTerm;

public interface TermsApi2 {
    @GET("terms")
    Call<List<SearchTerm>> getTerms();
}
