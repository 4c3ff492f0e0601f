/*
 * Sends a JSON body with PUT to update one user; the userId string becomes the path segment.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi2 {
    @PUT("users/{username}")
    Call<ResponseBody> updateUser(@Path("username") String userId, @Body JsonObject body);

}
