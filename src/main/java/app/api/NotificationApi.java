/*
 * Declares Retrofit calls for notifications: a paged list, a single item, an unseen count, and two
 * PUTs that mark one notification as seen or read. Fixed query flags are written into each path,
 * while the offset and type filters are added per call.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.api.dto.CountResponse;
import zalnovel.api.dto.PagedResponse;
import zalnovel.model.Notification;

public interface NotificationApi {
    /**
     * Retrofit adds each filter as its own type[] parameter, and passing none adds no type filter.
     * The page size is fixed at ten, and offset picks the page.
     */
    @GET("notifications?compressed=true&limit=10")
    Call<PagedResponse<Notification>> getNotifications(@Query("offset") int offset, @Query("type[]") String... filters);

    /**
     * The notseen flag in the path selects the state to change, and the JSON verb is sent as the
     * request body.
     */
    @PUT("notifications/{notificationId}?notseen")
    Call<ResponseBody> markNotificationSeen(@Path("notificationId") String notificationId, @Body JsonObject verb);

    @GET("notifications?compressed=true&summarize=true&notseen=true")
    Call<CountResponse> getNotificationSummary(@Query("type[]") String... filters);

    @PUT("notifications/{notificationId}?notread")
    Call<ResponseBody> markNotificationRead(@Path("notificationId") String notificationId, @Body JsonObject verb);

    @GET("notifications/{notificationId}?compressed=true")
    Call<Notification> getNotification(@Path("notificationId") String notificationId);
}
