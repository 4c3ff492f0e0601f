package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.api.AnnouncementApi;
import app.api.ApiClient;
import zalnovel.api.dto.SummaryItem;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Loads announcement categories/summaries in a background thread and
 * delivers the result on the main thread via CategoryCallback.
 */
public class CategoryLoader {

    /**
     * Each instance owns its handler bound to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches categories off the main thread and delivers them back on
     * the main thread.
     *
     * @param context   Application or Activity context
     * @param callback  Callback to receive categories or error
     */
    public void loadCategories(@NonNull Context context,
            @NonNull final CategoryCallback callback) {

        // A new single-thread executor is made on every call.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            try {
                JacksonConverterFactory converterFactory = JacksonConverterFactory.create(JsonMapper.getInstance());
                AnnouncementApi service = ApiClient.createService(AnnouncementApi.class, context, converterFactory);
                
                Call<List<SummaryItem>> call = service.getUnreadAnnouncements();
                           Response<List<SummaryItem>> response = call.execute();

                // A null response or non-success status goes through the catch so both report
                // onError.
                if (response == null || !response.isSuccessful()) {
                    throw new IOException("response == null or statuscode != 200");
                }
                mainHandler.post(() -> {
                    // The body is passed on even when null, despite the NonNull callback
                    // parameter.
                    callback.onSuccess(response.body());
                });

            } catch (Exception e) {
                mainHandler.post(callback::onError);
            }
        });
        executor.shutdown();
    }

    /**
     * Callback interface to deliver the result back to the caller.
     */
    public interface CategoryCallback {
        void onError();

        void onSuccess(@NonNull List<SummaryItem> categories);
    }

}
