/*
 * Retrofit service that lists networks as a raw body and reads the authentication type as a
 * TypedButton.
 */
package app.api;

import okhttp3.ResponseBody;

import zalnovel.api.dto.TypedButton;
import retrofit2.Call;
import retrofit2.http.GET;

public interface NetworkApi {

  @GET("networks")
  Call<ResponseBody> getNetworks();

  @GET("authentication/type")
  Call<TypedButton> getAuthenticationType();
}
