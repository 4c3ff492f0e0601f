package app.api;

import okhttp3.ResponseBody;

import zalnovel.api.dto.UserActivityViews;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Endpoint that makes the server recompute a publication's view count.
 */
public interface ViewCounterApi {

    /**
     * Notifica o servidor para re-computar o número de visualizções de uma publicação
     */
    @POST("activities/view_counter")
    Call<ResponseBody> incrementViewCounter(@Body UserActivityViews entity);
}
