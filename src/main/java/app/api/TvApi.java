/*
 * Declares Retrofit calls for TV content management. Create and update send a body and return an
 * ActivityReport; the other calls list screens, delete a TV entry by id, or look one up by
 * activity.
 */
package app.api;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import zalnovel.api.dto.TvActivityRecord;
import zalnovel.model.ActivityReport;
import zalnovel.model.IdHolder;

public interface TvApi {

    @POST("contentmanagement/tv")
    Call<ActivityReport> createTv(@Body ActivityReport tv);

    @GET("contentmanagement/tv/screen")
    Call<List<IdHolder>> getTvScreens();

    @DELETE("contentmanagement/tv/{id}")
    Call<ResponseBody> deleteTv(@Path("id") long tvId);

    /**
     * The update sends a TvActivityRecord with PATCH, while create sends the whole ActivityReport
     * with POST.
     */
    @PATCH("contentmanagement/tv/{id}")
    Call<ActivityReport> updateTv(@Path("id") long tvId, @Body TvActivityRecord tv);

    @GET("contentmanagement/tv/activity/{activityId}")
    Call<ActivityReport> getTvActivity(@Path("activityId") long activityId);
}
