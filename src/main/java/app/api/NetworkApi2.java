/*
 * Declares two Retrofit GETs: the network origin, decoded into a NetworkOrigin, and the networks
 * list, returned as a raw body.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

import zalnovel.model.NetworkOrigin;

public interface NetworkApi2 {
    @GET("networks/origin")
    Call<NetworkOrigin> getNetworkOrigin();

    @GET("networks")
    Call<ResponseBody> getNetworks();
}
