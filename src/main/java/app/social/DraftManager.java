/*
 * Keeps post drafts in step between the local ActiveAndroid store and the remote draft API. Drafts
 * saved locally go to a PendingQueue. syncDraft chooses delete, create or update from the draft's
 * fields, and a successful remote call removes the local row. loadDrafts fetches a page of drafts
 * from the server. For post 0 it merges that page with local drafts by last-update time, then
 * returns the list on the main thread.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.DraftApi;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

import zalnovel.model.Draft;

public class DraftManager {

   public interface DraftListCallback {
      void onLoaded(@NonNull List<Draft> drafts, int post, int total);

      void onError(int post);
   }

   /**
    * This is a blocking call. A null response is turned into an exception so it is logged like any
    * other failure. Only a successful response deletes the local draft and returns true; anything
    * else returns false and keeps the row.
    */
   private static boolean executeDraftRequest(@NonNull Call<ResponseBody> api, @NonNull Draft draft) {
      try {
         Response<ResponseBody> response = api.execute();

         if (response == null) {
            throw new NullPointerException("Cant create draft");
         }
         if (response.isSuccessful()) {
            draft.delete();
            return true;

         }
      } catch (Exception e) {
         Logger.logException(e);
      }

      return false;
   }

   public static void saveDraftLocally(@NonNull final Context context, @NonNull final Draft draft) {
      PendingQueue queue = new PendingQueue(context);

      queue.enqueue(draft);
   }

   /**
    * The order of checks matters. An activity id of -1 always leads to deleteDraft, even without a
    * remote id. Otherwise a null remote id means the draft is created on the server, and only a
    * draft with a remote id is updated.
    */
   public static boolean syncDraft(@NonNull final Context context, @NonNull final Draft draft) {

      if (draft.getActivityId() == -1) {
         return deleteDraft(context, draft);
      } else if (draft.getRemoteId() == null) {
         return createRemoteDraft(context, draft);
      }
      return updateRemoteDraft(context, draft);
   }

   private static boolean createRemoteDraft(@NonNull final Context context, @NonNull final Draft draft) {

      return executeDraftRequest(ApiClient.createService(DraftApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()))
            .createDraft(draft), draft);
   }

   private static boolean updateRemoteDraft(@NonNull final Context context, @NonNull final Draft d) {
      return executeDraftRequest(ApiClient.createService(DraftApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()))
            .updateDraft(d.getRemoteId(), d), d);
   }

   public static void loadDrafts(@NonNull final Context context, int post, @NonNull DraftListCallback callback) {
      Executors.newSingleThreadExecutor().execute(() -> {
         try {
            DraftApi api = ApiClient.createService(DraftApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));

            Response<PagedResponse<Draft>> response = api.getDrafts(post).execute();
            if (response == null) {
               throw new NullPointerException("Null response");
            }
            if (response.isSuccessful()) {
               List<Draft> drafts = new ArrayList<>();
               final PagedResponse<Draft> items = response.body();

               // Only the general list, post 0, merges in local drafts stored with activity_id 0.
               if (post == 0) {
                  // also add drafts from the local store.
                  // if there is a newer version on remote respect the remote database or persist local version
                  List<Draft> persistedDrafts = new Select().from(Draft.class).where("activity_id = 0").execute();
                  for (Draft draft : persistedDrafts) {
                     // indexOf relies on Draft equality to pair a local draft with its server
                     // copy. If the server copy has a later timestamp, the local row is deleted
                     // and skipped. If the server copy is equal or older, it is removed from the
                     // page and the local draft is kept.
                     int index = items.getItems().indexOf(draft);

                     if (index > -1) {
                        if (items.getItems().get(index).getLastUpdate().after(draft.getLastUpdate())) {
                           // there is a newer version on the server
                           draft.delete();
                           continue;
                        } else {
                           // remove the draft as it's overriden by the local persisted version
                           items.getItems().remove(index);
                        }
                     }
                     // Local drafts that were not deleted above are added to the list here.
                     drafts.add(draft);
                  }
               }

               // Server drafts left after the merge are appended, then everything is sorted newest
               // first by comparing d2 to d1.
               drafts.addAll(items.getItems());
               Collections.sort(drafts, (d1, d2) -> d2.getLastUpdate().compareTo(d1.getLastUpdate()));

               // The total passed on is the server's count, not the size of the merged list.
               new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(drafts, post, items.getCount()));
            } else {
               // A non-2xx status takes the same path as an exception and ends in onError on the
               // main thread.
               throw new IOException("statuscode != 200");
            }
         } catch (Exception e) {
            Logger.logException(e);
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(post));
         }
      });
   }

   public static Draft findDraftByActivity(long activityId) {
      return new Select().from(Draft.class)
            .where("activity_id = ?", activityId)
            .executeSingle();
   }

   /**
    * A draft with no remote id exists only locally and is simply deleted. A 204 or a 404 counts as
    * success, since either way the server no longer holds the draft. Other statuses and exceptions
    * return false and keep the local row, and exceptions are not logged here.
    */
   public static boolean deleteDraft(@NonNull final Context context, @NonNull final Draft draft) {
      if (draft.getRemoteId() == null) {
         draft.delete();
         return true;
      }
      try {
         DraftApi api = ApiClient.createService(DraftApi.class, context);
         Response<ResponseBody> response = api.delete(draft.getRemoteId()).execute();

         if (response == null) {
            return false;
         }
         if (response.code() == 204 || response.code() == 404) {
            draft.delete();
            return true;
         }
      } catch (Exception e) {
         return false;
      }

      return false;

   }
}
