package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.TermsApi;
import app.util.JsonMapper;

import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Term;

/**
 * Reads and updates the user's acceptance of network terms/policies.
 */
public class AcceptApi {

    /**
     * Loads the term record associated with the calling user.
     *
     * @param context App context.
     * @param callback Receives the {@link Term} or error code.
     */
    public static void loadUser(@NonNull Context context, @NonNull final UserCallback callback) {
        // Each call creates a new cached pool; the result is posted to the main looper.
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Call<Term> call = ApiClient.createService(
                        TermsApi.class,
                        context,
                        JacksonConverterFactory.create(JsonMapper.getInstance())
                ).getTerms();
                Response<Term> response = call.execute();
                // A successful response may still carry a null body, which is handed to onUser as
                // is.
                if (response != null && response.isSuccessful()) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> callback.onUser(response.body()));

                } else {
                    new Handler(Looper.getMainLooper())
                            .post(() -> callback.onError(response.code()));
                }
            } catch (Exception e) {
                // -1 means the request threw rather than returned an HTTP status.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1));
            }
        });
    }

    /**
     * Reports whether the user accepts or rejects current network terms.
     *
     * @param context App context.
     * @param accepted true to accept, false to reject.
     * @param callback Receives success or error code.
     */
    public static void setAccepted(@NonNull Context context, boolean accepted,
                                   @NonNull final AcceptCallback callback) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                // The body is a single boolean property named "accepted".
                JsonObject params = new JsonObject();
                params.addProperty("accepted", accepted);
                Call<?> call = ApiClient.createService(TermsApi.class, context)
                        .acceptTerms(params);
                Response<?> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    // Success only reports that the server accepted the request; no term data is
                    // returned.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());

                } else {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onError(response.code()));
                }
            } catch (Exception e) {
                // Any exception becomes error -1, the same code loadUser uses.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1));
            }
        });
    }

    /**
     * Delivers the result of the update request.
     */
    public interface AcceptCallback {
        void onError(int statusCode);

        void onSuccess();
    }

    /**
     * Delivers the result of the load request.
     */
    public interface UserCallback {
        void onError(int statusCode);

        void onUser(Term term);
    }
}
