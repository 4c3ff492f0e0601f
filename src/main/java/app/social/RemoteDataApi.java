package app.social;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.api.ApiClient;
import app.api.TvApi;
import zalnovel.api.dto.TvActivityRecord;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ActivityReport;
import zalnovel.model.IdHolder;

/**
 * Fetches, saves and deletes remote TV screen items via the TvApi.
 *
 * All methods perform blocking network calls.
 */
public class RemoteDataApi {

    /**
     * Blocking call. Returns an empty list on any IOException or non-success status, never null
     * from this path.
     */
    public static List<IdHolder> fetchItems(@NonNull Context context) {
        try {
            JacksonConverterFactory converterFactory = JacksonConverterFactory.create(JsonMapper.getInstance());
            TvApi service = ApiClient.createService(TvApi.class, context, converterFactory);

            Call<List<IdHolder>> call = service.getTvScreens();
            Response<List<IdHolder>> response = call.execute();
            if (response != null && response.isSuccessful()) {
                // Always true here; the outer check already required success.
                if (response.isSuccessful()) {
                    return response.body();

                }
            } else {
                // Thrown only to reach the shared catch and fall back to the empty list.
                throw new IOException();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * Deletes a remote screen identified by its remote ID.
     *
     * @param context the Android context (must not be {@code null})
     * @param remoteId the remote screen ID to delete
     * @return {@code true} if the server accepted the deletion,
     *         {@code false} on network error or unsuccessful response
     */
    @AnyThread
    public static boolean deleteItem(@NonNull Context context, @NonNull long remoteId) {
        try {
            TvApi service = ApiClient.createService(TvApi.class, context);
            Response<?> response = service.deleteTv(remoteId).execute();
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves an item remotely.
     *
     * Updates when the item has an id greater than zero, otherwise creates it.
     *
     * @param context the Android context (must not be {@code null})
     * @param item the {@link ActivityReport} to save
     * @return {@code true} if the server accepted the change,
     *         {@code false} on network error or unsuccessful response
     */
    @AnyThread
    public static boolean saveItem(@NonNull Context context, @NonNull ActivityReport item) {
        try {
            Response<ActivityReport> response;
            // An id above zero means an existing record and is sent as an update wrapped in
            // TvActivityRecord; zero or negative creates the item as-is.
            if (item.getId() > 0) {
                TvApi service = ApiClient.createService(TvApi.class, context);
                TvActivityRecord input = new TvActivityRecord(item);
                response = service.updateTv(item.getId(), input).execute();
            } else {
                TvApi service = ApiClient.createService(TvApi.class, context);
                response = service.createTv(item).execute();
            }
            // Returns true only on a success status; anything else goes through the catch and
            // yields false.
            if (response != null && response.isSuccessful()) {
                return response.isSuccessful();
            } else {
                throw new IOException();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches a single item by its remote ID.
     *
     * @param context the Android context (must not be {@code null})
     * @param remoteId the remote ID to fetch
     * @return the fetched item, or an empty {@link ActivityReport} on failure
     */
    @AnyThread
    public static ActivityReport fetchItem(@NonNull Context context, @NonNull long remoteId) {
        try {
            TvApi service = ApiClient.createService(TvApi.class, context);

            Call<ActivityReport> call = service.getTvActivity(remoteId);
            Response<ActivityReport> response = call.execute();
            if (response != null && response.isSuccessful()) {
                if (response.isSuccessful()) {
                    return response.body();

                }
            } else {
                throw new IOException();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return new ActivityReport();
    }

}
