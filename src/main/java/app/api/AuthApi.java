/*
 * Posts a JSON login body to the authentication endpoint and returns the JSON reply.
 */
package app.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("authentication")
    Call<JsonObject> login(@Body JsonObject body);

}
