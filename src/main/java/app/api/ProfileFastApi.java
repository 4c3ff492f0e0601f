/*
 * Retrofit call that loads a user's short profile by id as MessengerInfo.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import zalnovel.model.MessengerInfo;

public interface ProfileFastApi {

    @GET("profile/{userId}/fastprofile")
    Call<MessengerInfo> getFastProfile(@Path("userId") int userId);

}
