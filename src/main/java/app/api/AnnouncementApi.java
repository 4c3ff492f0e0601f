/*
 * Retrofit call that fetches the current user's unread activity announcement summaries, with the
 * limit and unread filter fixed in the path.
 */
package app.api;

import java.util.List;

import zalnovel.api.dto.SummaryItem;
import retrofit2.Call;
import retrofit2.http.GET;

public interface AnnouncementApi {

  @GET("users/me/announcements/activities/_count?limit=10&unread=true")
  Call<List<SummaryItem>> getUnreadAnnouncements();
}
