/*
 * Retrofit service that reads the terms and posts their acceptance with a caller-built JSON body.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import zalnovel.model.Term;

public interface TermsApi {

  @GET("terms")
  Call<Term> getTerms();

  @POST("terms/accept")
  Call<ResponseBody> acceptTerms(@Body com.google.gson.JsonObject params);
}
