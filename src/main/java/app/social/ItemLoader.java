package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.api.ApiClient;
import app.api.TermsApi2;
import app.util.JsonMapper;

import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.SearchTerm;

/**
 * Loads the list of terms from the custom API endpoint, off the main thread,
 * and delivers the result on the main thread as a list of
 * {@link SearchTerm}.
 */
public class ItemLoader {

    /**
     * Callback used to deliver a single matched term.
     */
    public interface ItemCallback {
        void onItem(SearchTerm term);
    }

    /**
     * Loads all terms and delivers them through a {@link ListCallback}.
     *
     * @param context Application/Activity context (must not be null).
     * @param callback Receives success or error callbacks.
     */
    public static void loadItems(@NonNull Context context, @NonNull final ListCallback callback) {
        // A new cached pool is created on every call; the blocking request runs on its thread.
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Call<List<SearchTerm>> call = ApiClient.createService(
                        TermsApi2.class,
                        context,
                        JacksonConverterFactory.create(JsonMapper.getInstance()),
                        "https://apicustom.example/"
                ).getTerms();
                // Callbacks are posted to the main looper, so listeners run on the main thread.
                Response<List<SearchTerm>> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> callback.onSuccess(response.body()));

                } else {
                    // Reached when the server answers with a non-success status; the HTTP code is
                    // passed through.
                    new Handler(Looper.getMainLooper())
                            .post(() -> callback.onError(response.code()));
                }
            } catch (Exception e) {
                // Exceptions during the request are reported as status -1, which sets them apart
                // from any HTTP code.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1));
            }
        });
    }

    /**
     * Loads a single term by its (case-insensitive) target.
     *
     * @param context Context.
     * @param key Term target to filter by.
     * @param callback Receives the first matching term; errors are not reported.
     */
    public static void loadItemByName(@NonNull Context context, String key,
                                      @NonNull final ItemCallback callback) {
        // Errors from the list load are swallowed by the filter callback.
        loadItems(context, new NameFilterCallback(key, callback));

    }

    /**
     * Callback used to deliver list of terms (or error status code).
     */
    public interface ListCallback {
        void onSuccess(List<SearchTerm> terms);

        void onError(int statusCode);
    }

}
